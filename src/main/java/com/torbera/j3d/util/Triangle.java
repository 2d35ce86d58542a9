package com.torbera.j3d.util;

import com.torbera.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * A 3D triangle whose containment and height tests work in the x/z plane, with y as the height.
 */
public class Triangle extends ConvexPolygon {

	public Triangle(Point3d v1, Point3d v2, Point3d v3) {
		this();
		addPoint(v1);
		addPoint(v2);
		addPoint(v3);
	}
	
	/**
	 * Adds every element in order without checking how many there are; each element must be a
	 * Point3d.
	 */
	public Triangle(List triangle) {
		this();
		Iterator tIter = triangle.iterator();
		while (tIter.hasNext()) 
			addPoint((Point3d) tIter.next());
	}
	
	protected Triangle() {
		points_ = new ArrayList(3);
	}
	
	public List getPoints() {
		return Collections.unmodifiableList(points_);
	}
	
	public boolean isDividable() {
		return isDividable_;
	}
	
	public void setDividable(boolean dividable) {
		isDividable_ = dividable;
	}
	
	/**
	 * Check for inclusion in this triangle. We test for inclusion by comparing
	 * this point to each edge of the triangle to see if it lies on the same
	 * side as the opposite vertex for every edge.
	 * 
	 * @param point to check for inclusion
	 * 
	 * @return true if the point is inside this triangle
	 */
	public boolean contains(Point2d point) {
		// Needs at least three points; with fewer, next() throws NoSuchElementException.
		Iterator pIter = getPoints().iterator();
		Point2d p1 = VectorUtil.asPoint2d((Point3d) pIter.next());
		Point2d p2 = VectorUtil.asPoint2d((Point3d) pIter.next());
		Point2d p3 = VectorUtil.asPoint2d((Point3d) pIter.next());
		
		/*
		 * Check the points.  If the specified point is on any one of our 
		 * exterior points then we are included.
		 */
		if (p1.equals(point) || 
				p2.equals(point) ||
				p3.equals(point)) {
			debug("Point is one of boundary points of triangle");
			return true;
		}
		
		/*
		 * Check the point.  It is contained in this triangle if the point
		 * lies on the same side of each edge as the vertex opposite that edge.
		 */
		boolean iP1 = VectorUtil.sameSide(p2, p1, p3, point);
		boolean iP2 = VectorUtil.sameSide(p3, p1, p2, point);
		boolean iP3 = VectorUtil.sameSide(p2, p3, p1, point);
		debug("Testing to see if " + point + " is inside " + this);
		debug("Same as 3rd: " + iP1);
		debug("Same as 2nd: " + iP2);
		debug("Same as 1st: " + iP3);
		
		return iP3 && iP2 && iP1;
	}

	public double getHeightAt(Point2d point) {
		// interpolates the height (y) over the triangle in the x/z plane
		double A, B, C, D, y;
		
		Iterator pIter = getPoints().iterator();
		Point3d p0 = (Point3d) pIter.next();
		Point3d p1 = (Point3d) pIter.next();
		Point3d p2 = (Point3d) pIter.next();
		
		double lat = p0.x - p2.x;
		double lon = p0.z - p2.z;
		double z = p2.y;
		
		double latN = p1.x - p2.x;
		double lonN = p1.z - p2.z;
		double zN = p1.y - z;
		
		double zE = p0.y - z;
		
		double lat0 = point.x - p2.x;
		// point.y holds the z coordinate, matching asPoint2d.
		double lon0 = point.y - p2.z;
		
		A = lat*lonN - latN*lon;
		// B/A and D/C are the barycentric weights of p0 and p1 relative to p2; C always equals A.
		B = lat0*lonN - lon0*latN;
		C = lat*lonN - lon*latN;
		D = lat*lon0 - lon*lat0;
		
		// if triangle is nearly vertical, return NaN
		if (MathUtil.snap(A, 1e-14) == 0 || 
				MathUtil.snap(C, 1e-14) == 0) {
			return Double.NaN;
		}
		
		// Example: p0 (1,5,0), p1 (0,3,1), p2 (0,1,0), point (0.5,0.25) give weights 0.5 and 0.25,
		// so y = 0.5*4 + 0.25*2 + 1 = 3.5. Points outside the triangle are extrapolated.
		y = B/A * zE  +  D/C * zN  +  z;
		debug("Point " + point + ", new Y: " + y);
		
		return y;
	}

	boolean isDividable_ = true;
	/**
	 * The arguments to debug are still built at every call, even while DEBUG is false.
	 */
	public static final boolean DEBUG = false;
	public static void debug(String msg) {
		if (DEBUG)
			System.out.println(msg);
	}
}
