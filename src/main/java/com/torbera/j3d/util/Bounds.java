package com.torbera.j3d.util;

import javax.vecmath.Point2d;

/**
 * Implementers of this interface are classes which can decide whether
 * a point is contained within them or not. Similar in spirit to 
 * javax.media.j3d.Bounds, but not as well constructed. For use with very irregular
 * j3d.util.Terrain objects.
 * 
 */
public interface Bounds
{
	/**
	 * Returns true when p lies inside these bounds.
	 */
	public boolean contains( Point2d p );
}
