package com.dradero.tlplib.ads;

/**
 * The calls a Unity game makes on every interstitial. load and show post to the UI thread;
 * isReady may be called from any thread.
 */
public interface IStandardInterstitial {
    void load();
    void show();
    /**
     * May run off the UI thread, so implementations must not touch views.
     */
    boolean isReady();
}
