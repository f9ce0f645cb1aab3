/*
 * Receives a banner's load outcome: ready, failure with error code, or no fill.
 */
package com.dradero.smaato;

public interface IUnitySmaatoListener {
    void onBannerReady();
    void onBannerLoadFailed(String errorCode);
    void onNoFill();
}
