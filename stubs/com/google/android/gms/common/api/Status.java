// Stand-in for Google Play services' Status (Play services is not on the test host): the outcome of a
// Play services call; the project only passes it on (GeofencingListener.onStatus).
package com.google.android.gms.common.api;

public final class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
