/*
 * Runs NorneRa.init against a NorneRaServer backend that is started before each test and stopped
 * after it, with SdkState resetting the SDK first. With registered keys, init sends one config
 * request, whose body is parsed as RequestInfo and checked, and the fetched config is stored.
 * Without keys nothing is fetched, and both registration checks throw
 * LocationUnavailableException. A denied Wi-Fi permission turns off the whole SDK before any
 * fetch, while a missing AdActivity turns off only ads. awaitRefresh reads ConfigManager's
 * refreshTask by reflection, so it works only after an init that actually started a refresh.
 */
package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;

import com.nornera.android.private_.AppContextHolder;
import com.nornera.android.private_.BackgroundTask;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.LocationUnavailableException;
import com.nornera.android.private_.PermissionChecker;
import com.nornera.android.private_.RequestProto;
import com.nornera.android.private_.SdkSettings;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * NorneRa.init as an app calls it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaTest {

    private Application app;
    private NorneRaServer server;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkState.reset(app);
        server = SdkState.startBackend();
    }

    @After
    public void stopServer() {
        SdkState.stopBackend(server);
        AppContextHolder.appContext = null;
    }

    /** Waits for the config refresh that init started. */
    private void awaitRefresh() throws InterruptedException {
        BackgroundTask task = ReflectionHelpers.getField(ConfigManager.getInstance(app), "refreshTask");
        // Polls up to 500 times at 10 ms, about 5 s in all, and then asserts the task finished.
        for (int i = 0; i < 500 && !task.isFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(task.isFinished());
    }

    @Test
    public void initRegistersTheKeysAndFetchesAndStoresTheConfig() throws Exception {
        // The ads key is registered with the backend before init sends its config request.
        server.registerApp("ads-key", "ads-key");
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        options.setAdsKey("ads-key");
        options.setMapsKey("maps-key", "maps-secret");

        NorneRa.init(app, options);
        awaitRefresh();

        assertEquals(1, server.getRecords("config").size());
        // The first config record's body is decoded to check what init actually sent.
        RequestProto.RequestInfo sent = RequestProto.RequestInfo.parseFrom(server.getRecords("config").get(0).body);
        assertEquals("ads-key", sent.getIdentifier());
        assertEquals(app.getPackageName(), sent.getAppPackageName());
        assertEquals(20310, sent.getSdkCode());
        // These values are read back from storage after the refresh, which shows that the fetched
        // config was kept.
        assertEquals(20000, ConfigManager.getScanConfig(app).getFineLocationScanInterval());
        assertTrue(ConfigManager.getStalkerConfig(app).isEnabled());

        assertTrue(SdkSettings.Feature.SDK.isInitialized());
        assertTrue(SdkSettings.Feature.SDK.isAvailable());
        // These checks throw LocationUnavailableException when a key is missing, as the next test
        // shows, and here they must pass.
        PermissionChecker.requireAdsRegistration(app);
        PermissionChecker.requireMapsRegistration(app);
        // The maps secret becomes the key of the fallback communication.
        assertEquals("maps-secret", CommunicationProvider.getFallbackCommunication(app).getKey());
    }

    @Test
    public void withoutKeysTheRegistrationChecksRefuseAndNothingIsFetched() throws Exception {
        NorneRa.init(app, NorneRaOptions.newInstance(app));
        awaitRefresh();

        assertTrue(server.getRecords("").isEmpty());
        // With neither key set, the SDK reports both ads and maps as unregistered.
        assertTrue(PermissionChecker.isAdsAndMapsUnregistered(app));
        try {
            PermissionChecker.requireAdsRegistration(app);
            fail("ads need the ads key");
        } catch (LocationUnavailableException expected) {
        }
        try {
            PermissionChecker.requireMapsRegistration(app);
            fail("maps need the maps key");
        } catch (LocationUnavailableException expected) {
        }
    }

    @Test
    public void aMissingManifestEntryTurnsItsFeatureOff() throws Exception {
        server.registerApp("ads-key", "ads-key");
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        options.setAdsKey("ads-key");

        // Without the Wi-Fi permission the whole SDK is off, and it fetches nothing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        NorneRa.init(app, options);

        assertFalse(SdkSettings.Feature.LOCATION.isAvailable());
        assertFalse(SdkSettings.Feature.SDK.isInitialized());
        // A null refreshTask shows that no refresh was started at all, which is why awaitRefresh
        // is not called after this init.
        assertNull(ReflectionHelpers.getField(ConfigManager.getInstance(app), "refreshTask"));

        // Without AdActivity only the ads are off.
        SdkState.resetFeatures();
        // With the features reset and the permission granted again, the removed activity is the
        // only difference for the second init.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, "com.nornera.android.ads.AdActivity"));
        NorneRa.init(app, options);
        awaitRefresh();

        assertFalse(SdkSettings.Feature.ADS.isAvailable());
        assertTrue(SdkSettings.Feature.LOCATION.isAvailable());
        // The single config record comes from the second init, because the first one fetched
        // nothing.
        assertEquals(1, server.getRecords("config").size());
    }
}
