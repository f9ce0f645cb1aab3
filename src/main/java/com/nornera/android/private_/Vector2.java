package com.nornera.android.private_;

/**
 * A 2D vector (East, North on the map). rotate, scale and divide change this vector and return it;
 * add, subtract, normalize and copy return new vectors. Pooled: obtain/of take one, recycle/release
 * return it.
 */
public class Vector2
{

    /**
     * Vectors come from this pool and return to it; never use a vector after recycle.
     */
    private static final ObjectPool<Vector2> POOL = new ObjectPool<Vector2>(new ObjectFactory<Vector2>()
    {
        @Override
        public Vector2 create()
        {
            return new Vector2(0, 0);
        }
    }, 200);

    /**
     * Package-private, so code in this package can write them directly.
     */
    double x;
    double y;

    public Vector2(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public static Vector2 obtain(double x, double y)
    {
        Vector2 vector = POOL.acquire();
        vector.x = x;
        vector.y = y;
        return vector;
    }

    public static Vector2 of(double x, double y)
    {
        return obtain(x, y);
    }

    public void recycle()
    {
        POOL.release(this);
    }

    /**
     * Same as recycle: call only one of the two, once.
     */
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
        // E.g. (1, 0) rotated by pi/2 gives (0, 1).
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // The new x is kept aside, because the new y must use the old x.
        double rotatedX = x * cos - y * sin;
        y = x * sin + y * cos;
        x = rotatedX;
        return this;
    }

    public Vector2 scale(double factor)
    {
        x *= factor;
        y *= factor;
        return this;
    }

    public Vector2 divide(double divisor)
    {
        // A zero divisor gives infinities or NaN, not an exception.
        x /= divisor;
        y /= divisor;
        return this;
    }

    public Vector2 add(Vector2 other)
    {
        // Neither operand changes. The result is a new pooled vector for the caller to recycle.
        return obtain(x + other.x, y + other.y);
    }

    public Vector2 subtract(Vector2 other)
    {
        return obtain(x - other.x, y - other.y);
    }

    /**
     * The unit vector of the same direction; a zero vector stays zero.
     */
    public Vector2 normalize()
    {
        double length = length();
        // E.g. (3, 4) has length 5 and becomes (0.6, 0.8).
        return length > 0 ? obtain(x / length, y / length) : obtain(0, 0);
    }

    public double length()
    {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * atan2(y, x).
     */
    public double getAngle()
    {
        // The angle from the x (East) axis toward y (North), from -pi to pi.
        return Math.atan2(y, x);
    }

    public Vector2 copy()
    {
        return obtain(x, y);
    }
}
