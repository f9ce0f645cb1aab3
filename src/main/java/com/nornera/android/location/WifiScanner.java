package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.FixTimeoutListener;
import com.nornera.android.private_.PeriodicTask;
import com.nornera.android.private_.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Wi-Fi scans on the WifiManager: periodic scans per listener, single scans, and the latest results
 * with their time. Used on the engine thread, where the scan broadcasts arrive too.
 */
public class WifiScanner
{

    /**
     * Cleared by stop(), after which scans need a new request.
     */
    private final LocationService service;
    /**
     * One periodic task per listener. requestScans replaces an earlier one.
     */
    private final Map<FixTimeoutListener, PeriodicTask> periodicScans = new HashMap<FixTimeoutListener, PeriodicTask>();
    /**
     * The listeners that wait for the next results.
     */
    private final Set<FixTimeoutListener> waiting = new LinkedHashSet<FixTimeoutListener>();
    /**
     * Empty until the first results and never null. It is replaced as a whole, never changed in
     * place.
     */
    private List<ScanResult> scanResults = Collections.emptyList();
    private long scanTimestamp;
    /**
     * Counts deliveries of results. A scan timeout acts only while this count is unchanged.
     */
    private int resultCount;
    private BroadcastReceiver receiver;

    WifiScanner(LocationService service)
    {
        this.service = service;
    }

    /**
     * Scans every {@code interval} ms and hands each scan's results to the listener until cancelled.
     */
    public void requestScans(final FixTimeoutListener listener, final long interval)
    {
        // Stops an earlier task for this listener, so it never runs two periodic scans.
        cancelScans(listener);
        PeriodicTask task = new PeriodicTask()
        {
            @Override
            public void runTask()
            {
                requestSingleScan(listener);
                // Rescheduled after each request, so the interval runs from one scan request to
                // the next, not from its results.
                service.getScheduler().schedule(this, interval, TimeUnit.MILLISECONDS);
            }
        };
        periodicScans.put(listener, task);
        task.run();
    }

    public void cancelScans(FixTimeoutListener listener)
    {
        PeriodicTask task = periodicScans.remove(listener);
        if (task != null)
        {
            task.cancel();
        }
        waiting.remove(listener);
    }

    /**
     * Hands the next results to the listener: those of a new scan, at the latest after the scan
     * timeout, or the results at hand when no scan can start (Wi-Fi off).
     */
    public void requestSingleScan(FixTimeoutListener listener)
    {
        // A set, so a listener asking twice before the results gets them once.
        waiting.add(listener);
        // Registered once, with the service handler, so broadcasts reach onResults on the engine
        // thread.
        if (receiver == null)
        {
            receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    onResults();
                }
            };
            service.getContext().registerReceiver(receiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, service.getHandler());
        }

        WifiManager wifi = getWifiManager();
        boolean started;
        try
        {
            // No scan is asked for while Wi-Fi is off and background scanning is unavailable. A
            // SecurityException counts as not started.
            started = wifi != null && (wifi.isWifiEnabled() || wifi.isScanAlwaysAvailable()) && wifi.startScan();
        }
        catch (SecurityException e)
        {
            started = false;
        }

        if (started)
        {
            // Results that arrive first, even for another request, cancel this timeout's delivery.
            // Example: seen is 3, a broadcast raises the count to 4, and the timeout does nothing.
            final int seen = resultCount;
            service.getScheduler().schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    if (resultCount == seen)
                    {
                        onResults();
                    }
                }
            }, ConfigManager.getScanConfig(service.getContext()).getWifiScanTimeout(), TimeUnit.MILLISECONDS);
        }
        else
        {
            // Delivers at once whatever results the platform still holds.
            onResults();
        }
    }

    public List<ScanResult> getScanResults()
    {
        return scanResults;
    }

    /**
     * Time (ms since the epoch) of the latest results.
     */
    public long getScanTimestamp()
    {
        return scanTimestamp;
    }

    /**
     * Ends every scan request; called when the engine stops.
     */
    void stop()
    {
        for (PeriodicTask task : periodicScans.values())
        {
            task.cancel();
        }
        periodicScans.clear();
        waiting.clear();
        if (receiver != null)
        {
            service.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void onResults()
    {
        List<android.net.wifi.ScanResult> found = null;
        WifiManager wifi = getWifiManager();
        try
        {
            found = wifi == null ? null : wifi.getScanResults();
        }
        catch (SecurityException ignored)
        {
        }

        long now = System.currentTimeMillis();
        // Platform results carry their time in microseconds since boot.
        long bootTime = now - SystemClock.elapsedRealtime();
        List<ScanResult> results = new ArrayList<ScanResult>();
        if (found != null)
        {
            for (android.net.wifi.ScanResult result : found)
            {
                // Converts microseconds to ms and shifts them to the epoch. Example: now 1,000,000
                // and 400,000 since boot give 600,000, so a timestamp of 350,000,000 becomes
                // 950,000. Zero stays 0.
                results.add(new ScanResult(result, result.timestamp > 0 ? bootTime + result.timestamp / 1000 : 0));
            }
        }
        scanResults = results;
        scanTimestamp = now;
        resultCount++;

        // Copied and cleared before the calls, so a listener that asks again from its callback
        // waits for the next results.
        List<FixTimeoutListener> listeners = new ArrayList<FixTimeoutListener>(waiting);
        waiting.clear();
        for (FixTimeoutListener listener : listeners)
        {
            listener.onScanResults(results, now);
        }
    }

    private WifiManager getWifiManager()
    {
        return (WifiManager) service.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
