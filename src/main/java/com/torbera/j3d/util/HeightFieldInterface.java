package com.torbera.j3d.util;

import java.io.Serializable;
import java.util.List;

import javax.vecmath.Point2d;

/**
 * Extends Serializable, so every non-transient field of an implementation, including the parent
 * link and triangle lists, must be serializable too.
 */
public interface HeightFieldInterface
  extends Serializable
{
  /**
   * Covers subfields as well; HeightField builds a new list on each call.
   */
  public List getTriangles();


  /**
   * Add the triangles in this height field to the given list.
   * Implementations of this method recurse down through each subfield
   * and calls this method for each.
   *
   * @param sum  the results will be added to this parameter
   */

  public void getTriangles( List sum );
  

  public Polygon getBoundary();
  



  /**
   * Return the smallest Triangle contained within this height
   * field that contains the given point.
   *
   * Remember that floating point precision applies here when
   * considering test points right on the edge of a Triangle.
   */

  public Triangle getSmallestTriangleContaining( Point2d p );









  /**
   * Determine the height of the given coordinate within
   * this height field.
   *
   * @param p  the point to check the height at
   * @return  Double.NaN if p is not within the boundary of this height field, otherwise the height
   */

  public double getHeightAt( Point2d p );






  /**
   * Total for this field and all its subfields.
   */
  public int getNumTriangles();




  
  /**
   * To be used by <code>getNumTriangles()</code>
   * on this class.
   *
   * @return  <code>sum</code> plus the number of triangles in this height field and its subfields
   */

    public int addNumTriangles( int sum );
}
