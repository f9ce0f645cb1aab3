package com.nornera.android.private_;

import com.nornera.android.core.communication.Request;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.android.resources.exception.UnexpectedException;

import java.util.Locale;

import org.json.JSONObject;

/**
 * One request of the catalogue (retails, maps, stores, images, ad categories), loaded on the background
 * executor; its answer or failure reaches the callback on the main thread, unless the request was cancelled
 * by then.
 */
public abstract class BackendRequest<T> extends Request
{

    /**
     * Checks the registration it needs and loads the answer; runs off the main thread.
     */
    protected abstract T load() throws Exception;

    public Request start(final ConfigCallback<T> callback)
    {
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Stays null when load fails; the callback then gets only the failure.
                T result = null;
                NorneRaException failure = null;
                try {
                    result = load();
                } catch (NorneRaException e) {
                    failure = e;
                } catch (Exception e) {
                    failure = new UnexpectedException(e);
                }
                // Other exceptions were wrapped in UnexpectedException above, so the callback
                // always gets a NorneRaException.
                deliver(callback, result, failure);
            }
        });
        // Returned so the caller can cancel.
        return this;
    }

    private void deliver(final ConfigCallback<T> callback, final T result, final NorneRaException failure)
    {
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked on the main thread just before the callback, so a cancel made after load
                // finished still suppresses it.
                if (isCancelled()) {
                    return;
                }
                if (failure == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(failure);
                }
            }
        });
    }

    /**
     * The answer's body as a JSON document.
     */
    protected static JSONObject json(byte[] answer) throws Exception
    {
        // A body that is not a JSON object throws JSONException.
        return new JSONObject(new String(answer, "UTF-8"));
    }

    /**
     * The locale (the device's when null) as a JSON body: {"language", "country"}.
     */
    protected static byte[] localeBody(Locale locale) throws Exception
    {
        JSONObject params = new JSONObject();
        // A null locale means the device default at the time of the call.
        LocaleParams.putLocale(locale == null ? Locale.getDefault() : locale, params);
        return params.toString().getBytes("UTF-8");
    }
}
