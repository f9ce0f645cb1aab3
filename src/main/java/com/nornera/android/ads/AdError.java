package com.nornera.android.ads;

import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.exception.InvalidAndroidSDKVersion;
import com.nornera.android.private_.AuthenticationException;
import com.nornera.android.private_.ConnectionException;
import com.nornera.android.private_.LocationUnavailableException;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.resources.exception.NorneRaException;

/**
 * Why an ad failed: a code and a message.
 */
public class AdError
{

    /**
     * Something failed inside the SDK.
     */
    public static final int INTERNAL_ERROR = 0;
    /**
     * The app may not ask for ads: not registered, ads off, or an unsupported Android version.
     */
    public static final int INVALID_REQUEST = 1;
    /**
     * The backend or the creative could not be reached in time.
     */
    public static final int NETWORK_ERROR = 2;
    /**
     * The backend has no ad for the request.
     */
    public static final int NO_FILL = 3;

    /**
     * Indexed by code, so the order must match the constants 0 to 3. Any other code passed to the
     * constructor makes toString throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] NAMES = {"INTERNAL_ERROR", "INVALID_REQUEST", "NETWORK_ERROR", "NO_FILL"};

    private final int code;
    private final String message;

    public AdError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    /**
     * The error that a failed ad request gives.
     */
    public static AdError from(NorneRaException exception)
    {
        // Any exception type not listed stays INTERNAL_ERROR. A missing location counts as an
        // invalid request.
        int code = INTERNAL_ERROR;
        if (exception instanceof LocationUnavailableException || exception instanceof InvalidAndroidSDKVersion
                || exception instanceof AuthenticationException) {
            code = INVALID_REQUEST;
        } else if (exception instanceof ConnectionException || exception instanceof RequestTimeoutException) {
            code = NETWORK_ERROR;
        } else if (exception instanceof AdvertisementRequestException) {
            code = NO_FILL;
        }
        // The message is whatever the exception carries, null included.
        return new AdError(code, exception.getMessage());
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * e.g. "AdError{code=2 NETWORK_ERROR, message=Request timeout: 7 seconds}".
     */
    @Override
    public String toString()
    {
        return "AdError{code=" + code + " " + NAMES[code] + ", message=" + message + "}";
    }
}
