package com.nornera.android.models;

/**
 * A mutable width and height, in pixels or dp as its user says.
 */
public class Size
{

    public float width;
    public float height;

    public Size()
    {
    }

    public Size(float width, float height)
    {
        set(width, height);
    }

    public void set(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * The width rounded to a whole unit.
     */
    public int getWidth()
    {
        // Halves round up, toward positive infinity: 2.5 gives 3, -2.5 gives -2.
        return Math.round(width);
    }

    public int getHeight()
    {
        return Math.round(height);
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof Size)) {
            return false;
        }
        Size that = (Size) other;
        // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, matching the
        // floatToIntBits used by hashCode.
        return Float.compare(width, that.width) == 0 && Float.compare(height, that.height) == 0;
    }

    @Override
    public int hashCode()
    {
        // Built from the same bit patterns equals compares, so equal sizes always hash alike.
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }
}
