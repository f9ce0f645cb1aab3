/*
 * Probes whether Google Play services is usable, and reads the advertising ID and the
 * limit-ad-tracking flag. Each answer is cached in a static field, so each costly lookup runs at
 * most once per process. The availability probe is the gate: the class-presence checks require it
 * to pass, and the advertising lookups in turn require the advertising client class to be present.
 * The public methods that touch the caches are synchronized on the class. Failures never reach the
 * caller; they become a false or null result, often with a warning log.
 */
package com.nornera.android.private_;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nornera.android.log.LogTags;
import com.nornera.android.log.Logger;

public final class GooglePlayServicesHelper
{

  private static final String logTag = LogTags.getTag(GooglePlayServicesHelper.class);

  /**
   * Null means not yet checked. After the first isGooglePlayServicesAvailable call it always holds
   * true or false, so the reflective probe never runs again.
   */
  private static Boolean playServicesAvailable = null;
  /**
   * Set once by getAdvertisingId and used only as an "already looked up" marker. A failed or blank
   * lookup is cached as well and is not retried.
   */
  private static Boolean advertisingIdValid = null;
  private static String advertisingId = null;
  private static Boolean limitAdTracking = null;

  public static synchronized boolean isGooglePlayServicesAvailable(Context context) {

    // Stays null unless the reflective call returned a code. This lets the finally block tell a
    // returned error code apart from a missing library or a failed call.
    Integer errorCode = null;

    if (playServicesAvailable == null) {
      PermissionChecker.checkThread("GooglePlayServices isAvailable");
      try {
        // GoogleApiAvailability is looked up by name at run time. If the library is absent,
        // Class.forName throws ClassNotFoundException, which the catch below records as
        // unavailable.
        Object instance = new Reflection.MethodCall(null, "getInstance")
            .inClass(Class.forName("com.google.android.gms.common.GoogleApiAvailability"))
            .invoke();

        if (instance != null) {
          Object result = new Reflection.MethodCall(instance, "isGooglePlayServicesAvailable")
              .withParameter(Context.class, context)
              .invoke();
          if (result != null) {
            errorCode = (Integer) result;
            // 0 is the success result code
            playServicesAvailable = (errorCode == 0);
          }
        }
      }
      catch (Exception e) {
        playServicesAvailable = false;
      }
      finally {

        // Covers a null instance or a null result, where no branch above set the flag. Without
        // this step, unboxing the flag on return would throw a NullPointerException.
        if (playServicesAvailable == null) {
          playServicesAvailable = false;
        }

        if (!playServicesAvailable) {
          if (errorCode != null) {
            String errorMessage = getErrorMessage(errorCode);
            if (errorMessage.length() > 0) {
              Logger.warn("GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " +
                        errorCode +
                        " (" +
                        errorMessage +
                        ")");
            }
            else {
              Logger.warn("GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " +
                        errorCode);
            }
          }
          else {
            // No error code means the lookup itself failed, for example because the class was
            // missing, so the message points at the dependency instead.
            Logger.warn("GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services' dependency?");
          }
        }

      }
    }

    return playServicesAvailable;
  }

  private static synchronized boolean isAdvertisingIdClientPresent(Context context) {
    return isClassAvailable(context, "com.google.android.gms.ads.identifier.AdvertisingIdClient");
  }

  public static synchronized boolean isGeofencePresent(Context context) {
    return isClassAvailable(context, "com.google.android.gms.location.Geofence");
  }

  private static boolean isClassAvailable(Context context, String classToTest) {
    boolean available = false;
    // Class presence only counts when the availability probe passed. Otherwise the answer is false
    // and no attempt is made to load the class.
    if (isGooglePlayServicesAvailable(context)) {

      try {
        available = Class.forName(classToTest) != null;
      }
      catch (ClassNotFoundException ignored) {
      }

    }
    return available;
  }

  public static synchronized String getAdvertisingId(Context context) {
    if (advertisingIdValid == null) {
      if (isAdvertisingIdClientPresent(context)) {
        try {
          // A throw leaves advertisingId unchanged, which is null on the first call.
          advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (Exception ignored) {
          Logger.warn("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
        }
      }
      // Marks the lookup as done whatever its outcome. Later calls return the cached value,
      // possibly null, without another attempt.
      advertisingIdValid = !SdkVersion.isBlank(advertisingId);
    }
    return advertisingId;
  }

  public static synchronized boolean isLimitAdTrackingEnabled(Context context) {
    if (limitAdTracking == null) {
      if (isAdvertisingIdClientPresent(context)) {
        try {
          // A separate getAdvertisingIdInfo call; it does not reuse the info fetched by
          // getAdvertisingId.
          limitAdTracking = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
        }
        catch (Exception ignored) {
          Logger.warn("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
        }
      }
      // A missing client class or a thrown lookup defaults to false, and that default is cached.
      if (limitAdTracking == null) {
        limitAdTracking = false;
      }
    }
    return limitAdTracking;
  }

  /**
   * Turns the code returned by the availability probe into a short label for its warning. Codes
   * without a case, such as 12 or anything above 18, give an empty string, and the caller then
   * logs the bare code.
   */
  public static String getErrorMessage(int errorCode) {
    String errorMessage = "";
    switch (errorCode) {
      case 1:
        errorMessage = "Service Missing";
        break;
      case 2:
        errorMessage = "Service Version Update Required";
        break;
      case 3:
        errorMessage = "Service Disabled";
        break;
      case 4:
        errorMessage = "Sign in Required";
        break;
      case 5:
        errorMessage = "Invalid Account";
        break;
      case 6:
        errorMessage = "Resolution Required";
        break;
      case 7:
        errorMessage = "Network Error";
        break;
      case 8:
        errorMessage = "Internal Error";
        break;
      case 9:
        errorMessage = "Service Invalid";
        break;
      case 10:
        errorMessage = "Developer error";
        break;
      case 11:
        errorMessage = "License check failed";
        break;
      case 13:
        errorMessage = "Canceled";
        break;
      case 14:
        errorMessage = "Timeout";
        break;
      case 15:
        errorMessage = "Interrupted";
        break;
      case 16:
        errorMessage = "API Unavailable";
        break;
      case 17:
        errorMessage = "Sign in Failed";
        break;
      case 18:
        errorMessage = "Service Updating";
        break;
    }
    return errorMessage;
  }

}
