// Part of the replacement for the NorneRa backend (see NorneRaServer): the ad categories endpoint. POST categories
// with the locale as JSON ({"language", "country"}), sent with the ads credentials; answers {"categories": [{"id",
// "name"}]}, every category of categories.json named in that locale.
package com.nornera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CategoriesHandler extends Endpoint {

    public static final File DATA_FILE = new File(NorneRaServer.DATA_DIR, "categories.json");

    @Override
    public String getPath() {
        return "categories";
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        JSONObject locale = new JSONObject(request.bodyText());
        JSONArray categories = readJson(DATA_FILE).getJSONArray("categories");
        JSONArray named = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            named.put(new JSONObject().put("id", category.getString("id"))
                    .put("name", localized(category.get("name"), locale)));
        }
        return json(new JSONObject().put("categories", named));
    }

    static JSONObject readJson(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static Reply json(JSONObject answer) {
        return Reply.ok("application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A name given per locale ({"en": .., "pt": .., "pt_PT": ..}) in the request's language and country, else its
     * language, else English; a plain name as it is.
     */
    static String localized(Object name, JSONObject locale) {
        if (!(name instanceof JSONObject)) {
            return name.toString();
        }
        JSONObject names = (JSONObject) name;
        String language = locale.optString("language");
        return names.optString(language + "_" + locale.optString("country"), names.optString(language,
                names.optString("en")));
    }
}
