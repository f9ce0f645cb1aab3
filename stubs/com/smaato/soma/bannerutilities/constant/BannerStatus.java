// Stand-in for the Smaato ad SDK's status of a banner load.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus { SUCCESS, ERROR }
