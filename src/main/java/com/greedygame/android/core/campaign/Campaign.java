package com.greedygame.android.core.campaign;

import android.text.TextUtils;

import com.greedygame.android.core.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object representation of the campaign details along with the assets used for each campaign data.
 *
 * <p>
 * Includes the impressions to be fired back for creatives in the campaign, assets of each campaign
 * beacons to be fired and other relevant information @see Asset
 *
 * @exclude
 */
public class Campaign {
	private static final String CAMPAIGN_ID = "campaign_id", ASSETS = "assets", IMPRESSIONS = "impressions";
	public static final String RANDOM = "random", LIFECYCLE_FLAG = "lifecycle";

	private static final String PRIORITY = "priority";

	private static final String TAG = "CampObj";
	private static final String EPOCH_SEPARATOR = "-";

	private String mId;
	private String mSessionId;
	private JSONArray mBeaconArray;
	private ArrayList<Asset> mAssetsList = new ArrayList<>();
	private List<String> mImpressionList = new ArrayList<>();
	private String mPriority;
	private boolean lifecycleFlag = true;


	/**
	 * A response that is not a JSON object leaves the defaults in place: null id, empty beacon
	 * array, no assets or impressions, and lifecycle true.
	 */
	public Campaign(String response) {
		mBeaconArray = new JSONArray(); // beacon structure
		JSONObject initJson;
		try {
			initJson = new JSONObject(response);
		} catch (JSONException e) {
			Logger.d(TAG, "[ERROR] Parsing with response json failed. Campaign object cannot be populated");
			return;
		}

		mId = initJson.optString(CAMPAIGN_ID);
		mSessionId = initJson.optString(RANDOM);
		// This replaces the empty array, so getBeaconArray returns null when the response has no
		// beacons array.
		mBeaconArray = initJson.optJSONArray("beacons");
		mPriority = initJson.optString(PRIORITY);

		try {
			// A missing or non-boolean lifecycle value keeps the flag true.
			lifecycleFlag = initJson.getBoolean(LIFECYCLE_FLAG);
		} catch (JSONException e) {
			lifecycleFlag = true;
		}

		// CREATE AN ASSET OBJECT FOR EACH CAMPAIGN ASSET AND POPULATE, KEEP REFERENCE HERE TO USE LATER
		JSONArray assetArray = initJson.optJSONArray(ASSETS);
		if (assetArray != null) {
			for (int i = 0; i < assetArray.length(); i++) {
				JSONObject assetObject = assetArray.optJSONObject(i);
				Asset asset = new Asset(assetObject);
				// Only assets with a known type and valid unit data are kept. getAssetFor relies
				// on every stored asset having non-null unit data.
				if (asset.isValid()) {
					mAssetsList.add(asset);
				}
			}
		}

		JSONArray impressionArray = initJson.optJSONArray(IMPRESSIONS);
		if (impressionArray != null) {
			for (int i = 0; i < impressionArray.length(); i++) {
				String impression = impressionArray.optString(i);
				// Entries that read as empty strings are skipped.
				if (!TextUtils.isEmpty(impression)) {
					mImpressionList.add(impression);
				}
			}
		}

	}

	/**
	 * Get an Asset object for a campaign using the unitID of the creative.
	 *
	 * @param unitID The id of the unit.
	 * @return Returns an asset for the given unit if present.
	 */
	Asset getAssetFor(String unitID) {
		Asset asset = null;
		// The scan does not stop at a match, so when several assets share a unit id the last one
		// wins. Ids compare ignoring case, and the result is null when nothing matches.
		for (int i = 0; i < mAssetsList.size(); i++) {
			if (mAssetsList.get(i).getUnitData().getId().equalsIgnoreCase(unitID)) {
				asset = mAssetsList.get(i);
			}
		}
		return asset;
	}

	public String getId() {
		return mId;
	}

	public boolean getLifecycleFlag() {
		return lifecycleFlag;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public JSONArray getBeaconArray() {
		return mBeaconArray;
	}

	public ArrayList<Asset> getAssetsList() {
		return mAssetsList;
	}

	public List<String> getImpressionList() {
		return mImpressionList;
	}

	public boolean hasFloat() {
		boolean hasFlt = false;
		for (Asset asset : mAssetsList) {
			if (asset.getType() == Asset.Type.FLOAT) {
				hasFlt = true;
				break;
			}
		}
		return hasFlt;
	}

	public boolean hasNative() {
		boolean hasNtv = false;
		for (Asset asset : mAssetsList) {
			if (asset.getType() == Asset.Type.NATIVE) {
				hasNtv = true;
				break;
			}
		}

		return hasNtv;
	}

	public int getFloatCount() {
		int count = 0;
		for (Asset asset : mAssetsList) {
			if (asset.getType() == Asset.Type.FLOAT) {
				count++;
			}
		}
		return count;
	}

	public int getNativeCount() {
		int count = 0;
		for (Asset asset : mAssetsList) {
			if (asset.getType() == Asset.Type.NATIVE) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the usable portion of the campaign id other than the session specific data thats attached
	 *
	 * @return The base id of the campaign
	 */
	String getBaseId() {
		String baseId = mId;
		// Only the part after the last dash is cut: "abc-12-1499" gives "abc-12". An id without a
		// dash is returned whole.
		if (mId.contains(EPOCH_SEPARATOR)) {
			baseId = mId.substring(0, mId.lastIndexOf(EPOCH_SEPARATOR));
		}

		return baseId;
	}

}
