package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.NorneRaOptions;

/**
 * The client of the location lookups: the maps key and secret as id and key.
 */
public class FallbackCommunication extends DefaultCommunication
{

    /**
     * The client of the maps key and secret kept in the stored options.
     */
    public FallbackCommunication(Context context)
    {
        this(context, NorneRaOptions.getInstance(context).getMapsKey(),
                NorneRaOptions.getInstance(context).getMapsSecret());
    }

    public FallbackCommunication(Context context, String mapsKey, String mapsSecret)
    {
        super(context, mapsKey);
        // Replaces the key that the super constructor set to mapsKey. The key header carries the
        // secret, and the id header keeps the maps key.
        this.key = mapsSecret;
    }
}
