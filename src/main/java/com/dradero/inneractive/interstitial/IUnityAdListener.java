package com.dradero.inneractive.interstitial;

import com.dradero.inneractive.IBaseUnityAdListener;

/**
 * Interstitial events for the game: the common ones plus shown, dismissed and video completed.
 */
public interface IUnityAdListener extends IBaseUnityAdListener {
    /**
     * Each event carries no arguments; the game only learns that it happened.
     */
    void shown();
    void dismissed();
    void videoCompleted();
}
