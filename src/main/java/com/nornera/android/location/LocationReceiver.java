package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.NorneRaService;

/**
 * Takes BOOT_COMPLETED and the location broadcasts (from NorneRaReceiver, or declared on its own) and
 * passes them on to NorneRaService with the same action.
 */
public class LocationReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the action is forwarded. The broadcast's extras and data do not reach
        // NorneRaService.
        context.startService(new Intent(context, NorneRaService.class).setAction(intent.getAction()));
    }
}
