package com.nornera.android.private_;

/**
 * One access point of a Wi-Fi scan.
 */
public class ScanResult
{

    private final String bssid;
    private final int level;
    private final boolean secured;
    private final long timestamp;

    /**
     * @param level     dBm.
     * @param timestamp ms since the epoch, 0 when unknown.
     */
    public ScanResult(String bssid, int level, boolean secured, long timestamp)
    {
        this.bssid = bssid;
        this.level = level;
        this.secured = secured;
        this.timestamp = timestamp;
    }

    /**
     * From a platform result: secured when its capabilities name WEP, WPA or EAP.
     */
    public ScanResult(android.net.wifi.ScanResult result, long timestamp)
    {
        // The pattern must match the whole capabilities text, hence the .* on both sides. "WPA"
        // also matches "WPA2". A null capabilities counts as open.
        this(result.BSSID, result.level, result.capabilities != null
                && result.capabilities.matches(".*(WEP|WPA|EAP).*"), timestamp);
    }

    public String getBssid()
    {
        return bssid;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean isSecured()
    {
        return secured;
    }

    public boolean hasTimestamp()
    {
        // Zero is the constructor's marker for an unknown time, so a real reading at the epoch
        // itself reads as unknown.
        return timestamp != 0;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return bssid + " " + level + "dBm";
    }
}
