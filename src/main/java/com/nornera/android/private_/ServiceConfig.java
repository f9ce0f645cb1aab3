/*
 * Holds how long an idle service is kept, in milliseconds: three minutes (180000 ms) by default,
 * overwritten by a server message only when the message carries the value.
 */
package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.SerializableModel;
import com.nornera.android.models.util.SerializableModel.Key;

import java.util.concurrent.TimeUnit;

public final class ServiceConfig extends SerializableModel
{

	/**
	 * Default value for an idle service lifespan: three minutes
	 */
	private static final long DEFAULT_IDLE_SERVICE_LIFESPAN = TimeUnit.MINUTES.toMillis(3);

	//idle service lifespan
	@Key(name = "idle_service_lifespan")
	@VisibleForTesting
	protected long idleServiceLifespan;

	public ServiceConfig()
	{
		resetDefaults();
	}

	public long getIdleServiceLifespan()
	{
		return idleServiceLifespan;
	}

	/**
	 * Called by SdkConfig.resetDefaults to restore the default in place.
	 */
	protected void resetDefaults()
	{
		idleServiceLifespan = DEFAULT_IDLE_SERVICE_LIFESPAN;
	}

	public void update(RemoteConfig.ServiceConfigMessage config)
	{
		if (config.hasIdleServiceLifespan())
		{
			idleServiceLifespan = config.getIdleServiceLifespan();
		}

	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ServiceConfig that = (ServiceConfig) o;

		return idleServiceLifespan == that.idleServiceLifespan;

	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit value into an int by XOR of its high and low halves; for the default
		// 180000 the high half is zero, so the hash is 180000.
		return (int) (idleServiceLifespan  ^ (idleServiceLifespan  >>> 32));
	}
}
