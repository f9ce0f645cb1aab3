/*
 * Acts on two broadcasts and ignores the rest. A boot only triggers a fetch; a click needs both
 * the click action and an id that NotificationAds still knows, and then opening the target and
 * reporting the click happen independently, so an ad without a target URL is still reported.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.ads.notification.NotificationAds;
import com.nornera.android.log.Logger;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the click of a notification ad ("com.android.nornera.ads.notification_click" with its ad
 * id): opens the ad's target and reports the click. After a boot it fetches notification ads again
 * (while they are enabled).
 */
public class AdReceiver extends BroadcastReceiver
{

    /**
     * The backend path of clicks; the body is {"ad_id"}.
     */
    public static final String CLICK_PATH = AdLoader.PATH + "/click";

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            NotificationAds.getInstance(context).fetch();
            return;
        }
        final NotificationAdResponse ad = NotificationAds.getInstance(context)
                .getById(intent.getStringExtra(NotificationAds.EXTRA_AD_ID));
        if (!NotificationAds.ACTION_CLICK.equals(intent.getAction()) || ad == null) {
            return;
        }
        if (ad.getTargetUrl() != null) {
            // The receiver's context is not an Activity, so the view intent needs
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getTargetUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // onReceive runs on the main thread, where network calls are not allowed, so the report
        // goes to a worker; a failed report is only logged and never retried.
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    byte[] body = new JSONObject().put("ad_id", ad.getAdId()).toString().getBytes("UTF-8");
                    CommunicationProvider.getCommunication(context).request(CLICK_PATH, "application/json", body);
                } catch (NorneRaException | JSONException | UnsupportedEncodingException e) {
                    Logger.warn("The notification ad's click was not reported: " + e.getMessage());
                }
            }
        });
    }
}
