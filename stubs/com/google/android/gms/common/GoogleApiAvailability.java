// Stand-in for Google Play services' availability check (Play services is not on the test host): services are
// always there and current, so the advertising id stand-in is used.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    /** The result code of services that are present and current. */
    public static final int SUCCESS = 0;

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
