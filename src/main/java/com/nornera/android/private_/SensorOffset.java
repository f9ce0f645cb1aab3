/*
 * Maps step vectors onto the map using one PositionSnapshot tied to a retail id. adjustOffset
 * rotates a copy by the bearing, flips Y and scales it by accuracy. Missing values fall back to
 * bearing 0 and scale 1.
 */
package com.nornera.android.private_;

public class SensorOffset 
{
    private final String retailId;
    private final PositionSnapshot fix;

    public SensorOffset(String retailId, PositionSnapshot fix)
    {
        this.retailId = retailId;
        this.fix = fix;
    }

    public Vector2 adjustOffset(Vector2 value)
    {
        Vector2 offset = new Vector2(value.getX(), value.getY());
        offset.rotate(this.getBearingOffset());
        // Y is negated after rotation, so the result uses the opposite Y direction from the
        // incoming step vector.
        offset.setY(-offset.getY());
        offset.scale(getAccuracyScale());
        return offset;
    }

    public boolean differsFrom(String retailId)
    {
        // False for the same reference or equal strings; null against a non-null id gives true.
        return this.retailId != retailId && (this.retailId == null || !this.retailId.equals(retailId));
    }

    public double scaleByAccuracy(double value)
    {
        return getAccuracyScale() * value;
    }

    public boolean hasAccuracy()
    {
        return this.fix != null && this.fix.hasBearingAndAccuracy();
    }

    public double getAccuracyScale()
    {
        Double value = this.fix != null ? this.fix.getAccuracy() : null;
        // Example: without an accuracy, scaleByAccuracy(2) returns 2.
        return value != null ? value.doubleValue() : 1.0;
    }

    public double getBearingOffset()
    {
        Double value = this.fix != null ? this.fix.getBearing() : null;
        return value != null ? value : 0.0;
    }
}
