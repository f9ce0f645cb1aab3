/*
 * Stores an AdRequest as a flat JSON object with short keys and rebuilds it, so NotificationAds
 * can keep the request as a string and restore it on every fetch. toJson always writes
 * tagged_child but writes other fields only when set. fromJson reads every absent field as null,
 * and tagged_child as false. A stored request that reaches fromJson returns with the same values
 * it had in toJson, except for a locale's variant.
 */
package com.nornera.android.ads.notification;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.models.Category;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored template of the background notification ad requests. The user profile is not stored
 * with it: a saved UserProfile serves the requests that carry none.
 */
public class NotificationAdRequest extends AdRequest
{

    /**
     * putOpt skips null values, so an unset query leaves no "query" key. fromJson's optString(key,
     * null) then restores it as null.
     */
    JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject().putOpt("unit", getAdUnitId()).putOpt("req_agent", getRequestAgent())
                .putOpt("query", getQuery()).putOpt("thtml", getTestHtml()).putOpt("cp_id", getCreativeId())
                .put("tagged_child", getTaggedForChildren());
        if (getLocale() != null) {
            // Only language and country are kept: Locale("en", "US") becomes "language":"en" and
            // "country":"US", and any variant is lost.
            json.put("language", getLocale().getLanguage()).put("country", getLocale().getCountry());
        }
        if (getKeywords() != null) {
            json.put("keywords", new JSONArray(getKeywords()));
        }
        if (getTags() != null) {
            json.put("tags", new JSONArray(getTags()));
        }
        if (getCategories() != null) {
            JSONArray categories = new JSONArray();
            for (Category category : getCategories()) {
                // org.json's put with a null value removes the key, so a category without a name
                // has no "name" entry. fromJson reads that back as null.
                categories.put(new JSONObject().put("id", category.getId()).put("name", category.getName()));
            }
            json.put("categories", categories);
        }
        return json;
    }

    static NotificationAdRequest fromJson(JSONObject json) throws JSONException
    {
        NotificationAdRequest request = new NotificationAdRequest();
        request.setAdUnitId(json.optString("unit", null));
        request.setRequestAgent(json.optString("req_agent", null));
        request.setQuery(json.optString("query", null));
        request.setTestHtml(json.optString("thtml", null));
        request.setCreativeId(json.optString("cp_id", null));
        request.setTaggedForChildren(json.optBoolean("tagged_child"));
        if (json.has("language")) {
            // toJson writes both keys together, so "language" implies "country". getString throws
            // when country is absent, which fails the whole restore.
            request.setLocale(new Locale(json.getString("language"), json.getString("country")));
        }
        // Absent arrays come back as null lists, not empty ones, matching toJson's skipping of
        // null lists; an empty list returns as an empty list.
        request.setKeywords(strings(json.optJSONArray("keywords")));
        request.setTags(strings(json.optJSONArray("tags")));
        JSONArray categories = json.optJSONArray("categories");
        if (categories != null) {
            Collection<Category> list = new ArrayList<Category>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                // An id is required: a category without one throws and aborts fromJson.
                list.add(new Category(category.getString("id"), category.optString("name", null)));
            }
            request.setCategories(list);
        }
        return request;
    }

    private static List<String> strings(JSONArray array) throws JSONException
    {
        if (array == null) {
            return null;
        }
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
