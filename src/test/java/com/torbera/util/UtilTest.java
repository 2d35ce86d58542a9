/*
 * Tests small helpers: self-test mains that must print nothing to System.err, MouseFlier.main's
 * list of event ids, Log output, and MathUtil, ArrayUtil and VectorUtil rules checked with worked
 * values. Output is captured by swapping System.err or System.out for a PrintStream over a byte
 * buffer, and the old stream is put back in finally.
 */
package com.torbera.util;

import static org.junit.Assert.*;

import com.torbera.j3d.util.MouseFlier;
import com.torbera.j3d.util.VectorUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;

import org.junit.Test;

public class UtilTest {

	@Test
	public void selfTestsAreSilent() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// Autoflush is on, so all output is in the buffer when it is read.
		System.setErr(new PrintStream(err, true));
		try {
			VectorUtil.main(new String[0]);
			UnorderedPair.main(new String[0]);
		} finally {
			System.setErr(old);
		}
		assertEquals("", err.toString());
	}

	@Test
	public void mouseFlierMainPrintsTheEventIds() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			MouseFlier.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// 501 and 506 are AWT's ids for MOUSE_PRESSED and MOUSE_DRAGGED.
		assertTrue(out.toString().contains("MouseEvent.MOUSE_PRESSED: 501"));
		assertTrue(out.toString().contains("MouseEvent.MOUSE_DRAGGED: 506"));
	}

	@Test
	public void logPrintsTheMessageAndTrace() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Log.instance().log(new Exception("no terrain"));
			// The log is flushed before System.out is restored, so its output lands in the buffer.
			Log.instance().flush();
		} finally {
			System.setOut(old);
		}
		assertSame(Log.instance(), Log.instance());
		assertTrue(out.toString().startsWith("no terrain"));
		// The trace follows the message, and one of its frames is this test's method, where the
		// exception was made.
		assertTrue(out.toString().contains("at com.torbera.util.UtilTest"));
	}

	@Test
	public void mathRules() {
		assertEquals(-1, MathUtil.sign(-2));
		// The sign of NaN counts as 0.
		assertEquals(0, MathUtil.sign(Double.NaN));
		// 2.9999999999999996 lies within 1e-14 of 3, so it snaps to 3; 2.5 is 0.5 from any integer
		// and stays.
		assertEquals(3.0, MathUtil.snap(2.9999999999999996, 1e-14), 0);
		assertEquals(2.5, MathUtil.snap(2.5, 0.1), 0);
		// 6.95 is within 0.1 of 7 and snaps to it; 6.8 is 0.2 away and is left as it is.
		assertEquals(7.0, MathUtil.snapTo(6.95, 0.1, 7.0), 0);
		assertEquals(6.8, MathUtil.snapTo(6.8, 0.1, 7.0), 0);
		// x² − 3x + 2 = (x−1)(x−2), and the roots are expected with the larger one first.
		assertArrayEquals(new double[] {2, 1}, new MathUtil().quadraticSolutions(1, -3, 2), 1e-12);
		assertSame(MathUtil.getRandom(), MathUtil.getRandom());
	}

	@Test
	public void arrayRules() {
		String a = "a";
		Object[] array = {"x", a, null, "y", "z", "w", "v", "u"};
		assertEquals(1, ArrayUtil.search(array, a));
		assertEquals(2, ArrayUtil.search(array, null));
		// The search compares by identity, so an equal but separate "a" is not found, while null
		// is found at index 2.
		assertEquals(ArrayUtil.NOT_FOUND, ArrayUtil.search(array, new String("a")));
		// With length 8, -3 wraps to 5, -8 to 0 and 9 to 1.
		assertEquals(5, ArrayUtil.wrapIndex(array, -3));
		assertEquals(0, ArrayUtil.wrapIndex(array, -8));
		assertEquals(1, ArrayUtil.wrapIndex(array, 9));
	}

	@Test
	public void vectorRules() {
		List points = new ArrayList();
		points.add(new Point3d(0, 5, 0));
		// With a single point there is no pair, so the minimum distance is infinite.
		assertEquals(Double.POSITIVE_INFINITY, VectorUtil.min2DDistance(points), 0);
		points.add(new Point3d(3, -9, 4));
		points.add(new Point3d(30, 0, 40));
		// Only x and z count: (0,0) to (3,4) is 5, (3,4) to (30,40) is 45 and (0,0) to (30,40) is
		// 50; the y values play no part.
		assertEquals(5, VectorUtil.min2DDistance(points), 1e-12);

		assertEquals(new Point2d(0, 1), VectorUtil.fromPolar(1, Math.PI / 2));
		// The expected coordinates carry only 14 decimals and are compared exactly.
		assertEquals(new Point2d(-0.70710678118654, 0.70710678118654), VectorUtil.fromPolar(1, 3 * Math.PI / 4));

		Vector2d x = new Vector2d(1, 0);
		assertEquals(1, VectorUtil.crossValue(x, new Vector2d(0, 1)), 0);
		assertEquals(1, VectorUtil.cross(x, new Vector2d(0, 1)).z, 0);
		// The angle turns the opposite way to the cross product's sign: the quarter turn to (0,1)
		// gives 3π/2, to (0,-1) it gives π/2, and to (1,1) 7π/4.
		assertEquals(3 * Math.PI / 2, VectorUtil.angle(x, new Vector2d(0, 1)), 1e-12);
		assertEquals(Math.PI / 2, VectorUtil.angle(x, new Vector2d(0, -1)), 1e-12);
		assertEquals(7 * Math.PI / 4, VectorUtil.angle(x, new Vector2d(1, 1)), 1e-12);

		Point2d o = new Point2d(0, 0);
		// The line runs through o and (1,0), and (0,1) is the reference point: (5,2) is on its
		// side, (5,-2) is not, and (5,0) lies on the line and also does not count.
		assertTrue(VectorUtil.sameSide(o, new Point2d(1, 0), new Point2d(0, 1), new Point2d(5, 2)));
		assertFalse(VectorUtil.sameSide(o, new Point2d(1, 0), new Point2d(0, 1), new Point2d(5, -2)));
		assertFalse(VectorUtil.sameSide(o, new Point2d(1, 0), new Point2d(0, 1), new Point2d(5, 0)));
	}
}
