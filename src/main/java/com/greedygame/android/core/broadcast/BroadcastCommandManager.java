package com.greedygame.android.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.helper.SharedPrefHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;

import java.util.Arrays;

/**
 * Handles all the commands that the SDK receive from external sources like
 * debug app or any other device. Works on the principle that the commands
 * received are targeted to the SDK residing in the process of the integrator.
 *
 * <p>
 * Extracts the command information, performs the necessary action and
 * returns back an acknowledgement.
 *
 * @exclude
 */
final class BroadcastCommandManager {

	// FIELDS
	/**
	 * The main Intent action filter string for Greedy SDK. Only intents with this action message are
	 * handled by the points below.
	 */
	final static String GREEDY_BROADCAST = "com.greedygame.broadcast";

	// TAG
	private static final String TAG = "BrdMngr";

	// Intent extra keys used for the actions/commands from various sources including debug apps.
	private static final String COMMAND = "cmd";
	private static final String TO = "to", FROM = "from";
	private static final String ACK = "ack";
	private static final String DISCOVERY = "discovery";
	private static final String ID = "id";
	private static final String REQUEST_CMD = "requestcmd";

	private static final String APP_STATUS = "app_status"; // Command to get the log and staging status
	private static final String LOG_STATUS = "logstatus"; // For app status

	private static final String IS_STAGED = "is_staged"; // Staging information - Value sendable from app

	private static final String GET_API_BASE ="get_api_base"; // Command getting the sdk's api base
	private static final String SET_API_BASE = "set_api_base"; // Command to set base url for all the SDK communication
	private static final String GET_SDKV = "get_sdkv"; // Command to get SDK version
	private static final String SDK_VERSION = "sdkv"; // Version of the SDK
	private static final String GET_STAGED = "get_staged"; // Get the initialize data for the staging
	private static final String CLEAR_INIT = "clear_init"; // Command to clear the staged initialize response

	private static final String VALUE = "value"; // Value carried by a command or its acknowledgement
	private static final String FEATURES = "features"; // Features supported by the SDK
	private static final String SUCCESS = "success";
	/** Update according to each feature the SDK version supports */
	private static String[] FEATURES_AVAILABLE = {"beacon", "ima_sdk_3.4.0", "local_stage"};

	private static SharedPrefHelper mPrefHelper;

	// Handy context written to access the shared prefs and app specific resources
	private static Context mContext;
	private static BroadcastCommandManager mCommandManager;

	private BroadcastCommandManager() {
	}

	/**
	 * Returns the singleton instance of the BroadCastCommandManager
	 *
	 * @param context Application context for the SDK
	 * @return returns the singleton instance of the BroadcastCommandManager
	 */
	public synchronized static BroadcastCommandManager with(Context context) {
		// Every call replaces the shared context and prefs helper, even when the instance already
		// exists. Commands then use whichever context was passed in last.
		mContext = context;
		mPrefHelper = SharedPrefHelper.with(mContext);
		if (mCommandManager == null) { mCommandManager = new BroadcastCommandManager(); }

		return mCommandManager;
	}

	/**
	 * Returns the API base path stored in the prefs, or the default one.
	 *
	 * @return The API base path.
	 */
	private String getApiPath() {
		return RequestConstants.getApiBase(mContext);
	}

	/**
	 * Any installed app can send these broadcasts, so the commands that change what the SDK sends
	 * and receives are taken only by a debuggable build of the host app.
	 */
	private boolean isHostDebuggable() {
		return (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Handles the command according to its type and sends an acknowledgement broadcast back.
	 * Commands that are not known are logged.
	 *
	 * @param intent The Intent containing the greedy command
	 */
	synchronized void processAction(Intent intent) {
		if (mContext == null || intent == null) {
			Logger.d(TAG, "[ERROR] BroadcastCommandManager cannot work with null context or intent. Aborting");
			return;
		}

		String command = intent.getStringExtra(COMMAND);

		if (TextUtils.isEmpty(command)) {
			Logger.d(TAG, "[ERROR] BroadcastCommandManager cannot process null or empty command. Aborting");
			return;
		}

		// Initialize the SDK quickly for using the info from SDKHelper with packname
		if (!SDKHelper.getInstance().isInitialized()) { SDKHelper.getInstance().initialize(mContext); }

		// CHECK FOR THE INTENT PASSED FROM THE SPOOLED HOST APP TO VALIDATE
		if (!command.equalsIgnoreCase(DISCOVERY) &&
				!SDKHelper.getInstance().getPackageName().equalsIgnoreCase(intent.getStringExtra(TO))) {
			// Reached when the TO extra is missing or names another package. Discovery is exempt,
			// so a sender can learn the host package from the FROM extra of the ack.
			Logger.d(TAG, "[ERROR] " + intent.getStringExtra(TO) + " does not match the host package " + SDKHelper.getInstance().getPackageName() + ". Aborting.");
			return;
		}

		// ACK BROADCAST INTENT TO BE SENT BACK
		Intent ackIntent = new Intent();

		// An unknown command goes to default and still gets an acknowledgement carrying only the
		// routing extras set below.
		switch (command) {

			case GET_API_BASE:
				String apiBase = getApiPath();
				ackIntent.putExtra(VALUE, apiBase);
				Logger.d(TAG, "Returned API base: " + apiBase);
				break;
			case SET_API_BASE:
				// Without a debuggable host, nothing is stored and the ack reports SUCCESS false.
				if (!isHostDebuggable()) { ackIntent.putExtra(SUCCESS, false); break; }
				String path = intent.getStringExtra(VALUE);
				mPrefHelper.add(SharedPrefHelper.API_PATH, path);
				ackIntent.putExtra(SUCCESS, true);
				Logger.d(TAG, "API base changed: " + path);
				break;
			case GET_SDKV:
				String version = SDKHelper.getInstance().getSDKVersion();
				ackIntent.putExtra(VALUE, version);
				Logger.d(TAG, "Returned SDK version: " + version);
				break;
			case APP_STATUS:
				ackIntent.putExtra(LOG_STATUS, Logger.DEBUG);
				String mock = mPrefHelper.getPrefs(SharedPrefHelper.STAGE_INIT, "");
				// Any non-empty stored init response counts as staged. A missing pref reads as ""
				// and reports false.
				boolean isStaged = (!TextUtils.isEmpty(mock));
				ackIntent.putExtra(IS_STAGED, isStaged); // Staged or Not
				Logger.d(TAG, "Log status: " + Logger.DEBUG + " and Staging status: " + isStaged);
				break;
			case DISCOVERY:
				String discoverSDKV = SDKHelper.getInstance().getSDKVersion();
				ackIntent.putExtra(SDK_VERSION, discoverSDKV);
				// Sent as a String array extra, so the receiver has to read it with
				// getStringArrayExtra.
				ackIntent.putExtra(FEATURES, FEATURES_AVAILABLE);
				Logger.d(TAG, "Reported discovery with features: " + Arrays.toString(FEATURES_AVAILABLE) + " and SDK version: " + discoverSDKV);
				break;
			case GET_STAGED:
				String mockInit = mPrefHelper.getPrefs(SharedPrefHelper.STAGE_INIT, "");
				ackIntent.putExtra(VALUE, mockInit); // The stage init values
				Logger.d(TAG, "Reported the staged init response: " + mockInit);
				break;
			case "stage_init":
				// Same debuggable gate as SET_API_BASE. A non-debuggable host keeps its stored
				// staged response.
				if (!isHostDebuggable()) { ackIntent.putExtra(SUCCESS, false); break; }
				String mockInitValue = intent.getStringExtra(VALUE);
				mPrefHelper.add(SharedPrefHelper.STAGE_INIT, mockInitValue);
				ackIntent.putExtra(SUCCESS, true);
				Logger.d(TAG, "Request to the staged init: " + mockInitValue);
				break;
			case CLEAR_INIT:
				// The ack reports success whether or not a staged response was stored.
				mPrefHelper.remove(SharedPrefHelper.STAGE_INIT);
				Logger.d(TAG, "Request to clear the staged initialize response");
				ackIntent.putExtra(SUCCESS, true);
				break;
			default:
				Logger.d(TAG, "Not matching any command returning");
				break;
		}

		// Create the ack intent and send it back
		ackIntent.putExtra(COMMAND, ACK);
		// FROM and TO are swapped relative to the request, so the sender finds itself as the
		// target.
		ackIntent.putExtra(FROM, SDKHelper.getInstance().getPackageName());
		ackIntent.putExtra(TO, intent.getStringExtra(FROM));
		// Echoes the requested command and id so the sender can match this ack to its request. The
		// id is 0 when the request carried none.
		ackIntent.putExtra(REQUEST_CMD, intent.getStringExtra(COMMAND));
		ackIntent.putExtra(ID, intent.getIntExtra(ID, 0));

		// Limits delivery to the package named in the request's FROM extra.
		ackIntent.setPackage(intent.getStringExtra(FROM));
		ackIntent.setAction(GREEDY_BROADCAST);

		mContext.sendBroadcast(ackIntent);
		Logger.i(TAG, "Sending acknowledgement broadcast for " + ackIntent.getStringExtra(REQUEST_CMD) + " command");
	}
}
