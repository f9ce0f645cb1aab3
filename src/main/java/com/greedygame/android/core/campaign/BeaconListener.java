package com.greedygame.android.core.campaign;

/**
 * Interface for listener to notify for updates when the beacon availability for slot
 * 
 * @exclude
 */
public interface BeaconListener {
	/**
	 * Callbacks report whether a beacon is available for the slot.
	 */
	void onBeaconNotAvailable();
	void onBeaconAvailable();
}
