package com.nornera.android.private_;

/**
 * What a crowd-sourcing listener keeps for its requests: its one request in the location engine,
 * passive or active (see {@link LocationRequests}).
 */
public class CrowdsourcingStore
{

    /**
     * Null when none is made.
     */
    LocationRequests.Request request;
}
