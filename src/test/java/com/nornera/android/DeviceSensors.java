package com.nornera.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.nornera.android.location.LocationServiceController;
import com.nornera.android.private_.BoundedQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the device's sensors for the maps tests and example, as a recorded walk would: a phone held
 * flat in the hand, its top edge at a compass bearing from magnetic north, stands still, walks (two
 * steps a second) or turns. Its accelerometer, magnetometer and gyroscope send 50 events a second
 * through Robolectric's ShadowSensorManager, with their own time.
 */
class DeviceSensors {

    static final double GRAVITY = 9.81;
    /** The earth's field, µT: towards magnetic north and up (as in the southern hemisphere). */
    private static final double NORTH = 18, UP = 14;

    final ShadowSensorManager shadow = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    /** Degrees clockwise from magnetic north. */
    double bearing;
    /**
     * Timestamps start at one second and advance 20 ms per event, which is 50 events a second.
     */
    private long nanos = 1_000_000_000L;

    DeviceSensors(double bearing) {
        this.bearing = bearing;
        shadow.addSensor(accelerometer);
        shadow.addSensor(magnetometer);
        shadow.addSensor(gyroscope);
    }

    void still(double seconds) {
        play(seconds, 0, 0);
    }

    /** Each step lifts and drops the phone by 3 m/s² about gravity. */
    void walk(int steps) {
        // Two steps a second, so 10 steps take 5 seconds.
        play(steps / 2.0, 3, 0);
    }

    void turn(double degrees, double seconds) {
        // For example, turning 90 degrees in 2 seconds is 45 degrees a second, or 0.9 degrees per
        // event.
        play(seconds, 0, degrees / seconds);
    }

    private void play(double seconds, double lift, double degreesPerSecond) {
        // The event count is rounded, so 0.5 seconds gives 25 events of each sensor.
        for (int i = 1; i <= Math.round(seconds * 50); i++) {
            nanos += 20_000_000L;
            bearing += degreesPerSecond / 50;
            double b = Math.toRadians(bearing);
            // A clockwise turn seen from above is a negative rotation about the device's z axis.
            send(gyroscope, 0, 0, -Math.toRadians(degreesPerSecond));
            // i / 50.0 is seconds, so the lift swings twice a second, once for each step.
            send(accelerometer, 0, 0, GRAVITY + lift * Math.sin(2 * Math.PI * 2 * i / 50.0));
            // The top edge points along y. At bearing 90 (east), north lies to the left: x = -18,
            // y = 0.
            send(magnetometer, -NORTH * Math.sin(b), NORTH * Math.cos(b), UP);
            if (i % 50 == 0) {
                // The loop waits after each second of events, so no more than one second's worth
                // waits unread.
                awaitTaken();
            }
        }
        awaitTaken();
    }

    private void send(Sensor sensor, double x, double y, double z) {
        shadow.sendSensorEventToListeners(new SensorEvent(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, nanos,
                new float[] {(float) x, (float) y, (float) z}), sensor);
    }

    /** Waits until the SDK's sensor worker has taken every event sent. */
    private void awaitTaken() {
        try {
            BoundedQueue<?> queue = ReflectionHelpers.getField(
                    LocationServiceController.INSTANCE.getService().getStepDetector(), "sensorQueue");
            // The loop polls for up to 2.5 seconds for the queue to empty. The final 30 ms lets
            // the worker finish the event it last took.
            for (int i = 0; i < 250 && queue.size() > 0; i++) {
                Thread.sleep(10);
            }
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
