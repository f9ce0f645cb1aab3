// Stand-in for the Smaato ad SDK's downloader, handed to AdListenerInterface with each result.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
