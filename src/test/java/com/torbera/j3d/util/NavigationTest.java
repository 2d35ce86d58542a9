/*
 * Tests MouseFlier on its own, with no live scene. Key presses go straight to processKeyEvent,
 * while mouse events are queued into a hand-filled WakeupOnAWTEvent and fed through
 * processStimulus. The results are read back from the TransformGroup as a position and as the
 * direction of its local -Z axis.
 */
package com.torbera.j3d.util;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class NavigationTest {

    @Test
    public void flierKeysTurnMoveAndToggleTerrainFollowing() {
        // A TerrainSkimmer with viewer height 2 over the ±10 test terrain listens to the flier's
        // transform changes.
        TerrainSkimmer skimmer = new TerrainSkimmer(TerrainTest.smallTerrain(), 2f);
        TransformGroup group = new TransformGroup();
        MouseFlier flier = new MouseFlier(MouseFlier.INVERT_INPUT);
        flier.setTransformGroup(group);
        flier.addTransformChangeListener(skimmer);

        // Traced by the asserts: 'u' puts the view at y 10, two 'd' presses bring it to -10, and
        // 'h' and 'l' put it at 100 and -100.
        key(flier, 'u');
        assertAt(group, 0, 10, 0);
        key(flier, 'd');
        key(flier, 'd');
        assertAt(group, 0, -10, 0);
        key(flier, 'h');
        assertAt(group, 0, 100, 0);
        key(flier, 'l');
        assertAt(group, 0, -100, 0);

        // '1' turns the view to look straight up without moving it; '7' brings it back to -Z, '3'
        // looks down, and two '9' presses look up again.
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

        // 'f' switches the skimmer off and a second 'f' switches it back on.
        key(flier, 'f');
        assertFalse(skimmer.isActive());
        key(flier, 'f');
        assertTrue(skimmer.isActive());
    }

    @Test
    public void aDragTurnsFromThePressInItsOwnBatch() throws Exception {
        TransformGroup group = new TransformGroup();
        MouseFlier flier = new MouseFlier(group);
        // The first press and release come in separate wakeups at x 500.
        batch(flier, mouse(MouseEvent.MOUSE_PRESSED, 500));
        batch(flier, mouse(MouseEvent.MOUSE_RELEASED, 500));

        // Press and drag arrive together, and the expected turn counts only the 10 pixels from
        // this press at 100, so the earlier press at 500 plays no part.
        batch(flier, mouse(MouseEvent.MOUSE_PRESSED, 100), mouse(MouseEvent.MOUSE_DRAGGED, 110));
        // 10 pixels at .03 rad each turn the view 0.3 rad about Y.
        assertLooking(group, -Math.sin(0.3), 0, -Math.cos(0.3));
    }

    // Hands the events to the flier in one wakeup, as Java 3D does with events that arrive together.
    static void batch(MouseFlier flier, AWTEvent... events) throws Exception {
        WakeupOnAWTEvent wakeup = new WakeupOnAWTEvent(AWTEvent.MOUSE_EVENT_MASK);
        // The wakeup's private "events" list is filled by reflection, because the test has no live
        // scene to deliver events into it.
        Field queued = WakeupOnAWTEvent.class.getDeclaredField("events");
        queued.setAccessible(true);
        Collections.addAll((List)queued.get(wakeup), events);
        try {
            // processStimulus takes the events from the wakeup, as it does in a live scene.
            flier.processStimulus(Collections.enumeration(Collections.singletonList(wakeup)));
        } catch (IllegalStateException notLive) {
            // Only a live behavior may re-arm itself; everything before that has run.
        }
    }

    static MouseEvent mouse(int id, int x) {
        // Each event is marked as a button 3 event, at y 300 with a click count of 1.
        return new MouseEvent(new Canvas(), id, 0, InputEvent.BUTTON3_MASK, x, 300, 1, false);
    }

    static void key(MouseFlier flier, char c) {
        // The key code is VK_UNDEFINED, so the flier's action is chosen by the key character
        // alone.
        flier.processKeyEvent(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0,
                                           KeyEvent.VK_UNDEFINED, c));
    }

    static Vector3d translation(Transform3D t) {
        Vector3d v = new Vector3d();
        t.get(v);
        return v;
    }

    static void assertTranslation(Transform3D t, double x, double y, double z) {
        // On failure, the message shows the actual translation.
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
