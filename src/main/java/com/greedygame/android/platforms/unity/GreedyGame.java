package com.greedygame.android.platforms.unity;

import android.app.Activity;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Wrapper class for GreedyGameAgent
 */
public class GreedyGame {

    private static final String TAG = "GGUnity";
    private static Activity mActivity;
    private static String gameObjectName;
    /**
     * Campaign State Listener for campaign availability
     */
    private static CampaignStateListener mCampaignStateListener = new CampaignStateListener() {

        /**
         * Forwards the campaign found event to Unity.
         */
        @Override
        public void onFound() {
            Logger.d(TAG, "Campaign found");
            // UnitySendMessage needs gameObjectName, which init stores; an empty string is sent
            // because the Unity side expects a string argument.
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onFound", "");
        }

        /**
         * Forwards the campaign available event to Unity.
         */
        @Override
        public void onAvailable() {
            Logger.d(TAG, "Campaign available");
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onAvailable", "");
        }

        /**
         * Forwards the campaign unavailable event to Unity.
         */
        @Override
        public void onUnavailable() {
            Logger.e(TAG, "Campaign not available");
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onUnavailable", "");
        }
    };

    /**
     * On progress listener
     */
    private static CampaignProgressListener mCampaignProgressListener = new CampaignProgressListener() {
        @Override
        public void onProgress(int progress) {
            Logger.d(TAG, "Campaign " + progress+"% prepared");
            // Progress reaches Unity as its decimal text, so a value of 40 arrives as "40".
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onProgress", Integer.toString(progress));
        }
    };

    public static void LogI(String msg){
        Logger.i(TAG, msg);
    }

    /**
     * Initialise GreedyGameAgent
     */
    public static void init(String gameObjectName) {
        // Every other static method here dereferences mActivity, so this must run before any of
        // them or they throw NullPointerException.
        mActivity = UnityPlayer.currentActivity;
        SDKHelper.gameEngine = "unity";
        GreedyGame.gameObjectName = gameObjectName;
        LogI("Agent version "+SDKHelper.getInstance().getSDKVersion());
        // Listeners are attached on the UI thread before the agent's init, so campaign events
        // raised during init are not missed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.setCampaignStateListener(mCampaignStateListener);
                GreedyGameAgent.setCampaignProgressListener(mCampaignProgressListener);

                GreedyGameAgent.init(mActivity);
            }
        });
        // The agent's init has only been queued at this point and may not have run yet.
        Logger.d(TAG,"UnityWrapper initialize completed");
    }

    /**
     * Show the Float Unit. Calls GreedyGameAgent.Float.show() on the UI thread.
     * @param unitId The ID of the float.
     */
    public static void showFloat(final String unitId){
        Logger.d(TAG, "Showing float unitId: " + unitId);
        // The float is shown on the UI thread, so this returns before it is on screen.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.show(mActivity, unitId);
            }
        });

    }

    /**
     * Remove the float Unit from the view.
     * Calls GreedyGameAgent.Float.remove() on the UI thread, which
     * removes the float with unit ID from the view
     * @param unitId The ID of the float.
     *
     */
    public static void removeFloat(final String unitId){
        Logger.d(TAG, "Removing float unitId: " + unitId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.remove(unitId);
            }
        });
    }
    /**
     * Calls GreedyGameAgent.Float.removeAll() on the UI thread, which
     * removes all the floats currently in the view
     */
    public static void removeAllFloat(){
        Logger.d(TAG, "Removing all the float units");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.removeAll();
            }
        });
    }

    /**
     * Calls GreedyGameAgent.Float.showUII() for the unit with corresponding ID
     * @param unitId The ID of the unit whose UII needs to be displayed
     */
    public static void showUII(final String unitId){
        Logger.d(TAG, TAG + "showing UII for unitId: " + unitId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GreedyGameAgent.Float.showUII(unitId);
            }
        });

    }

    /**
     * Returns the path to the specified native unit.
     * @param unitId Native ID of the unit that needs to be fetched
     * @return The path to the native unit
     */
    public static String getNativeUnitPath(String unitId) {
        // Unlike the float methods this runs on the caller's thread and returns whatever the agent
        // returns, null included.
        String path = GreedyGameAgent.Native.getPath(unitId);
        Logger.d(TAG, TAG + "Path supplied for native unitId: " + unitId + " - " + path);
        return path;
    }
    /**
     * Returns the path to the specified float unit.
     * @param unitId Float ID of the unit that needs to be fetched
     * @return The path to the float unit
     */
    public static String getFloatUnitPath(String unitId) {
        String path = GreedyGameAgent.Float.getPath(unitId);
        Logger.d(TAG, TAG + "Path supplied for float unitId: " + unitId + " - " + path);
        return path;
    }

    /**
     * This runs on the caller's thread, not through runOnUiThread.
     */
    public static void forcedExit(){
        Logger.d(TAG, TAG + "Force closing the game.");
        GreedyGameAgent.forcedExit();
    }
}
