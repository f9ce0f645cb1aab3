/*
 * Validates that the host app is set up for the SDK: a supported Android version, registered
 * credentials, manifest permissions, a declared service, activity and receivers, and required
 * libraries on the classpath. The require methods throw when a precondition fails. The check
 * methods log instead, and for required items they turn off SDK or ADS features through
 * SdkSettings.Feature deactivate rather than throwing. checkManifest chains the permission,
 * service and activity checks, with flags that make the Wi-Fi and service items required or
 * optional. Permission queries compare checkCallingOrSelfPermission with PERMISSION_GRANTED,
 * mostly through hasPermission.
 */
package com.nornera.android.private_;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.os.Build;

import com.nornera.android.NorneRaReceiver;
import com.nornera.android.NorneRaService;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.core.communication.AppCredentials;
import com.nornera.android.core.communication.AppIdentity;
import com.nornera.android.exception.InvalidAndroidSDKVersion;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.log.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Utility class for checking permissions and other requirements.
 */
public final class PermissionChecker
    extends SdkVersion
{

  /**
   * Permissions every setup needs. Missing any one deactivates the whole SDK in checkPermissions,
   * and makes hasPermissions return false.
   */
  private static final String[] REQUIRED_PERMISSIONS = new String[]{
      Manifest.permission.INTERNET,
      Manifest.permission.ACCESS_NETWORK_STATE
  };

  /**
   * The version check comes first, so an unsupported device gets InvalidAndroidSDKVersion even
   * when registration is also missing.
   */
  public static void requireAdsRegistration(Context context)
      throws InvalidAndroidSDKVersion, LocationUnavailableException {
    checkSdkVersion();
    if (!isAdsRegistered(context)) {
      throw new LocationUnavailableException("You must register your application for ads before using this service");
    }
  }

  public static boolean isAdsRegistered(Context context) {
    return isIdRegistered(CommunicationProvider.getCommunication(context));
  }

  /**
   * Registration through AppCredentials needs both an id and a key; the AppIdentity overload below
   * accepts an id alone.
   */
  public static void requireIdRegistration(AppCredentials communication)
      throws LocationUnavailableException, InvalidAndroidSDKVersion {
    checkSdkVersion();
    if (!isIdRegistered(communication)) {
      throw new LocationUnavailableException("You must register your application with an id before using this service");
    }
  }

  public static void requireIdRegistration(AppIdentity communication)
      throws LocationUnavailableException, InvalidAndroidSDKVersion {
    checkSdkVersion();
    if (!isIdRegistered(communication)) {
      throw new LocationUnavailableException("You must register your application with an id before using this service");
    }
  }

  public static void requireMapsRegistration(Context context)
      throws InvalidAndroidSDKVersion, LocationUnavailableException {

    checkSdkVersion();

    // Maps registration is judged by the profile store, not by the ads communication that
    // requireAdsRegistration checks.
    if (!isIdRegistered(CommunicationProvider.getProfileStore(context))) {
      throw new LocationUnavailableException("You must register your application for maps before using this service");
    }
  }

  /**
   * True only when neither ads nor maps registration is present; either one alone makes this
   * return false.
   */
  public static boolean isAdsAndMapsUnregistered(Context context) {
    return !isIdRegistered(CommunicationProvider.getCommunication(context)) &&
        !isIdRegistered(CommunicationProvider.getProfileStore(context));
  }

  public static boolean isIdRegistered(AppCredentials communication) {
    // A null communication counts as unregistered.
    return communication != null &&
        !isBlank(communication.getId()) &&
        !isBlank(communication.getKey());
  }

  public static boolean isIdRegistered(AppIdentity communication) {
    return communication != null &&
        !isBlank(communication.getId());
  }

  public static void checkSdkVersion()
      throws InvalidAndroidSDKVersion {
    if (!isSdkVersionSupported()) {
      // Locale.US keeps the numbers in ASCII digits whatever the device locale. For example, on
      // API 10 the message names minimum 14 and current 10.
      String detail = String.format(Locale.US,
                                    "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
                                    Build.VERSION_CODES.ICE_CREAM_SANDWICH,
                                    Build.VERSION.SDK_INT);
      throw new InvalidAndroidSDKVersion(detail);
    }
  }

  public static boolean isSdkVersionSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean hasNorneRaService(Context context) {

    // Resolves an explicit intent for NorneRaService; a non-empty result means the manifest
    // declares the service.
    List<ResolveInfo> services = context
        .getPackageManager()
        .queryIntentServices(new Intent(context,
                                        NorneRaService.class),
                             PackageManager.MATCH_DEFAULT_ONLY);

    return services.size() > 0;

  }

  /**
   * The wifiRequired flag serves twice: it makes missing Wi-Fi and location permissions fatal, and
   * it also makes the service required.
   */
  public static void checkManifest(Context context, boolean wifiRequired, boolean requireAdActivity) {

    checkPermissions(context, wifiRequired);
    checkServiceDeclared(context, wifiRequired);
    checkActivityDeclared(context, requireAdActivity);
  }

  public static void checkServiceDeclared(Context context, boolean serviceRequired) {

    if (!hasNorneRaService(context)) {
      if (serviceRequired) {
        // A required service that is missing turns off the whole SDK, not just one feature.
        SdkSettings.Feature.SDK.deactivate();
        Logger.error("Missing required Service: " +
                 NorneRaService.class.getName() +
                 ". It's required to include the service in your AndroidManifest file");
      }
      else {
        Logger.warn("Missing optional Service: " +
                 NorneRaService.class.getName() +
                 ". It's recommended to include the service in your AndroidManifest file for better performance");
      }
    }

  }

  /**
   * Reads the permissions the manifest requests rather than their grant state. It therefore
   * answers whether the permission is declared, even where it has not been granted at run time.
   * Lookup errors give false.
   */
  public static boolean declaresWriteStoragePermission(Context context) {

    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                    PackageManager.GET_PERMISSIONS);
      if (info.requestedPermissions != null) {
        for (String permission : info.requestedPermissions) {
          if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
          }
        }
      }
    }
    catch (Exception e) {

    }

    return false;

  }

  public static void checkPermissions(Context context, boolean ensureWifiPermissions) {
    // Required permissions

    for (String permission : REQUIRED_PERMISSIONS) {
      if (!hasPermission(context, permission)) {
        SdkSettings.Feature.SDK.deactivate();
        Logger.error("Missing required permission: " +
                 permission +
                 ". It's required to include the permission in your AndroidManifest file");
      }
    }

    // Wi-Fi and location permissions

    if (!hasWifiStatePermission(context)) {
      if (ensureWifiPermissions) {
        Logger.error("Missing required permission: " +
                 Manifest.permission.ACCESS_WIFI_STATE +
                 ". It's required to include the permission in your AndroidManifest file");
        SdkSettings.Feature.SDK.deactivate();
      }
      else {
        Logger.warn("Missing optional permission: " +
                 Manifest.permission.ACCESS_WIFI_STATE +
                 ". It's recommended to include the permission in your AndroidManifest file for better performance");
      }
    }

    if (!hasChangeWifiStatePermission(context)) {
      if (ensureWifiPermissions) {
        Logger.error("Missing required permission: " +
                 Manifest.permission.CHANGE_WIFI_STATE +
                 ". It's required to include the permission in your AndroidManifest file");
        SdkSettings.Feature.SDK.deactivate();
      }
      else {
        Logger.warn("Missing optional permission: " +
                 Manifest.permission.CHANGE_WIFI_STATE +
                 ". It's recommended to include the permission in your AndroidManifest file for better performance");
      }
    }

    // Below API 23 (M) a location permission is checked, and either fine or coarse suffices. From
    // M on, this block is skipped entirely.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) &&
        (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
            !hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))
        ) {
      // With the required flag set, a missing location permission deactivates the SDK; otherwise
      // it only logs a warning.
      if (ensureWifiPermissions) {
        Logger.error("Missing optional permission: " +
                 Manifest.permission.ACCESS_FINE_LOCATION +
                 " | " +
                 Manifest.permission.ACCESS_COARSE_LOCATION +
                 ". It's recommended to include either permission in your AndroidManifest file");
        SdkSettings.Feature.SDK.deactivate();
      }
      else {
        Logger.warn("Missing optional permission: " +
                 Manifest.permission.ACCESS_FINE_LOCATION +
                 " | " +
                 Manifest.permission.ACCESS_COARSE_LOCATION +
                 ". It's recommended to include either permission in your AndroidManifest file for better performance");
      }
    }

  }

  public static boolean hasWifiStatePermission(Context context) {
    return hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
  }

  public static boolean hasChangeWifiStatePermission(Context context) {
    return hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE);
  }

  public static boolean hasBootCompletedPermission(Context context) {
    return hasPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
  }

  /**
   * Does nothing unless activityRequired is true. If the package info has no activities array, or
   * the package cannot look itself up, it returns without logging or deactivating. Only an
   * activities list that lacks AdActivity, even an empty list, turns off ADS.
   */
  public static void checkActivityDeclared(Context context, boolean activityRequired) {

    boolean declared = false;

    if (activityRequired) {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo;
      try {
        packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (packageInfo.activities != null) {
          for (ActivityInfo activityInfo : packageInfo.activities) {
            if (AdActivity.class.getName().equals(activityInfo.name)) {
              declared = true;
              break;
            }
          }
        }
        else {
          return;
        }
      }
      catch (PackageManager.NameNotFoundException e) {
        return;
      }
      if (!declared) {
        SdkSettings.Feature.ADS.deactivate();
        Logger.error("Missing required Activity: " +
                 AdActivity.class.getName() +
                 ". Have you declared the AdActivity in your AndroidManifest file?");
      }
    }

  }

  /**
   * Returns true only when the boot permission is held and either NorneRaReceiver handles
   * BOOT_COMPLETED or both LocationReceiver and AdReceiver are declared. It logs problems but
   * never deactivates features.
   */
  public static boolean checkBootReceivers(Context context) {

    // Defaults
    boolean locationReceiverFound = false;
    boolean adsReceiverFound = false;
    boolean receiversFound = false;

    // Both receiver lookups run up front, even when NorneRaReceiver alone later satisfies the
    // check. The AdReceiver lookup passes null as the action.
    locationReceiverFound = SdkVersion.isReceiverDeclared(context,
                          LocationReceiver.class,
                          Intent.ACTION_BOOT_COMPLETED);

    adsReceiverFound = SdkVersion.isReceiverDeclared(context,
                         AdReceiver.class,
                         null);

    // Verify boot receivers
    if (!hasBootCompletedPermission(context)) {
      Logger.error("You must enable the RECEIVE_BOOT_COMPLETED permission in your AndroidManifest file");
    }
    else {
      // NorneRaReceiver handling BOOT_COMPLETED is enough on its own. Otherwise both specific
      // receivers are needed, and each missing one is logged separately.
      if (SdkVersion.isReceiverDeclared(context,
                 NorneRaReceiver.class,
                 Intent.ACTION_BOOT_COMPLETED)) {
        receiversFound = true;
      }
      else if (locationReceiverFound && adsReceiverFound) {
        receiversFound = true;
      }
      else {

        if (!locationReceiverFound) {
          Logger.error("LocationReceiver receiver not found. Did you declare it in your AndroidManifest file?");
        }

        if (!adsReceiverFound) {
          Logger.error("AdReceiver receiver not found. Did you declare it in your AndroidManifest file?");
        }

      }
    }

    return receiversFound;
  }

  public static boolean hasVibratePermission(Context context) {
    return context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) ==
        PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasWriteStoragePermission(Context context) {
    return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Probes each library by loading a known class from it. Each missing library logs its own error
   * and deactivates the SDK, and the second probe still runs after the first fails.
   */
  public static void checkRequiredLibraries() {
    try {
      Class.forName("android.support.v4.util.LruCache");
    }
    catch (ClassNotFoundException e) {
      Logger.error("Configuration error: Missing required library 'Android Support v4'");
      SdkSettings.Feature.SDK.deactivate();
    }
    try {
      Class.forName("com.google.protobuf.GeneratedMessage");
    }
    catch (ClassNotFoundException e) {
      Logger.error("Configuration error: Missing required library 'Protocol Buffers'");
      SdkSettings.Feature.SDK.deactivate();
    }
  }

  public static boolean hasPermission(Context context, String permission) {
    return (context.checkCallingOrSelfPermission(permission) ==
        PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Whether the app holds the required permissions; true while the SDK keeps no context yet, as
   * before init, since nothing can be checked then.
   */
  public static boolean hasPermissions() {
    // Reads the shared application context directly, since this overload takes no Context
    // parameter.
    Context context = AppContextHolder.appContext;
    if (context != null) {
      for (String permission : REQUIRED_PERMISSIONS) {
        if (!hasPermission(context, permission)) {
          return false;
        }
      }
    }
    return true;
  }

  public static boolean hasSensor(Context context, int sensor) {
    SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // getDefaultSensor returns null for a sensor type the device lacks, so this is a presence
    // test, for example with Sensor.TYPE_GYROSCOPE.
    return manager.getDefaultSensor(sensor) != null;
  }

  public static boolean isPermissionGranted(Context context, String permission) {
    // When isPermissionCheckRequired is false, the permission counts as granted and the system is
    // never asked.
    return !isPermissionCheckRequired() || PermissionChecker.hasPermission(context, permission);
  }

}
