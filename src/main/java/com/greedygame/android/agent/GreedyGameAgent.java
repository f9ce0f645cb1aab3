package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.helper.DeviceHelper;
import com.greedygame.android.core.helper.EventIntentService;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry point of the SDK: starts it, shows its units and reports the game's forced exit.
 */
public class GreedyGameAgent {

    private static final String TAG = "GGAgent";
    /**
     * Application context, so holding it statically keeps no activity alive; null until init.
     */
    private static Context mContext;
    /**
     * Class name of the activity given to init, sent with the forced exit event.
     */
    private static String mActivityName;

    /**
     * Set the listener for the campaign state. Set it before init.
     */
    public static void setCampaignStateListener(CampaignStateListener listener) {
        CampaignManager.getInstance().setCampaignStateListener(listener);
    }

    /**
     * Set the listener for the download progress of the campaign. Set it before init.
     */
    public static void setCampaignProgressListener(CampaignProgressListener listener) {
        CampaignManager.getInstance().setCampaignProgressListener(listener);
    }

    /**
     * Starts the SDK and gets a campaign. Call it on the UI thread.
     *
     * @param activity The game's activity
     */
    public static void init(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivityName = activity.getClass().getName();
        SDKHelper.getInstance().initialize(mContext);
        DeviceHelper.getInstance().initialize(mContext);
        VolleyMan.getInstance().initialize(mContext);
        // Reads the game id, so SDKHelper must be initialised first.
        Logger.checkDebug(SDKHelper.getInstance().getGameId());
        Logger.d(TAG, "Agent initialized");
        // Last, once the helpers are ready: this submits the init request, or uses a staged
        // response at once.
        CampaignManager.getInstance().init(mContext);
    }

    /**
     * Sends the ggstop event of a forced exit through EventIntentService. Does nothing before init.
     */
    public static void forcedExit() {
        // Without init there is no context to start the service from.
        if (mContext == null) {
            Logger.d(TAG, "[ERROR] Forced exit before init. Ignored");
            return;
        }
        Intent intent = new Intent(mContext, EventIntentService.class);
        intent.setAction(EventIntentService.ACTION);
        // The campaign and session ids are null when no campaign is active; the event is still
        // sent.
        intent.putExtra(EventIntentService.CAMPAIGN_ID, CampaignManager.getInstance().getActiveCampaignId());
        intent.putExtra(RequestConstants.ACTIVITY, mActivityName);
        intent.putExtra(RequestConstants.ADVERTISER_ID, DeviceHelper.getInstance().getValue(RequestConstants.ADVERTISER_ID));
        intent.putExtra("random", CampaignManager.getInstance().getSessionId());
        mContext.startService(intent);
    }

    /**
     * Float units: views over the game's activity showing the unit's file.
     */
    public static class Float {

        /**
         * One view per unit id; the key is what stops a unit being shown twice. There is no
         * locking, so use it from the UI thread only.
         */
        private static final HashMap<String, View> mFloatViews = new HashMap<>();

        /**
         * Shows the float unit over the activity. Tapping it opens its engagement screen.
         */
        public static void show(Activity activity, final String unitId) {
            String path = getPath(unitId);
            // A null path means the unit is not a stored float of the active campaign.
            if (path == null || mFloatViews.containsKey(unitId)) {
                Logger.d(TAG, "[ERROR] Float " + unitId + " is not available or already shown");
                return;
            }
            ImageView view = new ImageView(activity);
            // decodeFile returns null for a file it cannot decode, which leaves the view empty.
            view.setImageBitmap(BitmapFactory.decodeFile(path));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUII(unitId);
                }
            });
            // Wraps its content at the top right corner of the activity's content frame.
            activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            // Recorded only after the view has been added; the float event follows.
            mFloatViews.put(unitId, view);
            CampaignManager.getInstance().sendEvent(RequestConstants.EventType.FLOAT, unitId);
        }

        public static void remove(String unitId) {
            // Removing the entry from the map lets the unit be shown again; an unknown id does
            // nothing.
            View view = mFloatViews.remove(unitId);
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        public static void removeAll() {
            // Iterate over a copy of the keys, since remove changes the map during the loop.
            for (String unitId : new ArrayList<>(mFloatViews.keySet())) {
                remove(unitId);
            }
        }

        /**
         * Opens the engagement screen of the unit.
         */
        public static void showUII(String unitId) {
            if (mContext == null) {
                Logger.d(TAG, "[ERROR] UII requested before init. Ignored");
                return;
            }
            Intent intent = new Intent(mContext, GGUiiActivity.class);
            intent.putExtra(GGUiiActivity.UNIT_ID, unitId);
            // Required because mContext is the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        /**
         * @return The local path of the float unit's file, or null.
         */
        public static String getPath(String unitId) {
            // Null when no campaign is active, the id is unknown, the unit is not a float, or its
            // file is not stored yet.
            return CampaignManager.getInstance().getFloatPath(unitId);
        }
    }

    /**
     * Native units: files the game shows itself.
     */
    public static class Native {

        /**
         * @return The local path of the native unit's file, or null.
         */
        public static String getPath(String unitId) {
            // Null when no campaign is active, the id is unknown, the unit is not native, or its
            // file is not stored yet.
            return CampaignManager.getInstance().getNativePath(unitId);
        }
    }
}
