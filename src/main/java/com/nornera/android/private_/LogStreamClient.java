package com.nornera.android.private_;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The client of the error-log stream: one synchronous batch per call; called off the main thread.
 * The stream service's address is the system property {@link #ENDPOINT_PROPERTY}.
 */
public final class LogStreamClient
{

    /**
     * The system property that holds the stream service's base address.
     */
    public static final String ENDPOINT_PROPERTY = "nornera.logstream.url";

    private static final int TIMEOUT_MS = 15000;

    private LogStreamClient()
    {
    }

    /**
     * Sends the records (JSON lines, at most 500) to the named stream with the two credentials as
     * given: POST {endpoint}/streams/{streamName}/records.
     *
     * @throws Exception on any failure, so the caller keeps the records.
     */
    public static void putRecords(Context context, String streamName, String partitionKey, List<String> records,
            String region, String credential1, String credential2) throws Exception
    {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        // With the property missing or empty the call fails at once, before anything is sent.
        if (SdkVersion.isNullOrEmpty(endpoint)) {
            throw new IllegalStateException("No log stream address in " + ENDPOINT_PROPERTY);
        }
        // Adding the trailing slash makes the path join as base/streams/....
        if (!endpoint.endsWith("/")) {
            endpoint += "/";
        }

        JSONObject batch = new JSONObject();
        batch.put("partition_key", partitionKey);
        batch.put("region", region);
        // Each record goes in as a JSON string, not as parsed JSON.
        batch.put("records", new JSONArray(records));
        byte[] body = batch.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(
                endpoint + "streams/" + URLEncoder.encode(streamName, "UTF-8") + "/records").openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Stream-Key", credential1);
            connection.setRequestProperty("X-Stream-Secret", credential2);
            // A fixed length sends the body with a Content-Length instead of in chunks.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            // Only 200 counts. Any other status, other 2xx included, throws so the caller keeps
            // the records.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Log stream " + streamName + " answered " + status + ": "
                        + (connection.getErrorStream() == null ? "" : IoUtils.readString(connection.getErrorStream())));
            }
            int accepted = new JSONObject(IoUtils.readString(connection.getInputStream())).getInt("accepted");
            // A partial accept throws too. The caller keeps the whole batch, so records already
            // accepted may be sent again.
            if (accepted != records.size()) {
                throw new IOException("Log stream " + streamName + " accepted " + accepted + " of " + records.size());
            }
        } finally {
            // Runs on every path, failures included.
            connection.disconnect();
        }
    }
}
