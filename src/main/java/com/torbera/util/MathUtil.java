/*
 * Numeric helpers: a three-way sign, snapping values near an integer or a chosen target, quadratic
 * roots, and one shared Random.
 */
package com.torbera.util;

import java.util.Random;

public class MathUtil {

	public static short sign(double val) {
		return val < 0 ? (short) -1 
				: (val > 0 ? (short) 1
						: (short) 0);
	}
	
	public double[] quadraticSolutions(double a, double b, double c) {
		double baseDelta = -b / (2 * a);
		// A negative discriminant makes the square root NaN, so both solutions are then NaN.
		double posNegDelta = Math.sqrt(b * b - 4 * a * c) / (2 * a);
		double sol1 = baseDelta + posNegDelta;
		double sol2 = baseDelta - posNegDelta;
		return new double[] {sol1, sol2};
	}
	
	/**
	 * Do a conditional rounding of the given tolerance
	 */
	public static double snap(double val, double tolerance) 
	{
		// Example: 2.999999999999999 with tolerance 1e-14 returns 3.0, while 2.9 is returned
		// unchanged.
		if (Math.abs(Math.round(val) - val) < tolerance)
			return Math.round(val);
		
		return val;
	}
	
	public static double snapTo(
			double val, double tolerance, double snapTo) 
	{
		if (Math.abs(snapTo - val) < tolerance)
			return snapTo;
		
		return val;
	}

	/**
	 * Shared Random instance
	 */
	public static Random getRandom() {
		return unsyncedRandom_;
	}


	protected static Random unsyncedRandom_ = new Random();
}
