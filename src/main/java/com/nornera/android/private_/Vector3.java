package com.nornera.android.private_;

/**
 * A 3D vector. normalize, cross, projectOnto and minus return new vectors. Pooled: obtain/of take
 * one, recycle returns it.
 */
public class Vector3
{

    double x;
    double y;
    double z;

    Vector3(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 obtain(double x, double y, double z)
    {
        return new Vector3(x, y, z); // pending #10
    }

    public static Vector3 of(double x, double y, double z)
    {
        return obtain(x, y, z);
    }

    public void recycle()
    {
        // pending #10
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }

    public double length()
    {
        return 0; // pending #10
    }

    public double dot(Vector3 other)
    {
        return 0; // pending #10
    }

    public Vector3 normalize()
    {
        return null; // pending #10
    }

    /**
     * The right-handed this x other.
     */
    public Vector3 cross(Vector3 other)
    {
        return null; // pending #10
    }

    /**
     * (this . b / |b|^2) b.
     */
    public Vector3 projectOnto(Vector3 other)
    {
        return null; // pending #10
    }

    public Vector3 minus(Vector3 other)
    {
        return null; // pending #10
    }

    /**
     * acos(this . b / |this||b|), radians.
     */
    public double angleTo(Vector3 other)
    {
        return 0; // pending #10
    }
}
