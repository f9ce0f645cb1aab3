// Part of the replacement for the NorneRa backend (see NorneRaServer): the click record of the ad service. POST
// ads/click with {"ad_id"} from a registered app, sent when the user clicks a notification ad. It counts the clicks of
// each ad and answers {"ad_id", "clicks"}; an ad id that no unit of ads.json served (ids are "<unit>-<n>") gets 404.
package com.nornera.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AdClickHandler extends Endpoint {

    private final Map<String, Integer> mClicks = new HashMap<String, Integer>();

    @Override
    public String getPath() {
        return "ads/click";
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        String adId = new JSONObject(request.bodyText()).getString("ad_id");
        JSONObject units = new JSONObject(new String(Files.readAllBytes(AdHandler.DATA_FILE.toPath()),
                StandardCharsets.UTF_8)).getJSONObject("units");
        if (adId.lastIndexOf('-') < 0 || !units.has(adId.substring(0, adId.lastIndexOf('-')))) {
            return Reply.error(404, "No ad " + adId);
        }
        int clicks;
        synchronized (mClicks) {
            clicks = mClicks.containsKey(adId) ? mClicks.get(adId) + 1 : 1;
            mClicks.put(adId, clicks);
        }
        JSONObject answer = new JSONObject().put("ad_id", adId).put("clicks", clicks);
        return Reply.ok("application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
