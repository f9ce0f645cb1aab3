// Stand-in for the Inneractive ad SDK's orientation of the full-screen ad activity.
package com.inneractive.api.ads.sdk;

public enum InneractiveActivityOrientationMode { SENSOR_PORTRAIT, SENSOR_LANDSCAPE }
