/*
 * Immutable fix values used to orient and scale step vectors: the angle arrives in degrees and is
 * stored in radians, and hasBearingAndAccuracy reports whether both values needed for dead
 * reckoning are present.
 */
package com.nornera.android.private_;

public final class PositionSnapshot
{
    private final Double latitude;
    private final Double longitude;
    private final Double accuracy;
    private final Double bearing;
    private final Integer sampleSize;

    public PositionSnapshot(Double latitude, Double longitude, Double accuracy, Double angle, Integer sampleSize)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        // Example: 90 degrees is stored as about 1.5708 radians; a null angle stays null.
        if (angle != null)
            this.bearing = Math.toRadians(angle);
        else
            this.bearing = null;
        this.sampleSize = sampleSize;
    }

    public Double getAccuracy()
    {
        return accuracy;
    }

    public Double getBearing()
    {
        return bearing;
    }

    public boolean hasBearingAndAccuracy()
    {
        return bearing != null && accuracy != null;
    }
}
