/*
 * Exposes the SDK's public entry points as static methods that each delegate to an internal
 * helper: initialization, notification-ad settings and lookups, retail, map and store data
 * requests, location updates and permission prompts. Every data request builds a ConfigCallback
 * for the fetcher in RetailRequests or AdsCategories. Both its success and failure paths are
 * reposted to the main thread through ThreadUtils. Failures are converted from NorneRaException by
 * ExceptionMapping before they reach the caller's listener. Overloads without a useCache flag pass
 * true.
 */
package com.nornera.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdsCategories;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.ads.notification.NotificationAds;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.CategoriesRequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.core.communication.listeners.StoresRequestListener;
import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.exception.util.ExceptionMapping;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.Category;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.Store;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.LocationType;
import com.nornera.android.private_.LocationConfig;
import com.nornera.android.private_.LocationUpdates;
import com.nornera.android.private_.MapsLocationConfig;
import com.nornera.android.private_.RetailRequests;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.List;
import java.util.Locale;

public final class NorneRa {

    /**
     * Private constructor, so the class cannot be instantiated and callers use only the static
     * methods.
     */
    private NorneRa() {}

    /**
     * Initializes the NorneRa SDK.
     *
     * @param context Can be any Android context; its application context is used.
     * @param options NorneRa configuration snapshot.
     */
    public static void init(@NonNull Context context, NorneRaOptions options) {
        // Passing getApplicationContext() means the initializer never receives the caller's
        // Activity itself; SdkSettings.Feature.SDK names the feature being initialized.
        SdkInitializer.initialize(context.getApplicationContext(), options, SdkSettings.Feature.SDK);
    }

    /**
     * Sets the enabled state of the Notification Ads feature.
     *
     * @param context The context that is managing the requests.
     * @param enabled True to enable the feature, false to disable it.
     */
    public static void setNotificationAdEnabled(Activity context, boolean enabled) {
        // Takes an Activity rather than a plain Context, unlike the other notification-ad methods;
        // the flag is simply forwarded.
        NotificationAds.setEnabled(context, enabled);
    }

    /**
     * Sets the Notification Ad request.
     *
     * @param context The context that is managing the requests.
     * @param request A valid Notification Ad request.
     */
    public static void setNotificationAdRequest(Context context, NotificationAdRequest request) {
        NotificationAds.setRequest(context, request);
    }

    /**
     * Checks if the Notification Ads feature is enabled.
     *
     * @param context The context associated with the current state.
     * @return True if enabled, false otherwise.
     */
    public static boolean isNotificationAdEnabled(Context context) {
        return NotificationAds.isEnabled(context);
    }

    /**
     * Requests a list of all available advertising categories.
     *
     * @param context  Can be any application context.
     * @param locale   The locale in which the categories names will be retrieved.
     * @param listener Callback that will be notified on the main thread whenever the request is complete.
     */
    public static void requestAdsCategories(Context context, final Locale locale, final CategoriesRequestListener listener) {
        // The fetch callback may fire on whatever thread AdsCategories uses, so each branch below
        // hops to the main thread before it touches the listener.
        AdsCategories.fetchCategories(context, locale, new ConfigCallback<List<Category>>() {
            @Override
            public void onSuccess(final List<Category> result) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // result is declared final so the anonymous Runnable can capture it; the
                        // list is handed over as received, with no copy made here.
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // parseException maps the internal NorneRaException, so the listener gets
                        // the mapped exception rather than the internal one.
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Same pattern as requestAdsCategories but without a locale, and it returns void, so the
     * caller gets no Request handle back for this fetch.
     */
    public static void requestRetails(Context context, final RetailsRequestListener listener) {
        RetailRequests.fetchRetails(context, new ConfigCallback<List<Retail>>() {
            @Override
            public void onSuccess(final List<Retail> retails) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(retails);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Convenience overload that delegates with useCache set to true.
     */
    public static Request requestRetailImage(Context context, String retailId, final ImageRequestListener listener) {
        return requestRetailImage(context, retailId, true, listener);
    }

    /**
     * Returns the Request produced by fetchRetailImage so the caller can keep a handle on it;
     * useCache is passed through unchanged, and the Bitmap reaches the listener on the main
     * thread.
     */
    public static Request requestRetailImage(Context context, String retailId, boolean useCache, final ImageRequestListener listener) {
        return RetailRequests.fetchRetailImage(context, retailId, useCache, new ConfigCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap result) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Delegates to requestRetailImageThumbnail with useCache set to true.
     */
    public static Request requestRetailImageThumbNail(Context context, String retailId, final ImageRequestListener listener) {
        return requestRetailImageThumbnail(context, retailId, true, listener);
    }

    /**
     * Same flow as requestRetailImage but through fetchRetailThumbnail; the Request is returned to
     * the caller.
     */
    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean useCache, final ImageRequestListener listener) {
        return RetailRequests.fetchRetailThumbnail(context, retailId, useCache, new ConfigCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap result) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Requests the list of maps for a given retail.
     *
     * @param context  Can be any application context.
     * @param retailId ID of the retail to get the maps's list
     * @param listener Callback that will be notified when the request is complete.
     * @return The request.
     * @throws NorneRaAPIException declared by the request API.
     */
    public static Request requestMaps(Context context, String retailId, final RetailMapsRequestListener listener) throws NorneRaAPIException {
        // Callers see NorneRaAPIException in the signature, but the body itself only wraps the
        // callback and returns the Request from fetchMaps.
        return RetailRequests.fetchMaps(context, retailId, new ConfigCallback<List<RetailMap>>() {
            @Override
            public void onSuccess(final List<RetailMap> result) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Delegates with useCache set to true.
     */
    public static Request requestMapImage(Context context, String retailId, String mapId, final RetailMapImageRequestListener listener) {
        return requestMapImage(context, retailId, mapId, true, listener);
    }

    public static Request requestMapImage(Context context, String retailId, String mapId, boolean useCache, final RetailMapImageRequestListener listener) {
        // Both retailId and mapId are forwarded, and the listener receives a RetailMapImage object
        // rather than a bare Bitmap.
        return RetailRequests.fetchMapImage(context, retailId, mapId, useCache, new ConfigCallback<RetailMapImage>() {
            @Override
            public void onSuccess(final RetailMapImage result) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * locale is forwarded to fetchStores alongside the retail ID, and the resulting store list is
     * reposted to the main thread like the other requests here.
     */
    public static Request requestStores(Context context, String retailId, Locale locale, final StoresRequestListener listener) {
        return RetailRequests.fetchStores(context, retailId, locale, new ConfigCallback<List<Store>>() {
            @Override
            public void onSuccess(final List<Store> result) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(e));
                    }
                });
            }
        });
    }

    /**
     * Continuous updates configured by a fresh MapsLocationConfig; stop them by calling
     * removeMapsLocationUpdates with the same listener instance.
     */
    public static void requestMapsLocationUpdates(Context context, LocationListener listener) {
        LocationUpdates.requestUpdates(context, listener, new MapsLocationConfig());
    }

    /**
     * Makes the same call as removeLocationUpdates, LocationUpdates.removeUpdates with only the
     * listener, so either method removes updates for that listener whichever config started them.
     */
    public static void removeMapsLocationUpdates(Context context, LocationListener listener) {
        LocationUpdates.removeUpdates(context, listener);
    }

    public static void requestLocationUpdates(Context context, LocationListener listener) {
        // Anonymous LocationConfig subclass that overrides only getPriority to return FINE, so
        // everything else keeps LocationConfig's defaults; requestLocation below uses a plain
        // LocationConfig instead.
        LocationUpdates.requestUpdates(context, listener, new LocationConfig() {
            @Override
            public LocationType getPriority() {
                return LocationType.FINE;
            }
        });
    }

    public static void removeLocationUpdates(Context context, LocationListener listener) {
        LocationUpdates.removeUpdates(context, listener);
    }

    /**
     * One-shot request through requestSingle with the maps configuration; unlike the update
     * methods, it has no matching remove call.
     */
    public static void requestMapsLocation(Context context, LocationListener listener) {
        LocationUpdates.requestSingle(context, listener, new MapsLocationConfig());
    }

    /**
     * One-shot request with a plain LocationConfig, so it uses the base config's priority rather
     * than the FINE override in requestLocationUpdates.
     */
    public static void requestLocation(Context context, LocationListener listener) {
        LocationUpdates.requestSingle(context, listener, new LocationConfig());
    }

    /**
     * ask is forwarded as given, and no permission list is supplied, so LocationUpdates chooses
     * which location permission to request.
     */
    public static void requestLocationPermission(Activity context, boolean ask) {
        LocationUpdates.requestPermission(context, ask);
    }

    public static void requestCoarseLocationPermission(Activity context, boolean ask) {
        LocationUpdates.requestPermission(context, ask);
    }

    /**
     * General request for an arbitrary permissions array, routed through the PermissionUtils
     * singleton; the outcome goes to the listener rather than being returned.
     */
    public static void requestPermissions(Activity context, String[] permissions, boolean ask, PermissionsListener listener) {
        PermissionUtils.getInstance().request(context, permissions, ask, listener);
    }

    /**
     * Looks up a notification ad by adId through the NotificationAds instance fetched for this
     * context and returns its response.
     */
    public static NotificationAdResponse getNotificationById(Context context, String adId) {
        return NotificationAds.getInstance(context).getById(adId);
    }

    /**
     * Returns nothing, so the caller gets no signal of whether adId matched an ad.
     */
    public static void showNotificationById(Context context, String adId) {
        NotificationAds.getInstance(context).showById(adId);
    }

    /**
     * Returns the boolean from discardById to the caller unchanged.
     */
    public static boolean discardNotificationById(Context context, String adId) {
        return NotificationAds.getInstance(context).discardById(adId);
    }
}
