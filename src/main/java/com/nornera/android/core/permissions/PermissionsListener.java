package com.nornera.android.core.permissions;

/**
 * Receives the state of the permissions passed to {@code NorneRa.requestPermissions}.
 */
public interface PermissionsListener
{

    /**
     * Called on the main thread; together the two arrays hold every permission asked about, in the
     * order given.
     */
    void onPermissionsResult(String[] granted, String[] denied);
}
