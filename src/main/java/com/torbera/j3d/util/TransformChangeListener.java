/*
 * Callback for code that reacts to a changed Transform3D, as TerrainSkimmer does.
 */
package com.torbera.j3d.util;

import javax.media.j3d.Transform3D;

public interface TransformChangeListener {
    public void transformChanged( Transform3D t3d );
}
