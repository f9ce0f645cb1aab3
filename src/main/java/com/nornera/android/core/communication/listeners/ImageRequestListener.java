package com.nornera.android.core.communication.listeners;

import android.graphics.Bitmap;

import com.nornera.android.exception.NorneRaAPIException;

/**
 * Receives the answer of a request on the main thread.
 */
public interface ImageRequestListener
{

    void onRequestFinished(Bitmap result);

    /**
     * The failure arrives as the public exception type, which keeps the internal exception as its
     * cause.
     */
    void onRequestFailed(NorneRaAPIException error);
}
