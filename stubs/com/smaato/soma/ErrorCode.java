// Stand-in for the Smaato ad SDK's error of a banner load.
package com.smaato.soma;

public enum ErrorCode { NO_ERROR, NETWORK_NO_FILL, INVALID_SETTINGS }
