/*
 * Holds the string keys shared by request headers, query parameters and events, along with a
 * default API root and two enums whose toString gives the wire name rather than the constant name.
 * getApiBase lets a stored preference override the default root.
 */
package com.greedygame.android.core.network;

import android.content.Context;

import com.greedygame.android.core.helper.SharedPrefHelper;

public class RequestConstants {

    // Request related
    public static final String TIMESTAMP = "ts";
    /**
     * Used as the fallback root when no value is stored under SharedPrefHelper.API_PATH.
     */
    public static final String API_BASE = "https://api.sdk-host.example/v1.6";

    public static String getApiBase(Context c) {
        // Returns the stored root if one exists, otherwise API_BASE, so a saved override persists
        // across launches until the preference changes.
        return SharedPrefHelper.with(c).getPrefs(SharedPrefHelper.API_PATH, API_BASE);
    }

    // Device related
    public static final String DEVICE_OS = "os";
    public static final String DEVICE_MODEL = "model";
    public static final String DEVICE_RES = "screen";
    public static final String BUNDLE = "bundle";
    public static final String CARRIER_NAME = "carrier";
    public static final String MCC = "mcc";
    public static final String CONNECTION_NAME = "netn";
    public static final String CONNECTION_TYPE = "ct";
    public static final String CONNECTION_ON_ROAM = "cr";
    public static final String SCREEN_DENSITY = "d";
    public static final String USER_AGENT = "ua";
    public static final String IPV4 = "ipv4";

    // GPS Related
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE_LONGITUDE = "ll";
    public static final String LOCATION_ACCURACY = "lla";

    // Device/App related IDs
    public static final String ADVERTISER_ID = "advid";
    public static final String AI5 = "ai5";
    public static final String ANDROID_ID = "ai";
    public static final String DEVICE_ID = "deviceid";
    public static final String UUID = "uuid";
    public static final String APP_NAME = "app_name";
    public static final String APP_VERSION = "appv";

    // SDK related
    public static final String SDK_V = "sdkv";
    public static final String SDK_N = "sdkn";
    public static final String OPTOUT = "optout";
    public static final String FORCED_EXIT = "forced_exit";
    public static final int FORCED_EXIT_VALUE = 1;

    // Game related
    public static final String GAME_ID = "game_id";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String UNIT_ID = "unit_id";
    public static final String ACTIVITY = "activity";
    public static final String GAME_ENGINE = "game_engine";

    // Epoch related
    public static final String EPOCH = "epoch";
    public static final String EPOCH_MS = "epoch_ms";

    // Frame DAta related
    public static final String FRAME_WIDTH = "frame_width";
    public static final String FRAME_HEIGHT = "frame_height";

    // HTTP connection related
    static final String PROPERTY = "http.agent";
    static final String USER_PROPERTY = "http.useragent";
    static final String ACCEPT = "Accept";
    static final String CONTENT_VALUE = "application/json; charset=utf-8";

    // Event related
    public enum EventType {
        GGINIT("gginit"),
        GGSTART("ggstart"),
        GGSTOP("ggstop"),
        GG_ADOPEN("sdk_adopen"),
        HIT("hit"),
        GG_ADCLOSE("sdk_adclose"),
        GG_ADINIT("sdk_adinit"),
        GG_CACHED("gg_cached"),
        GG_DOWNLOADED("gg_downloaded"),
        GG_ADCLICK("gg_adclick"),
        BEACON_SESSION("beacon_session"),
        FLOAT("float"),
        BEACON_EXPIRED_EVENT("beacon_expired"),
        TRACKER("tracker"),
        REDIRECT("redirect"),
        CUSTOM("custom");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }


    // Api
    public enum API {
        INIT("init"),
        EVENTS("events"),
        HIT("hit"),
        BEACON("beacon"),
        DELIVERY("delivery"),
        FLOAT("float");

        private final String value;

        API(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    //Event Params
    public class Params {
        public static final String EVENT = "event";
    }
}
