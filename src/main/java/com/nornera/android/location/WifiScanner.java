package com.nornera.android.location;

import com.nornera.android.private_.FixTimeoutListener;
import com.nornera.android.private_.ScanResult;

import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi scans on the WifiManager: periodic scans per listener, single scans, and the latest results
 * with their time.
 */
public class WifiScanner
{

    private final LocationService service;

    WifiScanner(LocationService service)
    {
        this.service = service;
    }

    /**
     * Scans every {@code interval} ms and hands each scan's results to the listener until cancelled.
     */
    public void requestScans(FixTimeoutListener listener, long interval)
    {
        // pending #9
    }

    public void cancelScans(FixTimeoutListener listener)
    {
        // pending #9
    }

    public void requestSingleScan(FixTimeoutListener listener)
    {
        // pending #9
    }

    public List<ScanResult> getScanResults()
    {
        return Collections.emptyList(); // pending #9
    }

    /**
     * Time (ms since the epoch) of the latest results.
     */
    public long getScanTimestamp()
    {
        return 0; // pending #9
    }
}
