// Replacement for the Volley copy that GreedyGame repackages: sends one request over HttpURLConnection, each connection
// opened through createConnection so that subclasses can set it up.
package com.greedygame.android.external.volley.toolbox;

import com.greedygame.android.external.volley.Request;
import com.greedygame.android.external.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HurlStack {

    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * @return the response body
     * @throws VolleyError when the connection fails or the status is not 2xx
     */
    public byte[] performRequest(Request request) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = createConnection(new URL(request.getUrl()));
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            // Only POST gets a method and body here; any other method goes as HttpURLConnection's
            // default GET, while Volley's HurlStack sets PUT, DELETE, HEAD and the rest.
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Volley's HurlStack hands back any status and leaves the error to BasicNetwork; this
            // stub throws a plain VolleyError here.
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status + " for " + request.getUrl());
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            in.close();
            return data.toByteArray();
        } catch (IOException e) {
            throw new VolleyError(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
