package com.nornera.android.private_;

/**
 * Receives sensor readings from the engine's sensor hub.
 */
public interface SensorDataListener
{

    /**
     * The reading is pooled: its fields change once it is recycled and reused, so copy what must
     * be kept.
     */
    void onSensorData(SensorReading reading);
}
