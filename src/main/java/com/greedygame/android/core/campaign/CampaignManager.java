package com.greedygame.android.core.campaign;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.helper.SharedPrefHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.ApiRequest;
import com.greedygame.android.core.network.requests.EventRequest;
import com.greedygame.android.core.network.requests.InitListener;
import com.greedygame.android.core.network.requests.InitRequest;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.external.volley.DefaultRetryPolicy;
import com.greedygame.android.external.volley.Request;
import com.greedygame.android.external.volley.RetryPolicy;
import com.greedygame.android.external.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Gets the campaign, stores the files of its units and tells the listeners how far it got.
 * <p>
 * The campaign comes from the staged init response if one is stored (the "local_stage" feature of
 * the debug commands), else from the init API. Its units are stored under
 * files/greedygame/&lt;campaign base id&gt;/, each in a file named by its unit id.
 *
 * @exclude
 */
public class CampaignManager {

	private static final String TAG = "CmpMngr";
	private static final String UNITS_DIR = "greedygame";
	/**
	 * Timeout per download attempt: 30 * 1000 = 30000 ms, with one retry and a backoff multiplier
	 * of 1.0.
	 */
	private static final int DOWNLOAD_EXPIRY_MS = 30 * 1000;

	private static CampaignManager sInstance;

	private Context mContext;
	/**
	 * volatile because getters read it from any thread; each getter copies it to a local once so
	 * it cannot turn null between the check and the use.
	 */
	private volatile Campaign mCampaign;
	private CampaignStateListener mStateListener;
	private CampaignProgressListener mProgressListener;
	/**
	 * Progress of the current campaign only; reset in onInitResponse, and downloads of an older
	 * campaign never touch it.
	 */
	private int mStoredCount;
	private boolean mFailed;

	private CampaignManager() {
	}

	public static synchronized CampaignManager getInstance() {
		if (sInstance == null) {
			sInstance = new CampaignManager();
		}
		return sInstance;
	}

	public void setCampaignStateListener(CampaignStateListener listener) {
		mStateListener = listener;
	}

	public void setCampaignProgressListener(CampaignProgressListener listener) {
		mProgressListener = listener;
	}

	/**
	 * Gets a campaign and stores its units. Runs on the main thread.
	 *
	 * @param context Context of the game
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		// Cleared first, so the getters report nothing and downloads for an earlier campaign stop
		// applying.
		mCampaign = null;
		String staged = SharedPrefHelper.with(mContext).getPrefs(SharedPrefHelper.STAGE_INIT, "");
		// A staged response skips the network and is handled at once, on this thread.
		if (!TextUtils.isEmpty(staged)) {
			Logger.d(TAG, "Using the staged init response");
			onInitResponse(staged);
			return;
		}
		new InitRequest(new InitListener() {
			@Override
			public void onSuccess(String response) {
				onInitResponse(response);
			}

			@Override
			public void onError(VolleyError error) {
				notifyUnavailable();
			}
		}).submit();
	}

	private void onInitResponse(String response) {
		final Campaign campaign = new Campaign(response);
		// A response without a campaign id counts as no campaign at all.
		if (TextUtils.isEmpty(campaign.getId())) {
			Logger.d(TAG, "[ERROR] No campaign in the init response");
			notifyUnavailable();
			return;
		}
		mCampaign = campaign;
		mStoredCount = 0;
		mFailed = false;
		if (mStateListener != null) {
			mStateListener.onFound();
		}

		final List<Asset> assets = campaign.getAssetsList();
		final File dir = new File(new File(mContext.getFilesDir(), UNITS_DIR), campaign.getBaseId());
		dir.mkdirs();
		// With no assets the campaign is available at once, and the loop below does nothing.
		if (assets.isEmpty()) {
			onCampaignStored(campaign);
		}
		for (Asset asset : assets) {
			final UnitData unit = asset.getUnitData();
			new ApiRequest() {
				@Override
				public void onSuccess(byte[] data) {
					// Drop the result if the campaign has been replaced or one of its downloads
					// has already failed.
					if (campaign != mCampaign || mFailed) {
						return;
					}
					// An empty body counts as a failed download.
					if (data == null || data.length == 0) {
						onError(new VolleyError("Download of unit " + unit.getId() + " was empty"));
						return;
					}
					String name = Uri.parse(unit.getUrl()).getLastPathSegment();
					int dot = name == null ? -1 : name.lastIndexOf('.');
					// The file name is the unit id plus the URL's extension: unit 12 from
					// .../banner.png is stored as 12.png. With no dot there is no extension.
					File file = new File(dir, unit.getId() + (dot < 0 ? "" : name.substring(dot)));
					try {
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					} catch (IOException e) {
						onError(new VolleyError("Storing " + file + " failed: " + e.getMessage()));
						return;
					}
					// The path is set only after the file has been fully written, so a non-null
					// path means a stored file.
					unit.setPath(file.getAbsolutePath());
					mStoredCount++;
					if (mProgressListener != null) {
						// Integer percent: 2 of 3 stored gives 2 * 100 / 3 = 66.
						mProgressListener.onProgress(mStoredCount * 100 / assets.size());
					}
					// Reached once per campaign, since the count only grows and results stop
					// counting after a failure.
					if (mStoredCount == assets.size()) {
						onCampaignStored(campaign);
					}
				}

				@Override
				public void onError(VolleyError error) {
					Logger.d(TAG, "[ERROR] Download of unit " + unit.getId() + " failed " + error.getMessage());
					// Only the first failure of the current campaign reports it as unavailable;
					// the campaign is dropped, so its units yield no paths.
					if (campaign == mCampaign && !mFailed) {
						mFailed = true;
						mCampaign = null;
						notifyUnavailable();
					}
				}

				@Override
				public Uri getUri() {
					return Uri.parse(unit.getUrl());
				}

				@Override
				public int getRequestMethod() {
					return Request.Method.GET;
				}

				@Override
				public RetryPolicy getRetryPolicy() {
					return new DefaultRetryPolicy(DOWNLOAD_EXPIRY_MS, 1, 1.0f);
				}
			}.submit();
		}
	}

	/**
	 * The listener hears first, then the impression trackers and the downloaded event are sent.
	 */
	private void onCampaignStored(Campaign campaign) {
		if (mStateListener != null) {
			mStateListener.onAvailable();
		}
		for (String impression : campaign.getImpressionList()) {
			new TrackerRequest(impression).submit();
		}
		// A null unit means the event is about the whole campaign.
		sendEvent(RequestConstants.EventType.GG_DOWNLOADED, null);
	}

	private void notifyUnavailable() {
		if (mStateListener != null) {
			mStateListener.onUnavailable();
		}
	}

	/**
	 * Sends an event of the active campaign.
	 *
	 * @param eventType The event
	 * @param unitId The unit the event is about, or null
	 */
	public void sendEvent(RequestConstants.EventType eventType, String unitId) {
		EventRequest eventRequest = new EventRequest(eventType);
		eventRequest.setUnitID(unitId);
		eventRequest.submit();
	}

	/**
	 * @return The session id of the active campaign, or null before there is one.
	 */
	public String getSessionId() {
		Campaign campaign = mCampaign;
		return campaign == null ? null : campaign.getSessionId();
	}

	/**
	 * @return The id of the active campaign, or null before there is one.
	 */
	public String getActiveCampaignId() {
		Campaign campaign = mCampaign;
		return campaign == null ? null : campaign.getId();
	}

	/**
	 * @return The unit of the active campaign with the id, or null.
	 */
	public UnitData getUnit(String unitId) {
		Asset asset = getAsset(unitId);
		return asset == null ? null : asset.getUnitData();
	}

	/**
	 * @return The local path of the float unit, or null if there is none stored.
	 */
	public String getFloatPath(String unitId) {
		return getPath(unitId, Asset.Type.FLOAT);
	}

	/**
	 * @return The local path of the native unit, or null if there is none stored.
	 */
	public String getNativePath(String unitId) {
		return getPath(unitId, Asset.Type.NATIVE);
	}

	private String getPath(String unitId, Asset.Type type) {
		Asset asset = getAsset(unitId);
		// A unit of the other type gives null, so a float id never yields a native path; the path
		// stays null until its file is stored.
		return asset == null || asset.getType() != type ? null : asset.getUnitData().getPath();
	}

	private Asset getAsset(String unitId) {
		Campaign campaign = mCampaign;
		return campaign == null ? null : campaign.getAssetFor(unitId);
	}
}
