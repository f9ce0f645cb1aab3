// Part of the replacement for the NorneRa backend (see NorneRaServer): the base of its endpoints, one subclass each
// in its own file, listed in NorneRaServer.mEndpoints.
package com.nornera.backend;

import java.nio.charset.StandardCharsets;

public abstract class Endpoint {

    /** What an endpoint answers. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply ok(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply error(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The path it answers under the base address, e.g. "config"; one ending in "/" answers every path below it. */
    public abstract String getPath();

    /** Whether a request must carry a registered app's id and key (checked by the server before answer). */
    public boolean needsCredentials() {
        return true;
    }

    /** Answers one request; what it throws is answered with 400 and the exception's text. */
    public abstract Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception;
}
