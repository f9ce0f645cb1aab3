package com.dradero.amazon_wrapper;

/**
 * Unity-side callbacks of an Amazon banner; the game shows the banner once an ad has loaded.
 */
public interface IAdListener {
    void onAdLoaded();
    /**
     * message is the Amazon SDK's failure text, forwarded unchanged by the bridge.
     */
    void onAdFailedToLoad(String message);
}
