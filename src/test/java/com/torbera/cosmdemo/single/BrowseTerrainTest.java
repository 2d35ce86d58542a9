/*
 * Tests BrowseTerrain in three ways: through its URL and no-argument constructors, through applet
 * init with a hand-made stub, and through main. It also drives live keyboard and mouse navigation
 * in the window that main opens. copyImages copies the terrain and background images into the
 * scratch directory and deletes any stored height field. The navigation tests share one
 * BrowseTerrain, cached in browser_. They dispatch AWT events to its Canvas3D and then poll the
 * view's TransformGroup with arm, once, waitForChange and still, because the behaviours answer on
 * Java 3D's own thread, not on the test's.
 */
package com.torbera.cosmdemo.single;

import static org.junit.Assert.*;

import com.torbera.j3d.util.DoomWalker;
import com.torbera.j3d.util.HeightFieldInterface;
import com.sun.j3d.utils.geometry.Sphere;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.media.j3d.Background;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point2d;
import javax.vecmath.Vector3d;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs in a scratch working directory (see the pom), with the repository's images copied in.
 */
public class BrowseTerrainTest
{
	@BeforeClass
	public static void copyImages() throws Exception
	{
		Files.createDirectories( Paths.get( "images" ) );
		for( String name : new String[] { BrowseTerrain.TERRAIN_IMAGE, BrowseTerrain.BACKGROUND_IMAGE } )
		{
			// The images are read from the "basedir" system property's folder, so that property
			// must be set or Paths.get gets a null first part.
			Path from = Paths.get( System.getProperty( "basedir" ), "images", name );
			Files.copy( from, Paths.get( "images", name ), StandardCopyOption.REPLACE_EXISTING );
		}
		// With no stored height field, the next BrowseTerrain to be built has none to read; delete
		// just returns false when the file is not there.
		new File( BrowseTerrain.HEIGHTFIELDFILE ).delete();
	}

	@Test
	public void firstRunWritesTheHeightFieldAndLaterRunsShowIt() throws Exception
	{
		// The relative file URL resolves against the scratch working directory, where copyImages
		// put the image.
		BrowseTerrain first = new BrowseTerrain( new URL( "file:images/grass06.jpg" ) );
		HeightFieldInterface written = first.getHeightField();
		assertTrue( new File( BrowseTerrain.HEIGHTFIELDFILE ).exists() );

		BrowseTerrain later = new BrowseTerrain( new URL( "file:images/grass06.jpg" ) );
		// This instance finds the file the first one wrote, so createSceneGraph should load that
		// field rather than build a new one.
		later.createSceneGraph();
		HeightFieldInterface read = later.terrain_.getHeightField();
		// A distinct object with the same triangle count and the same height at one sample point,
		// to 1e-9, shows the field went through the file and back.
		assertNotSame( written, read );
		assertEquals( written.getNumTriangles(), read.getNumTriangles() );
		Point2d p = new Point2d( 12.5, -40 );
		assertEquals( written.getHeightAt( p ), read.getHeightAt( p ), 1e-9 );
		assertEquals( 64, later.terrain_.getAppearance().getTexture().getWidth() );
	}

	@Test
	public void theSkyIsLeftBlankWithoutItsImage() throws Exception
	{
		Path image = Paths.get( "images", BrowseTerrain.BACKGROUND_IMAGE );
		Path away = Paths.get( "away.jpg" );
		// Moving the background image out of images/ makes the no-argument constructor find no sky
		// texture.
		Files.move( image, away );
		try
		{
			Background sky = new BrowseTerrain().getBackgrnd();
			Sphere sphere = (Sphere)sky.getGeometry().getChild( 0 );
			assertNull( sphere.getAppearance().getTexture() );
		}
		finally
		{
			// The image is put back even if an assertion fails, since the shared browser and the
			// other tests still need it.
			Files.move( away, image );
		}
	}

	@Test
	public void appletInitTakesTheTextureFromTheCodeBase() throws Exception
	{
		BrowseTerrain applet = new BrowseTerrain();
		// The working directory serves as both code base and document base; init resolves the
		// texture against the code base.
		final URL codeBase = new File( "" ).getAbsoluteFile().toURI().toURL();
		applet.setStub( new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			// Every parameter lookup gets null, and there is no applet context.
			public String getParameter( String name ) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize( int width, int height ) {}
		} );
		applet.init();
		assertEquals( 64, applet.terrain_.getAppearance().getTexture().getWidth() );
	}

	@Test
	public void mainReadsTheTextureFromTheGivenPath() throws Exception
	{
		// main was handed a 16x16 image, so a width of 16 rather than the grass texture's 64 shows
		// it used its argument.
		assertEquals( 16, browser().terrain_.getAppearance().getTexture().getWidth() );
	}

	@Test
	public void mouseButtonOneFliesForwardAboveTheGroundAndButtonThreeTurns() throws Exception
	{
		Canvas3D canvas = canvas();
		TransformGroup view = view( canvas );
		// 'u' only arms the flier; it also brings the flier's heading up to date with the view.
		Transform3D before = arm( view, key( canvas, KeyEvent.VK_U, 'u' ) );

		// Button 1 is pressed and held for a further 300 ms after the view first moves, then
		// released.
		canvas.dispatchEvent( mouse( canvas, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, 300 ) );
		waitForChange( view, before );
		Thread.sleep( 300 );
		canvas.dispatchEvent( mouse( canvas, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, 300 ) );
		Transform3D after = still( view );
		// A horizontal move of more than one unit, in line with the starting heading to 1e-3 rad,
		// shows forward flight.
		assertTrue( horizontalStep( before, after ).length() > 1 );
		assertEquals( 0, horizontalStep( before, after ).angle( heading( before ) ), 1e-3 );
		assertAboveGround( after );

		canvas.dispatchEvent( mouse( canvas, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 300 ) );
		Thread.sleep( 300 );
		// The drag moves 20 pixels right of the press at x 300; the check only needs the heading
		// to swing by more than 0.1 rad.
		Transform3D turned = once( view, after, mouse( canvas, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON3_MASK, 320 ) );
		canvas.dispatchEvent( mouse( canvas, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 320 ) );
		assertTrue( heading( turned ).angle( heading( after ) ) > 0.1 );
	}

	@Test
	public void arrowKeysWalkAlongTheHeadingAboveTheGround() throws Exception
	{
		Canvas3D canvas = canvas();
		TransformGroup view = view( canvas );
		// arm sends up-arrow presses until one moves the view, so the behaviour is known to be
		// listening before the step that is measured.
		Transform3D before = arm( view, key( canvas, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED ) );

		Transform3D after = once( view, before, key( canvas, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED ) );
		// One press must move exactly DoomWalker.STEP, 1.0, on the ground plane, whatever height
		// the terrain sets.
		assertEquals( DoomWalker.STEP, horizontalStep( before, after ).length(), 1e-3 );
		assertEquals( 0, horizontalStep( before, after ).angle( heading( before ) ), 1e-3 );
		assertAboveGround( after );

		Transform3D turned = once( view, after, key( canvas, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED ) );
		// Turning about the vertical axis by TURN, π/18 or about 0.1745 rad, swings the flattened
		// heading by that same angle.
		assertEquals( DoomWalker.TURN, heading( turned ).angle( heading( after ) ), 1e-3 );
	}

	/**
	 * One BrowseTerrain started by main with a 16x16 texture, shared by the tests above.
	 */
	static BrowseTerrain browser() throws Exception
	{
		if( browser_ == null )
		{
			// An all-black 16x16 JPEG is enough, since the tests only look at the texture's width.
			new File( "tex" ).mkdir();
			ImageIO.write( new BufferedImage( 16, 16, BufferedImage.TYPE_INT_RGB ), "jpg",
						   new File( "tex/small.jpg" ) );
			BrowseTerrain.main( new String[] { "tex/small.jpg" } );
			// main returns no handle, so the applet is found among the open frames' components.
			for( Frame frame : Frame.getFrames() )
				for( Component c : frame.getComponents() )
					if( c instanceof BrowseTerrain )
						browser_ = (BrowseTerrain)c;
			// MainFrame runs init on its own thread, which ends by making the scene live.
			for( int i = 0; i < 600 && !( browser_.terrain_ != null && browser_.terrain_.isLive() ); i++ )
				Thread.sleep( 100 );
		}
		// Later calls reuse the same instance, so every test drives one window and one scene.
		return browser_;
	}

	static Canvas3D canvas() throws Exception
	{
		// The Canvas3D is the applet's first component; events sent to it reach the scene's
		// behaviours.
		return (Canvas3D)browser().getComponent( 0 );
	}

	static TransformGroup view( Canvas3D canvas )
	{
		// The view platform's parent group is the transform that the walker and flier move.
		return (TransformGroup)canvas.getView().getViewPlatform().getParent();
	}

	static Transform3D transform( TransformGroup group )
	{
		// Each call returns a fresh copy, so a transform kept for comparison is not changed by
		// later moves.
		Transform3D t = new Transform3D();
		group.getTransform( t );
		return t;
	}

	/**
	 * Sends the event, which is not counted, until the view changes, then waits until it stops: the
	 * behaviour is armed from then on and has handled every copy that reached it.
	 */
	static Transform3D arm( TransformGroup group, AWTEvent evt ) throws Exception
	{
		Transform3D before = transform( group );
		// Up to 60 sends, 500 ms apart, or about 30 s; arm itself does not fail if the view never
		// changes.
		for( int i = 0; i < 60 && transform( group ).epsilonEquals( before, 1e-6 ); i++ )
		{
			((Component)evt.getSource()).dispatchEvent( evt );
			Thread.sleep( 500 );
		}
		return still( group );
	}

	/**
	 * Sends the event once and returns the view once it has changed and stopped changing.
	 */
	static Transform3D once( TransformGroup group, Transform3D before, AWTEvent evt ) throws Exception
	{
		((Component)evt.getSource()).dispatchEvent( evt );
		waitForChange( group, before );
		return still( group );
	}

	static void waitForChange( TransformGroup group, Transform3D before ) throws Exception
	{
		// Polls every 100 ms for up to 300 tries, about 30 s, before failing with the message
		// below.
		for( int i = 0; i < 300 && transform( group ).epsilonEquals( before, 1e-6 ); i++ )
			Thread.sleep( 100 );
		assertFalse( "The view did not change", transform( group ).epsilonEquals( before, 1e-6 ) );
	}

	/**
	 * Waits until the group's transform has held for a second.
	 */
	static Transform3D still( TransformGroup group ) throws Exception
	{
		Transform3D last = transform( group );
		// same counts consecutive unchanged 100 ms samples; any change resets it to 0, and ten in
		// a row end the wait.
		for( int i = 0, same = 0; same < 10; i++ )
		{
			// After 300 samples, about 30 s without a quiet second, the view is taken to be still
			// moving.
			assertTrue( "The view did not stop", i < 300 );
			Thread.sleep( 100 );
			Transform3D now = transform( group );
			same = now.epsilonEquals( last, 1e-6 ) ? same + 1 : 0;
			last = now;
		}
		return last;
	}

	static MouseEvent mouse( Canvas3D canvas, int id, int button, int x )
	{
		// The button mask is passed as the modifiers; y is fixed at 300, so only x varies, with a
		// click count of 1 and no popup.
		return new MouseEvent( canvas, id, System.currentTimeMillis(), button, x, 300, 1, false );
	}

	static KeyEvent key( Canvas3D canvas, int code, char c )
	{
		// Only KEY_PRESSED is built, since DoomWalker ignores every other key event id.
		return new KeyEvent( canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c );
	}

	/**
	 * The view looks along its local -Z axis; this is that heading in the ground plane.
	 */
	static Vector3d heading( Transform3D t )
	{
		// The vector is not normalised; the callers only compare angles, which do not depend on
		// length.
		Vector3d v = new Vector3d( 0, 0, -1 );
		t.transform( v );
		v.y = 0;
		return v;
	}

	static Vector3d horizontalStep( Transform3D from, Transform3D to )
	{
		Vector3d a = new Vector3d(), b = new Vector3d();
		from.get( a );
		to.get( b );
		// The vertical part is dropped so that terrain following, which changes the height, does
		// not count as part of the step.
		b.sub( a );
		b.y = 0;
		return b;
	}

	void assertAboveGround( Transform3D t ) throws Exception
	{
		Vector3d at = new Vector3d();
		t.get( at );
		// The height field is indexed by (x, z), so the ground height comes from the translation's
		// x and z.
		double ground = browser().getHeightField().getHeightAt( new Point2d( at.x, at.z ) );
		// Terrain following should put the eye exactly getViewerHeight above the ground under it.
		assertEquals( ground + browser().getViewerHeight(), at.y, 1e-3 );
	}

	/**
	 * Static, so it outlives the test instances that JUnit creates for each test.
	 */
	static BrowseTerrain browser_;
}
