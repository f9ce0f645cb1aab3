package com.nornera.android.core.communication.listeners;

import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.models.RetailMap;

import java.util.List;

/**
 * Receives the answer of a request on the main thread.
 */
public interface RetailMapsRequestListener
{

    void onRequestFinished(List<RetailMap> result);

    /**
     * The failure arrives as the public exception type, which keeps the internal exception as its
     * cause.
     */
    void onRequestFailed(NorneRaAPIException error);
}
