/*
 * Splits a full-screen ad into loading and showing, linked by the stored html. loadAd requests a
 * full-screen interstitial through AdLoader, keeps the creative and reports onAdReady. show hands
 * that html to AdActivity, passes the web view's events to the listener, then clears it. Calling
 * show before a successful load, or a second time, reports INVALID_REQUEST instead of opening
 * anything.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.core.views.AdWebView;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.resources.exception.NorneRaException;

import org.json.JSONObject;

/**
 * A full-screen ad: loaded as an interstitial of a full-screen type, shown in AdActivity.
 */
public class InterstitialAd
{

    /**
     * Used both to load and to launch AdActivity; it is kept exactly as given.
     */
    private final Context context;
    /**
     * A listener whose methods do nothing, so events before setListener are dropped.
     */
    private InterstitialAdListener listener = new InterstitialAdListener()
    {
    };
    private String adUnitId;
    /**
     * The creative of the last successful load: null before it and after show. A newer load
     * overwrites it.
     */
    private String html;

    public InterstitialAd(Context context)
    {
        this.context = context;
    }

    public void setListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    /**
     * Requests an ad; the listener hears onAdReady or onAdError. The ad unit serves a request
     * without one; request may be null.
     */
    public void loadAd(AdRequest request)
    {
        AdRequest adRequest = request == null ? new AdRequest() : request;
        // As in AdView, an ad unit set on the request wins; otherwise this one is written into the
        // caller's request.
        if (adRequest.getAdUnitId() == null) {
            adRequest.setAdUnitId(adUnitId);
        }
        AdRequestParams params = new AdRequestParams(AdType.DISPLAY_FULLSCREEN, adRequest);
        // Both the full-screen type and the interstitial flag go into the params.
        params.setInterstitial(true);
        AdLoader.load(context, params, new ConfigCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject ad)
            {
                // A missing "html" key gives "" rather than null, so show will still open it.
                html = ad.optString("html");
                listener.onAdReady(InterstitialAd.this);
            }

            @Override
            public void onFailure(NorneRaException error)
            {
                listener.onAdError(InterstitialAd.this, AdError.from(error));
            }
        });
    }

    /**
     * Opens the loaded ad in AdActivity; each loaded ad shows once.
     */
    public void show()
    {
        if (html == null) {
            // No activity is launched; the caller hears an error instead.
            listener.onAdError(this, new AdError(AdError.INVALID_REQUEST, "No ad is loaded"));
            return;
        }
        AdActivity.show(context, html, new AdWebView.AdListener()
        {
            @Override
            public void onAdShown(AdWebView view)
            {
                // Opened is reported when the web view shows the creative, not when show is
                // called.
                listener.onAdOpened(InterstitialAd.this);
            }

            @Override
            public void onAdFailed(AdWebView view, AdError error)
            {
                listener.onAdError(InterstitialAd.this, error);
            }

            @Override
            public void onAdLeftApplication(AdWebView view)
            {
                listener.onAdLeftApplication(InterstitialAd.this);
            }

            @Override
            public void onAdClosed(AdWebView view)
            {
                listener.onAdClosed(InterstitialAd.this);
            }
        });
        // Cleared right after launching, while the listener above keeps forwarding this ad's
        // events. A second show then fails until loadAd succeeds again.
        html = null;
    }
}
