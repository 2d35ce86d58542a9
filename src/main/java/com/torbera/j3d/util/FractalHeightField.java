package com.torbera.j3d.util;

import com.torbera.util.Log;
import com.torbera.util.MathUtil;
import com.torbera.util.UnorderedPair;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Construct a fractal-generated terrain.  Usage:
 *
 * <ol>
 * <li> Define a boundary as a List of Point3d.
 * <li> Create the HeightField with constructor
 * <li> Subdivide the polygon as many times as wanted with fractalize() or fractalizeOnce().
 * <li> Change height of each point as wanted.
 * <li> Use.
 * </ol>
 *
 * Note:  The implementation of this class cannot handle non-convex polygons.
 *
 * @see PolyPoint
 */

public class FractalHeightField extends HeightField
{

  /**
   * Construct a fractal height field of the specified boundary.
   *
   * Must call <a href="#fractalize()>fractalize()</a> or
   * <a href="#fractalizeOnce()>fractalizeOnce()</a> to make any
   * change to this height field.
   *
   * @param boundPoints  the List of Point3d that define the boundary of this height field
   * @param minDistance  number used to define the minimum distance between vertices on the new triangles
   * @param maxDistance  number used to define the maximum distance between vertices on the new triangles
   */

  public FractalHeightField( List   boundPoints,
         double minDistance,
         double maxDistance )
  {
    // The boundary is split into its first triangles by the superclass here; the distance limits
    // only take effect once fractalizing starts.
    super( boundPoints );
    
    this.minDistance_ = minDistance;
    this.maxDistance_ = maxDistance;
  }
  




  /**
   * Construct a fractal height field of the specified boundary
   * and specified momma polygon.
   *
   * Must call <a href="#fractalize()>fractalize()</a> or 
   * <a href="#fractalizeOnce()>fractalizeOnce()</a> to make any
   * change to this height field.
   *
   * @param boundPoints  the List of Point3d that define the boundary of this height field
   * @param minDistance  number used to define the minimum distance between vertices on the new triangles
   * @param maxDistance  number used to define the maximum distance between vertices on the new triangles
   * @param momma  the <code>HeightFieldInterface</code> of the parent height field
   */
  public FractalHeightField( List                  boundPoints,
                             double                minDistance,
                             double                maxDistance,
                             HeightFieldInterface  momma )
  {
    super( boundPoints, momma );

    this.minDistance_ = minDistance;
    this.maxDistance_ = maxDistance;
  }






  /**
   * Cause this polygon to be fractalized.
   */
  public void fractalize()
  {
    while( fractalizeOnce() );


    // Finally, transform points
    //

    Triangle curTri;
    // Runs only after subdivision has stopped. movePoint is called on a vertex once for every
    // triangle that holds it, and getTriangles() includes subfield triangles too.
    for( Iterator i = getTriangles().iterator(); i.hasNext(); ) {
      curTri = (Triangle)i.next();
      for( Iterator j = curTri.getPoints().iterator(); j.hasNext(); ) {
  movePoint( (PolyPoint)j.next() );
      }
    }
  }




  /**
   * Fractalize once only.
   *
   * @return false if no Triangle can be fractalized any more
   */

  // Going to attempt to subdivide every dividable triangle of this polygon
  //
  public boolean fractalizeOnce()
  {
    // Changes are collected here and applied after the loop, because adding to or removing from
    // triangles_ while iterating it would throw ConcurrentModificationException.
    List plusTris = new ArrayList(),
         minusTris = new ArrayList();
    // Set when any triangle was still dividable at the start of this pass, even if it is then
    // marked undividable, so a last pass runs and finds none.
    boolean next = false;


    // Give every vertex a height, subdivisible triangles
    // either get subdivided or removed.
    //
    
    for( Iterator i = triangles_.iterator(); i.hasNext(); ) {
      Triangle curTri = (Triangle)i.next();
      if( !curTri.isDividable() )
  continue;
      next = true;

debug( "Found triangle" );

      // triangles_ does not grow during this loop, so the cap is checked against the count at the
      // start of the pass. One pass can overshoot it by three per split (one out, four in). A cap
      // of zero or less means no limit.
      if( shouldDivide( curTri ) &&
    (maxPolyCount_ <= 0 || triangles_.size() <= maxPolyCount_) ) {
  // Corners get their height change before midpoints are taken, so a new midpoint averages the
  // adjusted heights. A corner shared by several split triangles is adjusted once for each.
  Point3d tri[] = curTri.getPointArray();

  // Change heights of tri points
  for( int tn=0; tn<tri.length; tn++ )
      changePointHeight( (PolyPoint)tri[tn] );
   
  PolyPoint mids[] = midPoints( curTri );

debug( "Found midPoints" );



  minusTris.add( curTri );

  // mids[tn] lies between tri[tn] and the previous corner, and mids[nxt] lies between tri[tn] and
  // the next one, so each step builds the corner triangle at tri[tn]. With the centre triangle
  // below, one triangle becomes four.
  for( int tn=0; tn<tri.length; tn++ ) {
      int nxt = (tn+1) % mids.length;
      
      plusTris.add(
    new Triangle( mids[tn],
      tri[tn],
      mids[nxt] ) );
  }
  plusTris.add( new Triangle( mids[0], mids[1], mids[2] ) );
      } else {
  // A triangle refused by the random test or by the cap is never considered again, which is what
  // lets the passes end.
  curTri.setDividable( false );
      }
  }



  // Note:  Not making any changes to boundary_,
  // so no need to update connected triangles refs

  Triangle curTri;
  for( Iterator i = minusTris.iterator(); i.hasNext(); ) {
     curTri = (Triangle)i.next();
     // Also detaches the triangle from each of its vertices.
     removeTriangle( curTri );
  }
   
  for( Iterator i = plusTris.iterator(); i.hasNext(); ) {
     curTri = (Triangle)i.next();
     triangles_.add( curTri );
  }
  

  return next;
  }




  protected void removeTriangle( Triangle tri )
  {
      Point3d[] points = tri.getPointArray();
      int numPoints = points.length;
      
      for( int i=0; i<numPoints; i++ )
      ((PolyPoint)points[i]).removePolygon( tri );
      
      triangles_.remove( tri );
  }




  /**
   * lines_ and mids_ are parallel lists: the midpoint of the edge at index i of lines_ sits at
   * index i of mids_, so they must always be added to together.
   */
  protected void addMidPoint( Point3d P1, Point3d P2, Point3d mid )
  {
      lines_.add( new UnorderedPair( P1, P2 ) );
      mids_.add( mid );
  }



  /**
   * Neighbouring triangles ask for the same edge, and the cached PolyPoint is returned so they
   * share one vertex object along it. The lookup is a linear search over every edge split so far.
   */
  protected PolyPoint getMidPoint( Point3d P1, Point3d P2 )
  {
      int eIndex = lines_.indexOf( new UnorderedPair( P1, P2 ) );

      PolyPoint mid;
      if( eIndex==-1 ) {
      // Halfway point in all three coordinates, e.g. (0,0,0) and (10,4,2) give (5,2,1).
      mid = new PolyPoint( P1 );
      mid.add( P2 );
      mid.scale( 0.5 );

      addMidPoint( P1, P2, mid );
      } else
      mid = (PolyPoint)(mids_.get( eIndex ));

      return mid;
  }




  protected PolyPoint[] midPoints( Triangle curTri )
  {
      Point3d tri[] = curTri.getPointArray();
      PolyPoint[] mids = new PolyPoint[ tri.length ];

      for( int tn=0; tn<mids.length; tn++ ) {
  // Adding the length before the modulo makes tn=0 pair with the last corner instead of index -1.
  mids[ tn ] = getMidPoint( tri[ tn ], tri[ (tn+mids.length-1) % mids.length ] );
      }

      return mids;
  }



  protected boolean shouldDivide( Triangle tri )
  {
      // A shortest side over maxDistance always splits, and one over twice minDistance splits half
      // the time. Otherwise it never splits, since halving would leave sides under minDistance.
      // With 8 and 20: 25 always splits, 18 half the time, 16 never.
      double len = tri.getShortestSide();

      return( len > maxDistance_ ||
        (len > 2.0 * minDistance_ &&
         Math.random() > 0.5) );
  }





  /**
   * Random directions tried in movePoint before the point is left where it is.
   */
  public static final int MAX_TRIES = 20;

  /**
   * Move a point to another location.  Default implementation
   * is to move all points.
   */

  protected void movePoint( PolyPoint p ) {

debug( "Original loc: " + p );
debug( "Minimum distance: " + minDistance_ );

      // The shift is a random fraction of the room beyond minDistance_, e.g. r 15 and minDistance
      // 8 allow at most 7. With no room there is no move.
      double r = p.minDistanceFromOthers();
      Point2d newLoc = new Point2d();
      double amt = (r - minDistance_) * MathUtil.getRandom().nextFloat();
      Bounds bounds = p.getBounds();
      int num = 0;

      if( amt>0 ) {
  do {
      // Movement is only in the horizontal x-z plane, with newLoc.y holding z. Directions are
      // redrawn until the new spot lies inside the point's bounds.
      double theta = Math.random() * 2.0 * Math.PI;
      
      newLoc.x = p.x + amt * Math.cos( theta );
      newLoc.y = p.z + amt * Math.sin( theta );

debug( "New loc: " + newLoc );

      num++;
  } while( !bounds.contains( newLoc ) &&
     num < MAX_TRIES );

  // When none of the MAX_TRIES attempts lands inside the bounds, the point keeps its old position.
  if( !bounds.contains( newLoc ) ) {
      Log.instance().println( "Tried " + num + " times to move " + p );
      Log.instance().println( "MinDistance is " + minDistance_ + ", pointMinDistance is " + r +
            ", last try: " + newLoc );
      return;
  }
   
  p.x = newLoc.x;
  p.z = newLoc.y;
      } else {
  debug( "Move distance: " + amt );
      }
  }













  /**
   * Change the height of the points parameter to give it
   * a height.
   */ 

      public void changePointHeight( PolyPoint p )
      {
       double   r;
       r = p.minDistanceFromOthers();
       // Gaussian offset with standard deviation r/8, so finer spacing gives smaller bumps; e.g. r
       // 16 gives a spread of 2.
       p.y += MathUtil.getRandom().nextGaussian() * r / 8.0;
      }






      /**
       * Returns the maximum number of polygons allowed before this
       * Height Field ceases to subdivide more.
       *
       * @return  the maximum number or polygons
       */
      public int getMaxPolyCount () {
          return maxPolyCount_;
      }
      /**
       * Set the maximum number of triangles allowed before this
       * Height Field ceases to subdivide more.
       */
      public void setMaxPolyCount (int number) {
    // Zero or less disables the cap. It is checked once per pass, so the final count can exceed
    // it.
    maxPolyCount_ = number;
      }






      public String toString() {
    StringBuffer  buffer =
        new StringBuffer( "MinDistance: " );
    buffer.append( minDistance_ );
    buffer.append( "\nMaxDistance: " );
    buffer.append( maxDistance_ );

    buffer.append( "\n" );
    buffer.append( super.toString() );

    return buffer.toString();
      }




  protected List    lines_ = new ArrayList(),
    mids_ = new ArrayList();

  /**
   * Zero means no limit until setMaxPolyCount is called.
   */
  protected int     maxPolyCount_ = 0;

  protected double  minDistance_,
    maxDistance_;

      



  public static void main( String[] args ) throws Exception
  {
      List pointList = new ArrayList( 4 );
      pointList.add( new Point3d( -100.0, 0, -100.0 ) );
      pointList.add( new Point3d(  100.0, 0, -100.0 ) );
      pointList.add( new Point3d( -100.0, 0,  100.0 ) );
      pointList.add( new Point3d(  100.0, 0,  100.0 ) );
      FractalHeightField field = new FractalHeightField( pointList, 8, 20 );

      field.setMaxPolyCount( 500 );
      field.fractalize();

      Frame frame = new Frame();
      frame.add( new Canvas() {
        public void paint( Graphics graphic )
        {
            // Use XOR so triangles are easily distinguishable
            
            graphic.setXORMode( Color.green );


            // Wait for window to be constructed

            try {
      Thread.sleep( 5000 );
            } catch( Exception e )
            {
            }


                int[] xPoints = new int[ 3 ];
                int[] yPoints = new int[ xPoints.length ];
      List pointList = new ArrayList();
      Set listed = Collections.newSetFromMap( new IdentityHashMap() );
      List tris = field.getTriangles();
      for( Iterator itr = tris.iterator(); itr.hasNext(); ) {
          Triangle tri = (Triangle)itr.next();
          Iterator pItr = tri.getPoints().iterator();

          for( int i=0; i<3; i++ ) {
        Point3d p = (Point3d)pItr.next();

        // Each point object is listed once, so only separate points at one spot are duplicates.
        if( listed.add( p ) ) {
            pointList.add( p );
        }

        Point2d p2d = VectorUtil.asPoint2d( p );
    
        // Adding 120 moves a coordinate of -100 to pixel 20, keeping the demo square off the
        // window edge.
        xPoints[i] = (int)p2d.x + 100 + 20;
        yPoints[i] = (int)p2d.y + 100 + 20;
          }

          graphic.fillPolygon( xPoints, yPoints, xPoints.length );

          
          // For demo purposes
          
          try {
        Thread.sleep( 100 );
          } catch( Exception e )
          {
          }
      }

      Set noDuplicates = new HashSet( pointList );
      if( noDuplicates.size() != pointList.size() ) {
          debug( "Some duplicate points exist in pointList" );

          for( Iterator itr = noDuplicates.iterator();
         itr.hasNext(); ) {
        Object o = itr.next();
        if( pointList.indexOf( o ) != pointList.lastIndexOf( o ) )
            debug( o + " is duplicated" );
          }
      } else {
          debug( "No duplicate points in point list" );
      }
        }
      } );
   
      // The drawing runs from 20 to 220 pixels, plus room for the frame's borders.
      frame.setSize( 260, 280 );
      frame.show();
  }
  
  

  

public final static boolean DEBUG = true;
public static void debug( String msg ) {
 if( DEBUG )
     System.err.println( msg );
}
}
