package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.SerializableModel;
import com.nornera.android.models.util.SerializableModel.Key;

import java.util.concurrent.TimeUnit;

/**
 * Holds the interval between uploads of the user applications.
 */
public class UserApplicationsConfig extends SerializableModel
{

    /**
     * Default value for the interval between each upload: seven days
     */
    private static final long DEFAULT_UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis(7);

    //time interval between each upload of the user applications
    @Key(name = "interval_between_each_upload")
    @VisibleForTesting
    protected long intervalBetweenUploads;

    /**
     * Starts with the 7 day default, which is 604800000 ms.
     */
    public UserApplicationsConfig()
    {
        resetDefaults();
    }

    /**
     * Gets the interval in milliseconds between each upload of the user applications
     *
     * @return interval between each upload
     */
    public long getIntervalBetweenUploads()
    {
        return intervalBetweenUploads;
    }

    protected void resetDefaults()
    {
        intervalBetweenUploads = DEFAULT_UPLOAD_INTERVAL;
    }

    /**
     * Leaves the interval unchanged when the message omits it. A zero value is accepted as is.
     */
    public void update(RemoteConfig.UserApplicationsConfigMessage config)
    {
        if (config.hasIntervalBetweenEachUpload())
        {
            intervalBetweenUploads = config.getIntervalBetweenEachUpload();
        }

    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserApplicationsConfig that = (UserApplicationsConfig) o;

        return intervalBetweenUploads == that.intervalBetweenUploads;

    }

    @Override
    public int hashCode()
    {
        return (int) (intervalBetweenUploads  ^ (intervalBetweenUploads  >>> 32));
    }
}
