package com.nornera.android.private_;

/**
 * A 3x3 matrix. fromArray and toArray are column-major (M[r][c] = a[c * 3 + r]); toArray's array
 * comes from MatrixPool. multiply(b) is this . b; operations return new matrices. recycle returns
 * the matrix's values to their pool.
 */
public class Matrix3
{

    /**
     * Row-major (M[r][c] = m[r * 3 + c]), from MatrixPool.
     */
    private final double[] m;

    private Matrix3(double[] m)
    {
        this.m = m;
    }

    private static Matrix3 obtain(double m00, double m01, double m02, double m10, double m11, double m12,
            double m20, double m21, double m22)
    {
        return new Matrix3(MatrixUtils.createMatrix(m00, m01, m02, m10, m11, m12, m20, m21, m22));
    }

    public static Matrix3 identity()
    {
        return obtain(1, 0, 0, 0, 1, 0, 0, 0, 1);
    }

    public static Matrix3 fromArray(double[] values)
    {
        // The input is column-major: values[1] is row 1, column 0, so it becomes m10.
        return obtain(values[0], values[3], values[6], values[1], values[4], values[7], values[2], values[5], values[8]);
    }

    /**
     * The right-handed rotation about the axis (normalized here; a zero axis gives identity).
     */
    public static Matrix3 fromAxisAngle(Vector3 axis, double radians)
    {
        double length = axis.length();
        if (length == 0)
        {
            return identity();
        }
        double x = axis.x / length;
        double y = axis.y / length;
        double z = axis.z / length;
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        double t = 1 - c;
        // Rodrigues' formula, written row by row. Example: axis z at pi/2 gives rows (0, -1, 0),
        // (1, 0, 0), (0, 0, 1).
        return obtain(t * x * x + c, t * x * y - s * z, t * x * z + s * y,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c);
    }

    /**
     * fromAxisAngle((x, y, z), |(x, y, z)|).
     */
    public static Matrix3 fromRotationVector(double x, double y, double z)
    {
        Vector3 axis = Vector3.obtain(x, y, z);
        // The vector's length is the angle: (0, 0, pi) is a half turn about z.
        Matrix3 rotation = fromAxisAngle(axis, axis.length());
        axis.recycle();
        return rotation;
    }

    public double[] toArray()
    {
        // toArray writes columns first, so this array read row-major is the transpose.
        return MatrixUtils.createMatrix(m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]);
    }

    public Matrix3 multiply(Matrix3 other)
    {
        // The product's array comes from the pool; the caller must recycle the product.
        Matrix3 product = new Matrix3(MatrixPool.getPool().acquire());
        double[] b = other.m;
        for (int r = 0; r < 3; r++)
        {
            for (int c = 0; c < 3; c++)
            {
                product.m[r * 3 + c] = m[r * 3] * b[c] + m[r * 3 + 1] * b[3 + c] + m[r * 3 + 2] * b[6 + c];
            }
        }
        return product;
    }

    /**
     * The transpose (the column-major values read row-major), which inverts a rotation.
     */
    public Matrix3 inverse()
    {
        // Gives the inverse only for rotations, where it equals the transpose.
        return new Matrix3(toArray());
    }

    /**
     * For a rotation: the rotation about the same axis by the angle times the factor, as the
     * tracker's gyro bias is a rotation per second taken for a time step.
     */
    public Matrix3 scale(double factor)
    {
        // A rotation's trace is 1 + 2cos(angle). The clamp keeps rounding from handing acos a
        // value outside [-1, 1], which would give NaN.
        double angle = Math.acos(Math.max(-1, Math.min(1, (m[0] + m[4] + m[8] - 1) / 2)));
        // The axis comes from the antisymmetric part. It is zero at angle 0 and at pi, where
        // fromAxisAngle gives identity.
        Vector3 axis = Vector3.obtain(m[7] - m[5], m[2] - m[6], m[3] - m[1]);
        Matrix3 scaled = fromAxisAngle(axis, angle * factor);
        axis.recycle();
        return scaled;
    }

    public Matrix3 copy()
    {
        return obtain(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8]);
    }

    public void recycle()
    {
        // The array may be reused afterwards, so this matrix must not be used again.
        MatrixUtils.releaseMatrix(m);
    }

    /**
     * Column 1 as a new vector.
     */
    public Vector3 getYAxis()
    {
        // For a rotation this is where the local y axis points in world coordinates.
        return Vector3.obtain(m[1], m[4], m[7]);
    }

    /**
     * Column 2 as a new vector.
     */
    public Vector3 getZAxis()
    {
        return Vector3.obtain(m[2], m[5], m[8]);
    }
}
