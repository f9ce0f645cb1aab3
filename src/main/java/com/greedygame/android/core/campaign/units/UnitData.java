package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Object representation of a unit: its id, the creative to download, the engagement page shown
 * when it is opened, and the local path of the downloaded creative.
 *
 * @exclude
 */
public class UnitData {

	// JSON KEYS FOR THE UNIT DATA OBJECT
	private static final String ID = "id", URL = "url", UII = "uii";

	private String mId;
	private String mUrl;
	private String mUiiUrl;
	/**
	 * volatile so a path set on one thread is seen by readers on other threads without a lock.
	 */
	private volatile String mPath;

	public UnitData(JSONObject unitObj) {
		// A missing key gives null rather than an empty string.
		mId = unitObj.optString(ID, null);
		mUrl = unitObj.optString(URL, null);
		mUiiUrl = unitObj.optString(UII, null);
	}

	/**
	 * @return true if the unit has an id and a creative to download
	 */
	public boolean isValid() {
		// The engagement URL is not required; a valid unit may have no engagement page.
		return !TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mUrl);
	}

	public String getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * @return The URL of the engagement page, or null if the unit has none.
	 */
	public String getUiiUrl() {
		return mUiiUrl;
	}

	/**
	 * @return The local path of the downloaded creative, or null before it is stored.
	 */
	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}
}
