/*
 * Describes the device, app and network for ad requests in two forms: JSON fields added by
 * populate, and a RequestInfo builder filled by fillRequestBuilder. populate builds the static
 * fields once into a process-wide cache under double-checked locking. On every call it then writes
 * hour, timestamp and timezone and merges that cache into the caller's object. Because the cache
 * is built once, connection type, operators and advertising id in the JSON reflect the first call,
 * while fillRequestBuilder reads connection and operators afresh each time. The add helpers each
 * write one group of keys and are public, so they can also be used on their own.
 */
package com.nornera.android.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.nornera.android.log.LogTags;
import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.ActivityTypeProvider;
import com.nornera.android.private_.JsonUtils;
import com.nornera.android.private_.NetworkUtils;
import com.nornera.android.private_.PermissionChecker;
import com.nornera.android.private_.PlatformProto;
import com.nornera.android.private_.RequestProto;
import com.nornera.android.private_.ScreenState;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.SdkVersion;
import com.nornera.android.private_.TimeUtils;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfo {

  /**
   * Passed to SdkVersion.checkThread when the cache is built.
   */
  private static final String logTag = LogTags.getTag(ProfileInfo.class);

  // Static device and app fields, built once and merged into every request
  private static volatile JSONObject cachedProfile = null;

  public static void populate(@NonNull Context context, @NonNull JSONObject params) throws InvalidMappingException {
    try {
      // cachedProfile is volatile, so another thread sees the cached reference only with its
      // contents. Assign only a fully built object.
      if (cachedProfile == null) {
        synchronized (ProfileInfo.class) {
          // The second check inside the lock lets threads that waited on it reuse the profile the
          // first thread built instead of building it again.
          if (cachedProfile == null) {
            // Runs only while the cache is being built, so later calls skip this thread check.
            SdkVersion.checkThread(logTag);
            JSONObject profile = new JSONObject();

            addPackageName(context, profile);
            addSdkVersion(context, profile);
            addAdvertisingId(context, profile);
            addDeviceInfo(context, profile);
            addOsInfo(context, profile);
            addSimOperators(context, profile);
            addConnectionInfo(context, profile);

            addActivityType(context, profile);
            addDevFlag(context, profile);

            cachedProfile = profile;
          }
        }
      }

      // These change over time, so they are written on each call instead of being cached.
      addHour(context, params);
      addTimestamp(context, params);
      addTimezone(context, params);

      JsonUtils.merge(params, cachedProfile);

    } catch (JSONException e) {
      // Every JSON failure from the helpers surfaces as InvalidMappingException carrying the
      // original message.
      throw new InvalidMappingException(e.getMessage(), e);
    }
  }

  /**
   * Fills the builder fresh on each call, with no caching; the version string and code are the
   * same values addSdkVersion writes to JSON.
   */
  public static void fillRequestBuilder(Context context, RequestProto.RequestInfo.Builder builder) {
    builder.setPlatform(PlatformProto.Platform.ANDROID);
    builder.setSdkVersion("2.3.10");
    builder.setSdkCode(20310);
    builder.setModel(DeviceInfo.model);
    builder.setManufacturer(DeviceInfo.manufacturer);
    builder.setDevice(DeviceInfo.device);
    // The same TelephonyManager feeds all four DeviceInfo list lookups, and each list is added
    // only when PermissionChecker.isEmpty says it has entries.
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    List<String> simCountryIsos = DeviceInfo.getSimCountryIsoList(telephonyManager);
    if (!PermissionChecker.isEmpty(simCountryIsos)) {
      builder.addAllSimCountryIso(simCountryIsos);
    }

    List<String> networkCountryIsos = DeviceInfo.getNetworkCountryIsoList(telephonyManager);
    if (!PermissionChecker.isEmpty(networkCountryIsos)) {
      builder.addAllNetworkCountryIso(networkCountryIsos);
    }

    List<String> simOperators = DeviceInfo.getSimOperatorList(telephonyManager);
    if (!PermissionChecker.isEmpty(simOperators)) {
      builder.addAllSimOperator(simOperators);
    }

    List<String> networkOperatorList = DeviceInfo.getNetworkOperatorList(telephonyManager);
    if (!PermissionChecker.isEmpty(networkOperatorList)) {
      builder.addAllNetworkOperator(networkOperatorList);
    }

    NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
      // The ConnectivityManager type constant is sent as a decimal string, for example wifi as
      // "1"; the subtype is added only for mobile connections.
      builder.setConnectionType(String.valueOf(networkInfo.getType()));
      if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        builder.setMobileConnectionType(String.valueOf(networkInfo.getSubtype()));
      }
    }

    builder.setAppPackageName(context.getPackageName());
    builder.setDensityRatio(ScreenState.getDensity(context));

  }

  public static void addTimezone(Context context, JSONObject info) throws JSONException {
    // The default time zone ID, such as "Europe/Paris", not an offset.
    info.put("tz", TimeZone.getDefault().getID());
  }

  public static void addTimestamp(Context context, JSONObject info) throws JSONException {
    // Milliseconds since the epoch at the moment of the call.
    info.put("ts", System.currentTimeMillis());
  }

  public static void addHour(Context context, JSONObject info) throws JSONException {
    info.put("hour", TimeUtils.getCurrentHour());
  }

  public static void addPackageName(Context context, JSONObject info) throws JSONException {
    info.putOpt("app_package_name", context.getPackageName());
  }

  public static void addSdkVersion(Context context, JSONObject info) throws JSONException {
    // The numeric code is sent under both sdk_code and sdk_code_version.
    info.putOpt("sdk_version", "2.3.10");
    info.putOpt("sdk_code", 20310);
    info.putOpt("sdk_code_version", 20310);
  }

  public static void addOsInfo(Context context, JSONObject info) throws JSONException {
    info.put("os", "android");
    info.put("os_version", DeviceInfo.osVersion);
  }

  public static void addDeviceInfo(Context context, JSONObject info) throws JSONException {
    info.put("model", DeviceInfo.model);
    info.put("manufacturer", DeviceInfo.manufacturer);
    info.put("device", DeviceInfo.device);
    info.put("density_ratio", ScreenState.getDensity(context));
  }

  public static void addAdvertisingId(Context context, JSONObject info) throws JSONException {
    String googleAdId = DeviceInfo.getGoogleAdvertisingId(context);
    // With an advertising id, mad_id and google_aid carry the same value along with the tracking
    // flag; without one, mad_id gets the fallback device id and the other two keys are absent.
    if (googleAdId != null) {
      info.put("mad_id", googleAdId);
      info.put("google_aid", googleAdId);
      info.put("ad_tracking_enabled", DeviceInfo.isAdTrackingEnabled(context));
    } else {
      info.put("mad_id", DeviceInfo.getFallbackDeviceId(context));
    }
  }

  public static void addSimOperators(Context context, JSONObject profile) throws JSONException {

    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    List<String> simCountryIsoList = DeviceInfo.getSimCountryIsoList(telephonyManager);
    if (!PermissionChecker.isEmpty(simCountryIsoList)) {
      // Each non-empty list becomes a JSON array; empty lists leave their key out.
      profile.put("sim_country_iso_list", new JSONArray(simCountryIsoList));
    }

    List<String> networkCountryIsoList = DeviceInfo.getNetworkCountryIsoList(telephonyManager);
    if (!PermissionChecker.isEmpty(networkCountryIsoList)) {
      profile.put("net_country_iso_list", new JSONArray(networkCountryIsoList));
    }

    List<String> simOperatorList = DeviceInfo.getSimOperatorList(telephonyManager);
    if (!PermissionChecker.isEmpty(simOperatorList)) {
      profile.put("sim_operator_list", new JSONArray(simOperatorList));
    }

    List<String> networkOperatorList = DeviceInfo.getNetworkOperatorList(telephonyManager);
    if (!PermissionChecker.isEmpty(networkOperatorList)) {
      profile.put("net_operator_list", new JSONArray(networkOperatorList));
    }
  }

  public static void addConnectionInfo(Context context, JSONObject profile) throws JSONException {
    NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
    // With no connected or connecting network at first build, the cached profile has no con key
    // for the rest of the process.
    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
      profile.put("con", String.valueOf(networkInfo.getType()));
      if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        profile.put("mob_con_type", String.valueOf(networkInfo.getSubtype()));
      }
    }
  }

  public static void addActivityType(Context context, JSONObject profile) throws JSONException {
    int activityType = ActivityTypeProvider.getActivityType(context);
    // A negative activity type leaves the key out.
    if (activityType >= 0) {
      profile.put("activity_type", activityType);
    }
  }

  public static void addDevFlag(Context context, JSONObject profile) throws JSONException {
    // dev is only ever written as true here; outside a development environment the key is absent.
    if (SdkSettings.isDevelopmentEnvironment(context)) {
      profile.put("dev", true);
    }
  }
}
