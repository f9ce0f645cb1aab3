/*
 * Merges successive LocationResult values into one cached result for the process. The result is
 * kept in a lazily created singleton and mirrored as JSON in preferences, so it survives restarts.
 * updateResult asks an UpdateThrottle whether a new result differs enough from the previous input,
 * and only then merges it over the cached result and saves it. Every non-null input replaces
 * previousResult, accepted or not, so each change test compares against the last input, not
 * against the cached result.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.exceptions.InvalidMappingException;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationCache {
    static final String logTag = LogTags.getTag(LocationCache.class);

    private static LocationCache instance;
    /**
     * After this long since the last accepted update, a result is accepted even if it brings
     * nothing new.
     */
    private static final long throttleMillis = TimeUnit.SECONDS.toMillis(15L);

    private final Context appContext;
    private UpdateThrottle throttle;
    private LocationResult previousResult;
    private LocationResult cachedResult;

    private LocationCache(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.throttle = new UpdateThrottle(throttleMillis);
        // Loading here gives cachedResult and previousResult their starting values before the
        // first update.
        loadCache();
    }

    private static synchronized LocationCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocationCache(context);
        }
        return instance;
    }

    public static void updateResult(Context context, LocationResult result) {
        if (result == null) return;

        LocationCache instance = getInstance(context);
        // A rejected result neither changes the cache nor resets the 15 s timer, but it still
        // becomes previousResult below.
        if (instance.throttle.shouldUpdate(result, instance.previousResult)) {
            LocationResult newResult = new LocationResult();
            if (instance.cachedResult == null) {
                newResult = result;
            } else {
                // The copies run in this order: cached location, cached basic fields, then the new
                // result's location and basic fields. The new result's values are therefore
                // written after the cached ones.
                if (instance.cachedResult.hasLatLng()) {
                    instance.cachedResult.copyLocationTo(newResult);
                }
                if (instance.cachedResult.hasPosition()) {
                    instance.cachedResult.copyBasicTo(newResult);
                }
                if (result.hasLatLng()) {
                    result.copyLocationTo(newResult);
                }
                if (result.hasPosition()) {
                    result.copyBasicTo(newResult);
                }

                instance.cachedResult = newResult;
            }
            // A merged result with no data is not written, so the stored JSON keeps its previous
            // value.
            if (newResult.hasData()) {
                JSONObject json = newResult.parseToJSON();
                PreferencesManager.PrefsEditor prefs = getCachePreferences(instance.appContext);
                prefs.putString("in.ubee.LOCATION_RESULT_KEY", json.toString()).save();
            }
        }
        instance.previousResult = result;
    }

    public static LocationResult getResult(Context context) {
        return getInstance(context).cachedResult;
    }

    private void loadCache() {
        if (cachedResult == null) {
            PreferencesManager.PrefsEditor prefs = getCachePreferences(appContext);
            String jsonString = prefs.getStringOrDefault("in.ubee.LOCATION_RESULT_KEY", null);
            LocationResult lastLocationFromSharedPreferences = null;
            if (jsonString != null) {
                try {
                    // JSON that cannot be read or mapped is dropped, and the cache falls back to
                    // an empty LocationResult.
                    lastLocationFromSharedPreferences = new LocationResult(new JSONObject(jsonString));
                } catch (InvalidMappingException | JSONException e) {
                }
            }
            cachedResult = lastLocationFromSharedPreferences != null ? lastLocationFromSharedPreferences : new LocationResult();
            // Because previousResult starts at the loaded value, the first update is compared
            // against what was persisted.
            previousResult = cachedResult;
        }
    }

    private static PreferencesManager.PrefsEditor getCachePreferences(Context context) {
        return PreferencesManager.getInstance(context)
                .getEditor("in.ubee.LocationCacheManager");
    }

    static class UpdateThrottle {
        private long lastUpdateTime;
        private final long intervalMillis;

        public UpdateThrottle(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public boolean shouldUpdate(LocationResult newResult,
                                    LocationResult previousResult) {
            boolean updated;
            if (isSignificantChange(newResult, previousResult)) {
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
                // interval.
                lastUpdateTime = SystemClock.elapsedRealtime();
                updated = true;
            } else {
                updated = false;
            }
            return updated;
        }

        public boolean isSignificantChange(LocationResult result,
                                           LocationResult previousResult) {
            // A result counts as a change when there is no previous result, when coordinates
            // appear or differ by exact equality, when a position or retail id appears, or when
            // the interval has passed since the last accepted update. Losing a position or retail
            // id is not a change. Example: the same coordinates 5 s after the last acceptance,
            // with nothing new, are rejected; the same input 20 s after is accepted.
            return previousResult == null ||
                    (result.hasLatLng() && (!previousResult.hasLatLng() ||
                            !result.getLatitude().equals(previousResult.getLatitude()) ||
                            !result.getLongitude().equals(previousResult.getLongitude())))
                    ||
                    (result.hasPosition() && !previousResult.hasPosition()) ||
                    (result.hasRetailId() && !previousResult.hasRetailId()) ||
                    (TimeUtils.hasElapsed(lastUpdateTime, intervalMillis));
        }
    }
}
