package com.nornera.android.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Whether the device has the sensors that give a heading.
 */
public class OrientationSensor
{

    private final Context context;

    OrientationSensor(Context context)
    {
        this.context = context;
    }

    /**
     * True with an accelerometer and a magnetometer.
     */
    public boolean isAvailable()
    {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A heading needs both sensors. A missing SensorManager also gives false.
        return sensors != null && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
}
