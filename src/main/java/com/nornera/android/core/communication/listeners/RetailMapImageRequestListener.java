package com.nornera.android.core.communication.listeners;

import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.models.RetailMapImage;

/**
 * Receives the answer of a request on the main thread.
 */
public interface RetailMapImageRequestListener
{

    void onRequestFinished(RetailMapImage result);

    /**
     * The failure arrives as the public exception type, which keeps the internal exception as its
     * cause.
     */
    void onRequestFailed(NorneRaAPIException error);
}
