// Stand-in for the Amazon ad SDK's banner listener: the outcome of each load.
package com.amazon.device.ads;

public interface ExtendedAdListener {
    void onAdLoaded(AdLayout ad);
    void onAdFailedToLoad(AdLayout ad, String message);
}
