package com.nornera.android.private_;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * The server did not answer in time.
 */
public class RequestTimeoutException extends NorneRaException
{

    /**
     * Carries only the message, with no cause.
     */
    public RequestTimeoutException(String message)
    {
        super(message);
    }
}
