package com.nornera.android.exception;

/**
 * The failure that the app's request listeners receive.
 */
public class NorneRaAPIException extends Exception
{

    public NorneRaAPIException(String message, Throwable cause)
    {
        // When built by ExceptionMapping, the cause is the internal SDK exception.
        super(message, cause);
    }
}
