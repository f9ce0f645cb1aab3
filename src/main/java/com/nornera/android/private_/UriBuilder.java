/*
 * Appends each map entry to the base as a UTF-8 URL-encoded key=value pair, in the map's iteration
 * order; a null or empty map returns the base unchanged.
 */
package com.nornera.android.private_;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a URI with a UTF-8 query; values that are not strings are written as JSON.
 */
public final class UriBuilder
{

    private UriBuilder()
    {
    }

    public static String build(String base, Map<String, Object> parameters)
            throws UnsupportedEncodingException, JSONException
    {
        StringBuilder uri = new StringBuilder(base);
        if (parameters != null && !parameters.isEmpty()) {
            char separator = '?';
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                Object value = parameter.getValue();
                // Non-strings go through JSONObject.wrap, so the number 5 becomes "5" and a map
                // becomes its JSON text.
                String text = value instanceof String ? (String) value : String.valueOf(JSONObject.wrap(value));
                uri.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(text, "UTF-8"));
                // The first pair follows '?' and every later one '&', so {a=1, b=x} adds ?a=1&b=x
                // to the base.
                separator = '&';
            }
        }
        return uri.toString();
    }
}
