package com.nornera.android.exception;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * A retail map image could not be read.
 */
public class MapInvalidImageException extends NorneRaException
{

    public MapInvalidImageException(String message)
    {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
