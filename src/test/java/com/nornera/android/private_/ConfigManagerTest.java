/*
 * Tests fetching and keeping the SDK config against an in-process backend with a registered app.
 * refresh blocks until either callback fires. SdkState.newConfigManager then rebuilds the manager
 * to check what was stored. The test also ages the config and stops the server, to show that a
 * failed fetch keeps the stored values.
 */
package com.nornera.android.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.SdkState;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private Application app;
    private NorneRaServer server;

    @Before
    public void registeredApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkState.reset(app);
        server = SdkState.startBackend();
        server.registerApp("ads-key", "ads-key");
        CommunicationProvider.setCommunication(app, "ads-key");
    }

    @After
    public void stopServer() {
        SdkState.stopBackend(server);
    }

    /** Refreshes and returns the config the callback was given. */
    private SdkConfig refresh() throws InterruptedException {
        // The latch opens on success or failure; given stays null on failure, so refresh can be
        // called after the server stops.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<SdkConfig> given = new AtomicReference<SdkConfig>();
        // True means a fetch was started; with a valid stored config the same call returns false.
        assertTrue(ConfigManager.refreshConfig(app, new ConfigCallback<SdkConfig>() {
            @Override
            public void onSuccess(SdkConfig config) {
                given.set(config);
                done.countDown();
            }

            @Override
            public void onFailure(NorneRaException error) {
                done.countDown();
            }
        }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return given.get();
    }

    @Test
    public void aFetchedConfigIsStoredAndAFailedFetchKeepsIt() throws Exception {
        // Before any fetch, the stalker config is off.
        assertFalse(ConfigManager.getStalkerConfig(app).isEnabled());
        SdkConfig fetched = refresh();
        assertSame(ConfigManager.getInstance(app).sdkConfig, fetched);
        assertTrue(fetched.isValid());

        // A new process restores it, and does not fetch it again while it is valid.
        SdkState.newConfigManager();
        // These values come from the config restored by the new manager, which does not fetch
        // again.
        assertEquals(20000, ConfigManager.getScanConfig(app).getFineLocationScanInterval());
        assertEquals(5, ConfigManager.getLocationConfig(app).failureThreshold);
        assertTrue(ConfigManager.getStalkerConfig(app).isEnabled());
        assertFalse(ConfigManager.refreshConfig(app, null));

        // Once expired it is fetched again; a failed fetch keeps the stored one.
        ConfigManager.getInstance(app).sdkConfig.lastUpdateTime -= 21600000;
        server.stop();
        refresh();
        SdkState.newConfigManager();
        assertEquals(120000, ConfigManager.getServiceConfig(app).getIdleServiceLifespan());
        // The backend logged one config request, from the first refresh; the fetch made after stop
        // never reached it.
        assertEquals(1, server.getRecords("config").size());
    }
}
