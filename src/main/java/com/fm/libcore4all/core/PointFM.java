/*
 * Keeps two doubles in volatile fields, so each is seen across threads; x and y are set
 * separately, though, so a reader may see a new x with an old y.
 */
package com.fm.libcore4all.core;

/**
 * A mutable pair of doubles, used both as a point (x, y) and as a size (width, height).
 */
public class PointFM {
    private volatile double x;
    private volatile double y;

    public PointFM(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
