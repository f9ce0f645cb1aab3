// Part of the replacement for the NorneRa backend (see NorneRaServer): the location lookup. POST location with a
// protobuf LocationDataProto.Data from a registered app (its request info's app_id must be the sender's id, else
// 403). The scanned access points found in access_points.json (by BSSID) place the device: the retail and floor
// with the most signal, and there the centre of those access points weighted by signal power (10^(dBm/10));
// precision is the weighted spread around it, and each access point is a particle. The request's own latitude
// and longitude come back when no known access point was scanned, and the address it sent with either. The answer
// is the JSON LocationResult reads.
package com.nornera.backend;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.nornera.android.private_.LocationDataProto;
import com.nornera.android.private_.ScanSignalProto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationHandler extends Endpoint {

    public static final File DATA_FILE = new File(NorneRaServer.DATA_DIR, "access_points.json");

    @Override
    public String getPath() {
        return "location";
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        LocationDataProto.Data data = LocationDataProto.Data.parseFrom(request.body);
        if (!data.getRequestInfo().getAppId().equals(request.appId)) {
            return Reply.error(403, "Request for another app: " + data.getRequestInfo().getAppId());
        }
        JSONObject known = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), "UTF-8"));
        JSONObject accessPoints = known.getJSONObject("access_points");

        // The scanned access points that are known, with their signal power, summed per retail and floor.
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<Double> powers = new ArrayList<Double>();
        Map<String, Double> placePower = new HashMap<String, Double>();
        String place = null;
        for (ScanSignalProto.ScanSignal signal : data.getScanSignalList()) {
            JSONObject point = accessPoints.optJSONObject(signal.getScan().getBssid().toLowerCase());
            if (point != null) {
                double power = Math.pow(10, signal.getStrength() / 10);
                String key = point.getString("retail_id") + "#" + point.getInt("floor");
                Double sum = placePower.get(key);
                placePower.put(key, sum == null ? power : sum + power);
                if (place == null || placePower.get(key) > placePower.get(place)) {
                    place = key;
                }
                found.add(point);
                powers.add(power);
            }
        }

        JSONObject result = new JSONObject();
        long now = System.currentTimeMillis();
        result.put("request_time", now);
        putAddress(data, result);
        if (place == null) {
            if (data.hasLatitude() && data.hasLongitude()) {
                result.put("lat", data.getLatitude()).put("lng", data.getLongitude()).put("out_ts", data.getOutdoorTimestamp());
            }
            result.put("cs_level", 0);
            return Reply.ok("application/json", result.toString().getBytes("UTF-8"));
        }

        double total = 0, x = 0, y = 0, lat = 0, lng = 0;
        List<Integer> members = new ArrayList<Integer>();
        for (int i = 0; i < found.size(); i++) {
            JSONObject point = found.get(i);
            if ((point.getString("retail_id") + "#" + point.getInt("floor")).equals(place)) {
                members.add(i);
                double power = powers.get(i);
                total += power;
                x += point.getDouble("x") * power;
                y += point.getDouble("y") * power;
                lat += point.getDouble("lat") * power;
                lng += point.getDouble("lng") * power;
            }
        }
        x /= total;
        y /= total;
        double spread = 0;
        JSONArray particles = new JSONArray();
        for (int i : members) {
            JSONObject point = found.get(i);
            double dx = point.getDouble("x") - x;
            double dy = point.getDouble("y") - y;
            spread += (dx * dx + dy * dy) * powers.get(i) / total;
            particles.put(new JSONObject().put("x", point.getDouble("x")).put("y", point.getDouble("y"))
                    .put("z", point.getInt("floor")).put("weight", powers.get(i) / total));
        }

        JSONObject retail = known.getJSONObject("retails").getJSONObject(place.substring(0, place.indexOf('#')));
        long scanTime = data.getIndoorTimestamp() > 0 ? data.getIndoorTimestamp() : now;
        result.put("x", x).put("y", y).put("z", found.get(members.get(0)).getInt("floor"))
                .put("precision", Math.sqrt(spread))
                .put("retail_id", place.substring(0, place.indexOf('#')))
                .put("map_orientation", retail.getDouble("map_orientation"))
                .put("map_scale", retail.getDouble("map_scale"))
                .put("in_ts", scanTime)
                .put("lat", lat / total).put("lng", lng / total).put("out_ts", scanTime)
                .put("cs_level", members.size() >= 3 ? 2 : 1)
                .put("particles", particles).put("part_ts", scanTime);
        return Reply.ok("application/json", result.toString().getBytes("UTF-8"));
    }

    /**
     * The address the client sent (it geocodes its own fix) goes back with the result, in LocationResult's keys.
     */
    private static void putAddress(LocationDataProto.Data data, JSONObject result) throws Exception {
        String[] keys = {"country_code", "country_name", "admin_area", "sub_admin_area", "locality", "sub_locality",
                "thoroughfare", "sub_thoroughfare", "postal_code"};
        for (String key : keys) {
            FieldDescriptor field = LocationDataProto.Data.getDescriptor().findFieldByName(key);
            if (data.hasField(field)) {
                result.put(key, data.getField(field));
            }
        }
        if (data.hasLocale()) {
            String country = data.getLocale().getCountry();
            result.put("locale", data.getLocale().getLanguage() + (country.isEmpty() ? "" : "-" + country));
        }
    }
}
