package com.nornera.android.resources.exception;

/**
 * An error the SDK did not expect, such as a failure inside a background task.
 */
public class UnexpectedException extends NorneRaException
{

    public UnexpectedException(Throwable cause)
    {
        // The message is the cause's toString, or the text "null" when the cause is null.
        super(String.valueOf(cause), cause);
    }
}
