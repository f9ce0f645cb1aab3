package com.nornera.android.exception;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * The ad request was refused or malformed.
 */
public class AdvertisementRequestException extends NorneRaException
{

    public AdvertisementRequestException(String message)
    {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
