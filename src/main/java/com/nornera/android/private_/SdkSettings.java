/*
 * Tracks which SDK features may run. Each Feature constant carries an active flag and an
 * initialized flag, and the SDK constant also acts as a master switch for the others. A static
 * block sets the debug, logging, verbose and trace flags once when the class loads. The
 * class-level enabled checks are separate from the per-feature flags.
 */
package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.NorneRaOptions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Determines whether the SDK can be active or not
 */
public class SdkSettings
{

	public enum Feature
	{
		SDK, ADS, LOCATION, ADS_ANALYTICS, ERROR_UPLOAD, CONFIGURABLE_MODELS, GEOFENCING, CROWDSOURCING, PERMISSIONS;

		private AtomicBoolean initialized = new AtomicBoolean(false);
		private boolean active = true;

		public boolean isAvailable()
		{
			// Needs both this feature and SDK to be active and the permission check to pass;
			// deactivating SDK makes every feature unavailable.
			return active && (SDK.active && PermissionChecker.hasPermissions());
		}

		/**
		 * Lets one caller take a feature: the first claim on an active feature returns true and
		 * deactivates it, so later claims and isAvailable return false, and no method of the enum
		 * sets it active again.
		 */
		public boolean claim()
		{
			boolean available = false;

			if (this.active && SDK.active)
			{
				this.active = false;
				available = true;
			}

			return available;
		}


		public void markInitialized()
		{
			this.initialized.set(true);
		}


		public boolean isInitialized()
		{
			return this.initialized.get();
		}

		public void deactivate()
		{
			this.active = false;
		}

		public boolean isLoggable()
		{
			boolean loggable = true;

			// Only PERMISSIONS is excluded from logging.
			if (this == PERMISSIONS)
			{
				loggable = false;
			}

			return loggable;
		}

		@Override
		public String toString()
		{
			String name = null;
			switch (this)
			{
				case SDK:
					name = "Sdk";
					break;
				case ADS:
					name = "Ads";
					break;
				case LOCATION:
					name = "Location";
					break;
				case ADS_ANALYTICS:
					name = "Ads Analytics";
					break;
				case ERROR_UPLOAD:
					name = "Error Upload";
					break;
				case CONFIGURABLE_MODELS:
					name = "Configurable Models";
					break;
				case GEOFENCING:
					name = "Geofencing";
					break;
				case CROWDSOURCING:
					name = "Crowdsourcing";
					break;
				case PERMISSIONS:
					name = "Permissions";
					break;

			}
			return name;
		}
	}

	private static boolean sdkEnabled = true;

	/**
	 * Singleton instance
	 */
	private static SdkSettings instance = new SdkSettings();

	static
	{
		// The selector is the constant 3, so the first case runs and turns debug, logging, verbose
		// output and tracing all off.
		switch (3)
		{
			case 3:
				DebugFlags.setDebugEnabled(false);
				DebugFlags.setLoggingEnabled(false);
				DebugFlags.setVerboseEnabled(false);
				TraceFlags.setEnabled(false);
				break;
			case 4:
				DebugFlags.setDebugEnabled(true);
				DebugFlags.setLoggingEnabled(true);
				DebugFlags.setVerboseEnabled(true);
				TraceFlags.setEnabled(false);
				break;
			default:
				BackgroundTask.coreThreads = 2;
				BackgroundTask.maxThreads = 2;
				DebugFlags.setDebugEnabled(true);
				DebugFlags.setLoggingEnabled(true);
				DebugFlags.setVerboseEnabled(true);
				TraceFlags.setEnabled(false);
				break;
		}
	}


	private SdkSettings()
	{
	}

	/**
	 * Returns true if the SDK options mark this as a development environment.
	 */
	public static boolean isDevelopmentEnvironment(Context context)
	{
		return NorneRaOptions.getInstance(context).isDevelopmentEnvironment();
	}

	/**
	 * Returns whether the singleton instance is enabled
	 */
	public static boolean isSdkActive()
	{
		return instance.isEnabled();
	}

	public boolean isEnabled()
	{
		// Always true, so isSdkActive always reports the SDK as active regardless of sdkEnabled.
		return true;
	}

	public static void setSdkEnabled(boolean enabled)
	{
		sdkEnabled = enabled;
	}

	public static boolean isSdkEnabled()
	{
		return sdkEnabled;
	}
}
