package com.solrarel.inmobi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public class Utils {
    /**
     * The newest last-known fix over the enabled providers, or null if there is none or the app
     * lacks location permission.
     */
    public static Location getLastKnownLocation(Context context) {
        // Either permission is enough to go on; null is returned only when the app has neither.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only the enabled providers, so a disabled provider's old fix is
        // never used.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newer fix wins; on equal times the one from the earlier provider is kept.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // The coarse permission does not cover every provider; skip those it doesn't.
            }
        }
        return newest;
    }
}
