package com.dradero.inneractive;

/**
 * Events common to banners and interstitials; failure codes are integers so they cross to Unity.
 */
public interface IBaseUnityAdListener {
    void loaded();
    // errorCode is the ordinal of the SDK's error code
    void failed(int errorCode);
    void clicked();
    void adWillOpenExternalApp();
    void internalBrowserDismissed();
}
