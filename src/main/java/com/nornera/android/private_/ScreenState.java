/*
 * Reports display facts (size in px and dp, orientation, density) and whether the screen is on,
 * and lets listeners follow screen changes. A process-wide singleton, built lazily with the
 * application context, holds the cached density and the screen-on state; the static helpers either
 * read resources directly or go through it. The first added listener registers a broadcast
 * receiver for user-present and screen-off. Its broadcasts update the cached state and notify
 * listeners on each change. Removing the last listener unregisters the receiver and clears that
 * state, so isScreenOn falls back to asking PowerManager.
 */
package com.nornera.android.private_;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.log.LogTags;
import com.nornera.android.models.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenState
{

    private static final String TAG = LogTags.getTag(ScreenState.class);

    private static ScreenState instance;

    private Context context;
    /**
     * Null until the first getDensity call; after that, the value read at that call is returned
     * for the life of the singleton.
     */
    private Float density;

    protected BroadcastReceiver screenReceiver;
    protected CopyOnWriteArraySet<ScreenStateListener> listeners;
    /**
     * Null while no broadcast has been seen since registration, which makes readScreenOn ask
     * PowerManager instead.
     */
    protected Boolean screenOn;
    /**
     * Guards register and unregister so each is done at most once per cycle, even if called again.
     */
    protected AtomicBoolean receiverRegistered;


    public static synchronized ScreenState getInstance(Context context)
    {
        if (instance == null) {
            instance = new ScreenState(context);
        }

        return instance;
    }


    protected ScreenState(Context context)
    {
        this.context = context.getApplicationContext();
        this.screenOn = null;
        this.density = null;
        this.receiverRegistered = new AtomicBoolean(false);
    }


    public static Size getScreenSizeDp(Context context)
    {
        Size pxSize = getScreenSizePx(context);
        DisplayMetrics metrics = getDisplayMetrics(context);
        // Each side is px divided by density and rounded: 1080 px at density 2.625 gives 411.4, so
        // 411.
        return new Size(
                Math.round(pxSize.getWidth() / metrics.density),
                Math.round(pxSize.getHeight() / metrics.density)
        );
    }


    @SuppressLint("NewApi")
    public static Size getScreenSizePx(Context context)
    {
        int width = 0;
        int height = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = getDisplayMetrics(context);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {


            // Before API 17 the raw size is read through reflective calls to Display's
            // getRawHeight and getRawWidth.
            try {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                height = (Integer) getRawHeight.invoke(display);
                width = (Integer) getRawWidth.invoke(display);

            } catch (Exception e) {
                // On any failure the width is 0; the height keeps whatever was read before the
                // failure, or 0 if nothing was.
                width = 0;
            }
        }
        return new Size(width, height);
    }


    public static int getOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation;
    }


    public static float getDensity(Context context)
    {
        return getInstance(context).readDensity();
    }


    private float readDensity()
    {
        if (density == null) {
            DisplayMetrics metrics = getDisplayMetrics(context);
            density = metrics.density;
        }
        return density;
    }


    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context)
    {
        return getInstance(context).readScreenOn();
    }


    @SuppressWarnings("deprecation")
    private boolean readScreenOn()
    {
        boolean screenOnLocal = false;

        if (screenOn != null) {

            screenOnLocal = screenOn;

        } else {

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // isScreenOn is used below API 20, and isInteractive from API 20 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                screenOnLocal = powerManager.isScreenOn();
            } else {
                screenOnLocal = powerManager.isInteractive();
            }
        }

        return screenOnLocal;
    }


    private static DisplayMetrics getDisplayMetrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }


    public static boolean addListener(Context context, ScreenStateListener listener)
    {
        return getInstance(context).addListenerInstance(listener);
    }


    private boolean addListenerInstance(ScreenStateListener listener)
    {
        // The receiver is registered only when no listener set exists yet; if that fails, no set
        // is created and false is returned.
        boolean success = (listeners != null || registerReceiver());

        if (success) {
            if (listeners == null) {

                listeners = new CopyOnWriteArraySet<>();
            }

            // Returns false for a listener that is already present.
            success = listeners.add(listener);
        }

        return success;
    }


    protected boolean registerReceiver()
    {
        boolean success = true;

        try {

            if (screenReceiver == null) {

                screenReceiver = new BroadcastReceiver()
                {

                    @Override
                    public void onReceive(Context context, Intent intent)
                    {

                        if (intent != null) {

                            // The filter admits only user-present and screen-off, so any other
                            // action here means screen-off. The state stays off after the screen
                            // lights until user-present arrives.
                            boolean newScreenOn =
                                    Intent.ACTION_USER_PRESENT.equals(intent.getAction());

                            // Listeners hear only the first broadcast and real changes; a repeated
                            // screen-off is dropped.
                            if (screenOn == null || screenOn != newScreenOn) {

                                // Update screen state.
                                screenOn = newScreenOn;

                                notifyListeners(newScreenOn);

                            }
                        }
                    }
                };

                IntentFilter screenStateFilter = new IntentFilter();

                screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
                screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

                // Registration happens only when the flag flips from false to true; on an
                // exception the flag is reset and false is returned.
                if (receiverRegistered.compareAndSet(false, true)) {
                    context.registerReceiver(screenReceiver, screenStateFilter);
                }
            }
        } catch (Exception e) {
            receiverRegistered.set(false);
            success = false;
        }

        return success;
    }


    private void notifyListeners(boolean screenOn)
    {
        if (listeners != null) {
            for (ScreenStateListener listener : listeners) {
                listener.onScreenStateChanged(screenOn);
            }
        }
    }


    public static boolean removeListener(Context context, ScreenStateListener listener)
    {
        return getInstance(context).removeListenerInstance(listener);
    }


    private boolean removeListenerInstance(ScreenStateListener listener)
    {
        boolean success = false;

        if (listeners != null) {

            success = listeners.remove(listener);

            // When the last listener goes, the set is dropped and the result becomes that of
            // unregistering the receiver.
            if (listeners.isEmpty()) {

                listeners = null;

                success = unregisterReceiver();
            }
        }

        return success;
    }


    private boolean unregisterReceiver()
    {
        boolean success = true;

        try {

            if (receiverRegistered.compareAndSet(true, false)) {
                context.unregisterReceiver(screenReceiver);
            }

            screenReceiver = null;

            // Clearing the cached state makes later isScreenOn calls query PowerManager again.
            screenOn = null;

        } catch (Exception e) {
            success = false;
        }

        return success;
    }


    public interface ScreenStateListener
    {

        /**
         * Receives true on user-present and false on screen-off.
         */
        void onScreenStateChanged(final boolean screenOn);

    }

}
