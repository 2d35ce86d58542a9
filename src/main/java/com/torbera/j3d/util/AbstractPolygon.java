package com.torbera.j3d.util;

import com.torbera.util.ArrayUtil;
import com.torbera.util.ChangeListenerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;

/**
 * Base polygon whose geometry (center, ordering, sides) works in the x/z plane; y is only carried
 * along, except in getCenter.
 */
public abstract class AbstractPolygon implements Polygon
{
	/**
	 * Trianglize the Polygon.
	 */
	public List trianglize()
	{
		// Clearing the cache first means the fan is rebuilt on every call, so the test below
		// always passes.
		trianglization_ = null;
		if( trianglization_ == null )
		{
			Collection points = getPointsInOrder();
			// One triangle per point: a fan from the center, e.g. a square gives four triangles,
			// each one edge plus the center. Covering the polygon this way relies on the center
			// lying inside, as it does for convex shapes.
			int numTriangles = points.size();
			debug( numTriangles + " triangles in polygon" );
			trianglization_ = new ArrayList( numTriangles );
			
			if( numTriangles == 0 )
			{
				return trianglization_;
			}
			
			PolyPoint origin = new PolyPoint( getCenter() );
			int ndx = 0;
			PolyPoint[] polyPoints = new PolyPoint[ numTriangles ];
			for( Iterator i = points.iterator(); i.hasNext(); )
			{
				polyPoints[ndx++] = new PolyPoint( (Point3d)i.next() );
			}
			
			for( int i = 0; i < numTriangles; i++ )
			{
				PolyPoint lhs = polyPoints[ i ];
				// For the last point this index comes from ArrayUtil.wrapIndex, which decides the
				// edge that closes the fan.
				int nextNdx = ArrayUtil.wrapIndex( polyPoints, i + 1 );
				PolyPoint rhs = polyPoints[ nextNdx ];
				Triangle t = new Triangle( lhs, rhs, origin );
				debug( "Trianglization adding triangle " + t );
				trianglization_.add( t );				
			}
		}
		
		return trianglization_;
	}
	
	/**
	 * Convenience method for getting the points as an array.
	 */
	public Point3d[] getPointArray()
	{
		List p = getPoints();
		Point3d[] retval = new Point3d[ p.size() ];
		int ndx = 0;
		
		for( Iterator i = p.iterator(); i.hasNext(); )
		{
			retval[ ndx++ ] = (Point3d)i.next();
		}
		
		return retval;
	}
	
	/**
	 * Utility method for getting the shortest non-zero distance from the
	 * first point in order to any of the other points.
	 */
	public double getShortestSide()
	{
		// Only distances from the first point are measured, because the inner loop drains the
		// iterator. Zero-length pairs are skipped, and 0.0 is returned if no other point differs
		// in x/z.
		double shortestSide = 0.0;
		
		for( Iterator i = getPointsInOrder().iterator(); i.hasNext(); )
		{
			Point3d lastPoint = (Point3d)i.next();
			Point2d lhs = new Point2d( lastPoint.x, 
									   lastPoint.z );
			
			while( i.hasNext() )
			{
				Point3d nextPoint = (Point3d)i.next();
				Point2d rhs = new Point2d( nextPoint.x, nextPoint.z );
				double len = rhs.distance( lhs );
				
				if( len != 0.0 )
				{
					if( shortestSide == 0.0 )
					{
						shortestSide = len;
					}
					else
					{
						shortestSide = Math.min( shortestSide, len );
					}
				}
			}
		}
		
		return shortestSide;
	}
	
	/**
	 * Is the point contained within the polygon?
	 */
	public boolean contains( Point2d p )
	{
		List trianglization = trianglize();

		/*
		 * Iterate through each triangle that makes up the Poly. If
		 * point p is in any of them, then the poly contains it.
		 */
		for( Iterator i = trianglization.iterator(); i.hasNext(); )
		{
			Triangle t = (Triangle)i.next();
			
			if( t.contains( p ) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get the Polygon's points ordered by their angle, seen from the
	 * polygon's center, relative to the first point.
	 */
	public Collection getPointsInOrder()
	{
		// getPoints() must be non-empty, as the first next() is unguarded. Points are keyed by
		// angle, so two points at the same angle keep only the later one.
		List points = getPoints();
		Point3d center = getCenter();
		Vector2d standardVector = 
			new Vector2d( center.x, center.z );

		TreeMap tm = new TreeMap();
		
		Iterator i = points.iterator();
		Point3d sp = (Point3d)i.next();
		Vector2d v = new Vector2d( sp.x, sp.z );
		v.sub( standardVector );
		double start = 0.0;
		tm.put( new Double( start ), sp );
		
		while( i.hasNext() )
		{
			Point3d p = (Point3d)i.next();
			Vector2d pv = new Vector2d( p.x, p.z );
			pv.sub( standardVector );
			double angle = VectorUtil.angle( v, pv );
			tm.put( new Double( angle ), p );
		}
		
		return tm.values();
	}
	
	/**
	 * Get the center of the Poly.
	 */
	public Point3d getCenter()
	{
		Point3d retval = new Point3d();
		
		List points = getPoints();
		int n = 0;
		
		for( Iterator i = points.iterator(); i.hasNext(); )
		{
			n++;
			Point3d p = (Point3d)i.next();
			retval.add( p );
		}
		
		// With no points n is 0, so the scale is 1/0 and the result is NaN.
		retval.scale( 1.0 / n );
		
		return retval;
	}
	
	/* (non-Javadoc)
	 * @see com.torbera.j3d.util.Polygon#getPoints()
	 */
	public abstract List getPoints();
	
	/**
	 * Remove this Polygon from all of its Points;
	 */
	public void removeFromPoints()
	{
		// Every point must be a PolyPoint, or the cast throws.
		for( Iterator i = getPoints().iterator(); i.hasNext(); )
		{
			PolyPoint point = (PolyPoint)i.next();
			point.removePolygon( this );
		}
	}
	
	public void addChangeListener( ChangeListener l )
	{
		changeListenerHelper_.addChangeListener( l );
	}
	
	public void removeChangeListener( ChangeListener l )
	{
		changeListenerHelper_.removeChangeListener( l );
	}
	
	/**
	 * Implementation of ChangeListener interface.
	 * 
	 * @see javax.swing.event.ChangeListener
	 */
	public void stateChanged( ChangeEvent e )
	{
		// should figure out a way not to blow away
		trianglization_ = null;
		
		// The cached fan is cleared before listeners are told, so they see the updated shape.
		changeListenerHelper_.stateChanged( e );	
	}
	
	transient List trianglization_ = null;
	transient ChangeListenerHelper changeListenerHelper_ = 
	 	new ChangeListenerHelper();
	
	public static final boolean DEBUG = false;
	public static void debug( String s )
	{
		if( DEBUG )
		{
			System.out.println( s );
		}
	}
}
