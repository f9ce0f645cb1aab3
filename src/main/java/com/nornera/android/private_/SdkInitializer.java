package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.core.communication.FallbackCommunication;
import com.nornera.android.exception.InvalidAndroidSDKVersion;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.log.LogTags;
import com.nornera.android.log.Logger;

/**
 * The SDK's start: keeps the app context, runs the manifest and library checks, registers the
 * options' keys with CommunicationProvider, starts error reporting, refreshes the remote config and
 * marks the feature initialized. Never throws into the app.
 */
public final class SdkInitializer
{

    private static final String TAG = LogTags.getTag(SdkInitializer.class);

    private SdkInitializer()
    {
    }

    /**
     * The checks switch features off and log why; a feature left unavailable by them is not
     * initialized, and no config is fetched for it.
     */
    public static void initialize(Context appContext, NorneRaOptions options, SdkSettings.Feature feature)
    {
        try {
            // Stored first, before any of the checks and providers below run.
            AppContextHolder.setContext(appContext);

            // Throws InvalidAndroidSDKVersion on an unsupported platform; the catch below then
            // deactivates the feature.
            PermissionChecker.checkSdkVersion();
            PermissionChecker.checkRequiredLibraries();
            PermissionChecker.checkManifest(appContext, true, true);
            PermissionChecker.checkBootReceivers(appContext);

            // The ads key is the app's client; the maps key and secret are its maps registration and
            // the location lookups' client.
            CommunicationProvider.setCommunication(appContext, options.getAdsKey());
            CommunicationProvider.setProfileStore(appContext, options.getMapsKey(), options.getMapsSecret());
            CommunicationProvider.setFallbackCommunication(
                    new FallbackCommunication(appContext, options.getMapsKey(), options.getMapsSecret()));

            // Error reporting starts before the availability test, so it runs even when the
            // feature stays off.
            ErrorReporter.getOrCreateInstance(appContext);
            ErrorReporter.restartUpload(appContext, null);

            // Checked only after the setup above, so the keys are registered even for an
            // unavailable feature.
            if (!feature.isAvailable()) {
                Logger.error("NorneRa " + feature + " is off: see the messages above");
                return;
            }
            ConfigManager.refreshConfig(appContext, null);
            feature.markInitialized();
        } catch (InvalidAndroidSDKVersion e) {
            feature.deactivate();
            Logger.error(e.getMessage());
        } catch (Throwable error) {
            ErrorReporter.notifyError(TAG, error, feature);
        }
    }
}
