/*
 * Ad events relayed to Unity. A load failure carries a numeric status code and a message.
 */
package com.solrarel.inmobi;

public interface IUnityAdListener {
    void onAdLoadSucceeded();
    void onAdLoadFailed(int statusCode, String message);
    void onAdReceived();
    void onAdDisplayed();
    void onAdWillDisplay();
    void onAdDismissed();
    void onAdDisplayFailed();
    void onUserLeftApplication();
    void onAdRewardActionCompleted();
    void onAdInteraction();
}
