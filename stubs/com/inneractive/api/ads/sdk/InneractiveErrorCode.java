// Stand-in for the Inneractive ad SDK's load error codes.
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode { NO_FILL, CONNECTION_ERROR, INVALID_INPUT }
