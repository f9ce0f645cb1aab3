// Stand-in for the Inneractive ad SDK's choice of when a video ad may be skipped.
package com.inneractive.api.ads.sdk;

public enum InterstitialVideoSkipMode { Default, MinTime, Immediately, Disabled }
