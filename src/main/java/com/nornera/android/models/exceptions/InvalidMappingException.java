package com.nornera.android.models.exceptions;

/**
 * A model could not be written to or read from its JSON form.
 */
public class InvalidMappingException extends Exception
{

    public InvalidMappingException(String message)
    {
        super(message);
    }

    /**
     * Keeps the reflection or JSON failure as the cause.
     */
    public InvalidMappingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
