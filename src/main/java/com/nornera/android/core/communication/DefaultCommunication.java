package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.private_.AuthenticationException;
import com.nornera.android.private_.ConnectionException;
import com.nornera.android.private_.IoUtils;
import com.nornera.android.private_.LocationUnavailableException;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.resources.exception.NorneRaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * The app's client (ads key), and the HTTP transport of every client: a request goes to the base
 * address, the system property {@code nornera.api.url}, plus its path, with the client's id and key
 * in the headers {@link #HEADER_ID} and {@link #HEADER_KEY}; a body is POSTed, no body is a GET.
 */
public class DefaultCommunication implements Communication
{

    /**
     * The system property that holds the backend's base address.
     */
    public static final String API_URL_PROPERTY = "nornera.api.url";

    public static final String HEADER_ID = "X-NorneRa-Id";
    public static final String HEADER_KEY = "X-NorneRa-Key";

    /**
     * Applies to connecting and to each read separately, so one request can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    protected final Context context;
    protected String id;
    protected String key;

    /**
     * The client of the ads key kept in the stored options.
     */
    public DefaultCommunication(Context context)
    {
        this(context, NorneRaOptions.getInstance(context).getAdsKey());
    }

    /**
     * The options hold a single ads credential, so the app id is its key as well.
     */
    public DefaultCommunication(Context context, String aid)
    {
        this.context = context;
        this.id = aid;
        this.key = aid;
    }

    /**
     * The backend's base address, ending with "/"; null while the property is not set.
     */
    public static String getBaseUrl()
    {
        String url = System.getProperty(API_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            return null;
        }
        // A base of "x" becomes "x/", so base plus "ads" never runs together.
        return url.endsWith("/") ? url : url + "/";
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getIdentifier()
    {
        return id;
    }

    @Override
    public byte[] request(String path, String contentType, byte[] body) throws NorneRaException
    {
        // An absolute URL (an image the backend handed out) is fetched as it is.
        String base = path.contains("://") ? "" : getBaseUrl();
        if (base == null) {
            throw new ConnectionException("No backend address: the system property " + API_URL_PROPERTY + " is not set");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null id or key leaves its header out instead of sending an empty one.
            if (id != null) {
                connection.setRequestProperty(HEADER_ID, id);
            }
            if (key != null) {
                connection.setRequestProperty(HEADER_KEY, key);
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // A fixed length sends the body with a Content-Length header instead of chunking
                // it.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                // The body is written and closed before the status is read.
                out.close();
            }
            int status = connection.getResponseCode();
            // The error body, which may be empty, becomes part of the message, for example "403 "
            // when there is none.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthenticationException(status + " " + new String(read(connection.getErrorStream()), "UTF-8"));
            }
            // Any other status from 300 up fails here with its code and error body.
            if (status >= 300) {
                throw new LocationUnavailableException(status + " " + new String(read(connection.getErrorStream()), "UTF-8"));
            }
            return read(connection.getInputStream());
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException(base + path + ": " + e.getMessage());
        } catch (IOException e) {
            throw new ConnectionException(base + path + ": " + e);
        } finally {
            if (connection != null) {
                // Runs on every path, including failures.
                connection.disconnect();
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null stream yields an empty array, never null.
        if (in != null) {
            IoUtils.copy(in, bytes);
            in.close();
        }
        return bytes.toByteArray();
    }
}
