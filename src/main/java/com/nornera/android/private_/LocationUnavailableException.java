package com.nornera.android.private_;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * A service is unavailable, e.g. because the app is not registered for it.
 */
public class LocationUnavailableException extends NorneRaException
{

    /**
     * Carries a message only, with no cause.
     */
    public LocationUnavailableException(String message)
    {
        super(message);
    }
}
