// Stand-in for the InMobi ad SDK's banner view (ad services are not rebuilt): load answers the listener
// on the main thread, failing for a placement id of 0 or less; refresh settings stay in public fields.
package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiBanner extends View {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);
        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiBanner banner);
        void onAdDismissed(InMobiBanner banner);
        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
        void onUserLeftApplication(InMobiBanner banner);
        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    public final long placementId;
    public boolean autoRefresh = true;
    public int refreshInterval;
    BannerAdListener listener;

    public InMobiBanner(Activity activity, long placementId) {
        super(activity);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * No server is asked: any positive placement id succeeds, while the real SDK fetches an ad
     * that may not fill.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                InMobiAdRequestStatus error = InMobiAdRequestStatus.checkPlacement(placementId);
                if (listener == null) return;
                if (error != null) listener.onAdLoadFailed(InMobiBanner.this, error);
                else listener.onAdLoadSucceeded(InMobiBanner.this);
            }
        });
    }
}
