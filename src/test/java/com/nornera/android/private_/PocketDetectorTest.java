package com.nornera.android.private_;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PocketDetectorTest {

    /**
     * The world-frame samples SensorFusionManager hands the detector while the phone walks in a
     * pocket: a bounce of 3 m/s² about gravity and a sway of 1.5 m/s² along the way, twice a
     * second; its top edge tilts forward a little.
     */
    @Test
    public void stepsInThePocketGoAlongTheSwayTheWayTheDeviceFaces() {
        final List<LocationEvent> steps = new ArrayList<>();
        PocketDetector pocket = new PocketDetector(new LocationEventListener() {
            @Override
            public void dispatch(LocationEvent event) {
                steps.add(event);
            }
        });
        pocket.setEnabled(true);
        double way = Math.toRadians(200);
        // Each cycle is 25 samples at 1/50 s per sample, so 0.5 s: two steps a second. 100 walking
        // samples make four steps, followed by 10 still samples (0.2 s).
        for (int i = 1; i <= 4 * 25 + 10; i++) {
            // Four steps, then a moment still.
            double walking = i <= 4 * 25 ? 1 : 0;
            double phase = 2 * Math.PI * i / 25.0;
            double sway = 1.5 * Math.cos(phase) * walking;
            // The sway lies along the 200 degree heading. The bounce rides on gravity's 9.81.
            Vector3 accel = Vector3.obtain(sway * Math.cos(way), sway * Math.sin(way), 9.81 + 3 * Math.sin(phase) * walking);
            pocket.onSample(i / 50.0, accel);
            pocket.addPair(accel.getX(), accel.getY());
            pocket.addValue(40);
            Vector3 forward = Vector3.obtain(0.3 * Math.cos(way), 0.3 * Math.sin(way), 0.95);
            pocket.addVector(forward);
            accel.recycle();
            forward.recycle();
        }
        // One step per bounce cycle, and none during the still samples.
        assertEquals(4, steps.size());
        for (LocationEvent step : steps) {
            // IEEEremainder wraps the difference into -pi to pi, so an angle equal to the heading
            // modulo 2 pi passes within 0.01 rad.
            assertEquals(0, Math.IEEEremainder(step.getAngle() - way, 2 * Math.PI), 0.01);
            // One cycle of 25 samples at 50 per second is 0.5 s.
            assertEquals(0.5, step.getDuration(), 0.05);
        }
    }
}
