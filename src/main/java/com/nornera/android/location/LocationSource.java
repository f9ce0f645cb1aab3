package com.nornera.android.location;

/**
 * A component that produces location data and handles the errors of the tasks it posts to the
 * engine.
 */
public interface LocationSource extends LocationComponent, Thread.UncaughtExceptionHandler
{
}
