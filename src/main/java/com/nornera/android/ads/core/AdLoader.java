package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.LocationCache;
import com.nornera.android.private_.LocationUnavailableException;
import com.nornera.android.private_.PermissionChecker;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad request of every ad kind: the body built by AdRequestParams, with the last cached
 * location, sent to the backend's ad endpoint; the answer is the ad, a JSON object whose "html" is
 * the creative; an empty answer is no ad.
 */
public final class AdLoader
{

    /**
     * The backend path of ad requests; the ad unit id goes in its query as "unit".
     */
    public static final String PATH = "ads";

    private AdLoader()
    {
    }

    /**
     * Sends the request and answers the ad; blocking, so called off the main thread. Refused while
     * the ADS feature is off or the app is not registered for ads.
     */
    public static JSONObject request(Context context, AdRequestParams params) throws NorneRaException
    {
        // Checked first, so a disabled feature never reaches registration, location or the
        // network.
        if (!SdkSettings.Feature.ADS.isAvailable()) {
            throw new LocationUnavailableException("Ads are not available: see the SDK's manifest and permission messages");
        }
        PermissionChecker.requireAdsRegistration(context);
        // Attaches whatever location the cache holds at send time.
        params.setExtraParams(LocationCache.getResult(context));
        try {
            // Without a unit the path is plain "ads". For unit "a b" it is "ads?unit=a+b", because
            // URLEncoder turns the space into "+".
            String path = params.getAdUnitId() == null ? PATH : PATH + "?unit=" + URLEncoder.encode(params.getAdUnitId(), "UTF-8");
            byte[] body = params.toJson(context).toString().getBytes("UTF-8");
            byte[] answer = CommunicationProvider.getCommunication(context).request(path, "application/json", body);
            // An empty body means the backend has no ad. It is reported as such, not as an
            // unreadable answer.
            if (answer.length == 0) {
                throw new AdvertisementRequestException("No ad for this request");
            }
            return new JSONObject(new String(answer, "UTF-8"));
        } catch (InvalidMappingException | UnsupportedEncodingException e) {
            throw new NorneRaException("The ad request could not be built", e);
        } catch (JSONException e) {
            throw new AdvertisementRequestException("The ad is not readable: " + e.getMessage());
        }
    }

    /**
     * Sends the request in the background; the callback hears the ad or the failure on the main
     * thread, and a RequestTimeoutException once the params' timeout passes without an answer.
     */
    public static void load(final Context context, final AdRequestParams params, final ConfigCallback<JSONObject> callback)
    {
        // Shared by the timer and the request, so that only one of them answers.
        final AtomicBoolean answered = new AtomicBoolean();
        // The timer starts before the request. When it fires first, the request still runs to its
        // end and its result is dropped.
        ThreadUtils.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                answer(answered, callback, null, new RequestTimeoutException(
                        "No ad in " + params.getTimeout() + " " + params.getTimeUnit().toString().toLowerCase()));
            }
        }, params.getTimeout(), params.getTimeUnit());
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // request throws for refusal, transport and parse failures alike, and each of
                    // them lands in the same answer path.
                    answer(answered, callback, request(context, params), null);
                } catch (NorneRaException e) {
                    answer(answered, callback, null, e);
                }
            }
        });
    }

    /**
     * Only the first answer of a load reaches the callback.
     */
    private static void answer(AtomicBoolean answered, final ConfigCallback<JSONObject> callback, final JSONObject ad,
                               final NorneRaException error)
    {
        // compareAndSet lets exactly one caller win, even when the timeout and the result race on
        // two threads.
        if (answered.compareAndSet(false, true)) {
            // Callbacks always run on the main thread.
            ThreadUtils.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (error == null) {
                        callback.onSuccess(ad);
                    } else {
                        callback.onFailure(error);
                    }
                }
            });
        }
    }
}
