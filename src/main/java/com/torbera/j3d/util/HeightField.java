package com.torbera.j3d.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/*
 * A polygon that can be divided.  Usage:
 *
 * <ol>
 * <li> Create the HeightField with constructor
 * <li> Subdivide the polygon as many times as wanted, as wanted, in any order.
 * <li> Change height of each point as wanted.
 * <li> Use.
 * </ol>
 *
 * Note:  The implementation of this class cannot handle non-convex polygons.
 *
 * @see PolyPoint
 */
public abstract class HeightField
  implements HeightFieldInterface
{
  
  /**
   * Set the boundary for this polygon. 
   */

  public HeightField( List boundPoints ) {
    setBoundary( boundPoints );
  }




  /**
   * Set the boundary for this object and the HeightField that
   * was subdivided to form this HeightField
   *
   * @param boundPoints  the List of Point3d that define the boundary of this height field
   * @param momma  the <code>HeightFieldInterface</code> of the parent height field
   */
  public HeightField( List boundPoints, HeightFieldInterface momma ) {
      setBoundary( boundPoints );
      // The one-argument constructor leaves momma_ null, so getParent() can return null.
      momma_ = momma;
  }




  protected HeightFieldInterface getParent() {
      return momma_;
  }



  protected void setBoundary( List pointList )
  {
      // If the boundary is a triangle, don't treat it like a polygon.
      //
      // This is because a Polygon in the boundary is different from
      // a triangle in the triangle list, and will not be the same
      // object.  Therefore, the triangle needs to be found in the
      // list so it can be removed.
      
      if( pointList.size() == 3 ) {
    triangles_ = new ArrayList( 1 );
    boundary_ = new Triangle( pointList );
    triangles_.add( boundary_ );
      } else {
    // In this case boundary_ is never an element of triangles_; only its trianglize() pieces are.
    triangles_ = new ArrayList();
    boundary_ = new ConvexPolygon( pointList );
    triangles_.addAll( boundary_.trianglize() );
      }

      
debug( "Set boundary to " + boundary_ );
  }





  protected static double min2DDistance( Point3d p, List otherPoints )
  {
	  // Copied so that adding p does not change the caller's list; the distance is taken over the
	  // combined list.
	  List testPoints = new ArrayList( otherPoints );
	  testPoints.add( p );
	  return VectorUtil.min2DDistance( testPoints );
  }




  /**
   * Also returns the triangles of children HeightField objects.
   *
   * @return  List of Triangle
   */

  public List getTriangles() {
    // A fresh list on every call: this field's triangles first, then each subfield's, depth first.
    ArrayList triTemp = new ArrayList();
    getTriangles( triTemp );
    return triTemp;
  }

  public void getTriangles( List sum ) {
    sum.addAll( triangles_ );

    for( Iterator i = subFields_.iterator(); i.hasNext(); )
      ((HeightField)i.next()).getTriangles( sum );
  }
  
  public Polygon getBoundary() {
    return boundary_;
  }




  /**
   * Return the smallest Triangle contained within this height
   * field that contains the given point.
   *
   * Remember that floating point precision applies here when considering
   * test points right on the edge of a Triangle.
   */

  // Only returns the smallest subTriangle that contains the point
  
  public Triangle getSmallestTriangleContaining( Point2d p )
  {
      // Subfields are searched before this field's own triangles, and the first whose boundary
      // contains p is final. Its answer is returned even if null. A point on a shared edge goes to
      // whichever subfield comes first.
      for( Iterator itr = subFields_.iterator(); itr.hasNext(); ) {
    debug( "Checking subField for " + p );
    HeightField subField = (HeightField)itr.next();
    Polygon subBound = subField.getBoundary();
    if( subBound.contains( p ) ) {
        debug( "Found containing subField for " + p );
        return subField.getSmallestTriangleContaining( p );
    }
      }

      for( Iterator itr = triangles_.iterator(); itr.hasNext(); ) {
    Triangle tri = (Triangle)itr.next();
    if( tri.contains( p ) ) {
        debug( "Found containing triangle" );

        return tri;
    }
      }

      return null;
  }






  /**
   * Determine the height of the given coordinate within
   * this height field.
   *
   * @param p  the point to check the height at
   * @return  Double.NaN if p is not within the boundary of this height field, otherwise the height
   */

  public double getHeightAt( Point2d p )
  {
      Triangle smt = getSmallestTriangleContaining( p );

      // A point outside every triangle is reported as NaN rather than an exception, so callers
      // must test with Double.isNaN.
      if( smt==null )
    return Double.NaN;
      
debug( "Containing triangle: " + smt );

     return smt.getHeightAt( p );
  }





  public int getNumTriangles() {
      return addNumTriangles( 0 );
  }


  /**
   * The running total is passed down the recursion; e.g. subfields holding 4 and 6 plus 2 here
   * return sum+12.
   */
  public int addNumTriangles( int sum )
  {
      for( Iterator i = subFields_.iterator(); i.hasNext(); )
    sum = ((HeightField)i.next()).addNumTriangles( sum );

      sum += triangles_.size();

      return sum;
  }



  public String toString() {
     StringBuffer  buffer =
    new StringBuffer( "Bounding polygon: " );
     buffer.append( boundary_ );

      buffer.append( "\nTriangles:\n" );
      
      List tris = getTriangles();
      for( Iterator itr = tris.iterator(); itr.hasNext(); ) {
    Triangle tri = (Triangle)itr.next();
    buffer.append( tri );
    buffer.append( "\n" );
      }
      
    return buffer.toString();
     }




  protected List subFields_ = new ArrayList();
  protected List triangles_;
    protected Polygon boundary_;

    protected HeightFieldInterface momma_;

  
public final static boolean DEBUG = true;
public static void debug( String msg ) {
 if( DEBUG )
     System.err.println( msg );
}
}
