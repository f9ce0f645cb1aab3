package com.nornera.android.private_;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * A permission the request needs is not granted.
 */
public class PermissionDeniedException extends NorneRaException
{

    /**
     * Carries only the message, with no cause.
     */
    public PermissionDeniedException(String message)
    {
        super(message);
    }
}
