/*
 * A mutable planar position with a floor and a precision. The setters change x, y and floor, while
 * precision is set only by the constructor.
 */
package com.nornera.android.private_;

/**
 * Position on a floor, with its precision; offsetBy changes this instance in place.
 */
public class PositionSample {
    private float x;
    private float y;
    private int floor;
    private double precision;

    public PositionSample(float x, float y, int floor, double precision) {
        this.x = x;
        this.y = y;
        this.floor = floor;
        this.precision = precision;
    }

    /**
     * Returns this rather than a copy, so every holder of the instance sees the shift.
     */
    public PositionSample offsetBy(Vector2 offset) {
        x += offset.getX();
        y += offset.getY();
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getFloor() {
        return floor;
    }

    public double getPrecision() {
        return precision;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    @Override
    public String toString() {
        // Prints only x and y, separated by a space; floor and precision are left out.
        return String.valueOf(x) + ' ' + y;
    }
}
