/*
 * Tests FractalHeightField: capped subdivision of a square boundary, lookup of the triangle and
 * height at a point, one split of a single triangle, and the demo window opened by main. square
 * and pointsOf are helpers, and TerrainTest builds its small terrain on square too.
 */
package com.torbera.j3d.util;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.Test;

public class HeightFieldTest {

    @Test
    public void fractalFieldCoversTheSquareUpToItsCap() {
        // The square spans ±100 in x and z; the toString check below shows the two numbers are the
        // minimum and maximum distances.
        FractalHeightField field = new FractalHeightField(square(100), 1.0, 10.0);
        field.setMaxPolyCount(100);
        field.fractalize();

        List triangles = field.getTriangles();
        assertEquals(triangles.size(), field.getNumTriangles());
        assertTrue(triangles.size() > 4);
        // One pass can turn each of up to 100 triangles into four.
        assertTrue(triangles.size() <= 400);

        // For every triangle, the field's smallest triangle at its centre must contain that point
        // and give exactly the field's own height there.
        for (Iterator i = triangles.iterator(); i.hasNext(); ) {
            Point2d center = VectorUtil.asPoint2d(((Triangle)i.next()).getCenter());
            Triangle found = field.getSmallestTriangleContaining(center);
            assertTrue(found.contains(center));
            assertEquals(found.getHeightAt(center), field.getHeightAt(center), 0);
        }
        // x = 150 lies beyond the square's edge at 100, so there is no height and no triangle.
        assertTrue(Double.isNaN(field.getHeightAt(new Point2d(150, 0))));
        assertNull(field.getSmallestTriangleContaining(new Point2d(150, 0)));
        assertTrue(field.toString().startsWith("MinDistance: 1.0\nMaxDistance: 10.0\nBounding polygon: "));
    }

    @Test
    public void triangleBoundarySplitsIntoFourOnce() {
        List corners = new ArrayList();
        corners.add(new Point3d(0, 0, 0));
        corners.add(new Point3d(0, 0, 40));
        corners.add(new Point3d(40, 0, 0));
        // A single right triangle with legs of 40 along z and x starts the field as one triangle.
        FractalHeightField field = new FractalHeightField(corners, 1.0, 10.0, null);
        assertEquals(1, field.getNumTriangles());
        assertTrue(field.fractalizeOnce());
        assertEquals(4, field.getNumTriangles());
        // The four share their midpoints rather than holding copies.
        assertEquals(6, pointsOf(field).size());
    }

    @Test
    public void demoWindowHoldsTheDrawing() throws Exception {
        // The test takes the first open frame to be the demo's and expects its drawing to be at
        // least 240 pixels each way.
        FractalHeightField.main(new String[0]);
        Frame frame = Frame.getFrames()[0];
        assertTrue(frame.isShowing());
        assertTrue(frame.getComponent(0).getWidth() >= 240);
        assertTrue(frame.getComponent(0).getHeight() >= 240);
    }

    static List square(double half) {
        List corners = new ArrayList();
        // The corners go across the square in a zigzag rather than around it.
        corners.add(new Point3d(-half, 0, -half));
        corners.add(new Point3d(half, 0, -half));
        corners.add(new Point3d(-half, 0, half));
        corners.add(new Point3d(half, 0, half));
        return corners;
    }

    // Points are counted by identity.
    static List pointsOf(HeightFieldInterface field) {
        List points = new ArrayList();
        for (Iterator i = field.getTriangles().iterator(); i.hasNext(); )
            for (Iterator j = ((Triangle)i.next()).getPoints().iterator(); j.hasNext(); ) {
                Object p = j.next();
                boolean seen = false;
                // The scan goes on after a match; it only decides whether p is added, so an equal
                // but separate point still counts.
                for (Iterator k = points.iterator(); k.hasNext(); )
                    seen |= k.next() == p;
                if (!seen)
                    points.add(p);
            }
        return points;
    }
}
