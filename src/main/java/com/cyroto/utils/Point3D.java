/*
 * Mutable holder for three public double coordinates, each starting at zero.
 */
package com.cyroto.utils;

public class Point3D {
    public double x=0.0;
    public double y=0.0;
    public double z=0.0;
}
