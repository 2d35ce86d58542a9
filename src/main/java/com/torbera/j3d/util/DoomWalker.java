package com.torbera.j3d.util;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Vector3d;

/**
 * A Java 3D behavior that walks a TransformGroup with the arrow keys: up and down step forward
 * and back along the heading in the horizontal plane, left and right turn about the vertical axis
 * through the viewer. Other keys are left to MouseFlier.
 */
public class DoomWalker extends Behavior {

    public DoomWalker(TransformGroup transformGroup) {
        transformGroup_ = transformGroup;
    }

    public void initialize() {
        wakeupOn(wakeCriterion_);
    }

    public void processStimulus(Enumeration criteria) {
        while (criteria.hasMoreElements()) {
            WakeupCriterion wakeup = (WakeupCriterion)criteria.nextElement();
            if (wakeup instanceof WakeupOnAWTEvent) {
                AWTEvent[] evt = ((WakeupOnAWTEvent)wakeup).getAWTEvent();
                for (int i = 0; i < evt.length; i++)
                    if (evt[i] instanceof KeyEvent)
                        processKeyEvent((KeyEvent)evt[i]);
            }
        }

        // Java 3D fires a wakeup only once, so it must be re-armed or no further keys arrive.
        wakeupOn(wakeCriterion_);
    }

    public void processKeyEvent(KeyEvent evt) {
        if (evt.getID() != KeyEvent.KEY_PRESSED)
            return;

        switch (evt.getKeyCode()) {
        case KeyEvent.VK_UP:
            walk(STEP);
            break;
        case KeyEvent.VK_DOWN:
            walk(-STEP);
            break;
        case KeyEvent.VK_LEFT:
            turn(TURN);
            break;
        case KeyEvent.VK_RIGHT:
            turn(-TURN);
            break;
        }
    }

    // The group is read each time, since MouseFlier moves it too. The view looks along its local
    // -Z axis; that heading is flattened onto the ground plane.
    public void walk(double distance) {
        transformGroup_.getTransform(currXform_);
        Vector3d heading = new Vector3d(0, 0, -1);
        currXform_.transform(heading);
        heading.y = 0;
        heading.normalize();
        heading.scale(distance);

        Vector3d trans = new Vector3d();
        currXform_.get(trans);
        trans.add(heading);
        currXform_.setTranslation(trans);
        debug("Walked to " + trans);
        transformChanged();
    }

    // Pre-multiplying with the translation removed turns about the parent's vertical axis through
    // the viewer's own position.
    public void turn(double angle) {
        transformGroup_.getTransform(currXform_);
        Vector3d trans = new Vector3d();
        currXform_.get(trans);
        currXform_.setTranslation(new Vector3d());

        Transform3D rotation = new Transform3D();
        rotation.rotY(angle);
        currXform_.mul(rotation, currXform_);
        currXform_.setTranslation(trans);
        debug("Turned by " + angle);
        transformChanged();
    }

    // Holds a single listener; a new one replaces the old.
    public void addTransformChangeListener(TransformChangeListener tcl) {
        transformChangeListener_ = tcl;
    }

    // The listener runs before setTransform, so a height it writes into currXform_ is what gets
    // applied.
    protected void transformChanged() {
        if (transformChangeListener_ != null)
            transformChangeListener_.transformChanged(currXform_);
        transformGroup_.setTransform(currXform_);
    }

    public static final double STEP = 1.0;
    public static final double TURN = Math.PI / 18;

    protected TransformGroup transformGroup_;
    protected TransformChangeListener transformChangeListener_;
    protected Transform3D currXform_ = new Transform3D();
    protected WakeupCriterion wakeCriterion_ = new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED);

    public static final boolean DEBUG = true;

    public static void debug(String message) {
        if (DEBUG)
            System.err.println(message);
    }
}
