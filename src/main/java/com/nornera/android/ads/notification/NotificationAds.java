/*
 * Keeps notification ads in a per-process singleton bound to the application context. The kept ads
 * live in a JSONObject loaded from preferences. setEnabled saves the flag and, when enabling,
 * requests the notification permission and then fetches. fetch runs on a background thread: it
 * rechecks the flag, restores the stored request, calls AdLoader.request synchronously, keeps the
 * ad under its "ad_id" and posts it through showById. Every change to the kept ads is made and
 * saved while holding the lock on them, so the stored copy follows the one in memory.
 */
package com.nornera.android.ads.notification;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.log.LogTags;
import com.nornera.android.log.Logger;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.PreferencesManager;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.resources.exception.NorneRaException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification ads: the enabled flag and the request persist; while enabled, ads are fetched (when
 * the app enables them, and after the device boots), kept by ad id and posted as notifications
 * whose click broadcasts {@link #ACTION_CLICK}.
 */
public class NotificationAds
{

    /**
     * The broadcast of a notification's click; {@link #EXTRA_AD_ID} names the ad.
     */
    public static final String ACTION_CLICK = "com.android.nornera.ads.notification_click";
    public static final String EXTRA_AD_ID = "com.android.nornera.ads.ad_id";

    private static final String TAG = LogTags.getTag(NotificationAds.class);
    private static final String PREFS_NAME = "com.nornera.android.ads.notification.NotificationAds";
    private static final String ENABLED_KEY = "enabled";
    private static final String REQUEST_KEY = "request";
    private static final String ADS_KEY = "ads";
    private static final String CHANNEL_ID = "com.nornera.android.ads";
    /**
     * One shared number; notify and cancel also pass the ad id as a tag, so each ad gets its own
     * notification and posting it again replaces it.
     */
    private static final int NOTIFICATION_ID = 0x4e52;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static NotificationAds sInstance;

    private final Context context;

    /**
     * The kept ads, by ad id; stored, so a click after the process has gone still finds its ad.
     */
    private final JSONObject ads;

    /**
     * The stored ads are read once here. If the string cannot be parsed, the map starts empty and
     * the next store overwrites it.
     */
    private NotificationAds(Context context)
    {
        this.context = context;
        JSONObject stored;
        try {
            stored = new JSONObject(prefs(context).getStringOrDefault(ADS_KEY, "{}"));
        } catch (JSONException e) {
            stored = new JSONObject();
        }
        this.ads = stored;
    }

    public static synchronized NotificationAds getInstance(Context context)
    {
        if (sInstance == null) {
            // The application context stops the long-lived singleton from holding an Activity.
            sInstance = new NotificationAds(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Enabling asks for the permission to post notifications where Android needs it, then fetches
     * an ad.
     */
    public static void setEnabled(final Activity activity, boolean enabled)
    {
        // Saved before asking for permission. Disabling only saves the flag; kept ads and posted
        // notifications stay.
        prefs(activity).putBoolean(ENABLED_KEY, enabled).save();
        if (enabled) {
            // Before Android 13, posting needs no runtime permission, so nothing is requested.
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[] {Manifest.permission.POST_NOTIFICATIONS} : new String[0];
            PermissionUtils.getInstance().request(activity, permissions, true, new PermissionsListener()
            {
                @Override
                public void onPermissionsResult(String[] granted, String[] denied)
                {
                    // Runs whether the permission was granted or denied.
                    getInstance(activity).fetch();
                }
            });
        }
    }

    public static boolean isEnabled(Context context)
    {
        return prefs(context).getBoolean(ENABLED_KEY, false);
    }

    public static void setRequest(Context context, NotificationAdRequest request)
    {
        try {
            // A null request is written as null; fetch then passes a null request to
            // AdRequestParams.
            prefs(context).putString(REQUEST_KEY, request == null ? null : request.toJson().toString()).save();
        } catch (JSONException e) {
            LogTags.logError(TAG, e);
        }
    }

    /**
     * Fetches one ad with the stored request in the background, keeps it and posts it; nothing
     * while disabled.
     */
    public void fetch()
    {
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again on the background thread, so disabling after fetch was called
                // still stops it.
                if (!isEnabled(context)) {
                    return;
                }
                try {
                    String stored = prefs(context).getString(REQUEST_KEY);
                    // The request is restored from storage on every fetch, so setRequest affects
                    // the next one.
                    AdRequestParams params = new AdRequestParams(AdType.NOTIFICATION,
                            stored == null ? null : NotificationAdRequest.fromJson(new JSONObject(stored)));
                    // Blocks this worker thread; unlike AdLoader.load, no separate timeout is
                    // scheduled.
                    JSONObject ad = AdLoader.request(context, params);
                    // An ad without "ad_id" throws JSONException and is logged, not kept.
                    String adId = ad.getString("ad_id");
                    // Same lock as getById and discardById. An ad id that is already kept is
                    // replaced, and the map is saved before the lock is released.
                    synchronized (ads) {
                        ads.put(adId, ad);
                        store();
                    }
                    // Posted outside the lock; showById checks the enabled flag again.
                    showById(adId);
                } catch (NorneRaException e) {
                    // No ad, a refusal or a timeout is only logged; nothing retries here.
                    Logger.warn("No notification ad: " + e.getMessage());
                } catch (JSONException e) {
                    LogTags.logError(TAG, e);
                }
            }
        });
    }

    /**
     * @return the kept ad, or null.
     */
    public NotificationAdResponse getById(String adId)
    {
        synchronized (ads) {
            JSONObject ad = ads.optJSONObject(adId);
            // A new response built from the kept JSON each time: a missing title or text comes out
            // as "", a missing url as null.
            return ad == null ? null : new NotificationAdResponse(ad);
        }
    }

    /**
     * Posts the kept ad as a notification (again); nothing while disabled.
     */
    public void showById(String adId)
    {
        NotificationAdResponse ad = getById(adId);
        // Checked when posting, so ads kept while enabled are not shown after disabling.
        if (ad == null || !isEnabled(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel for each notification; it is created before every
            // post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Ads",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setPackage limits the click broadcast to this app's own receivers.
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName()).putExtra(EXTRA_AD_ID, adId);
        // PendingIntents whose intents differ only in extras count as equal. The per-ad request
        // code stops FLAG_UPDATE_CURRENT from overwriting one ad's EXTRA_AD_ID with another's.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(ad.getTitle())
                .setContentText(ad.getText()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, adId.hashCode(), click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(adId, NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes the kept ad and its notification.
     *
     * @return true when the ad was kept.
     */
    public boolean discardById(String adId)
    {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(adId, NOTIFICATION_ID);
        // The notification is cancelled even when the ad was not kept; remove returns null in that
        // case.
        synchronized (ads) {
            if (ads.remove(adId) == null) {
                return false;
            }
            // Saved only when something was actually removed.
            store();
            return true;
        }
    }

    /**
     * Both callers hold the lock on ads, so the map cannot change while it is being serialised.
     */
    private void store()
    {
        prefs(context).putString(ADS_KEY, ads.toString()).save();
    }

    /**
     * All of this class's state lives in this one preferences file.
     */
    private static PreferencesManager.PrefsEditor prefs(Context context)
    {
        return PreferencesManager.getInstance(context).getEditor(PREFS_NAME);
    }
}
