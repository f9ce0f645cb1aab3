/*
 * Sends a forced-exit stop event in the background. When an intent carries ACTION and a non-empty
 * campaign id extra, it sets up the network, SDK and device helpers from the application context.
 * It then submits a GGSTOP event request with the forced-exit flag. Null intents, other actions
 * and a missing or empty campaign id are ignored.
 */
package com.greedygame.android.core.helper;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.EventRequest;

public class EventIntentService extends IntentService {

    /**
     * Constants
     */
    private static final String TAG = "EvntSve";
    /**
     * Only intents with this action are handled, and senders must also put a CAMPAIGN_ID extra.
     */
    public static final String ACTION = "com.greedygame.android.forcedexit.event";
    public static final String CAMPAIGN_ID = "campaign_id";

    public EventIntentService() {
        // IntentService uses this name for its worker thread, and onHandleIntent runs on that
        // thread.
        super("EventIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            String action = intent.getAction();

            if(!TextUtils.isEmpty(action) && ACTION.equals(action)) {

                final String campaignId = intent.getStringExtra(CAMPAIGN_ID);

                if(!TextUtils.isEmpty(campaignId)) {

                    // Initialize Volleyman
                    VolleyMan.getInstance().initialize(getApplicationContext());

                    SDKHelper.getInstance().initialize(getApplicationContext());
                    // This reads the game id, so SDKHelper must be initialized on the line before.
                    Logger.checkDebug(SDKHelper.getInstance().getGameId());
                    DeviceHelper.getInstance().initialize(getApplicationContext());

                    Logger.d(TAG,"Sending forcedexit ggstop");

                    // Make EventRequest for ggstop with forced_exit tag
                    EventRequest eventRequest = new EventRequest(RequestConstants.EventType.GGSTOP);
                    // Unlike the campaign id, these extras are passed through without any check,
                    // so they are null when the sender omits them.
                    eventRequest.addParams(RequestConstants.ACTIVITY, intent.getStringExtra(RequestConstants.ACTIVITY));
                    eventRequest.addParams(RequestConstants.CAMPAIGN_ID, campaignId);
                    eventRequest.addParams(RequestConstants.FORCED_EXIT, "1");
                    eventRequest.addHeaders(RequestConstants.ADVERTISER_ID, intent.getStringExtra(RequestConstants.ADVERTISER_ID));
                    eventRequest.addHeaders("random", intent.getStringExtra("random"));
                    eventRequest.submit();
                }
            }
        }
    }
}
