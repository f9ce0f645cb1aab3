package com.nornera.android.private_;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * The server could not be reached.
 */
public class ConnectionException extends NorneRaException
{

    /**
     * ContentFetcher raises it for 5xx answers and for I/O failures other than timeouts.
     */
    public ConnectionException(String message)
    {
        super(message);
    }
}
