package com.nornera.android.private_;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * The server refused the app's credentials.
 */
public class AuthenticationException extends NorneRaException
{

    /**
     * ContentFetcher raises it for HTTP 401, 403 and 407.
     */
    public AuthenticationException(String message)
    {
        super(message);
    }
}
