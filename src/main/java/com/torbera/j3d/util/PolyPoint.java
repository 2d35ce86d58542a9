/*
 * A 3D point that remembers the polygons it belongs to, so it can give a smooth vertex normal, a
 * union of their bounds and its spacing from neighbours in the X-Z plane. The 2D constructor maps
 * (x, y) to (x, 0, y), and asPoint2d maps x and z back.
 */
package com.torbera.j3d.util;

import com.torbera.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

 public class PolyPoint extends Point3d {
    public PolyPoint(Point3d p) {
	super(p);
    }

    public PolyPoint(Point2d p) {
	super(p.x, 0, p.y);
    }

    public PolyPoint(double x, double y, double z) {
	super(x, y, z);
    }

    public void addPolygon( Polygon p ) {
	polys_.add(p);
    }

    public void removePolygon( Polygon p ) {
	polys_.remove( p );
    }

    public Bounds getBounds() {
	return new BoundsUnion( polys_ );
    }

    /**
     * Sums the unnormalized face normals (v1 - v0) x (v2 - v0) from each polygon's first three
     * points, so larger faces weigh more and winding sets the sign. With no polygons the sum is
     * zero and normalizing gives NaN components.
     */
    public Vector3f getSmoothNormal() {
	Vector3d v0 = new Vector3d(),
	    v1 = new Vector3d(),
	    normal = new Vector3d(),
	    sumNormal = new Vector3d();
	
	for (Iterator it = getPolygons().iterator(); it.hasNext();) {
	    Polygon p = (Polygon)it.next();
	    Point3d[] verts = p.getPointArray();
	    v0.sub(verts[1], verts[0]);
	    v1.sub(verts[2], verts[0]);
	    normal.cross(v0, v1);
	    sumNormal.add(normal);
	}

	sumNormal.normalize();
	return new Vector3f( sumNormal );
    }

    /**
     * Read-only view; the list itself changes only through addPolygon and removePolygon.
     */
    public List getPolygons() {
	return Collections.unmodifiableList( polys_ );
    }

    /**
     * Smallest X-Z distance to any point of any owning polygon. Distances that MathUtil.snap with
     * 1e-12 does not keep above zero are skipped, and 0.0 marks none kept. Example: at (0,y,0)
     * with points (3,y,4) and (1,y,1), the result is sqrt 2.
     */
    public double minDistanceFromOthers() {
	double pythagDist = 0.0;
	Point3d pointInPoly;
	for (Iterator polyIter = polys_.iterator();
	     polyIter.hasNext();) {
	    for (Iterator pointIter =
		 ((Polygon)polyIter.next()).getPoints().iterator();
		 pointIter.hasNext();) {
		pointInPoly = (Point3d)pointIter.next();
		double x = this.x - pointInPoly.x;
		double y = this.z - pointInPoly.z;
		double curDist = Math.pow(x * x + y * y, .5);
		if (MathUtil.snap(curDist, 1e-12) > 0.0) {
		    if (pythagDist == 0.0) {
			pythagDist = curDist;
		    } else {
			pythagDist = Math.min(pythagDist, curDist);
		    }
		}	    
	    }
	}

	return pythagDist;
    }

    public Point2d asPoint2d() {
	return new Point2d(x, z);
    }

    protected List polys_ = new ArrayList();
}
