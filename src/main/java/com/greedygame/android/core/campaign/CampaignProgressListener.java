package com.greedygame.android.core.campaign;

/**
 * Listener for the download progress of a campaign's units. Called on the main thread.
 */
public interface CampaignProgressListener {
	/**
	 * @param progress Share of the units stored, 0 to 100.
	 */
	void onProgress(int progress);
}
