/*
 * Holds an on/off switch and a dwell time, off and ten minutes by default, and takes new values
 * from a server message only for the fields it carries.
 */
package com.nornera.android.private_;

import com.nornera.android.models.util.SerializableModel;
import com.nornera.android.models.util.SerializableModel.Key;

import java.util.concurrent.TimeUnit;

public class StalkerConfig extends SerializableModel
{
	/**
	 * Ten minutes is 600000 ms, which fits in an int, so the cast loses nothing.
	 */
	private static final int DEFAULT_DWELL_TIME = (int) TimeUnit.MINUTES.toMillis(10);

	@Key(name = "enabled")
	protected boolean enabled;

	@Key(name = "dwell_time")
	protected int dwellTime;

	public StalkerConfig()
	{
		resetDefaults();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getDwellTime()
	{
		return dwellTime;
	}

	protected void resetDefaults()
	{
		enabled = false;
		dwellTime = DEFAULT_DWELL_TIME;
	}

	public void update(RemoteConfig.StalkerConfigMessage config)
	{
		if (config.hasEnabled())
		{
			enabled = config.getEnabled();
		}

		if (config.hasDwellTime())
		{
			dwellTime = config.getDwellTime();
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StalkerConfig that = (StalkerConfig) o;

		if (enabled != that.enabled) return false;
		return dwellTime == that.dwellTime;

	}

	@Override
	public int hashCode()
	{
		int result = (enabled ? 1 : 0);
		// 31-multiplier hash over both fields; for the defaults (off, 600000) it is 31 * 0 +
		// 600000 = 600000.
		result = 31 * result + dwellTime;
		return result;
	}
}
