/*
 * Checks permissions through one shared instance. Each with() call swaps in a new context, so
 * has() uses the context from the latest with() call.
 */
package com.greedygame.android.core.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionHelper {

    private static PermissionHelper permissionHelper;
    private Context mContext;

    public static PermissionHelper with(Context context) {
        if(permissionHelper == null){
            permissionHelper = new PermissionHelper();
        }
        permissionHelper.mContext = context;
        return permissionHelper;
    }

    private PermissionHelper() {
    }

    /**
     * Check if a particular permission is given
     */
    public boolean has(String permission){
        // Granted if either the calling process or this app holds the permission.
        return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if coarse or fine location permission is given
     */
    public boolean hasLocationPerms() {
        // Either location permission is enough.
        return has(Manifest.permission.ACCESS_COARSE_LOCATION) || has(Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
