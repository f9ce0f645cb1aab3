// Replacement for the GreedyGame backend, which can't be had: a small HTTP server on 127.0.0.1 (a free port) that
// answers GET {base}/init with a campaign chosen by the request's bundle from campaigns.json, minting its campaign_id
// and session id; serves the unit files beside it under /files/ and counts impressions under /impression/; stores the
// events POSTed to {base}/events. Every request is kept as a Record for tests and examples to read.
package com.greedygame.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GreedyGameServer {

    /** Folder of campaigns.json and the unit files, relative to the project's root. */
    public static final File DATA_DIR = new File("stubs/com/greedygame/backend");
    public static final String API_PATH = "/v1.6";

    /** One request the server received. Header names are in lower case. */
    public static class Record {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public String body;

        Record(String method, String path) {
            this.method = method;
            this.path = path;
        }

        @Override
        public String toString() {
            return method + " " + path + " query=" + query + " headers=" + headers + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private final JSONArray mCampaigns;
    private final HttpServer mServer;
    private final List<Record> mRecords = new ArrayList<Record>();

    /** Serves the campaigns of campaigns.json. */
    public GreedyGameServer() throws IOException, JSONException {
        this(new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "campaigns.json").toPath()), "UTF-8"))
                .getJSONArray("campaigns"));
    }

    public GreedyGameServer(JSONArray campaigns) throws IOException {
        mCampaigns = campaigns;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange, record(exchange));
                } catch (JSONException e) {
                    send(exchange, 500, e.toString().getBytes("UTF-8"));
                }
            }
        });
        mServer.start();
    }

    /** @return the base the SDK's api_path is set to */
    public String getApiBase() {
        return getBase() + API_PATH;
    }

    public String getBase() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** @return the requests received so far whose path starts with the prefix, oldest first */
    public List<Record> getRecords(String pathPrefix) {
        List<Record> records = new ArrayList<Record>();
        synchronized (mRecords) {
            for (Record record : mRecords) {
                if (record.path.startsWith(pathPrefix)) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    /** Waits up to timeoutMs until count requests with the path prefix have arrived; returns those there are. */
    public List<Record> await(String pathPrefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mRecords) {
            while (getRecords(pathPrefix).size() < count && System.currentTimeMillis() < end) {
                mRecords.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return getRecords(pathPrefix);
    }

    private Record record(HttpExchange exchange) throws IOException {
        Record record = new Record(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    record.query.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
                            URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            record.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        record.body = body.toString("UTF-8");
        synchronized (mRecords) {
            mRecords.add(record);
            mRecords.notifyAll();
        }
        return record;
    }

    private void answer(HttpExchange exchange, Record record) throws IOException, JSONException {
        if (record.path.equals(API_PATH + "/init")) {
            JSONObject campaign = findCampaign(record.query.get("bundle"));
            send(exchange, campaign == null ? 204 : 200, campaign == null ? null : initResponse(campaign).toString().getBytes("UTF-8"));
        } else if (record.path.equals(API_PATH + "/events") && record.method.equals("POST")) {
            new JSONObject(record.body);
            send(exchange, 200, "{}".getBytes("UTF-8"));
        } else if (record.path.startsWith("/impression/")) {
            send(exchange, 200, null);
        } else if (record.path.startsWith("/files/")) {
            File file = new File(DATA_DIR, new File(record.path).getName());
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        } else {
            send(exchange, 404, null);
        }
    }

    private JSONObject findCampaign(String bundle) throws JSONException {
        for (int i = 0; i < mCampaigns.length(); i++) {
            JSONObject campaign = mCampaigns.getJSONObject(i);
            if (campaign.getString("bundle").equals(bundle)) {
                return campaign;
            }
        }
        return null;
    }

    private JSONObject initResponse(JSONObject campaign) throws JSONException {
        JSONArray assets = new JSONArray();
        JSONArray units = campaign.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            JSONObject data = new JSONObject()
                    .put("id", unit.getString("id"))
                    .put("url", getBase() + "/files/" + unit.getString("file"));
            if (unit.has("uii")) {
                data.put("uii", getBase() + "/files/" + unit.getString("uii"));
            }
            assets.put(new JSONObject().put("type", unit.getString("type")).put("data", data));
        }
        return new JSONObject()
                .put("campaign_id", campaign.getString("id") + "-" + System.currentTimeMillis() / 1000)
                .put("random", UUID.randomUUID().toString())
                .put("priority", campaign.optString("priority"))
                .put("lifecycle", true)
                .put("beacons", new JSONArray())
                .put("assets", assets)
                .put("impressions", new JSONArray().put(getBase() + "/impression/" + campaign.getString("id")));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
