package com.nornera.android.resources.exception;

/**
 * Carries any other throwable where a NorneRaException is expected.
 */
public class WrappedException extends NorneRaException
{

    public WrappedException(Throwable cause)
    {
        // The message is the cause's toString, or the text "null" when the cause is null.
        super(String.valueOf(cause), cause);
    }
}
