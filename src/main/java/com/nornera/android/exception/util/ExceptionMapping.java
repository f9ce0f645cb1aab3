package com.nornera.android.exception.util;

import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.resources.exception.NorneRaException;

/**
 * Turns the SDK's internal errors into the public API type.
 */
public final class ExceptionMapping
{

    private ExceptionMapping()
    {
    }

    /**
     * The public exception keeps the internal one's message and holds it as its cause.
     */
    public static NorneRaAPIException parseException(NorneRaException exception)
    {
        // The message is copied unchanged, so listeners see the internal text, which may be null.
        return new NorneRaAPIException(exception.getMessage(), exception);
    }
}
