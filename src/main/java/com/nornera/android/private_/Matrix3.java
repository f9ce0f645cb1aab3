package com.nornera.android.private_;

/**
 * A 3x3 matrix. fromArray and toArray are column-major (M[r][c] = a[c * 3 + r]); toArray's array
 * comes from MatrixPool. multiply(b) is this . b; operations return new matrices. recycle returns
 * the matrix to its pool.
 */
public class Matrix3
{

    public static Matrix3 identity()
    {
        return new Matrix3(); // pending #10
    }

    public static Matrix3 fromArray(double[] values)
    {
        return null; // pending #10
    }

    /**
     * The right-handed rotation about the axis (normalized here; a zero axis gives identity).
     */
    public static Matrix3 fromAxisAngle(Vector3 axis, double radians)
    {
        return null; // pending #10
    }

    /**
     * fromAxisAngle((x, y, z), |(x, y, z)|).
     */
    public static Matrix3 fromRotationVector(double x, double y, double z)
    {
        return null; // pending #10
    }

    public double[] toArray()
    {
        return null; // pending #10
    }

    public Matrix3 multiply(Matrix3 other)
    {
        return null; // pending #10
    }

    public Matrix3 inverse()
    {
        return null; // pending #10
    }

    public Matrix3 scale(double factor)
    {
        return null; // pending #10
    }

    public Matrix3 copy()
    {
        return null; // pending #10
    }

    public void recycle()
    {
        // pending #10
    }

    /**
     * Column 1 as a new vector.
     */
    public Vector3 getYAxis()
    {
        return null; // pending #10
    }

    /**
     * Column 2 as a new vector.
     */
    public Vector3 getZAxis()
    {
        return null; // pending #10
    }
}
