/*
 * Treats a list of Bounds as one region, where a point is contained when any member contains it,
 * checking members in list order.
 */
package com.torbera.j3d.util;

import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;

public class BoundsUnion implements Bounds
{
	List boundses_;
	
	public BoundsUnion( List boundses )
	{
		super();
		boundses_ = boundses;
	}
	
	public boolean contains( Point2d p )
	{
		for( Iterator i = boundses_.iterator(); i.hasNext(); )
		{
			Bounds b = (Bounds)i.next();
			
			if( b.contains( p ) )
			{
				return true;
			}
		}
		
		// An empty list contains no point.
		return false;
	}
}
