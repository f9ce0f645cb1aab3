package com.nornera.android.private_;

import android.content.Context;

import java.util.List;

/**
 * The client of the error-log stream: one synchronous batch per call; called off the main thread.
 */
public final class LogStreamClient
{

    private LogStreamClient()
    {
    }

    /**
     * Sends the records (JSON lines, at most 500) to the named stream with the two credentials as
     * given.
     *
     * @throws Exception on any failure, so the caller keeps the records.
     */
    public static void putRecords(Context context, String streamName, String partitionKey, List<String> records,
            String region, String credential1, String credential2) throws Exception
    {
        throw new UnsupportedOperationException("Not sent"); // pending #7
    }
}
