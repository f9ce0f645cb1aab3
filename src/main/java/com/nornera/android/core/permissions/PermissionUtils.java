package com.nornera.android.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.private_.SdkVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: their state, and asking the user for them.
 */
public class PermissionUtils
{

    /**
     * Code of the location permission group (fine or coarse) for {@link #isGranted(Context, int)}.
     */
    public static final int LOCATION = 4;

    /**
     * The answer is never read from this code's result callback; the state is checked again once
     * the activity resumes.
     */
    private static final int REQUEST_CODE = 0x4e52;

    private static PermissionUtils sInstance;

    /**
     * Lazily created once; synchronized so that two threads cannot each make an instance.
     */
    public static synchronized PermissionUtils getInstance()
    {
        if (sInstance == null) {
            sInstance = new PermissionUtils();
        }
        return sInstance;
    }

    /**
     * Reports which of the permissions are granted and which are denied. With {@code ask}, the denied
     * ones are first requested from the system, and the report follows the user's answer: it comes
     * when the activity resumes after the system dialog (or is destroyed).
     */
    public void request(final Activity activity, final String[] permissions, boolean ask,
                        final PermissionsListener listener)
    {
        // Only the denied permissions go to the system dialog, so granted ones are not asked for
        // again.
        List<String> denied = split(activity, permissions, false);
        // With nothing to ask, asking turned off, or no runtime check on this platform, the
        // current state is reported at once.
        if (!ask || denied.isEmpty() || !SdkVersion.isPermissionCheckRequired()) {
            report(activity, permissions, listener);
            return;
        }

        final Application application = activity.getApplication();
        // Registered before the request, so the pause caused by the dialog is not missed.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            // The dialog pauses the activity; the resume that follows carries the answer.
            private boolean paused;

            @Override
            public void onActivityPaused(Activity other)
            {
                // Once this activity has paused, the flag stays set; pauses of other activities
                // leave it as it is.
                paused |= other == activity;
            }

            @Override
            public void onActivityResumed(Activity other)
            {
                // A resume with no pause before it is not the dialog's answer yet.
                if (other == activity && paused) {
                    finish();
                }
            }

            @Override
            public void onActivityDestroyed(Activity other)
            {
                // Reports even when the dialog was never answered, so the listener still hears
                // once.
                if (other == activity) {
                    finish();
                }
            }

            private void finish()
            {
                // Unregistered first, so a later resume of the same activity cannot report a
                // second time.
                application.unregisterActivityLifecycleCallbacks(this);
                report(activity, permissions, listener);
            }

            @Override
            public void onActivityCreated(Activity other, Bundle state)
            {
            }

            @Override
            public void onActivityStarted(Activity other)
            {
            }

            @Override
            public void onActivityStopped(Activity other)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity other, Bundle state)
            {
            }
        });
        activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * True when the app does not hold the permission now.
     */
    public static boolean isDenied(Context context, String permission)
    {
        return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether a permission group is granted; for {@link #LOCATION}, fine or coarse location will do.
     */
    public static boolean isGranted(Context context, int group)
    {
        // Any group code other than LOCATION is reported as not granted.
        return group == LOCATION && (!isDenied(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || !isDenied(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private static void report(Context context, String[] permissions, PermissionsListener listener)
    {
        // Each split reads the state again, so a permission changed since the request shows as it
        // is now.
        listener.onPermissionsResult(split(context, permissions, true).toArray(new String[0]),
                split(context, permissions, false).toArray(new String[0]));
    }

    private static List<String> split(Context context, String[] permissions, boolean granted)
    {
        List<String> result = new ArrayList<String>();
        for (String permission : permissions) {
            // With granted true this keeps the permissions held; with false it keeps the denied
            // ones.
            if (isDenied(context, permission) != granted) {
                result.add(permission);
            }
        }
        return result;
    }
}
