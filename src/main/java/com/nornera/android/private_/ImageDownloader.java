package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.resources.exception.NorneRaException;

/**
 * Downloads images off the main thread.
 */
public final class ImageDownloader
{

    private ImageDownloader()
    {
    }

    /**
     * Answers the callback on a background thread, unless the returned request is cancelled first.
     * The image is a plain GET of its URL through the SDK's transport, sent without the app's
     * credentials, since image URLs may point anywhere. A failure of the transport is passed on;
     * an answer that is no image gives a NorneRaException.
     *
     * @param cacheKey the key the caller caches the result under.
     */
    public static Request download(final Context context, final String url, String cacheKey,
            final ConfigCallback<Bitmap> callback)
    {
        // The request is returned before any work starts. Cancelling it only stops the callback;
        // the download still runs.
        final Request request = new Request();
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                NorneRaException failure = null;
                try {
                    byte[] bytes = new DefaultCommunication(context, null).request(url, null, null);
                    // decodeByteArray returns null rather than throwing for bytes that are no
                    // image, hence the check below.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        failure = new NorneRaException("Not an image: " + url);
                    }
                } catch (NorneRaException e) {
                    failure = e;
                }
                // Cancellation is checked once, after the work. A cancel that comes after this
                // check still gets the callback.
                if (!request.isCancelled()) {
                    if (failure == null) {
                        callback.onSuccess(bitmap);
                    } else {
                        callback.onFailure(failure);
                    }
                }
            }
        });
        return request;
    }
}
