// Stand-in for the Smaato ad SDK's banner view (ad services are not rebuilt): asyncLoadNewBanner reports
// to each added AdListenerInterface on the main thread, with an error for a publisher or ad space id of 0
// or less; the other settings stay in public fields.
package com.smaato.soma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Smaato SDK's banner view, which requests an ad over the network and shows it, this
 * stub fetches and draws nothing: each asyncLoadNewBanner call reports once to each listener, and
 * the auto reload, scaling and location settings trigger no further loads or behavior.
 */
public class BannerView extends View {
    final AdSettings adSettings = new AdSettings();
    final UserSettings userSettings = new UserSettings();
    final List<AdListenerInterface> adListeners = new ArrayList<AdListenerInterface>();
    public BannerStateListener bannerStateListener;
    public boolean scalingEnabled = true, locationUpdateEnabled, autoReloadEnabled = true;
    public int autoReloadFrequency;

    public BannerView(Activity activity) {
        super(activity);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void setScalingEnabled(boolean enabled) {
        scalingEnabled = enabled;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
        locationUpdateEnabled = enabled;
    }

    public void setAutoReloadFrequency(int seconds) {
        autoReloadFrequency = seconds;
    }

    public void setAutoReloadEnabled(boolean enabled) {
        autoReloadEnabled = enabled;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                final boolean valid = adSettings.publisherId > 0 && adSettings.adspaceId > 0;
                ReceivedBannerInterface received = new ReceivedBannerInterface() {
                    @Override public BannerStatus getStatus() {
                        return valid ? BannerStatus.SUCCESS : BannerStatus.ERROR;
                    }

                    @Override public ErrorCode getErrorCode() {
                        return valid ? ErrorCode.NO_ERROR : ErrorCode.INVALID_SETTINGS;
                    }
                };
                AdDownloaderInterface downloader = new AdDownloaderInterface() {};
                for (AdListenerInterface listener : adListeners) {
                    try {
                        listener.onReceiveAd(downloader, received);
                    } catch (AdReceiveFailed e) {
                        Log.e("BannerView", "ad listener failed", e);
                    }
                }
            }
        });
    }
}
