/*
 * Holds a crowd-sourcing session length and the gap between sessions in milliseconds, starting
 * from defaults and overwritten only by the values a remote message carries; both fields map to
 * the JSON names timeout and interval.
 */
package com.nornera.android.private_;

import com.nornera.android.models.util.SerializableModel;
import com.nornera.android.models.util.SerializableModel.Key;

import java.util.concurrent.TimeUnit;

/**
 * Holds the length of a crowd-sourcing session and the interval between sessions, in milliseconds.
 */
public class CrowdSourcingConfig extends SerializableModel
{

    /**
     * 2 minutes
     */
    private static final long DEFAULT_TIMEOUT = TimeUnit.MINUTES.toMillis(2);

    /**
     * 1 hour
     */
    private static final long DEFAULT_INTERVAL = TimeUnit.HOURS.toMillis(1);

    @Key(name = "timeout")
    protected long timeout;

    @Key(name = "interval")
    protected long interval;

    /**
     * Setting defaults here means a later JSON read leaves any key it lacks at 120000 ms or
     * 3600000 ms.
     */
    public CrowdSourcingConfig()
    {
        resetDefaults();
    }

    public long getTimeout()
    {
        return timeout;
    }

    public long getInterval()
    {
        return interval;
    }

    protected void resetDefaults()
    {
        timeout = DEFAULT_TIMEOUT;
        interval = DEFAULT_INTERVAL;
    }

    public void update(RemoteConfig.CrowdSourcingConfigMessage config)
    {
        // A field the message does not carry keeps its current value rather than going back to the
        // default.
        if (config.hasTimeout())
        {
            timeout = config.getTimeout();
        }

        if (config.hasInterval())
        {
            interval = config.getInterval();
        }
    }
}
