// Part of the replacement for the NorneRa backend (see NorneRaServer): the data of one retail of retails.json, sent
// with the maps credentials. Under retails/<id>/: GET image and thumbnail (PNG), GET maps (retail_maps.json), GET
// maps/<mapId>/image (retail_map#<mapId>.svg), POST stores with the locale as JSON ({"language", "country"})
// (stores.json, each store named in that locale). The files are read from retail#<id>/ beside this class, else from
// the app's bundled assets (src/main/assets/retail#<id>/), the same documents the SDK reads there. An unknown retail,
// map or file is answered with 404.
package com.nornera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class RetailHandler extends Endpoint {

    /** Where the app bundles its retails, relative to the project's root. */
    public static final File ASSETS_DIR = new File("src/main/assets");

    @Override
    public String getPath() {
        return "retails/";
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        String[] parts = request.path.substring(getPath().length()).split("/");
        String id = parts[0];
        if (!isKnown(id)) {
            return Reply.error(404, "Unknown retail " + id);
        }
        String what = parts.length > 1 ? parts[1] : "";
        if (parts.length == 2 && (what.equals("image") || what.equals("thumbnail"))) {
            return file(id, what + ".png", "image/png");
        }
        if (parts.length == 2 && what.equals("maps")) {
            return file(id, "retail_maps.json", "application/json");
        }
        if (parts.length == 4 && what.equals("maps") && parts[3].equals("image")) {
            return file(id, "retail_map#" + parts[2] + ".svg", "image/svg+xml");
        }
        if (parts.length == 2 && what.equals("stores")) {
            File file = find(id, "stores.json");
            if (file == null) {
                return Reply.error(404, "No stores for retail " + id);
            }
            JSONObject locale = new JSONObject(request.bodyText());
            JSONObject stores = CategoriesHandler.readJson(file);
            JSONArray list = stores.getJSONArray("stores");
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("name", CategoriesHandler.localized(list.getJSONObject(i).get("name"), locale));
            }
            return CategoriesHandler.json(stores);
        }
        return Reply.error(404, "No " + request.path);
    }

    private static boolean isKnown(String id) throws Exception {
        JSONArray retails = CategoriesHandler.readJson(RetailsHandler.DATA_FILE).getJSONArray("retails");
        for (int i = 0; i < retails.length(); i++) {
            if (retails.getJSONObject(i).getString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static Reply file(String id, String name, String contentType) throws Exception {
        File file = find(id, name);
        if (file == null) {
            return Reply.error(404, "No " + name + " for retail " + id);
        }
        return Reply.ok(contentType, Files.readAllBytes(file.toPath()));
    }

    private static File find(String id, String name) {
        for (File dir : new File[] {NorneRaServer.DATA_DIR, ASSETS_DIR}) {
            File file = new File(new File(dir, "retail#" + id), name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
