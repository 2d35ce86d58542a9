package com.torbera.j3d.util;

import com.torbera.util.MathUtil;

import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

public class VectorUtil {

	/**
	 * Smallest x/z distance between any two list entries. Only the same object is skipped, so
	 * distinct points at one position give 0. Fewer than two points give POSITIVE_INFINITY.
	 */
	public static double min2DDistance(List points) {
		double cMin = Double.POSITIVE_INFINITY;
		Point2d p1;
		Point2d p2;
		
		for (Iterator outerIter = points.iterator(); outerIter.hasNext(); ) {
			Point3d v1 = (Point3d) outerIter.next();
			p1 = asPoint2d(v1);
			for (Iterator innerIter = points.iterator(); innerIter.hasNext(); ) {
				Point3d v2 = (Point3d) innerIter.next();
				p2 = asPoint2d(v2);
				if (v1 != v2)
					cMin = Math.min(cMin, p1.distance(p2));
			}
		}
		
		return cMin;
	}

	/**
	 * Drops y: x stays x and z becomes y.
	 */
	public static Point2d asPoint2d(Tuple3d v) {
		return new Point2d(v.x, v.z);
	}

	public static Vector3d cross(Tuple2d v1, Tuple2d v2) {
		return new Vector3d(0, 0, crossValue(v1, v2));
	}

	public static double crossValue(Tuple2d v1, Tuple2d v2) {
		return v1.x * v2.y - v1.y * v2.x;
	}
	
	/**
	 * Angle from v1 to v2, from 0 to 2 pi in one direction.  Vector2d.angle
	 * gives 0 to pi regardless of direction; when the cross value is
	 * positive, the angle is measured the other way round.
	 */
	public static double angle(Vector2d v1, Vector2d v2) {
		// Example: v1 (1,0) and v2 (0,1) have cross value 1, giving 2pi - pi/2 = 3pi/2; with v2
		// (0,-1) the result stays pi/2.
		double angle = v1.angle(v2);
		if (crossValue(v1, v2) > 0)
			angle = 2 * Math.PI - angle;
		
		return angle;
	}

	/**
	 * Check if two points lie on the same side of a given edge.  This is done
	 * by taking the cross product of the edge and the directed segment from
	 * one vertex on the edge to the test point and checking the sign of that
	 * cross product.  If the sign is the same for both points then they
	 * are on the same side.
	 * 
	 * @param edge1 vertex on the edge 
	 * @param edge2 the other vertex on the edge
	 * @param p1 on one side of the edge
	 * @param p2 potentially on the other side, we want to know if it is
	 * 
	 * @return true if the p1 and p2 and on the same side of the line
	 * defined by vertices 1 and 2 on the line
	 */
	public static boolean sameSide(Tuple2d edge1, Tuple2d edge2, 
			Tuple2d p1, Tuple2d p2) {
		
		// Working on copies keeps sub from changing the caller's points.
		Tuple2d edge = new Point2d(edge2);
		edge.sub(edge1);
		Tuple2d p1Vect = new Point2d(p1);
		p1Vect.sub(edge1);
		debug("p1Vect: " + p1Vect);
		
		Tuple2d p2Vect = new Point2d(p2);
		p2Vect.sub(edge1);
		debug("p2Vect: " + p2Vect);
		
		// Sign 0 means the point is on the edge's line, and it matches only another 0. A
		// zero-length edge makes every pair count as the same side.
		int cross1 = MathUtil.sign(VectorUtil.crossValue(edge, p1Vect));
		debug("cross1: " + cross1);
		int cross2 = MathUtil.sign(VectorUtil.crossValue(edge, p2Vect));
		debug("cross2: " + cross2);
		
		return (cross1 == cross2);
	}

	public static Point2d fromPolar(double magnitude, double radians) 
	{
		// snap away floating point noise near integers and +/- sqrt(2)/2
		final double MAX_NOISE_MAG = 1e-14;
		
		double x = magnitude * Math.cos(radians);
		double y = magnitude * Math.sin(radians);
		// Example: cos(PI/2) is about 6e-17 and becomes exactly 0, so collinear points give an
		// exact zero cross value in sameSide.
		x = MathUtil.snap(x, MAX_NOISE_MAG);
		y = MathUtil.snap(y, MAX_NOISE_MAG);
		
		// Values within 1e-14 of sqrt(2)/2 are snapped, so diagonal points that should match get
		// identical coordinates.
		double sqrt_2_2 = 0.70710678118654;
		x = MathUtil.snapTo(x, MAX_NOISE_MAG, sqrt_2_2);
		x = MathUtil.snapTo(x, MAX_NOISE_MAG, -sqrt_2_2);
		y = MathUtil.snapTo(y, MAX_NOISE_MAG, sqrt_2_2);
		y = MathUtil.snapTo(y, MAX_NOISE_MAG, -sqrt_2_2);
		
		return new Point2d(x, y);
	}

	/**
	 * Self-test: eight unit-circle points 45 degrees apart are checked against the line through
	 * the origin and square[i]. Mismatches are printed to System.err.
	 */
	public static void main(String[] args) {
		final int TOTAL_DIV = 8;
		Point2d[] square = new Point2d[TOTAL_DIV];
		for (int i = 0; i < TOTAL_DIV; i++)
			square[i] = fromPolar(1, Math.PI * i / (TOTAL_DIV/2));
		
		Point2d p1 = new Point2d();
		for (int i = 0; i < TOTAL_DIV; i++) {
			for (int j = 0; j < TOTAL_DIV; j++) {
				for (int k = 0; k < TOTAL_DIV; k++) {
					// Adding TOTAL_DIV keeps the offset non-negative, since Java % keeps the
					// dividend's sign: j=1, i=3 gives 6. Offsets 0 and 4 lie on the line.
					int rj = ((j - i) + TOTAL_DIV) % TOTAL_DIV;
					int rk = ((k - i) + TOTAL_DIV) % TOTAL_DIV;
					// side of the line through the origin and square[i]:
					// 0 on the line, 1 on one side, -1 on the other
					boolean inTriangle =
						(
							((rj != 0) && (rj != 4))?
							(rj > 4 ? 1 : -1):
							0 
						) == (
							((rk != 0) && (rk != 4))?
							(rk > 4 ? 1 : -1):
							0 
						);
					boolean sameSide = sameSide(p1, square[i], square[j], square[k]);
					if (inTriangle != sameSide)
						System.err.println(square[j] + " and " + square[k] +
								(inTriangle? " not ": "") + "on same side of " + square[i]);
				}
			}
		}
	}
	
	public static final boolean DEBUG = false;
	public static void debug(String msg) {
		if (DEBUG)
			System.out.println(msg);
	}
}
