/*
 * Turns a FrameLayout into a banner. loadAd sends the ad type and request to AdLoader.load, which
 * answers once on the main thread. On success, show swaps in a new inline AdWebView that fills the
 * view and passes the web view's events on to the listener. Request failures, timeouts and
 * creative failures all reach onAdError. The listener starts as one whose methods do nothing, so
 * events raised before setAdViewListener are dropped.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.core.views.AdWebView;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.PlacementType;
import com.nornera.android.resources.exception.NorneRaException;

import org.json.JSONObject;

/**
 * A banner: loads an ad of its type and shows the creative in an AdWebView (MRAID inline).
 */
public class AdView extends FrameLayout
{

    /**
     * AdViewListener's methods are all empty, so this default ignores every event.
     */
    private AdViewListener listener = new AdViewListener()
    {
    };
    private String adUnitId;
    /**
     * Read on each loadAd, so a change only affects later loads.
     */
    private AdType adType = AdType.DISPLAY_BANNER_SMALL;
    /**
     * The creative now on screen: null until the first successful load, then replaced on each
     * later one.
     */
    private AdWebView webView;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdViewListener(AdViewListener listener)
    {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdType(AdType adType)
    {
        this.adType = adType;
    }

    /**
     * Requests an ad (ADS feature on, app registered for ads) and shows it; the listener hears the
     * outcome. The view's ad unit serves a request without one; request may be null.
     */
    public void loadAd(AdRequest request)
    {
        AdRequest adRequest = request == null ? new AdRequest() : request;
        // An ad unit already on the request wins over the view's own. Otherwise the view's unit is
        // written into the caller's request object.
        if (adRequest.getAdUnitId() == null) {
            adRequest.setAdUnitId(adUnitId);
        }
        // AdLoader.load lets only the first of the answer and the timeout through, so exactly one
        // of these two methods runs for each load.
        AdLoader.load(getContext(), new AdRequestParams(adType, adRequest), new ConfigCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject ad)
            {
                // optString gives "" when the ad has no "html" key, so a missing creative is still
                // loaded, as an empty page.
                show(ad.optString("html"));
            }

            @Override
            public void onFailure(NorneRaException error)
            {
                // Request errors and timeouts arrive as NorneRaException and are converted to the
                // AdError the listener expects.
                listener.onAdError(AdView.this, AdError.from(error));
            }
        });
    }

    private void show(String html)
    {
        // The old web view is detached and destroyed first, so the banner never holds two
        // creatives.
        if (webView != null) {
            removeView(webView);
            webView.destroy();
        }
        webView = new AdWebView(getContext(), PlacementType.INLINE, new AdWebView.AdListener()
        {
            @Override
            public void onAdShown(AdWebView view)
            {
                // Ready is reported when the web view says the creative is shown, not when the ad
                // JSON arrives.
                listener.onAdViewReady(AdView.this);
            }

            @Override
            public void onAdFailed(AdWebView view, AdError error)
            {
                listener.onAdError(AdView.this, error);
            }

            @Override
            public void onAdLeftApplication(AdWebView view)
            {
                listener.onAdLeftApplication(AdView.this);
            }

            @Override
            public void onAdClosed(AdWebView view)
            {
                // Closing hides the whole banner without telling the listener; the next show makes
                // it visible again.
                setVisibility(GONE);
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Undoes a GONE left by an earlier close.
        setVisibility(VISIBLE);
        webView.loadAd(html);
    }
}
