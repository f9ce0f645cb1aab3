/*
 * Accuracy codes 1 (coarse) and 2 (fine), compared by value in isAccurate and in the toProto
 * permission switch.
 */
package com.nornera.android.models;

public interface AccuracyLevels {
	interface Level {
		Integer COARSE = 1, FINE = 2;
	}
}
