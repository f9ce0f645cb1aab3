package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.private_.SensorDataListener;

/**
 * The engine's SensorManager registrations: each event of a sensor type reaches its listeners as a
 * SensorReading of their own (time in seconds).
 */
public class SensorHub
{

    private final Context context;

    SensorHub(Context context)
    {
        this.context = context;
    }

    /**
     * @param type an {@code android.hardware.Sensor.TYPE_*}
     * @param rate the sampling period in ms
     */
    public void registerListener(SensorDataListener listener, int type, int rate)
    {
        // pending #10
    }

    public void unregisterListener(SensorDataListener listener, int type)
    {
        // pending #10
    }

    /**
     * Registers at the game rate.
     */
    public void register(SensorDataListener listener, int type)
    {
        registerListener(listener, type, 20);
    }

    public void unregister(SensorDataListener listener, int type)
    {
        unregisterListener(listener, type);
    }
}
