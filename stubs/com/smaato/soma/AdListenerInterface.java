// Stand-in for the Smaato ad SDK's listener that gets the result of each banner load.
package com.smaato.soma;

import com.smaato.soma.exception.AdReceiveFailed;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface receivedBanner) throws AdReceiveFailed;
}
