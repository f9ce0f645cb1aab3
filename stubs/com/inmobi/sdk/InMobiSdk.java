// Stand-in for the InMobi ad SDK's set-up (ad services are not rebuilt): keeps the account, location and
// targeting it is given in public fields; an empty account id leaves it uninitialised.
package com.inmobi.sdk;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

public class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }
    public enum AgeGroup { BELOW_18, BETWEEN_18_AND_34, BETWEEN_35_AND_54, ABOVE_55 }
    public enum Gender { FEMALE, MALE }

    public static String accountId;
    public static Location location;
    public static LogLevel logLevel;
    public static AgeGroup ageGroup;
    public static Gender gender;

    public static void init(Activity activity, String accountId) {
        if (accountId == null || accountId.isEmpty()) {
            Log.e("InMobiSdk", "init: empty account id");
            return;
        }
        InMobiSdk.accountId = accountId;
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }

    /**
     * Always this fixed string; the real SDK reports its own version.
     */
    public static String getVersion() {
        return "1.0-stand-in";
    }

    public static void setLogLevel(LogLevel logLevel) {
        InMobiSdk.logLevel = logLevel;
    }

    public static void setAgeGroup(AgeGroup ageGroup) {
        InMobiSdk.ageGroup = ageGroup;
    }

    public static void setGender(Gender gender) {
        InMobiSdk.gender = gender;
    }
}
