package com.nornera.android.exception;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * This device's Android version is below the one the SDK requires.
 */
public class InvalidAndroidSDKVersion extends NorneRaException
{

    public InvalidAndroidSDKVersion(String message)
    {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
