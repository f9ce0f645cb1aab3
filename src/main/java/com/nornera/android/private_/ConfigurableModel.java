package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.models.util.PersistableModel;
import com.nornera.android.models.util.SerializableModel.Key;

/**
 * A persisted config with an expiry: the constructor sets the defaults and then restores the stored
 * values.
 */
public abstract class ConfigurableModel extends PersistableModel
{

    /**
     * ms a fetched config stays valid, and its default.
     */
    @Key(name = "expiration_interval")
    protected long expirationInterval;
    protected long defaultExpirationInterval;

    /**
     * ms since the epoch of the last fetch; 0 when never fetched.
     */
    @Key(name = "last_update_time")
    protected long lastUpdateTime;

    public ConfigurableModel(Context context, int version)
    {
        super(version);
        // Defaults are set first, so the values restore finds replace them and not the other way
        // round.
        resetDefaults();
        restore(context);
    }

    /**
     * Whether lastUpdateTime + expirationInterval has not yet passed.
     */
    public boolean isValid()
    {
        // With lastUpdateTime 0 the elapsed time is the whole time since the epoch, so a
        // never-fetched config reads as expired for any realistic interval.
        return System.currentTimeMillis() - lastUpdateTime < expirationInterval;
    }

    protected abstract void resetDefaults();
}
