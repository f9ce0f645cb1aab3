package com.nornera.android.core.communication;

import android.content.Context;

/**
 * The client of the location lookups: the maps key and secret as id and key.
 */
public class FallbackCommunication extends DefaultCommunication
{

    public FallbackCommunication(Context context)
    {
        super(context); // pending #6
    }
}
