package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.NorneRaOptions;

/**
 * The SDK's start: keeps the app context, runs the manifest and library checks, registers the
 * options' keys with CommunicationProvider, starts error reporting, refreshes the remote config and
 * marks the feature initialized. Never throws into the app.
 */
public final class SdkInitializer
{

    private SdkInitializer()
    {
    }

    public static void initialize(Context appContext, NorneRaOptions options, SdkSettings.Feature feature)
    {
        // pending #6
    }
}
