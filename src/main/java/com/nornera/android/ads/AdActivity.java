/*
 * Shows one creative full screen on black with a close button at the top right, passing the web
 * view's events on to the caller's listener. A listener cannot travel in an Intent, so show parks
 * the HTML and listener in a static map under a fresh id and puts only the id in the intent;
 * onCreate takes the entry out. The caller hears onAdClosed once, from onDestroy, however the
 * activity ends.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nornera.android.core.views.AdWebView;
import com.nornera.android.private_.PlacementType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows an ad full screen (an interstitial), with a close button; its listener hears the ad's
 * events, and onAdClosed when the activity goes away.
 */
public class AdActivity extends Activity
{

    private static final String EXTRA_AD = "com.nornera.android.ads.AdActivity.AD";

    /**
     * Starts at 0 and is incremented before use, so ids begin at 1 and the default 0 from a
     * missing extra never matches an entry.
     */
    private static final AtomicInteger sNextId = new AtomicInteger();

    /**
     * The ads waiting for their activity, by the id in its intent.
     */
    private static final Map<Integer, Object[]> sPending = new HashMap<>();

    private AdWebView.AdListener listener;
    private AdWebView webView;

    /**
     * Opens an activity that shows the creative.
     */
    public static void show(Context context, String html, AdWebView.AdListener listener)
    {
        int id = sNextId.incrementAndGet();
        synchronized (sPending) {
            sPending.put(id, new Object[] {html, listener});
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // activity.
        context.startActivity(new Intent(context, AdActivity.class).putExtra(EXTRA_AD, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Object[] ad;
        synchronized (sPending) {
            // remove rather than get: each entry is used once, so a recreated activity with the
            // same intent finds nothing and finishes.
            ad = sPending.remove(getIntent().getIntExtra(EXTRA_AD, 0));
        }
        if (ad == null) {
            finish();
            return;
        }
        listener = (AdWebView.AdListener) ad[1];
        webView = new AdWebView(this, PlacementType.INTERSTITIAL, new AdWebView.AdListener()
        {
            @Override
            public void onAdShown(AdWebView view)
            {
                listener.onAdShown(view);
            }

            // The failure is reported first; finish then leads to onDestroy, which also reports
            // onAdClosed.
            @Override
            public void onAdFailed(AdWebView view, AdError error)
            {
                listener.onAdFailed(view, error);
                finish();
            }

            @Override
            public void onAdLeftApplication(AdWebView view)
            {
                listener.onAdLeftApplication(view);
            }

            // Only finishes; the caller hears onAdClosed from onDestroy, so it is never reported
            // twice.
            @Override
            public void onAdClosed(AdWebView view)
            {
                finish();
            }
        });
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = webView.newCloseButton();
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        webView.setCloseButton(close);
        setContentView(layout);
        webView.loadAd((String) ad[0]);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // listener stays null when onCreate found no entry, and then no web view exists to
        // destroy.
        if (listener != null) {
            listener.onAdClosed(webView);
            webView.destroy();
        }
    }
}
