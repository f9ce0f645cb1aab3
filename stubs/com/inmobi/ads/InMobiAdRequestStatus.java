// Stand-in for the InMobi ad SDK's reason a load failed: a status code and a message.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL, NETWORK_UNREACHABLE, REQUEST_INVALID }

    final StatusCode statusCode;
    final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    /** Null when the placement id can be asked for an ad. */
    static InMobiAdRequestStatus checkPlacement(long placementId) {
        if (placementId > 0) return null;
        return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "invalid placement id " + placementId);
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
