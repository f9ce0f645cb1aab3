/*
 * Keeps one process-wide SDK configuration and refreshes it from the server in the background.
 * getInstance builds the single manager on first use, and the static getters read sections of its
 * SdkConfig. refreshConfig fetches only when the stored config is no longer valid and no earlier
 * refresh is still running. A successful fetch goes through saveConfig, which rebuilds the config
 * from defaults, applies the response and persists it.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.LocationApi;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.log.LogTags;
import com.nornera.android.profile.ProfileIdentifier;
import com.nornera.android.profile.ProfileInfo;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.android.resources.exception.UnexpectedException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigManager
{

	private static final String TAG = LogTags.getTag(ConfigManager.class);

	private static final AtomicReference<ConfigManager> INSTANCE = new AtomicReference<>();

	@VisibleForTesting
	protected SdkConfig sdkConfig;

	/**
	 * Last refresh task started; isRefreshing checks it to refuse overlapping fetches.
	 */
	private BackgroundTask refreshTask;


	private ConfigManager(Context context)
	{
		sdkConfig = new SdkConfig(context);
	}

	public static ConfigManager getInstance(Context context)
	{
		ConfigManager instance = INSTANCE.get();
		if (instance == null)
		{
			// If two threads race here, both build a manager but compareAndSet keeps only the
			// first; re-reading INSTANCE makes each caller return that one.
			INSTANCE.compareAndSet(null, new ConfigManager(context));
			instance = INSTANCE.get();
		}

		return instance;
	}

	public static ScanConfig getScanConfig(Context context)
	{
		return getInstance(context).sdkConfig.getScanConfig();
	}

	public static LocationConfig getLocationConfig(Context context)
	{
		return getInstance(context).sdkConfig.getLocationConfig();
	}

	public static ServiceConfig getServiceConfig(Context context)
	{
		return getInstance(context).sdkConfig.getServiceConfig();
	}

	public static CrowdSourcingConfig getCrowdSourcingConfig(Context context)
	{
		return getInstance(context).sdkConfig.getCrowdSourcingConfig();
	}

	public static UserApplicationsConfig getUserApplicationsConfig(Context context)
	{
		return getInstance(context).sdkConfig.getUserApplicationsConfig();
	}

	public static StalkerConfig getStalkerConfig(Context context)
	{
		return getInstance(context).sdkConfig.getStalkerConfig();
	}

	/**
	 * Requests the SDK configuration in the background and stores the response.
	 *
	 * @param context  application context
	 * @param callback callback to be executed when the request finishes
	 * @return true if the request is started, false otherwise
	 */
	public static boolean refreshConfig(final Context context, @Nullable ConfigCallback<SdkConfig> callback)
	{
		final ConfigManager manager = getInstance(context);

		// Returns false, without fetching, while the stored config is still valid or a refresh is
		// still running.
		if (!manager.shouldRefresh() || manager.isRefreshing())
		{
			return false;
		}

		manager.refreshTask = new BackgroundTask()
		{
			@Override
			protected void doInBackground()
			{
				RequestProto.RequestInfo requestInfo = manager.buildRequestInfo(context);

				try
				{
					RemoteConfig.SdkConfigMessage response = LocationApi.fetchSdkConfig(
							context, requestInfo);
					// saveConfig runs only on a successful fetch. On an NorneRaException the
					// stored config stays unchanged.
					manager.saveConfig(context, response);
				}
				catch (NorneRaException e)
				{
					// the callback still receives the stored configuration
				}

				// Reached after both a successful and a failed fetch, so onSuccess does not mean
				// the server answered.
				if(callback != null)
				{
					callback.onSuccess(manager.sdkConfig);
				}
			}

			@Override
			protected void onError(Throwable error)
			{
				// Throwables that escape doInBackground are reported under the configurable-models
				// feature and passed to the callback wrapped in an UnexpectedException.
				ErrorReporter.notifyError(TAG, error, SdkSettings.Feature.CONFIGURABLE_MODELS, true);

				if(callback != null)
				{
					callback.onFailure(new UnexpectedException(error));
				}
			}
		};

		manager.refreshTask.execute(TAG);
		return true;
	}

	@VisibleForTesting
	protected void saveConfig(Context context, RemoteConfig.SdkConfigMessage response)
	{
		// Defaults are restored before the response is applied, so a setting the response omits
		// goes back to its default instead of keeping an earlier server value. For example, if a
		// previous response set gpsScanInterval and this one leaves it out, it returns to 30
		// minutes.
		sdkConfig.resetDefaults();
		sdkConfig.update(response);

		// The update time is stamped before save so the persisted copy carries it.
		sdkConfig.lastUpdateTime = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
		dateFormat.setTimeZone(TimeZone.getDefault());

		sdkConfig.save(context);
	}

	private boolean isRefreshing()
	{
		return refreshTask != null && !refreshTask.isFinished();
	}

	private boolean shouldRefresh()
	{
		return !sdkConfig.isValid();
	}

	private RequestProto.RequestInfo buildRequestInfo(Context context)
	{
		// Each id is added only when non-null, so a missing id leaves that request field unset.
		String profileId = ProfileIdentifier.get(context);
		String identifier = CommunicationProvider.getIdentifier(context);

		RequestProto.RequestInfo.Builder builder = RequestProto.RequestInfo.newBuilder();
		if (profileId != null)
		{
			builder.setProfileId(profileId);
		}
		if (identifier != null)
		{
			builder.setIdentifier(identifier);
		}

		ProfileInfo.fillRequestBuilder(context, builder);

		return builder.build();
	}

}
