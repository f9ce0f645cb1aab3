package com.nornera.android.private_;

/**
 * A 3D vector. normalize, cross, projectOnto and minus return new vectors. Pooled: obtain/of take
 * one, recycle returns it.
 */
public class Vector3
{

    /**
     * obtain reuses recycled vectors, so a vector must not be touched after recycle.
     */
    private static final ObjectPool<Vector3> POOL = new ObjectPool<Vector3>(new ObjectFactory<Vector3>()
    {
        @Override
        public Vector3 create()
        {
            return new Vector3(0, 0, 0);
        }
    }, 200);

    double x;
    double y;
    double z;

    /**
     * Package-private: other code gets vectors through obtain.
     */
    Vector3(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 obtain(double x, double y, double z)
    {
        Vector3 vector = POOL.acquire();
        vector.x = x;
        vector.y = y;
        vector.z = z;
        return vector;
    }

    public static Vector3 of(double x, double y, double z)
    {
        return obtain(x, y, z);
    }

    public void recycle()
    {
        POOL.release(this);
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
        return Math.sqrt(dot(this));
    }

    public double dot(Vector3 other)
    {
        return x * other.x + y * other.y + z * other.z;
    }

    /**
     * The unit vector of the same direction; a zero vector stays zero.
     */
    public Vector3 normalize()
    {
        double length = length();
        // Returns a new pooled vector; this one is unchanged.
        return length > 0 ? obtain(x / length, y / length, z / length) : obtain(0, 0, 0);
    }

    /**
     * The right-handed this x other.
     */
    public Vector3 cross(Vector3 other)
    {
        // E.g. (1, 0, 0) x (0, 1, 0) = (0, 0, 1).
        return obtain(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /**
     * (this . b / |b|^2) b; zero onto a zero vector.
     */
    public Vector3 projectOnto(Vector3 other)
    {
        double lengthSquared = other.dot(other);
        // E.g. (2, 3, 0) onto (1, 0, 0): the factor is 2, giving (2, 0, 0).
        double factor = lengthSquared > 0 ? dot(other) / lengthSquared : 0;
        return obtain(other.x * factor, other.y * factor, other.z * factor);
    }

    public Vector3 minus(Vector3 other)
    {
        return obtain(x - other.x, y - other.y, z - other.z);
    }

    /**
     * acos(this . b / |this||b|), radians; 0 with a zero vector.
     */
    public double angleTo(Vector3 other)
    {
        double lengths = length() * other.length();
        if (lengths == 0)
        {
            return 0;
        }
        // Rounding can push the ratio a hair past ±1, where acos gives NaN; the clamp keeps it in
        // range.
        return Math.acos(Math.max(-1, Math.min(1, dot(other) / lengths)));
    }
}
