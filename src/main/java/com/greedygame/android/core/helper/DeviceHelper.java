/*
 * Gathers device, network, location and app values into one shared map that request code reads by
 * key through getValue. initialize fills the map on the calling thread, except the advertising id
 * and opt-out flag, which a background thread adds later, so readers may find those keys missing
 * for a while. Every write goes through put, which drops null or empty values, so an unreadable
 * value leaves its key absent rather than blank. Calling initialize again overwrites keys with
 * fresh values but never removes a key whose new value is empty.
 */
package com.greedygame.android.core.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding the device, app and location values sent with the requests.
 */
public class DeviceHelper {

    private static final String TAG = "DevHlpr";
    private static DeviceHelper sInstance;
    /**
     * Concurrent because the advertising-id thread writes while other threads read.
     * ConcurrentHashMap rejects null keys and values, so put and getValue guard against both.
     */
    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    private DeviceHelper() {
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized DeviceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceHelper();
        }
        return sInstance;
    }

    /**
     * Reads the values of the device. The advertising id is read on a thread of its own.
     */
    public void initialize(Context context) {
        // Only the application context is kept and passed on, so the singleton and its thread hold
        // no Activity alive.
        final Context appContext = context.getApplicationContext();
        PermissionHelper permissions = PermissionHelper.with(appContext);
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        put(RequestConstants.DEVICE_OS, "android " + Build.VERSION.RELEASE);
        put(RequestConstants.DEVICE_MODEL, Build.MODEL);
        put(RequestConstants.DEVICE_RES, metrics.widthPixels + "x" + metrics.heightPixels);
        put(RequestConstants.SCREEN_DENSITY, String.valueOf(metrics.density));
        put(RequestConstants.BUNDLE, appContext.getPackageName());

        TelephonyManager telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            put(RequestConstants.CARRIER_NAME, telephony.getNetworkOperatorName());
            String operator = telephony.getNetworkOperator();
            // getNetworkOperator gives the MCC followed by the MNC, e.g. "40445" yields "404";
            // null or shorter strings leave the key unset.
            if (operator != null && operator.length() >= 3) {
                put(RequestConstants.MCC, operator.substring(0, 3));
            }
            if (permissions.has(Manifest.permission.READ_PHONE_STATE)) {
                // A SecurityException here only loses the device id; the remaining values are
                // still read.
                try {
                    put(RequestConstants.DEVICE_ID, telephony.getDeviceId());
                } catch (SecurityException e) {
                    Logger.d(TAG, "[ERROR] Device id is not readable " + e.getMessage());
                }
            }
        }

        if (permissions.has(Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this is null, and then none of the three connection keys is
            // set.
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (network != null) {
                put(RequestConstants.CONNECTION_NAME, network.getExtraInfo());
                put(RequestConstants.CONNECTION_TYPE, network.getTypeName());
                put(RequestConstants.CONNECTION_ON_ROAM, network.isRoaming() ? "1" : "0");
            }
        }

        // Uses the newest cached fix from getLastLocation; no fresh fix is requested, so the value
        // can be old or absent.
        if (permissions.hasLocationPerms()) {
            Location location = getLastLocation(appContext);
            if (location != null) {
                put(RequestConstants.LATITUDE_LONGITUDE, location.getLatitude() + "," + location.getLongitude());
                put(RequestConstants.LOCATION_ACCURACY, String.valueOf(location.getAccuracy()));
            }
        }

        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        put(RequestConstants.ANDROID_ID, androidId);
        // md5 returns null for an empty id, so put then leaves this key out along with the Android
        // id itself.
        put(RequestConstants.AI5, md5(androidId));

        SharedPrefHelper prefs = SharedPrefHelper.with(appContext);
        // The UUID is made once and kept in shared preferences, so it stays the same across
        // launches until the app's data is cleared.
        String uuid = prefs.getPrefs(SharedPrefHelper.UUID_ID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.add(SharedPrefHelper.UUID_ID, uuid);
        }
        put(RequestConstants.UUID, uuid);

        try {
            put(RequestConstants.APP_VERSION,
                    appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "[ERROR] App version is not readable " + e.getMessage());
        }

        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs here; any
        // failure, such as the service being unavailable, only leaves both keys unset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    put(RequestConstants.ADVERTISER_ID, info.getId());
                    put(RequestConstants.OPTOUT, info.isLimitAdTrackingEnabled() ? "1" : "0");
                } catch (Exception e) {
                    Logger.d(TAG, "[ERROR] Advertising id is not available " + e.getMessage());
                }
            }
        }, "GGAdvertisingId").start();
    }

    /**
     * @return the value of the key, or null if it is not known
     */
    public String getValue(String key) {
        // Null keys return null here because ConcurrentHashMap.get throws on a null key.
        return key == null ? null : mValues.get(key);
    }

    private void put(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            mValues.put(key, value);
        }
    }

    /**
     * Picks, among enabled providers, the last known fix with the latest time, e.g. gps at 1000 ms
     * and network at 2000 ms gives the network fix; a provider that throws SecurityException is
     * skipped, and null means none had a fix.
     */
    private static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    Logger.d(TAG, "[ERROR] Location is not readable " + e.getMessage());
                }
            }
        }
        return best;
    }

    private static String md5(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes());
            // Signum 1 makes the digest a non-negative number, and %032x left-pads with zeros so
            // leading zero bytes still give exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
