package com.nornera.android.ads.notification;

import com.nornera.android.ads.AdRequest;

/**
 * The stored template of the background notification ad requests.
 */
public class NotificationAdRequest extends AdRequest
{
}
