package com.nornera.android.private_;

/**
 * What a crowd-sourcing session keeps for its requests.
 */
public class CrowdsourcingStore
{
    // pending #11
}
