package com.nornera.android.private_;

/**
 * One sensor event: type ({@code android.hardware.Sensor.TYPE_*}), values and time in seconds.
 */
public class SensorReading
{

    private int sensorType;
    private float valueX;
    private float valueY;
    private float valueZ;
    private double timestamp;

    public static SensorReading obtain(int sensorType, float x, float y, float z, double timestamp)
    {
        SensorReading reading = new SensorReading(); // pending #10
        reading.sensorType = sensorType;
        reading.valueX = x;
        reading.valueY = y;
        reading.valueZ = z;
        reading.timestamp = timestamp;
        return reading;
    }

    public void recycle()
    {
        // pending #10
    }

    public int getSensorType()
    {
        return sensorType;
    }

    public float getValueX()
    {
        return valueX;
    }

    public float getValueY()
    {
        return valueY;
    }

    public float getValueZ()
    {
        return valueZ;
    }

    public double getTimestamp()
    {
        return timestamp;
    }

    public boolean isValid()
    {
        return true; // pending #10
    }

    /**
     * The values as a new pooled vector.
     */
    public Vector3 toVector()
    {
        return Vector3.obtain(valueX, valueY, valueZ);
    }
}
