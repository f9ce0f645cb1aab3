package com.nornera.android.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers.
 */
public final class JsonUtils
{

    private JsonUtils()
    {
    }

    /**
     * Copies every key of {@code from} into {@code into}, replacing values it already holds.
     */
    public static void merge(JSONObject into, JSONObject from) throws JSONException
    {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key present in both ends with from's value; keys only in into stay.
            into.put(key, from.get(key));
        }
    }
}
