// Replacement for the NorneRa backend, which can't be had: a small HTTP server on 127.0.0.1 (a free port). Each
// endpoint is an Endpoint subclass in its own file beside this one, answering the paths under the base address that
// its getPath() names; the data files it reads sit beside it too (DATA_DIR). An app is registered with an id and a
// key (registerApp); a request to an endpoint that needs credentials must carry a registered pair in the headers
// X-NorneRa-Id and X-NorneRa-Key, else it gets 401. Every request is kept as a Record for tests and examples to read.
//
// An endpoint is added by writing its handler class (extends Endpoint) in its own file here and adding one
// line, "new ItsHandler(),", to mEndpoints below.
package com.nornera.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NorneRaServer {

    /** Folder of the endpoints' data files, relative to the project's root. */
    public static final File DATA_DIR = new File("stubs/com/nornera/backend");

    public static final String HEADER_ID = "X-NorneRa-Id";
    public static final String HEADER_KEY = "X-NorneRa-Key";

    /** The endpoints, one handler class each; the first whose path matches answers. */
    private final Endpoint[] mEndpoints = {
            new ConfigHandler(),
            new CategoriesHandler(),
            new RetailsHandler(),
            new RetailHandler(),
            new LocationHandler(),
            new ImageHandler(),
            new AdHandler(),
            new AdClickHandler(),
    };

    /** One request the server received, and its answer's status. Header names are in lower case. */
    public static class Record {
        public final String method;
        /** The path under the base address, without the leading "/", e.g. "config". */
        public final String path;
        public final Map<String, String> query = new HashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public byte[] body;
        /** The id of the registered app that sent it; null when its endpoint needs no credentials. */
        public String appId;
        public int status;

        Record(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + " -> " + status + " app=" + appId + " query=" + query + " (" + body.length + " bytes)";
        }
    }

    private final HttpServer mServer;
    private final Map<String, String> mApps = new HashMap<String, String>();
    private final List<Record> mRecords = new ArrayList<Record>();

    /** Starts the server. */
    public NorneRaServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Record record = record(exchange);
                Endpoint.Reply reply = answer(record);
                record.status = reply.status;
                synchronized (mRecords) {
                    mRecords.add(record);
                    mRecords.notifyAll();
                }
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                if (reply.body.length > 0) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply.body);
                    out.close();
                }
                exchange.close();
            }
        });
        mServer.start();
    }

    /** The base address the SDK is pointed at (system property nornera.api.url), ending with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Registers an app: its requests must carry this id and key. */
    public void registerApp(String id, String key) {
        synchronized (mApps) {
            mApps.put(id, key);
        }
    }

    public boolean isRegistered(String id) {
        synchronized (mApps) {
            return id != null && mApps.containsKey(id);
        }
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

    /** Waits up to timeoutMs until count requests with the path prefix have been answered; returns those there are. */
    public List<Record> await(String pathPrefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mRecords) {
            while (getRecords(pathPrefix).size() < count && System.currentTimeMillis() < end) {
                mRecords.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return getRecords(pathPrefix);
    }

    private Endpoint.Reply answer(Record record) {
        for (Endpoint endpoint : mEndpoints) {
            String path = endpoint.getPath();
            if (path.endsWith("/") ? record.path.startsWith(path) : record.path.equals(path)) {
                if (endpoint.needsCredentials()) {
                    String key;
                    synchronized (mApps) {
                        key = mApps.get(record.headers.get(HEADER_ID.toLowerCase()));
                    }
                    if (key == null || !key.equals(record.headers.get(HEADER_KEY.toLowerCase()))) {
                        return Endpoint.Reply.error(401, "Unknown app id or wrong key");
                    }
                    record.appId = record.headers.get(HEADER_ID.toLowerCase());
                }
                try {
                    return endpoint.answer(this, record);
                } catch (Exception e) {
                    return Endpoint.Reply.error(400, e.toString());
                }
            }
        }
        return Endpoint.Reply.error(404, "No endpoint " + record.path);
    }

    private static Record record(HttpExchange exchange) throws IOException {
        Record record = new Record(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1));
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
        record.body = body.toByteArray();
        return record;
    }
}
