/*
 * Stand-in for a browser's applet host, which Java 17 no longer has: it hosts BrowseTerrain as an
 * applet (no-argument constructor) in a 750x750 MainFrame whose code base is the working
 * directory, and lets the applet's own init() and start() run. Run from the repository root.
 */
import com.sun.j3d.utils.applet.MainFrame;
import com.torbera.cosmdemo.single.BrowseTerrain;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class AppletHost
{
	public static void main( String[] args )
	{
		new MainFrame( new BrowseTerrain(), 750, 750 )
		{
			// MainFrame's own code base is a class path folder, which BrowseTerrain's init can't use.
			public URL getCodeBase()
			{
				try
				{
					return new File( "" ).getAbsoluteFile().toURI().toURL();
				}
				catch( MalformedURLException e )
				{
					throw new RuntimeException( e );
				}
			}
		};
	}
}
