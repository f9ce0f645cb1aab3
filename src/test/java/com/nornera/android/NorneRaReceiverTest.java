package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Android's broadcasts reach NorneRaReceiver (manifest), whose LocationReceiver starts the service.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaReceiverTest {

    private LocationHost host;

    @Before
    public void setUp() {
        host = new LocationHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void bootAndLocationBroadcastsStartTheServiceWithTheirAction() throws InterruptedException {
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA",
                "com.nornera.android.S1NGULWJTXO9QPRQ59MX", "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW",
                "com.nornera.android.54FM7HTHP1NYW6PJZNZR", "com.nornera.android.7RHBYSNYKBV98AM26NCW"};
        for (String action : actions) {
            host.app.sendBroadcast(new Intent(action).setPackage(host.app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();

            // The receiver passes the broadcast on from a background thread.
            Intent started = null;
            for (int i = 0; i < 250 && started == null; i++) {
                Thread.sleep(20);
                started = shadowOf(host.app).peekNextStartedService();
            }
            assertNotNull(action, started);
            assertEquals(NorneRaService.class.getName(), started.getComponent().getClassName());
            assertEquals(action, started.getAction());
            host.runStartedServices();
        }
        assertNotNull(host.engine());
    }
}
