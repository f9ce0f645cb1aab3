package com.greedygame.android.core.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.greedygame.android.core.logger.Logger;

/**
 * Receiver for broadcasts from external packages carrying commands for the SDK.
 *
 * <p>
 * Broadcasts with the Greedy action are handed to the BroadcastCommandManager.
 *
 * @exclude
 */
@SuppressLint({"NewApi"})
public class CommandReceiver extends BroadcastReceiver {

	private static final String TAG = "CmdRcvr";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null input is logged and dropped without sending any acknowledgement.
		if (intent == null || context == null) {
			Logger.d(TAG, "[ERROR] CommandReceiver cannot process with null context or null intent. Aborting");
			return;
		}

		StringBuilder message = new StringBuilder();
		message
				.append("Broadcast Received ")
				.append(intent.getAction())
				.append(" from ")
				.append(context.getPackageName());

		Logger.i(TAG, message.toString());

		// PING FOR BROADCAST BACK FROM GG DEBUG APP IMPLEMENTATION FOR INTENT ACTION STRING
		if (BroadcastCommandManager.GREEDY_BROADCAST.equalsIgnoreCase(intent.getAction())) {
			// The application context is passed because the manager holds the context in a static
			// field that outlives this receiver call.
			BroadcastCommandManager.with(context.getApplicationContext()).processAction(intent);
		}
	}

}
