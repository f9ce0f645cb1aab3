package com.nornera.android.private_;

/**
 * One sensor event: type ({@code android.hardware.Sensor.TYPE_*}), values and time in seconds.
 * Pooled: obtain takes one, recycle returns it.
 */
public class SensorReading
{

    private static final ObjectPool<SensorReading> POOL = new ObjectPool<SensorReading>(new ObjectFactory<SensorReading>()
    {
        @Override
        public SensorReading create()
        {
            return new SensorReading();
        }
    }, 200);

    private int sensorType;
    private float valueX;
    private float valueY;
    private float valueZ;
    private double timestamp;

    public static SensorReading obtain(int sensorType, float x, float y, float z, double timestamp)
    {
        // obtain overwrites every field, so a reused reading keeps nothing of its last use.
        SensorReading reading = POOL.acquire();
        reading.sensorType = sensorType;
        reading.valueX = x;
        reading.valueY = y;
        reading.valueZ = z;
        reading.timestamp = timestamp;
        return reading;
    }

    /**
     * After recycle the reading may be handed out again and overwritten; drop every reference to
     * it first.
     */
    public void recycle()
    {
        POOL.release(this);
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

    /**
     * False when a value is not a number or infinite, which would spoil every later estimate.
     */
    public boolean isValid()
    {
        // Only the three values are checked, not the timestamp.
        return Float.isFinite(valueX) && Float.isFinite(valueY) && Float.isFinite(valueZ);
    }

    /**
     * The values as a new pooled vector.
     */
    public Vector3 toVector()
    {
        // The caller owns the new vector and recycles it.
        return Vector3.obtain(valueX, valueY, valueZ);
    }
}
