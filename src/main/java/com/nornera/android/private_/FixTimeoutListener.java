package com.nornera.android.private_;

import java.util.List;

/**
 * Receives the results of the Wi-Fi scans it requested, with their time (ms since the epoch).
 */
public interface FixTimeoutListener
{

    /**
     * The list and the time come together in one call, so both describe the same scan.
     */
    void onScanResults(List<ScanResult> scanResults, long timestamp);
}
