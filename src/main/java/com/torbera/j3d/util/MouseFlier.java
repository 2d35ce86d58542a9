/*
 * Turns mouse and keyboard input into rotation and flight of one Java 3D TransformGroup. As a
 * behavior it wakes on mouse drags, presses and releases and on key events; processEvents records
 * which buttons are held and runs key commands, then a drag with button 3 held becomes X and Y
 * rotations that applyRotations folds into the group. A daemon thread started by the constructor
 * moves the group along its local Z axis every MOVE_DELAY ms while button 1 is held. Both paths
 * share currXform, buttonPressed and reset under this object's lock, and each change reads the
 * group's transform into currXform, edits it and writes it back. An optional
 * TransformChangeListener hears of the new transform after rotations and flight steps.
 */
package com.torbera.j3d.util;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

@SuppressWarnings({"unchecked"})
public class MouseFlier extends Behavior implements Runnable {
    // Angles in radians from the latest drag step; initialize sets them back to zero.
    protected double x_angle;
    protected double y_angle;

    // Radians of rotation per pixel of drag: 10 pixels sideways at .03 gives 0.3 rad about Y.
    // INVERT_INPUT negates both.
    protected double x_factor = .03;
    protected double y_factor = .03;
    // Flight speed in units per millisecond of MOVE_DELAY; its sign picks the direction along the
    // local Z axis.
    protected double t_factor = -.03;

    // Pointer position of the latest drag and, below, of the one before it, in component pixels;
    // their difference drives one rotation step.
    protected int x;
    protected int y;

    protected int x_last;
    protected int y_last;

    public static void debug(String message) {
	System.err.println(message);
    }

    // Prints the AWT mouse event ID constants; the behavior does not use it.
    public static void main(String args[]) {
        System.out.println("MouseEvent.MOUSE_FIRST: " + MouseEvent.MOUSE_FIRST);
        System.out.println("MouseEvent.MOUSE_LAST: " + MouseEvent.MOUSE_LAST);
        System.out.println("MouseEvent.MOUSE_CLICKED: " + MouseEvent.MOUSE_CLICKED);
        System.out.println("MouseEvent.MOUSE_PRESSED: " + MouseEvent.MOUSE_PRESSED);
        System.out.println("MouseEvent.MOUSE_RELEASED: " + MouseEvent.MOUSE_RELEASED);
        System.out.println("MouseEvent.MOUSE_MOVED: " + MouseEvent.MOUSE_MOVED);
        System.out.println("MouseEvent.MOUSE_ENTERED: " + MouseEvent.MOUSE_ENTERED);
        System.out.println("MouseEvent.MOUSE_EXITED: " + MouseEvent.MOUSE_EXITED);
        System.out.println("MouseEvent.MOUSE_DRAGGED: " + MouseEvent.MOUSE_DRAGGED);
    }

    // Starts the movement thread at once. That thread touches transformGroup_ only while button 1
    // is held, so the group must be set before the first press. It is a daemon, so it does not keep
    // the program running.
    public MouseFlier() {
        Thread mover = new Thread(this);
        mover.setDaemon(true);
        mover.start();
    }

    public MouseFlier(TransformGroup transformGroup) {
        this();
        setTransformGroup(transformGroup);
    }

    // flags is read only in initialize, so it must be set before the behavior goes live.
    public MouseFlier(int flags) {
        this();
        this.flags = flags;
    }

    public double getXFactor() {return x_factor;}

    public double getYFactor() {return y_factor;}

    public double getTFactor() {return t_factor;}

    public void setTFactor(double t_factor) {this.t_factor = t_factor;}

    // Called by Java 3D when the behavior goes live. INVERT_INPUT negates the drag factors and
    // makes applyRotations post-multiply, so turns act about the group's own axes.
    public void initialize() {
        x_angle = 0.0;
        y_angle = 0.0;

        if ((flags & INVERT_INPUT) == INVERT_INPUT) {
            invert = true;
            x_factor *= -1;
            y_factor *= -1;
        }

        wakeupOn(wakeCriterion);
    }

    // Synchronized with the movement thread, which shares currXform and buttonPressed.
    public synchronized void processStimulus(Enumeration criteria) {
        while (criteria.hasMoreElements()) {
            WakeupCriterion wakeup = (WakeupCriterion)criteria.nextElement();
            if (wakeup instanceof WakeupOnAWTEvent) {
                AWTEvent[] evt = ((WakeupOnAWTEvent)wakeup).getAWTEvent();
                // Runs first, so button state and key commands from this batch are in place before
                // the drag is judged.
                processEvents(evt);

                int count = 0;
                for (int i = 0; i < evt.length; i++)
                    if (evt[i] instanceof MouseEvent) {
                        count++;
                    }

                if (count > 0) {
                    MouseEvent combevt[] = new MouseEvent[count];
                    int j = 0;
                    for (int i = 0; i < evt.length; i++)
                        if (evt[i] instanceof MouseEvent) {
                            combevt[j++] = (MouseEvent)evt[i];
                        }

                    // Only the last mouse event of the batch gives the position; earlier drags in
                    // the same batch are skipped.
                    MouseEvent lastevt = combevt[combevt.length - 1];

                    // Only button 3 (index 2) rotates; button 1 is left to the movement thread.
                    if (buttonPressed[2]) {
                        // A press restarts the drag at the pointer, so the view does not jump,
                        // also when drags follow the press in the same batch.
                        for (int i = 0; i < combevt.length; i++)
                            if (combevt[i].getID() == MouseEvent.MOUSE_PRESSED) {
                                x_last = combevt[i].getX();
                                y_last = combevt[i].getY();
                            }
                        x = lastevt.getX();
                        y = lastevt.getY();

                        // Example: x_last 100 and x 110 give dx 10. dy turns the view about X and
                        // dx about Y, each scaled by its factor.
                        int dx = x - x_last;
                        int dy = y - y_last;

                        // reset starts true and is cleared by whichever of this branch and the
                        // movement thread runs first; nothing here sets it true again, so only
                        // that first step is dropped.
                        if (!reset) {
                            x_angle = dy * y_factor;
                            y_angle = dx * x_factor;

                            // rotateX and rotateY only fill the pending transforms; applyRotations
                            // composes them into the group.
                            this.rotateX(x_angle);
                            this.rotateY(y_angle);
                            this.applyRotations();




                            debug("Rotated by " + x_angle + " in X direction");
                            debug("Rotated by " + y_angle + " in Y direction");
                        } else {
                            reset = false;
                        }

                        // The anchor moves on the skipped step too, so the next delta is measured
                        // from this event.
                        x_last = x;
                        y_last = y;

                    }
                }
            }
        }

        // A behavior's wakeup condition serves one trigger, so it must be armed again or no
        // further events arrive.
        wakeupOn(wakeCriterion);
    }

    // rotX replaces rather than adds: transformX becomes a pure rotation of angle radians about X.
    public void rotateX(double angle) {
        transformX.rotX(angle);
    }

    public void rotateY(double angle) {
        transformY.rotY(angle);
    }

    // Writes the group at once, keeping its translation but discarding all existing rotation, so
    // only a turn of angle about X remains. transformX is cleared, so a following applyRotations
    // adds nothing.
    public void setXRotation(double angle) {
        transformX.setIdentity();
        transformGroup_.getTransform(currXform);
        
        Vector3d trans = new Vector3d();
        currXform.get(trans);

        currXform.setIdentity();
        currXform.rotX(angle);
        currXform.setTranslation(trans);

        transformGroup_.setTransform(currXform);
    }

    // Unlike setXRotation, this only sets the pending Y rotation; it reaches the group at the next
    // applyRotations.
    public void setYRotation(double angle) {
        transformY.setIdentity();
        rotateY(angle);
    }

    // Rotations are composed with the translation removed, so the group turns in place, and the
    // translation saved in matrix is put back. Without invert, pre-multiplying turns about world
    // axes; with invert, post-multiplying turns about local axes. X goes in before Y.
    public void applyRotations() {
        transformGroup_.getTransform(currXform);
        Matrix4d matrix = new Matrix4d();
        currXform.get(matrix);
        currXform.setTranslation(new Vector3d(0, 0, 0));

        if (invert) {
            currXform.mul(currXform, transformX);
            currXform.mul(currXform, transformY);

        } else {
            currXform.mul(transformX, currXform);
            currXform.mul(transformY, currXform);
        }

        Vector3d trans = new Vector3d(matrix.m03, matrix.m13, matrix.m23);
        currXform.setTranslation(trans);
        transformGroup_.setTransform(currXform);
	// Clearing the pending rotations means each one is applied once; the listener then gets the
	// result in currXform.
	transformX.setIdentity();
	transformY.setIdentity();
	transformChanged( currXform );
    }

    // Holds the lock for each step; wait, unlike sleep, gives it up between steps.
    public synchronized void run() {
        Vector3f translation;

        while (true) {
            // Button 1 (index 0) flies the group.
            if (buttonPressed[0]) {
                if (!reset) {
                    translation = new Vector3f(0f, 0f, 1f);
                    Matrix3f mat = new Matrix3f();

                    // currXform holds the group's transform as last read or written here; its
                    // rotation part turns local +Z into world space.
                    currXform.get(mat);
                    mat.transform(translation);
                    // Normalizing keeps the step length fixed at |t_factor * MOVE_DELAY|. With the
                    // default -.03 that is 0.9 units against local Z every 30 ms.
                    translation.normalize();
                    translation.scale((float)t_factor * MOVE_DELAY);
                    move(translation);
                    debug("Moved by " + translation);
		    // The listener runs before the write, so a change it makes to currXform, such as
		    // TerrainSkimmer's height, reaches the group.
		    transformChanged(currXform);
                    transformGroup_.setTransform(currXform);
                } else {
                    reset = false;
                }
            }

            try {
                // An interrupt is swallowed and the loop goes on; the loop has no exit condition.
                wait(MOVE_DELAY);
            } catch (Exception excep) {}
        }

    }

    // Drag sensitivity in radians per pixel; values set after initialize are not negated by
    // INVERT_INPUT.
    public void setFactor(double factor) {
        x_factor = y_factor = factor;
    }

    public void setFactor(double x_factor, double y_factor) {
        this.x_factor = x_factor;
        this.y_factor = y_factor;
    }

    // Pending rotations, identity between applyRotations calls; rotateX and rotateY overwrite
    // them.
    protected Transform3D transformX = new Transform3D();
    protected Transform3D transformY = new Transform3D(); 

    // Scratch transform shared by both threads; the methods that write the group reload it from
    // transformGroup_ first.
    protected Transform3D currXform = new Transform3D();

    protected boolean invert = false;
    protected boolean reset = true;

    public static final int INVERT_INPUT = 0x2;
    protected int flags = 0;

    // Indexed by button number minus one; written by the behavior and read by the movement thread,
    // both under this object's lock.
    protected volatile boolean[] buttonPressed = new boolean[3];
    
    protected TransformGroup transformGroup_;
    protected TransformChangeListener transformChangeListener_;

    // MOUSE_CLICKED and MOUSE_MOVED are not listed, so processStimulus never receives them.
    protected WakeupCriterion[] wakeEvents = {
        new WakeupOnAWTEvent(MouseEvent.MOUSE_DRAGGED),
        new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED),
        new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED),
        new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED),
        new WakeupOnAWTEvent(KeyEvent.KEY_RELEASED),
    };

    protected WakeupOr wakeCriterion = new WakeupOr(wakeEvents);

    public static final int TRANSLATED = 0;
    public static final int ROTATED = 1;

    // Milliseconds between flight steps; it also scales each step, so speed is t_factor units per
    // millisecond.
    public static final int MOVE_DELAY = 30;

    // Relative steps for the 'u' and 'd' keys; HIGH and LOW are absolute positions for 'h' and
    // 'l', which also put x and z at zero.
    public static final Vector3f MOVE_UP = new Vector3f(0, 10, 0);
    public static final Vector3f MOVE_DOWN = new Vector3f(0, -10, 0);
    public static final Vector3f HIGH = new Vector3f(0, 100, 0);
    public static final Vector3f LOW = new Vector3f(0, -100, 0);

    // Holds one listener; a later call replaces the earlier one.
    public void addTransformChangeListener(TransformChangeListener tcl) {
	transformChangeListener_ = tcl;
    }

    protected void transformChanged(Transform3D t3d) {
	if (transformChangeListener_ != null)
	    transformChangeListener_.transformChanged(t3d);
    }

    // Keeps the group's rotation and replaces only its translation.
    public void setTranslation(Vector3f vector) {
	transformGroup_.getTransform(currXform);
        currXform.setTranslation(vector);
	transformGroup_.setTransform(currXform);
    }

    public void getTranslation(Vector3f vector) {
	transformGroup_.getTransform(currXform);
        currXform.get(vector);
    }

    // Read, add, write: two group reads and one write, without notifying the listener.
    public void move(Vector3f change) {
  	Vector3f translation = new Vector3f();
	
	this.getTranslation(translation);
	translation.add(change);

       	this.setTranslation(translation);
    }

    public static final boolean DEBUG = true;

    // Toggled by the 'f' key and copied into a TerrainSkimmer listener.
    protected boolean followTerrain_ = true;

    public void processMouseEvent(MouseEvent evt) {

        // Checked in order and the first set mask wins, so one event marks one button. In AWT,
        // BUTTON2_MASK equals ALT_MASK and BUTTON3_MASK equals META_MASK.
        int masks[] = {MouseEvent.BUTTON1_MASK, 
                       MouseEvent.BUTTON2_MASK, 
                       MouseEvent.BUTTON3_MASK};

        if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
            for (int i = 0; i < masks.length; i++)
                if ((evt.getModifiers() & masks[i]) != 0) {
                    if (!buttonPressed[i])
                        debug("Button " + (i + 1) + " pressed.");
                    buttonPressed[i] = true;
                    return;
                }
        } else if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
            for (int i = 0; i < masks.length; i++)
                if ((evt.getModifiers() & masks[i]) != 0) {
                    if (buttonPressed[i])
                        debug("Button " + (i + 1) + " released.");
                    buttonPressed[i] = false;
                    return;
                }
        } else if (evt.getID() == MouseEvent.MOUSE_CLICKED) {

        }
    }

    public void processEvents(AWTEvent[] awtEvents) {
        for (int i = 0; i < awtEvents.length; i++) {
            if (awtEvents[i] instanceof MouseEvent) {
                processMouseEvent((MouseEvent)awtEvents[i]);
            } else if (awtEvents[i] instanceof KeyEvent) {
                processKeyEvent((KeyEvent)awtEvents[i]);
            }
        }
    }

    public void processKeyEvent(KeyEvent evt) {



        // Key releases wake the behavior but are ignored here.
        if (evt.getID() != KeyEvent.KEY_PRESSED)
            return;

        char keyChar = evt.getKeyChar();

        switch (keyChar) {
        // '1' pitches to 90 degrees and '7' back to level, both absolute and dropping any Y turn;
        // '3' and '9' turn by -90 and +90 degrees about X from the current attitude.
        case '1':
	    setXRotation(Math.PI/2);
	    applyRotations();
	    break;
        case '3':
	    rotateX(-(Math.PI/2));
	    applyRotations();
	    break;
        case '9':
	    rotateX(Math.PI/2);
	    applyRotations();
	    break;
        case '7':
	    setXRotation(0);
	    applyRotations();
	    break;
	case 'u':
	    this.move(MOVE_UP);
	    break;
	case 'd':
	    this.move(MOVE_DOWN);
	    break;
	case 'h':
	    this.setTranslation(HIGH);
	    break;
	case 'l':
	    this.setTranslation(LOW);
	    break;
	// Acts only when the listener is a TerrainSkimmer, keeping followTerrain_ and the skimmer's
	// active flag equal.
	case 'f':
	    if (transformChangeListener_ != null &&
		transformChangeListener_ instanceof TerrainSkimmer) {
		TerrainSkimmer ts = (TerrainSkimmer)transformChangeListener_;
		setFollowTerrain(!getFollowTerrain());
		ts.setActive(getFollowTerrain());
	    }
        }
    }

    public void setTransformGroup(TransformGroup transformGroup_) {this.transformGroup_ = transformGroup_;}

    public TransformGroup getTransformGroup() {return transformGroup_;}

    public boolean getFollowTerrain() {return followTerrain_;}

    public void setFollowTerrain(boolean followTerrain_) {this.followTerrain_ = followTerrain_;}

}
