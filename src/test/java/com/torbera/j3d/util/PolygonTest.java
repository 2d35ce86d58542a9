/*
 * Tests ConvexPolygon, Triangle and PolyPoint geometry, where points lie in the x-z plane and y is
 * height. It covers corner ordering, triangulation, containment, height interpolation, the centre
 * and shortest side, change listeners, and points shared by several triangles.
 */
package com.torbera.j3d.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import org.junit.Test;

public class PolygonTest {

    @Test
    public void hexagonPointsComeInCyclicOrderAndItsWholeInsideIsContained() {
        List corners = new ArrayList();
        for (int i = 0; i < 6; i++)
            corners.add(new Point3d(10 * Math.cos(i * Math.PI / 3), 0, 10 * Math.sin(i * Math.PI / 3)));
        ConvexPolygon hexagon = new ConvexPolygon(corners);

        // Neighbours on a regular hexagon of radius 10 are 10 apart; any other pair is further.
        Point3d[] ordered = (Point3d[])hexagon.getPointsInOrder().toArray(new Point3d[0]);
        assertEquals(6, ordered.length);
        for (int i = 0; i < 6; i++)
            assertEquals(10, ordered[i].distance(ordered[(i + 1) % 6]), 1e-9);

        // The hexagon is expected to split into six triangles.
        assertEquals(6, hexagon.trianglize().size());
        for (double x = -8.25; x <= 8.5; x += 0.5)
            for (double z = -8.25; z <= 8.5; z += 0.5)
                if (Math.hypot(x, z) <= 8.5)
                    assertTrue(x + "," + z, hexagon.contains(new Point2d(x, z)));
        // (10, 10) is about 14.1 from the centre, beyond the corner radius of 10.
        assertFalse(hexagon.contains(new Point2d(10, 10)));
    }

    @Test
    public void changeListenersGetEachEventUntilRemoved() {
        Triangle t = new Triangle(new Point3d(0, 0, 0), new Point3d(0, 0, 1), new Point3d(1, 0, 0));
        final List events = new ArrayList();
        ChangeListener l = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                events.add(e);
            }
        };
        t.addChangeListener(l);
        t.trianglize();
        ChangeEvent e = new ChangeEvent(t);
        // A change event clears the cached trianglization and is passed on, as the same object, to
        // the listener.
        t.stateChanged(e);
        assertNull(t.trianglization_);
        assertEquals(1, events.size());
        assertSame(e, events.get(0));

        t.removeChangeListener(l);
        // Once the listener is removed, it gets no more events.
        t.stateChanged(new ChangeEvent(t));
        assertEquals(1, events.size());
    }

    @Test
    public void triangleContainsAndInterpolatesHeightInTheXZPlane() {
        // In x-z the corners are (1,0), (0,1) and (0,0), with heights 5, 3 and 1.
        Triangle t = new Triangle(new Point3d(1, 5, 0), new Point3d(0, 3, 1), new Point3d(0, 1, 0));
        assertTrue(t.contains(new Point2d(0.5, 0.25)));
        // A corner itself counts as inside, while (1, 1) lies beyond the hypotenuse, where x + z =
        // 2 > 1.
        assertTrue(t.contains(new Point2d(0, 1)));
        assertFalse(t.contains(new Point2d(1, 1)));
        // (0.5, 0.25) has weights 0.5, 0.25 and 0.25 on those corners: 0.5·5 + 0.25·3 + 0.25·1 =
        // 3.5.
        assertEquals(3.5, t.getHeightAt(new Point2d(0.5, 0.25)), 1e-12);

        Triangle upright = new Triangle(new Point3d(0, 0, 0), new Point3d(0, 5, 0), new Point3d(1, 0, 0));
        // Two corners share the x-z spot (0,0), so the triangle has no area on the ground plane
        // and no height is defined.
        assertTrue(Double.isNaN(upright.getHeightAt(new Point2d(0.5, 0))));
    }

    @Test
    public void polygonCenterShortestSideAndPointArray() {
        List corners = new ArrayList();
        corners.add(new Point3d(0, 2, 0));
        corners.add(new Point3d(3, 2, 0));
        corners.add(new Point3d(0, 2, 4));
        corners.add(new Point3d(3, 6, 4));
        ConvexPolygon p = new ConvexPolygon(corners);
        // The centre is the mean of the four corners: x (0+3+0+3)/4 = 1.5, y (2+2+2+6)/4 = 3, z
        // (0+0+4+4)/4 = 2.
        assertEquals(new Point3d(1.5, 3, 2), p.getCenter());
        // The shortest side is 3, from (0,2,0) to (3,2,0).
        assertEquals(3, p.getShortestSide(), 1e-12);
        // The point array keeps the corners in the order they were given.
        assertArrayEquals(corners.toArray(), p.getPointArray());
    }

    @Test
    public void polyPointsKnowTheirPolygons() {
        PolyPoint shared = new PolyPoint(0, 0, 0);
        Triangle a = new Triangle(shared, new PolyPoint(0, 0, 4), new PolyPoint(3, 0, 0));
        // b gets its own (3,0,0) object, so only the origin is shared between the two triangles.
        Triangle b = new Triangle(shared, new PolyPoint(3, 0, 0), new PolyPoint(0, 0, -4));
        // Of the other points, (3,0,0) is nearest the origin at 3; the points on z are 4 away.
        assertEquals(3, shared.minDistanceFromOthers(), 1e-12);
        // Both triangles lie flat at y 0, so the smoothed normal points straight up.
        assertTrue(new Vector3f(0, 1, 0).epsilonEquals(shared.getSmoothNormal(), 1e-6f));
        // The bounds take in (1,1) inside a and (1,-1) inside b, but not (-1,1), which lies in
        // neither.
        assertTrue(shared.getBounds().contains(new Point2d(1, 1)));
        assertTrue(shared.getBounds().contains(new Point2d(1, -1)));
        assertFalse(shared.getBounds().contains(new Point2d(-1, 1)));

        // After a leaves its points, the origin belongs to b alone and a's area drops out of its
        // bounds.
        a.removeFromPoints();
        assertEquals(1, shared.getPolygons().size());
        assertFalse(shared.getBounds().contains(new Point2d(1, 1)));
    }
}
