package com.greedygame.android.core.network;

import android.text.TextUtils;

import com.greedygame.android.core.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    private static final String TAG = "ReqParm";

    private HashMap<String, String> requestParams;

    public RequestParams() {
        requestParams = new HashMap<>();
    }

    /**
     * Copies entries into a new map, so later changes to either object stay separate. A null
     * argument throws.
     */
    public RequestParams(RequestParams params) {
        requestParams = new HashMap<>();
        for (Map.Entry<String, String> entry: params.getParamMap().entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getParamMap() { return requestParams; }

    /**
     * Set Param key-value pair
     *
     * @param param Param
     * @param value Param value
     */
    public void set(String param, String value) {
        // Empty input is ignored and leaves any existing value in place.
        if(TextUtils.isEmpty(param) || TextUtils.isEmpty(value) ) {
            return;
        }
        requestParams.put(param, value);
    }

    /**
     * Return Value for a particular Param
     *
     * @param param Param
     * @return Param value
     */
    public String get(String param) {
        return requestParams.get(param);
    }

    /**
     * Removes particular Param
     *
     * @param param Param
     */
    public void remove(String param) {
        requestParams.remove(param);
    }

    /**
     * Removes All Params
     */
    public void removeAll() {
        requestParams.clear();
    }

    /**
     * Set request parameters
     *
     * @param rp request params
     */
    public void setParamsMap(HashMap<String, String> rp) {
        // Adopts the given map itself. Later changes by the caller show up here, its entries
        // bypass the empty check, and null makes later calls throw.
        requestParams = rp;
    }

    /**
     * Returns JSON representation of request params
     *
     * @return JSON representation
     */
    public JSONObject getJSON() {
        JSONObject jObj = new JSONObject();
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            try {
                jObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException je) {
                // A failing entry is skipped, and logged only when Logger.DEBUG is true. The
                // remaining entries are still returned.
                Logger.d(TAG, "[ERROR] Error in converting request parameter to json. Skipping" + je);
            }
        }
        return jObj;
    }

    public boolean isEmpty() {
        return requestParams.isEmpty();
    }

    @Override
    public String toString() {
        // Key order follows HashMap iteration, not insertion order.
        return getJSON().toString().trim();
    }
}
