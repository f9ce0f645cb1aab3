package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the click of a notification ad ("com.android.nornera.ads.notification_click" with its ad
 * id): opens the ad's target and reports the click.
 */
public class AdReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // pending #13
    }
}
