package com.nornera.android.core.communication;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * A client of the NorneRa backend with its credentials.
 */
public interface Communication extends AppCredentials
{

    /**
     * The app id, sent as "identifier" and "app_id"; may be empty.
     */
    String getIdentifier();

    /**
     * Sends one request to the backend with this client's credentials and returns the answer's
     * body; blocking, so called off the main thread.
     *
     * @param path        the path under the base address, e.g. "config", or an absolute URL.
     * @param contentType the body's type; with a null body the request is a GET.
     * @throws NorneRaException a ConnectionException, RequestTimeoutException,
     *                          AuthenticationException or LocationUnavailableException (refused).
     */
    byte[] request(String path, String contentType, byte[] body) throws NorneRaException;
}
