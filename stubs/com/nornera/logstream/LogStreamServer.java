// Replacement for the outside log-stream service that the NorneRa SDK sends its error rows to: a small HTTP server on
// 127.0.0.1 (a free port). POST {url}streams/{name}/records with a JSON body {"partition_key", "region", "records":
// [one string per record]} and the headers X-Stream-Key and X-Stream-Secret (two opaque credentials, both required)
// appends the records to the named stream and answers {"accepted": n}. A stream exists once createStream names it;
// any other name is answered 404. The SDK is pointed here with the system property nornera.logstream.url.
package com.nornera.logstream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogStreamServer {

    /** One accepted batch: its partition key, region and records, in the order sent. */
    public static class Batch {
        public final String partitionKey;
        public final String region;
        public final List<String> records = new ArrayList<String>();

        Batch(String partitionKey, String region) {
            this.partitionKey = partitionKey;
            this.region = region;
        }
    }

    private final HttpServer mServer;
    /** Batches by stream name, oldest first. */
    private final Map<String, List<Batch>> mStreams = new HashMap<String, List<Batch>>();

    public LogStreamServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/streams/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    putRecords(exchange);
                } catch (JSONException e) {
                    send(exchange, 400, "bad batch: " + e.getMessage());
                }
            }
        });
        mServer.start();
    }

    /** @return the address to set as nornera.logstream.url, ending with "/" */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Makes the stream exist, empty if it is new. */
    public void createStream(String name) {
        synchronized (mStreams) {
            if (!mStreams.containsKey(name)) {
                mStreams.put(name, new ArrayList<Batch>());
            }
        }
    }

    /** @return the batches the stream accepted so far, oldest first (empty for an unknown stream) */
    public List<Batch> getBatches(String name) {
        synchronized (mStreams) {
            List<Batch> batches = mStreams.get(name);
            return batches == null ? new ArrayList<Batch>() : new ArrayList<Batch>(batches);
        }
    }

    /** @return every record the stream accepted so far, oldest first */
    public List<String> getRecords(String name) {
        List<String> records = new ArrayList<String>();
        for (Batch batch : getBatches(name)) {
            records.addAll(batch.records);
        }
        return records;
    }

    private void putRecords(HttpExchange exchange) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        // "", "streams", name, "records"
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 4 || !"records".equals(path[3])) {
            send(exchange, 404, "no such call");
            return;
        }
        String name = URLDecoder.decode(path[2], "UTF-8");
        if (isEmpty(exchange.getRequestHeaders().getFirst("X-Stream-Key"))
                || isEmpty(exchange.getRequestHeaders().getFirst("X-Stream-Secret"))) {
            send(exchange, 401, "credentials missing");
            return;
        }
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        JSONArray records = body.getJSONArray("records");
        Batch batch = new Batch(body.optString("partition_key"), body.optString("region"));
        for (int i = 0; i < records.length(); i++) {
            batch.records.add(records.getString(i));
        }
        synchronized (mStreams) {
            List<Batch> stream = mStreams.get(name);
            if (stream == null) {
                send(exchange, 404, "unknown stream: " + name);
                return;
            }
            stream.add(batch);
        }
        send(exchange, 200, new JSONObject().put("accepted", batch.records.size()).toString());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
