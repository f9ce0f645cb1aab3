package com.nornera.android.private_;

/**
 * Position with accuracy and time; offsetBy changes this instance in place.
 */
public class PositionSample {
    private float x;
    private float y;
    private int accuracy;
    private double time;

    public PositionSample(float x, float y, int accuracy, double time) {
        this.x = x;
        this.y = y;
        this.accuracy = accuracy;
        this.time = time;
    }

    /**
     * Returns this so calls can chain.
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

    public int getAccuracy() {
        return accuracy;
    }

    public double getTime() {
        return time;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public String toString() {
        return String.valueOf(x) + ' ' + y;
    }
}
