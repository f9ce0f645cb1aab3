/*
 * Gathers the six configuration sections (scan, location, service, crowd sourcing, user
 * applications, stalker) and an expiration interval into one persisted model named SdkConfig.
 * resetDefaults brings every section to its defaults, update overlays only the values a server
 * message carries, and save persists the whole tree.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.log.LogTags;
import com.nornera.android.models.util.SerializableModel.Key;

public class SdkConfig extends ConfigurableModel
{

	public static final String TAG = LogTags.getTag(SdkConfig.class);


	@Key(name = "scan_config")
	@VisibleForTesting
	protected ScanConfig scanConfig;

	@Key(name = "location_config")
	@VisibleForTesting
	protected LocationConfig locationConfig;

	@Key(name = "service_config")
	@VisibleForTesting
	protected ServiceConfig serviceConfig;

	@Key(name = "crowd_sourcing_config")
	@VisibleForTesting
	protected CrowdSourcingConfig crowdSourcingConfig;

	@Key(name = "user_applications_config")
	@VisibleForTesting
	protected UserApplicationsConfig userApplicationsConfig;

	@Key(name = "stalker_config")
	@VisibleForTesting
	protected StalkerConfig stalkerConfig;

	public ScanConfig getScanConfig()
	{
		return scanConfig;
	}

	public LocationConfig getLocationConfig()
	{
		return locationConfig;
	}

	public ServiceConfig getServiceConfig()
	{
		return serviceConfig;
	}

	public CrowdSourcingConfig getCrowdSourcingConfig()
	{
		return crowdSourcingConfig;
	}

	public UserApplicationsConfig getUserApplicationsConfig()
	{
		return userApplicationsConfig;
	}

	public StalkerConfig getStalkerConfig()
	{
		return stalkerConfig;
	}

	public SdkConfig(Context context)
	{
		super(context, 0);
	}

	/**
	 * Each section is used without a null check, so resetDefaults must have filled them first, as
	 * ConfigManager.saveConfig does just before calling this. Absent sections, and absent fields
	 * inside a section, keep their current values.
	 */
	public void update(RemoteConfig.SdkConfigMessage config)
	{
		if (config.hasExpirationInterval())
		{
			expirationInterval = config.getExpirationInterval();
		}

		if (config.hasScanConfig())
		{
			scanConfig.update(config.getScanConfig());
		}
		if (config.hasLocationConfig())
		{
			locationConfig.update(config.getLocationConfig());
		}
		if (config.hasServiceConfig())
		{
			serviceConfig.update(config.getServiceConfig());
		}
		if (config.hasUserApplicationsConfig())
		{
			userApplicationsConfig.update(config.getUserApplicationsConfig());
		}
		if (config.hasCrowdSourcingConfig())
		{
			crowdSourcingConfig.update(config.getCrowdSourcingConfig());
		}
		if (config.hasStalkerConfig())
		{
			stalkerConfig.update(config.getStalkerConfig());
		}
	}

	@Override
	public String getUniqueName()
	{
		return "SdkConfig";
	}

	@Override
	protected void onUpgrade(int previousVersion, String previousVersionProtoJson)
	{

	}

	@Override
	protected void onDowngrade(int newerVersion, String newerVersionProtoJson)
	{

	}

	/**
	 * Synchronized on this instance, so two threads saving the same config through this method
	 * take turns.
	 */
	@Override
	protected synchronized boolean save(Context context)
	{
		return super.save(context);
	}

	/**
	 * Existing section objects are reset in place rather than replaced, so references already
	 * handed out through the getters, such as ConfigManager.getScanConfig, see the new values. A
	 * section is created only while its field is still null.
	 */
	@Override
	protected void resetDefaults()
	{
		// expirationInterval and defaultExpirationInterval come from ConfigurableModel; this
		// undoes any interval set by an earlier update.
		expirationInterval = defaultExpirationInterval;
		if (scanConfig != null)
		{
			scanConfig.resetDefaults();
		}
		else
		{
			scanConfig = new ScanConfig();
		}
		if (locationConfig != null)
		{
			locationConfig.resetDefaults();
		}
		else
		{
			locationConfig = new LocationConfig();
		}
		if (serviceConfig != null)
		{
			serviceConfig.resetDefaults();
		}
		else
		{
			serviceConfig = new ServiceConfig();
		}
		if (crowdSourcingConfig != null)
		{
			crowdSourcingConfig.resetDefaults();
		}
		else
		{
			crowdSourcingConfig = new CrowdSourcingConfig();
		}
		if (userApplicationsConfig != null)
		{
			userApplicationsConfig.resetDefaults();
		}
		else
		{
			userApplicationsConfig = new UserApplicationsConfig();
		}
		if (stalkerConfig != null)
		{
			stalkerConfig.resetDefaults();
		}
		else
		{
			stalkerConfig = new StalkerConfig();
		}
	}
}
