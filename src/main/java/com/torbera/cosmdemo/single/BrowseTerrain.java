package com.torbera.cosmdemo.single;

import com.torbera.j3d.util.DoomWalker;
import com.torbera.j3d.util.FractalHeightField;
import com.torbera.j3d.util.HeightFieldInterface;
import com.torbera.j3d.util.MouseFlier;
import com.torbera.j3d.util.Terrain;
import com.torbera.j3d.util.TerrainSkimmer;
import com.torbera.util.Log;
import com.sun.j3d.utils.applet.MainFrame;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.image.ImageException;
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Clip;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Light;
import javax.media.j3d.Texture;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * Applet that shows one textured terrain with sky, lights, mouse flying and walking. It runs
 * either in a browser (no-arg constructor) or standalone from main in a 750x750 MainFrame.
 */
public class BrowseTerrain extends Applet
{
	public BrowseTerrain()
	{
		super();
	}
	
	/**
	 * A non-null texImage stops init from building the texture URL from the code base.
	 */
	public BrowseTerrain( URL texImage )
	{
		super();
		texImage_ = texImage;
	}
	
	/**
	 * Must run before the navigators are built in init, since this is where terrain_ is assigned.
	 */
	public BranchGroup createSceneGraph()
	{		
		BranchGroup retval = new BranchGroup();
		
		/*
		 * Create a Clip so the user sees a region of terrain
		 */
		retval.addChild( getClip( getBoundingRegion(), 1000.0f ) );

		/*
		 * Scale the terrain appropriately
		 */
		TransformGroup globalTransformGroup = new TransformGroup();
		Transform3D globalTransform = new Transform3D();
		// SCALE is 1, so this is currently the identity; init scales mouse movement by the same
		// factor.
		globalTransform.setScale( SCALE );
		globalTransformGroup.setTransform( globalTransform );
		retval.addChild( globalTransformGroup );

		/*
		 * Need a place to stick the terrain
		 */
		TransformGroup terrainHolder = new TransformGroup();
		globalTransformGroup.addChild( terrainHolder );
		
		/*
		 * Get a texture for the terrain
		 */
		TextureLoader t = new TextureLoader( texImage_, "RGB", this );
		debug( "The texture is " + texImage_ );
		Texture tex = t.getTexture();
		// WRAP repeats the texture when coordinates fall outside 0..1.
		tex.setBoundaryModeS( Texture.WRAP );
		tex.setBoundaryModeT( Texture.WRAP );

		/*
		 * Create the terrain
		 */
		terrain_ = new Terrain( getHeightField(), tex );
		terrainHolder.addChild( terrain_ );

		/*
		 * Put a light in the scene
		 */
		Color3f light1Color = new Color3f( 0.7f, 0.7f, 0.7f );
		Color3f ambientColor = new Color3f( 0.2f, 0.2f, 0.1f );
		Vector3f light1Direction = new Vector3f( -1.0f, -1.0f, -1.0f );
		Vector3f backlightDirection = new Vector3f( 0.0f, 0.0f, -1.0f );
		Light sunLight = new DirectionalLight( light1Color, light1Direction );
		Light backlight = new DirectionalLight( ambientColor, backlightDirection );
		Light ambientLight = new AmbientLight( light1Color );
		
		// Every light uses the same 1000 m sphere at the origin; geometry outside it is unlit.
		sunLight.setInfluencingBounds( getBoundingRegion() );
		backlight.setInfluencingBounds( getBoundingRegion() );
		ambientLight.setInfluencingBounds( getBoundingRegion() );
		globalTransformGroup.addChild( sunLight );
		globalTransformGroup.addChild( backlight );
		globalTransformGroup.addChild( ambientLight );
		
		/*
		 * Give the user some sky
		 */
		globalTransformGroup.addChild( getBackgrnd() );
		
		return retval;
	}
	
	/**
	 * All objects under a Clip node have their <b>back</b> clipped <code>
	 * backClipDistance</code> meters from <code>localNode</code>, i.e. 
	 * only those objects closer than <code>backClipDistance</code> meters, 
	 * as defined by a line through <code>localNode</code> with a direction
	 * vector of <code>localNode.getLocalToVworld().getColumn( 2 )</code>,
	 * are visible. A negative value of <code>backClipDistance</code> prevents
	 * clipping.
	 */
	public Clip getClip( Bounds bounds, float backClipDistance )
	{
		Clip retval = new Clip( backClipDistance );

		retval.setApplicationBounds( bounds );
		
		return retval;
	}
	
	/**
	 * Put the user in the sky.
	 */
	public Background getBackgrnd()
	{
		// Background geometry is drawn at infinite distance, so the unit radius does not matter;
		// inward normals let the texture be seen from inside.
		Background retval = new Background();
		retval.setApplicationBounds( getBoundingRegion() );
		
		BranchGroup bgGeo = new BranchGroup();
		Sphere bgSphere = new Sphere( 1.0f, 
									  Sphere.GENERATE_NORMALS |
									  Sphere.GENERATE_NORMALS_INWARD | 
									  Sphere.GENERATE_TEXTURE_COORDS,
									  45 );
		Appearance bgApp = bgSphere.getAppearance();
		bgGeo.addChild( bgSphere );
		retval.setGeometry( bgGeo );
		
		// The relative path resolves against the working directory, not the applet code base. The
		// loader throws when the image cannot be read; the sky is then left without a texture.
		TextureLoader bgLoader = null;
		try
		{
			bgLoader = new TextureLoader( "images/" + BACKGROUND_IMAGE, 
										  "RGB", this );
		}
		catch( ImageException e )
		{
			Log.instance().log( e );
		}
		if( bgLoader != null )
		{
			bgApp.setTexture( bgLoader.getTexture() );
			bgLoader.getTexture().setBoundaryModeS( Texture.WRAP );
			bgLoader.getTexture().setBoundaryModeT( Texture.WRAP );
		}
		
		return retval;       
	}
	
	public Bounds getBoundingRegion()
	{
		return bounds_;
	}
	
	/**
	 * @return The height of the viewer in meters above the terrain.
	 */
	public float getViewerHeight()
	{
		return 2.0f;
	}
	
	/**
	 * Loaded once and cached in hf_. A saved HeightField.dat is reused so every run shows the same
	 * terrain; deleting the file generates and saves a new one. A file that cannot be read is logged
	 * and replaced by a new height field.
	 */
	public HeightFieldInterface getHeightField()
	{
		if( hf_ == null )
		{
			try{				
				// Get a HeightField
				if( new File ( HEIGHTFIELDFILE ).exists() )
				{
					try( FileInputStream file = new FileInputStream( HEIGHTFIELDFILE );
						 ObjectInputStream in =  new ObjectInputStream( 
							new BufferedInputStream( file ) ) )
					{
						hf_ = (HeightFieldInterface)in.readObject();
					}
				}
				else
				{
					// Corners of a 200 x 200 m square in the x/z plane at height 0, from -100 to
					// 100 on both axes.
					List corners = new ArrayList( 4 );
					
					corners.add( new Point3d( -100, 0, -100 ) );
					corners.add( new Point3d( 100, 0, -100 ) );
					corners.add( new Point3d( -100, 0, 100 ) );
					corners.add( new Point3d( 100, 0, 100 ) );
					hf_ = new FractalHeightField( corners, 1.0, 10.0 );
					
					((FractalHeightField)hf_).setMaxPolyCount( 100 );
					((FractalHeightField)hf_).fractalize();
					
					try( ObjectOutputStream out =  new ObjectOutputStream( 
						new BufferedOutputStream( 
							new FileOutputStream( HEIGHTFIELDFILE ) ) ) )
					{
						out.writeObject( hf_ );
					}
				}
			}catch( Exception e )
			{
				Log.instance().log( e );
				// Only a failed read leaves hf_ null; the unreadable file is replaced as on a first
				// run.
				if( hf_ == null && new File( HEIGHTFIELDFILE ).delete() )
					return getHeightField();
			}
		}
		
		return hf_;
	}
	
	/**
	 * Only builds codebase/images/grass06.jpg when no texture was passed in; a malformed URL ends
	 * the process.
	 */
	public void init()
	{
		if( texImage_ == null )
		{
			try
			{
				texImage_ = new URL( getCodeBase().toString() + "images/" + TERRAIN_IMAGE );
			}
			catch ( java.net.MalformedURLException e )
			{
				System.out.println( e.getMessage() );
				System.exit( 1 );
			}
		}
		
		setLayout( new BorderLayout() );
        GraphicsConfiguration config =
			SimpleUniverse.getPreferredConfiguration();
        Canvas3D c = new Canvas3D( config );
        add( "Center", c );

        // Built before the universe because the TerrainSkimmer below needs terrain_.
        BranchGroup scene = createSceneGraph();

		// SimpleUniverse is a Convenience Utility class
		SimpleUniverse simpleU = new SimpleUniverse( c );

		ViewingPlatform vP = simpleU.getViewingPlatform();
		vP.setNominalViewingTransform();
		
		TransformGroup viewTransform = vP.getViewPlatformTransform();
		// Both navigators below report their transform changes to this one skimmer.
		TerrainSkimmer viewTracker = new TerrainSkimmer( terrain_, 
													     getViewerHeight() );
		
		MouseFlier mouseFlier = new MouseFlier( 2 );
		mouseFlier.setTransformGroup( viewTransform );
		mouseFlier.setSchedulingBounds( getBoundingRegion() );
		// Keeps mouse movement proportional to the scaled terrain.
		mouseFlier.setTFactor( SCALE * mouseFlier.getTFactor() );
		mouseFlier.addTransformChangeListener( viewTracker );
		scene.addChild( mouseFlier );
		
		DoomWalker doomy = new DoomWalker( viewTransform );
		doomy.setSchedulingBounds( getBoundingRegion() );
		doomy.addTransformChangeListener( viewTracker );
		scene.addChild( doomy );

		// Every child must be added before compile and addBranchGraph; once live, adding children
		// would need capabilities this graph does not set.
		scene.compile();
		
		simpleU.addBranchGraph(scene);
  }    
	
	public static void main(String[] args)
	{
		URL texImage = null;
		
		if( args.length > 0 )
		{
			try
			{
				// The argument is a file path, relative to the working directory.
				texImage = new URL( "file:" + args[0]);
			}
			catch (java.net.MalformedURLException e)
			{
				System.out.println(e.getMessage());
				System.exit(1);
			}
		}
		else
		{
			try
			{
				texImage = new URL( "file:images/grass06.jpg");
			}
			catch ( java.net.MalformedURLException e )
			{
				System.out.println( e.getMessage() );
				System.exit( 1 );
			}
		}

		new MainFrame( new BrowseTerrain( texImage ), 750, 750 );
	}

	private URL texImage_ = null;
	protected Terrain terrain_;
	/**
	 * Shared region for the clip, lights, background and behavior scheduling; beyond 1000 m from
	 * the origin these stop applying.
	 */
	protected BoundingSphere bounds_ = 
		new BoundingSphere( new Point3d( 0.0, 0.0, 0.0 ), 1000.0 );
	protected HeightFieldInterface hf_ = null;
	public static final String HEIGHTFIELDFILE = "HeightField.dat";
	public static final String TERRAIN_IMAGE = "grass06.jpg";
	public static final String BACKGROUND_IMAGE = "bg.jpg";
	public static final float SCALE = 1.f;
	public static final boolean DEBUG = true;
	public static void debug( String s )
	{
		if( DEBUG )
		{
			System.err.println( s );
		}
	}
}
