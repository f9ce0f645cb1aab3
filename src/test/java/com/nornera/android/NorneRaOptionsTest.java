/*
 * Checks NorneRaOptions under Robolectric. Values set through one instance are read back through
 * getInstance and are found in shared preferences, while newInstance and reset both bring back the
 * defaults. It also checks that the development flag follows the device's ANDROID_ID against a
 * list of development devices. A third test checks that turning logs off stops Logger output under
 * the NorneRa tag. Before each test the PreferencesManager singleton is cleared by reflection and
 * the options are reset, so no test sees values stored by another.
 */
package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.nornera.android.log.Logger;
import com.nornera.android.private_.AppContextHolder;
import com.nornera.android.private_.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NorneRaOptionsTest {

    private Application app;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // The singletons outlive the test's application; each test starts on its own.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        // Resetting after the singleton is cleared gives every test the default options, which
        // assertDefaults later compares against.
        NorneRaOptions.reset(app);
    }

    @After
    public void dropContext() {
        // The log test sets this static context, and clearing it here keeps that test's
        // application from reaching later tests.
        AppContextHolder.appContext = null;
    }

    @Test
    public void optionsAreKeptInPreferencesUntilNewInstanceOrReset() {
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        options.setMapsKey("maps-key", "maps-secret");
        options.setAdsKey("ads-key");
        options.setCacheSize(2048);
        options.setLogEnabled(false);
        options.setDevelopmentEnvironment(true);

        // getInstance must return the stored values here, not a fresh default set, which is what
        // the asserts below check.
        NorneRaOptions again = NorneRaOptions.getInstance(app);
        assertEquals("maps-key", again.getMapsKey());
        assertEquals("maps-secret", again.getMapsSecret());
        assertEquals("ads-key", again.getAdsKey());
        assertEquals(2048, again.getCacheSize());
        assertFalse(again.isLogEnabled());
        assertTrue(again.isDevelopmentEnvironment());
        // The raw preference entry is read to confirm that the secret reached storage and is not
        // only held in a field.
        String stored = app.getSharedPreferences("SDK_SHARED_PREFERENCES", 0).getString("in.ubee.api.UbeeOptios", "");
        assertTrue(stored, stored.contains("maps-secret"));

        // newInstance discards what was stored, so none of the values set above survive.
        assertDefaults(NorneRaOptions.newInstance(app));

        // A value is stored again so that reset has something to clear.
        NorneRaOptions.getInstance(app).setAdsKey("ads-key");
        NorneRaOptions.reset(app);
        assertDefaults(NorneRaOptions.getInstance(app));
    }

    private static void assertDefaults(NorneRaOptions options) {
        assertNull(options.getMapsKey());
        assertNull(options.getMapsSecret());
        assertNull(options.getAdsKey());
        // 10 * 1024 * 1024 is 10485760 bytes, the cache size expected when none was set.
        assertEquals(10 * 1024 * 1024, options.getCacheSize());
        assertTrue(options.isLogEnabled());
        assertFalse(options.isDevelopmentEnvironment());
    }

    @Test
    public void developmentDevicesTurnTheFlagOnOnlyForThisDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        NorneRaOptions options = NorneRaOptions.newInstance(app);

        // The list holds this device's "device-42", so the flag goes on. A later list without it
        // turns the flag off again.
        options.setDevelopmentDevices("device-1", "device-42");
        assertTrue(options.isDevelopmentEnvironment());

        options.setDevelopmentDevices("device-1");
        assertFalse(options.isDevelopmentEnvironment());

        options.setDevelopmentEnvironment(true);
        // A null list turns the flag off even though it was set true by hand just before.
        options.setDevelopmentDevices((String[]) null);
        assertFalse(options.isDevelopmentEnvironment());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, " ");
        // A blank ID that matches a blank entry still leaves the flag off.
        options.setDevelopmentDevices(" ");
        assertFalse(options.isDevelopmentEnvironment());
    }

    @Test
    public void turningLogsOffSilencesTheDeveloperMessages() {
        AppContextHolder.setContext(app);
        Logger.warn("shown");
        NorneRaOptions.getInstance(app).setLogEnabled(false);
        Logger.error("hidden");

        // Only the warning logged before the switch reaches the log. The error logged after it is
        // dropped.
        assertEquals(1, ShadowLog.getLogsForTag("NorneRa").size());
        assertEquals("shown", ShadowLog.getLogsForTag("NorneRa").get(0).msg);
    }
}
