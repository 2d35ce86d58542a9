/*
 * Contract for a polygon of 3D points that is also a Bounds and a Swing ChangeListener, giving its
 * points, center, triangle split and shortest side.
 */
package com.torbera.j3d.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point3d;

public interface Polygon extends Bounds, ChangeListener, java.io.Serializable {
    public List getPoints();
    
    public Point3d [] getPointArray();
    
    
    public Collection getPointsInOrder();
    
    public Point3d getCenter();
    
    public List trianglize();
    
    public void removeFromPoints();    
    
    public double getShortestSide(); 
    
    public void stateChanged( ChangeEvent e );
}
