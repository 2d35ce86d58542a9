package com.torbera.j3d.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * An implementation of a convex polygon. Have not yet tried to support
 * concave polygons
 */
public class ConvexPolygon extends AbstractPolygon
{
	/**
	 * Protected constructor; leaves the point list unset.
	 */
	protected ConvexPolygon()
	{
		// points_ stays null here, so a subclass must assign it before addPoint or getPoints is
		// used.
		super();
	}
	
	/**
	 * Construct a polygon from the given collection of points.
	 */
	public ConvexPolygon( Collection points )
	{
		super();
		
		// Copied, so later changes to the argument do not affect this polygon; unlike addPoint,
		// points are neither wrapped nor registered.
		points_ = new ArrayList( points );
	}
	
	/**
	 * Add a point to make up the polygon. Points that are not PolyPoints
	 * are wrapped in a new PolyPoint before being added.
	 */
	protected void addPoint( Point3d point )
	{
		final PolyPoint p;
		
		if( point instanceof PolyPoint )
		{
			p = (PolyPoint)point;
		}
		else
		{
			p = new PolyPoint( point );
		}

		// Registers this polygon with the point, which removeFromPoints later undoes.
		p.addPolygon( this );
		points_.add( p );
	}
	
	
	/**
	 * Get the points in the order in which they were added.
	 * 
	 * @see com.torbera.j3d.util.Polygon#getPoints()
	 */
	public List getPoints()
	{
		return points_;
	}

	public String toString()
	{
		StringBuffer retval = new StringBuffer( "[ " );
		boolean first = true;
		
		for( Iterator i = getPoints().iterator(); i.hasNext(); )
		{
			if( first )
			{
				first = false;
			}
			else
			{
				retval.append( ", " );
			}
			
			retval.append( i.next() );
		}
		
		retval.append( " ]" );
		
		return retval.toString();
	}
	
	List points_;	
}
