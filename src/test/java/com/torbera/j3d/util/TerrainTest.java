/*
 * Tests that Terrain builds strip geometry with normals and texture coordinates under a lit,
 * modulated texture, that X_Z lays texture coordinates flat, and how TerrainSkimmer sets the
 * height. smallTerrain is a capped fractal field over a ±10 square, which NavigationTest also
 * uses.
 */
package com.torbera.j3d.util;

import static org.junit.Assert.*;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryStripArray;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point2d;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class TerrainTest {

    @Test
    public void terrainIsStripifiedWithTextureCoordinatesAndNormalsUnderALitTexture() {
        Texture tex = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, 8, 8);
        Terrain terrain = new Terrain(smallTerrain().getHeightField(), tex);

        GeometryArray geometry = (GeometryArray)terrain.getGeometry();
        assertTrue(geometry instanceof GeometryStripArray);
        int format = geometry.getVertexFormat();
        assertTrue((format & GeometryArray.NORMALS) != 0);
        assertTrue((format & GeometryArray.TEXTURE_COORDINATE_2) != 0);

        Appearance ap = terrain.getAppearance();
        assertSame(tex, ap.getTexture());
        // MODULATE multiplies the texture by the lit surface colour, which is why the material's
        // lighting is checked too.
        assertEquals(TextureAttributes.MODULATE, ap.getTextureAttributes().getTextureMode());
        assertTrue(ap.getMaterial().getLightingEnable());
    }

    @Test
    public void xzTexCoordsLayTheTriangleFlat() {
        // The texture coordinates are expected to follow x and z: (0,0,0) maps to (0,0), (0,0,1)
        // to (0,1) and (1,0,0) to (1,0).
        Point2f[] tc = Terrain.X_Z.getTexCoords(new Point3d(0, 0, 0), new Point3d(0, 0, 1),
                                                 new Point3d(1, 0, 0));
        assertTrue(tc[0].epsilonEquals(new Point2f(0, 0), 1e-6f));
        assertTrue(tc[1].epsilonEquals(new Point2f(0, 1), 1e-6f));
        assertTrue(tc[2].epsilonEquals(new Point2f(1, 0), 1e-6f));
    }

    @Test
    public void skimmerLeavesTheHeightOffTheMapOrWhenInactive() {
        TerrainSkimmer skimmer = new TerrainSkimmer(smallTerrain(), 2f);
        Transform3D t = new Transform3D();
        t.setTranslation(new Vector3d(50, 7, 50));
        // (50, 50) lies outside the ±10 square, so the height of 7 is left alone.
        skimmer.transformChanged(t);
        NavigationTest.assertTranslation(t, 50, 7, 50);

        t.setTranslation(new Vector3d(1, 7, 1));
        skimmer.setActive(false);
        // While inactive, the skimmer leaves the height alone even over the map.
        skimmer.transformChanged(t);
        NavigationTest.assertTranslation(t, 1, 7, 1);
        skimmer.setActive(true);
        skimmer.transformChanged(t);
        // Once it is active again, y becomes the ground height at (1, 1) plus the viewer height of
        // 2.
        assertEquals(skimmer.terrain_.getHeightField().getHeightAt(new Point2d(1, 1)) + 2,
                     NavigationTest.translation(t).y, 1e-5);
    }

    static Terrain smallTerrain() {
        // A minimum distance of 1, a maximum of 5 and a cap of 30 polygons keep the field small;
        // the terrain gets no texture.
        FractalHeightField hf = new FractalHeightField(HeightFieldTest.square(10), 1, 5);
        hf.setMaxPolyCount(30);
        hf.fractalize();
        return new Terrain(hf, null);
    }
}
