package com.nornera.android.ads;

import android.app.Activity;

/**
 * Shows interstitial and expanded ads full screen, and the in-ad browser.
 */
public class AdActivity extends Activity
{
    // pending #12
}
