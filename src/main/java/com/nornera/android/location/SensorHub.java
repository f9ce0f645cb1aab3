package com.nornera.android.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.nornera.android.private_.SensorDataListener;
import com.nornera.android.private_.SensorReading;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's SensorManager registrations: each event of a sensor type reaches its listeners as a
 * SensorReading of their own (time in seconds).
 */
public class SensorHub
{

    private final Context context;
    /**
     * The SensorManager listener of each listener and sensor type.
     */
    private final Map<SensorDataListener, Map<Integer, SensorEventListener>> registrations =
            new HashMap<SensorDataListener, Map<Integer, SensorEventListener>>();

    SensorHub(Context context)
    {
        this.context = context;
    }

    private SensorManager getSensorManager()
    {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Does nothing when the device lacks the sensor or the listener has it already.
     *
     * @param type an {@code android.hardware.Sensor.TYPE_*}
     * @param rate the sampling period in ms
     */
    public synchronized void registerListener(final SensorDataListener listener, final int type, int rate)
    {
        Sensor sensor = getSensorManager().getDefaultSensor(type);
        Map<Integer, SensorEventListener> types = registrations.get(listener);
        // A second registration for the same listener and type keeps the first rate.
        if (sensor == null || types != null && types.containsKey(type))
        {
            return;
        }
        SensorEventListener sensorListener = new SensorEventListener()
        {
            @Override
            public void onSensorChanged(SensorEvent event)
            {
                // Axes the sensor lacks are passed as 0. The timestamp goes from ns to seconds,
                // e.g. 1,500,000,000 ns becomes 1.5 s.
                float[] values = event.values;
                listener.onSensorData(SensorReading.obtain(type, values[0], values.length > 1 ? values[1] : 0,
                        values.length > 2 ? values[2] : 0, event.timestamp / 1e9));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {
            }
        };
        if (types == null)
        {
            // Created for the listener's first sensor type.
            types = new HashMap<Integer, SensorEventListener>();
            registrations.put(listener, types);
        }
        types.put(type, sensorListener);
        // SensorManager takes the period in µs: 20 ms becomes 20000 µs.
        getSensorManager().registerListener(sensorListener, sensor, rate * 1000);
    }

    public synchronized void unregisterListener(SensorDataListener listener, int type)
    {
        Map<Integer, SensorEventListener> types = registrations.get(listener);
        // An unknown listener or type does nothing.
        SensorEventListener sensorListener = types != null ? types.remove(type) : null;
        if (sensorListener != null)
        {
            getSensorManager().unregisterListener(sensorListener);
        }
    }

    /**
     * Registers at the game rate.
     */
    public void register(SensorDataListener listener, int type)
    {
        // A 20 ms period matches SENSOR_DELAY_GAME's 20000 µs.
        registerListener(listener, type, 20);
    }

    public void unregister(SensorDataListener listener, int type)
    {
        unregisterListener(listener, type);
    }
}
