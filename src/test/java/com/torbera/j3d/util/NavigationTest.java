package com.torbera.j3d.util;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.event.KeyEvent;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class NavigationTest {

    @Test
    public void flierKeysTurnMoveAndToggleTerrainFollowing() {
        TerrainSkimmer skimmer = new TerrainSkimmer(TerrainTest.smallTerrain(), 2f);
        TransformGroup group = new TransformGroup();
        MouseFlier flier = new MouseFlier(MouseFlier.INVERT_INPUT);
        flier.setTransformGroup(group);
        flier.addTransformChangeListener(skimmer);

        key(flier, 'u');
        assertAt(group, 0, 10, 0);
        key(flier, 'd');
        key(flier, 'd');
        assertAt(group, 0, -10, 0);
        key(flier, 'h');
        assertAt(group, 0, 100, 0);
        key(flier, 'l');
        assertAt(group, 0, -100, 0);

        key(flier, '1');
        assertLooking(group, 0, 1, 0);
        assertAt(group, 0, -100, 0);
        key(flier, '7');
        assertLooking(group, 0, 0, -1);
        key(flier, '3');
        assertLooking(group, 0, -1, 0);
        key(flier, '9');
        key(flier, '9');
        assertLooking(group, 0, 1, 0);

        key(flier, 'f');
        assertFalse(skimmer.isActive());
        key(flier, 'f');
        assertTrue(skimmer.isActive());
    }

    static void key(MouseFlier flier, char c) {
        flier.processKeyEvent(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0,
                                           KeyEvent.VK_UNDEFINED, c));
    }

    static Vector3d translation(Transform3D t) {
        Vector3d v = new Vector3d();
        t.get(v);
        return v;
    }

    static void assertTranslation(Transform3D t, double x, double y, double z) {
        assertTrue(translation(t) + "", translation(t).epsilonEquals(new Vector3d(x, y, z), 1e-5));
    }

    static void assertAt(TransformGroup group, double x, double y, double z) {
        Transform3D t = new Transform3D();
        group.getTransform(t);
        assertTranslation(t, x, y, z);
    }

    // The view looks along its local -Z axis.
    static void assertLooking(TransformGroup group, double x, double y, double z) {
        Transform3D t = new Transform3D();
        group.getTransform(t);
        Vector3d v = new Vector3d(0, 0, -1);
        t.transform(v);
        assertTrue(v + "", v.epsilonEquals(new Vector3d(x, y, z), 1e-9));
    }
}
