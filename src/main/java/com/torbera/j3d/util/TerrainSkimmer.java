/*
 * Keeps a transform at a fixed height above the terrain. When active and given a terrain, it reads
 * the translation, looks up the height field at (x, z), adds height_ and stores that as the new y;
 * a NaN result is logged and y is left as it was. It edits only the passed Transform3D, so the
 * effect reaches the scene only if the caller writes that transform afterwards.
 */
package com.torbera.j3d.util;

import com.torbera.util.Log;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point2d;
import javax.vecmath.Vector3f;

public class TerrainSkimmer implements TransformChangeListener {
    public TerrainSkimmer( Terrain terrain, float height ) {
        terrain_ = terrain;
        height_ = height;
    }

    public void setActive( boolean active ) {
        active_ = active;
        debug( "Now " + (active_ ? " following terrain" : " flying" ) );
    }

    public boolean isActive() {
        return active_;
    }

    public float getHeight() {
        return height_;
    }

    public void transformChanged( Transform3D t3d ) {
	if (terrain_ == null || !isActive())
	    return;

	Vector3f current = new Vector3f();
	t3d.get( current);
        debug( "Old position: " + current );
	Point2d location = new Point2d( current.x, current.z );
	// Example: ground 12.5 at this point and height_ 2 give y 14.5.
	float heightAtPoint = 
	    (float)terrain_.getHeightField().getHeightAt( location ) +
            getHeight();

	// NaN plus height_ stays NaN, so the check still works after the addition.
	if (!Float.isNaN(heightAtPoint))
	    current.y = heightAtPoint;
	else {
        Log.instance().println("Moved off of terrain map!");
    }	    

        debug( "New position: " + current );
	t3d.setTranslation( current );
    }

    protected Terrain terrain_;
    protected float height_;
    /**
     * Starts active; MouseFlier's 'f' key can toggle it.
     */
    protected boolean active_ = true;

    public static final boolean DEBUG = true;

    public static void debug(String message) {
	if (DEBUG)
	    System.err.println(message);
    }

}
