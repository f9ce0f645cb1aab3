/*
 * Each Amazon SDK callback here calls the matching IAdListener method, passing the failure message
 * through unchanged.
 */
package com.dradero.amazon_wrapper;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.ExtendedAdListener;

/**
 * Forwards Amazon banner events to Unity, dropping the ad view.
 */
public class ExtendedAdListenerBridge implements ExtendedAdListener {
    /**
     * Every forwarded event goes here; a null listener fails at the first callback.
     */
    final IAdListener unity;

    public ExtendedAdListenerBridge(IAdListener unity) {
        this.unity = unity;
    }

    @Override
    public void onAdLoaded(AdLayout ad) {
        unity.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(AdLayout ad, String message) {
        unity.onAdFailedToLoad(message);
    }
}
