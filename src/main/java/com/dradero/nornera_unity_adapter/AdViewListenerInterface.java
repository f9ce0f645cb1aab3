/*
 * Banner events handed to Unity, with errors already converted to text.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdView;

public interface AdViewListenerInterface {
    void onAdLeftApplication(AdView adView);
    void onAdError(AdView adView, String error);
    void onAdViewReady(AdView adView);
}
