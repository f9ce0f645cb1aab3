package com.greedygame.android.core.campaign;

/**
 * Listener for the availability of a campaign. Called on the main thread.
 */
public interface CampaignStateListener {
	/** A campaign was found; its units are being downloaded. */
	void onFound();

	/** All the units of the campaign are stored. */
	void onAvailable();

	/** There is no campaign, or it could not be prepared. */
	void onUnavailable();
}
