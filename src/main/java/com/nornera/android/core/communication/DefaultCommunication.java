package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.resources.exception.NorneRaException;

/**
 * The app's client (ads key), and the HTTP transport of every client: requests go to one base
 * address, the system property {@code nornera.api.url}.
 */
public class DefaultCommunication implements Communication
{

    /**
     * The system property that holds the backend's base address.
     */
    public static final String API_URL_PROPERTY = "nornera.api.url";

    protected final Context context;
    protected String id;
    protected String key;

    public DefaultCommunication(Context context)
    {
        this.context = context; // pending #6
    }

    public DefaultCommunication(Context context, String aid)
    {
        this.context = context;
        this.id = aid; // pending #6
    }

    /**
     * The backend's base address, ending with "/".
     */
    public static String getBaseUrl()
    {
        return System.getProperty(API_URL_PROPERTY); // pending #6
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
        throw new NorneRaException("Not sent"); // pending #6
    }
}
