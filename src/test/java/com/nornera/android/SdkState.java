package com.nornera.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.nornera.android.ads.notification.NotificationAds;
import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.PreferencesManager;
import com.nornera.android.private_.SdkSettings;
import com.nornera.backend.NorneRaServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * For NorneRa tests: a freshly installed app (the SDK's static state outlives each test's application),
 * and the backend replacement the SDK is pointed at.
 */
public final class SdkState {

    private SdkState() {
    }

    /** Clears the SDK's singletons, options and feature switches; grants the manifest's permissions as an install does. */
    public static void reset(Application app) throws PackageManager.NameNotFoundException {
        // Every static this SDK keeps outlives the test's application, so each is emptied here. A
        // field name that no longer exists makes ReflectionHelpers throw rather than pass
        // silently.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        NorneRaOptions.reset(app);
        // The three communication clients are built again on their next use, after startBackend
        // has set the API URL.
        for (String client : new String[] {"communicationClient", "profileStore", "fallbackCommunication"}) {
            ReflectionHelpers.setStaticField(CommunicationProvider.class, client, null);
        }
        ReflectionHelpers.setStaticField(ErrorReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationAds.class, "sInstance", null);
        newConfigManager();
        resetFeatures();
        // Robolectric does not grant the manifest's permissions by itself. requestedPermissions is
        // null when the manifest requests none.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The next ConfigManager call builds a new one, as in a new process. */
    public static void newConfigManager() {
        // INSTANCE is an AtomicReference, so it is emptied in place rather than replaced.
        ReflectionHelpers.<AtomicReference<?>>getStaticField(ConfigManager.class, "INSTANCE").set(null);
    }

    /**
     * Each feature goes back to active and not yet initialized, as at first start. AdsTest calls
     * this mid-test after a refusal.
     */
    public static void resetFeatures() {
        for (SdkSettings.Feature feature : SdkSettings.Feature.values()) {
            ReflectionHelpers.setField(feature, "active", true);
            ReflectionHelpers.<AtomicBoolean>getField(feature, "initialized").set(false);
        }
    }

    /** Starts the backend replacement and points the SDK at it. */
    public static NorneRaServer startBackend() throws java.io.IOException {
        NorneRaServer server = new NorneRaServer();
        // The URL carries the port the server bound. It is cleared again in stopBackend, so no
        // later test sees a stale address.
        System.setProperty(DefaultCommunication.API_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static void stopBackend(NorneRaServer server) {
        System.clearProperty(DefaultCommunication.API_URL_PROPERTY);
        server.stop();
    }
}
