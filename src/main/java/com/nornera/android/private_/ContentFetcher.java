/*
 * Downloads a URL's body as text on the background executor and sorts failures into the SDK's
 * exception types. fetchContent hands the work to ThreadUtils and reports through the callback on
 * that background thread, not the main one. fetch does the blocking GET, maps HTTP status codes
 * and I/O errors to exceptions, and releases the connection on every path.
 */
package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.resources.exception.NorneRaException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a page off the main thread.
 */
public final class ContentFetcher
{

    /**
     * 10000 ms, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

    private ContentFetcher()
    {
    }

    /**
     * Answers the page's text, or a RequestTimeoutException, AdvertisementRequestException,
     * ConnectionException or AuthenticationException, on a background thread.
     */
    public static void fetchContent(Context context, final String url, final ConfigCallback<String> callback)
    {
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String content;
                try {
                    content = fetch(url);
                } catch (NorneRaException e) {
                    callback.onFailure(e);
                    return;
                }
                // Reached only when fetch returned, since the failure branch returns early, so the
                // callback hears exactly one outcome.
                callback.onSuccess(content);
            }
        });
    }

    /**
     * A GET of the page: 401, 403 and 407 are an authentication failure, any other 4xx a bad
     * request, and 5xx or no answer a connection failure.
     */
    static String fetch(String url) throws NorneRaException
    {
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection instanceof HttpURLConnection) {
                // Asking for the status sends the request; codes below 400, such as 200 or 302,
                // fall through to reading the body. For example 407 is an authentication failure,
                // 404 a bad request and 503 a connection failure.
                int status = ((HttpURLConnection) connection).getResponseCode();
                String failure = "HTTP " + status + " for " + url;
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN
                        || status == HttpURLConnection.HTTP_PROXY_AUTH) {
                    throw new AuthenticationException(failure);
                } else if (status >= 400 && status < 500) {
                    throw new AdvertisementRequestException(failure);
                } else if (status >= 500) {
                    throw new ConnectionException(failure);
                }
            }
            return IoUtils.readString(connection.getInputStream());
        } catch (MalformedURLException e) {
            throw new AdvertisementRequestException("Bad URL: " + url);
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException("No answer in " + TIMEOUT_MILLIS + " ms from " + url);
        } catch (IOException e) {
            throw new ConnectionException("Cannot fetch " + url + ": " + e);
        } finally {
            // Runs on success and on every failure, so the connection is released once the body is
            // read or an error is thrown.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
