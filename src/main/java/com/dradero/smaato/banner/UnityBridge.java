/*
 * Turns Smaato ad receive callbacks into Unity listener calls. An error status with the no-fill
 * code becomes onNoFill, any other error becomes onBannerLoadFailed, and every non-error status
 * becomes onBannerReady.
 */
package com.dradero.smaato.banner;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.dradero.smaato.IUnitySmaatoListener;

public class UnityBridge implements AdListenerInterface {
    IUnitySmaatoListener unityListener;

    public UnityBridge(IUnitySmaatoListener unityListener) {
        this.unityListener = unityListener;
    }

    public void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface receivedBanner) throws AdReceiveFailed {
        if (receivedBanner.getStatus() == BannerStatus.ERROR) {
            ErrorCode errorCode = receivedBanner.getErrorCode();
            if (errorCode == ErrorCode.NETWORK_NO_FILL) {
                this.unityListener.onNoFill();
            } else {
                // The error code is passed as its string form, so the Unity side matches on that
                // text.
                this.unityListener.onBannerLoadFailed(errorCode.toString());
            }
        } else {
            this.unityListener.onBannerReady();
        }
    }
}
