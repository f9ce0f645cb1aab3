package com.nornera.android.private_;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;

import java.util.Collection;

/**
 * Checks on the platform, the manifest, threads and plain values; PermissionChecker extends it.
 */
public class SdkVersion
{

    protected SdkVersion()
    {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True for null as well as for an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for null or empty text; whitespace counts as text.
     */
    public static boolean isEmptyText(String text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * Same rule as isEmptyText: whitespace-only text is not empty.
     */
    public static boolean isNullOrEmpty(String text)
    {
        return isEmptyText(text);
    }

    /**
     * Throws a NullPointerException naming what is missing.
     */
    public static void checkNotNull(Object value, String what)
    {
        if (value == null) {
            throw new NullPointerException(what + " must not be null");
        }
    }

    public static boolean isGingerbreadOrAbove()
    {
        // Gingerbread is API level 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * True where dangerous permissions are granted at run time (Android M on).
     */
    public static boolean isPermissionCheckRequired()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Whether the app's manifest declares the receiver; with an action, the receiver must also
     * receive that action. A null action means any.
     */
    public static boolean isReceiverDeclared(Context context, Class<?> receiver, String action)
    {
        PackageManager packageManager = context.getPackageManager();
        // With an action, the platform is asked which receivers take it. setPackage keeps other
        // apps' receivers out of the answer.
        if (action != null) {
            Intent intent = new Intent(action).setPackage(context.getPackageName());
            for (ResolveInfo info : packageManager.queryBroadcastReceivers(intent, 0)) {
                // Matched by fully qualified class name, as the platform reports it.
                if (receiver.getName().equals(info.activityInfo.name)) {
                    return true;
                }
            }
            return false;
        }
        // Without an action, any receiver entry of the manifest counts.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS);
            // receivers is null when the manifest declares none.
            if (packageInfo.receivers != null) {
                for (ActivityInfo info : packageInfo.receivers) {
                    if (receiver.getName().equals(info.name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not found: not declared.
        }
        return false;
    }

    /**
     * Refuses to run blocking work on the main thread.
     *
     * @param tag names the caller in the exception's message.
     * @throws IllegalStateException when called on the main thread.
     */
    public static void checkThread(String tag)
    {
        // Compares loopers, so a background thread without a looper passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(tag + ": must not run on the main thread");
        }
    }
}
