package com.nornera.android.private_;

/**
 * A 2D vector (East, North on the map). rotate, scale and divide change this vector and return it;
 * add, subtract, normalize and copy return new vectors. Pooled: obtain/of take one, recycle/release
 * return it.
 */
public class Vector2
{

    double x;
    double y;

    public Vector2(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public static Vector2 obtain(double x, double y)
    {
        return new Vector2(x, y); // pending #10
    }

    public static Vector2 of(double x, double y)
    {
        return obtain(x, y);
    }

    public void recycle()
    {
        // pending #10
    }

    public void release()
    {
        recycle();
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public void setY(double y)
    {
        this.y = y;
    }

    /**
     * Turns counter-clockwise.
     */
    public Vector2 rotate(double radians)
    {
        return this; // pending #10
    }

    public Vector2 scale(double factor)
    {
        return this; // pending #10
    }

    public Vector2 divide(double divisor)
    {
        return this; // pending #10
    }

    public Vector2 add(Vector2 other)
    {
        return null; // pending #10
    }

    public Vector2 subtract(Vector2 other)
    {
        return null; // pending #10
    }

    public Vector2 normalize()
    {
        return null; // pending #10
    }

    public double length()
    {
        return 0; // pending #10
    }

    /**
     * atan2(y, x).
     */
    public double getAngle()
    {
        return 0; // pending #10
    }

    public Vector2 copy()
    {
        return new Vector2(x, y);
    }
}
