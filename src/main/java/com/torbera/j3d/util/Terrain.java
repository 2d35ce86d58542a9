/*
 * Builds a lit, textured Shape3D from a height field's triangles. The constructor flattens the
 * triangles into a vertex array of three entries each, asks the TexCoordPolicy for one set of
 * texture coordinates per triangle, takes each vertex's smooth normal from its PolyPoint and
 * stripifies the result with GeometryInfo. getAppearance supplies back-face culling, a lit
 * material and the texture modulated by lighting. Policies are stateless objects; X_Z is the
 * default.
 */
package com.torbera.j3d.util;

import com.torbera.util.MathUtil;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.Stripifier;

import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class Terrain extends Shape3D {

    protected HeightFieldInterface hf_;
    private int tccount = 0;
    protected TexCoordPolicy policy_;
    protected Texture texture_;

    /**
     * Returns three coordinates, one per vertex in the given order.
     */
    private Point2f[] getTexCoords(Point3d p1, Point3d p2, Point3d p3)
    {
	return policy_.getTexCoords(p1, p2, p3);
    }
                  

    public Terrain(HeightFieldInterface hf, Texture t) {
	this(hf, t, X_Z);
    }

    public Terrain(HeightFieldInterface hf, Texture t, TexCoordPolicy policy) {
	hf_ = hf;
	policy_ = policy;
	texture_ = t;


		PolyPoint[] verts = convertHeightFieldToVerts(hf);

		debug("Size of verts: " + verts.length + ", last entry in verts: " + verts[verts.length-1]);

		GeometryInfo geoInfo = new GeometryInfo(1);
		geoInfo.setCoordinates(verts);


		Point2f[] texCoords = new Point2f[verts.length];
		Point2f[] tmp;
		// Triangle i owns entries 3i to 3i+2, and each policy result fills exactly those three
		// slots.
		for (int i = 0; i < verts.length/3; i++) {
		    tmp = getTexCoords(verts[i*3], verts[i*3+1], verts[i*3+2]);
		for (int j = 0; j < 3; j ++)
		    texCoords[i*3+j] = tmp[j];
		}
		geoInfo.setTextureCoordinates(texCoords);

		Vector3f[] normals = new Vector3f[verts.length];
		// getSmoothNormal averages over the polygons registered on that point, so a point shared
		// by triangles gives them the same normal.
		for (int i = 0; i < verts.length; i++) {
			normals[i] = verts[i].getSmoothNormal();

		}
		geoInfo.setNormals(normals);

		Stripifier st = new Stripifier();
		st.stripify(geoInfo);

		this.setGeometry(geoInfo.getGeometryArray());
		// getAppearance is overridden, so every call builds a new Appearance rather than returning
		// the one set here.
		this.setAppearance(getAppearance());
    }

    public Appearance getAppearance() {

        final Appearance ap = new Appearance();

        final Color3f ambient = new Color3f(.1f, .1f, .1f);
        final Color3f emissive = new Color3f(0f, 0f, 0f);
        final Color3f diffuse = new Color3f(.8f, .8f, .8f);
        final Color3f specular = new Color3f(1f, 1f, 1f);
        final float shininess = 80.0f;
    
        final PolygonAttributes polyAttributes = new PolygonAttributes();
        // Back faces are not drawn, so each triangle's winding decides which side is visible.
        polyAttributes.setCullFace(PolygonAttributes.CULL_BACK);

        ap.setPolygonAttributes(polyAttributes);

        final Material material =
            new Material(ambient, emissive, diffuse, specular, shininess);
        material.setLightingEnable(true);
        ap.setMaterial(material);
	ap.setTexture( texture_ );
	TextureAttributes ta = new TextureAttributes();
	// The texture colour is multiplied by the lit material colour.
	ta.setTextureMode( TextureAttributes.MODULATE );
	ap.setTextureAttributes( ta );
        return ap;
    }

    /**
     * Takes the first three points of each triangle, which must be PolyPoints, or the cast fails.
     * Example: two triangles give six entries, the second at 3 to 5.
     */
    public static PolyPoint[] convertHeightFieldToVerts(HeightFieldInterface hf) {
	List tris = hf.getTriangles();
		PolyPoint[] points = new PolyPoint[tris.size() * 3];
		int count = 0;
		List polyPoints = null;
		for (Iterator it = tris.iterator(); it.hasNext();) {
			polyPoints = ((Triangle)it.next()).getPoints();
			Iterator pointIt = polyPoints.iterator();
			for (int i = 0; i < 3; ++i)
			    points[count * 3 + i] = (PolyPoint)pointIt.next();
			
			count++;
		}
	return points;

    }

	public HeightFieldInterface getHeightField() {return hf_;}


	public static abstract class TexCoordPolicy {
	    protected TexCoordPolicy() {}
	    public abstract Point2f[] getTexCoords(Point3d p1, Point3d p2, Point3d p3);
	}

	final static Point2f[] tc = { new Point2f(1, 1), new Point2f(1,0), new Point2f(0, 0) };
	/**
	 * Gives fresh random coordinates on every call, so the texture lands differently on each
	 * build.
	 */
	final static TexCoordPolicy RANDOM 
	    = new TexCoordPolicy() {
		    public Point2f[] getTexCoords(Point3d p1, Point3d p2, Point3d p3) {
			return new Point2f[] { new Point2f(MathUtil.getRandom().nextFloat(), MathUtil.getRandom().nextFloat()),
					       new Point2f(MathUtil.getRandom().nextFloat(), MathUtil.getRandom().nextFloat()),
					       new Point2f(MathUtil.getRandom().nextFloat(), MathUtil.getRandom().nextFloat()) };
		    }
		};


	/**
	 * Lays each triangle flat on its own, keeping its side lengths and angle: p1 at (0,0), p3 on
	 * the u axis at |p3 - p1|, p2 at the angle between the two edges. Example: p1 (0,0,0), p2
	 * (0,0,1), p3 (1,0,0) give (0,0), (0,1), (1,0). The angle lies in 0 to pi, so p2's v is never
	 * negative.
	 */
	final static TexCoordPolicy X_Z 
	    = new TexCoordPolicy() {
		    public Point2f[] getTexCoords(Point3d p1, Point3d p2, Point3d p3) {
                        Vector3d v12 = new Vector3d(p2);
                        v12.sub( p1 );
                        Vector3d v13 = new Vector3d(p3);
                        v13.sub( p1 );

		       
                        double angle = v12.angle( v13);
			double dist = v12.length();
                        Point2f pf = new Point2f((float)(dist * Math.cos(angle)), (float)(dist * Math.sin(angle)));

			Point2f[] result = { new Point2f( 0, 0 ), pf, new Point2f((float)v13.length(), 0) };
			return result;
		    }
		};

public static final boolean DEBUG = true;

public static void debug(String message) {
	if (DEBUG)
	    System.err.println(message);
    }

}
