package com.nornera.android.resources.exception;

/**
 * The location could not be read or sent.
 */
public class LocationAccessException extends NorneRaException
{

    /**
     * Only a message is kept, so getCause returns null.
     */
    public LocationAccessException(String message)
    {
        super(message);
    }
}
