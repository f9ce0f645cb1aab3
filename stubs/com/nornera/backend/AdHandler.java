// Part of the replacement for the NorneRa backend (see NorneRaServer): the ad endpoint, a plain stand-in for the ad
// service. POST ads?unit=<ad unit id> with the JSON of AdRequestParams, from a registered app. The answer is one ad,
// {"ad_id", "unit", "type", "html"}: the request's test HTML ("thtml") when it has one, else the creative of its unit
// in ads.json, an interstitial unit for "inters" requests, with {label} ("Test ad" for a "dev" request, else "Ad"),
// {type}, {width} and {height} (unit_width/unit_height, dp) filled in; an unknown unit or the wrong kind has no ad (204).
// A notification unit ("notification": true, for "type":"notification") adds its "title", "text" and target "url".
package com.nornera.backend;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class AdHandler extends Endpoint {

    public static final File DATA_FILE = new File(NorneRaServer.DATA_DIR, "ads.json");

    private final AtomicInteger mServed = new AtomicInteger();

    @Override
    public String getPath() {
        return "ads";
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        JSONObject params = new JSONObject(request.bodyText());
        String unitId = request.query.get("unit");
        String type = params.getString("type");
        String html = params.optString("thtml", null);
        JSONObject unit = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("units").optJSONObject(String.valueOf(unitId));
        if (html == null) {
            if (unit == null || unit.optBoolean("interstitial") != params.optBoolean("inters")
                    || unit.optBoolean("notification") != type.equals("notification")) {
                return new Reply(204, "application/json", new byte[0]);
            }
            html = unit.optString("html").replace("{label}", params.optBoolean("dev") ? "Test ad" : "Ad")
                    .replace("{type}", type)
                    .replace("{width}", String.valueOf(params.optInt("unit_width")))
                    .replace("{height}", String.valueOf(params.optInt("unit_height")));
        }
        JSONObject ad = new JSONObject().put("ad_id", unitId + "-" + mServed.incrementAndGet()).put("unit", unitId)
                .put("type", type).put("html", html);
        for (String field : new String[] {"title", "text", "url"}) {
            ad.putOpt(field, unit == null ? null : unit.opt(field));
        }
        return Reply.ok("application/json", ad.toString().getBytes(StandardCharsets.UTF_8));
    }
}
