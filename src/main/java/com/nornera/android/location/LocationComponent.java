package com.nornera.android.location;

/**
 * A part of the location engine that the engine starts, stops and frees.
 */
public interface LocationComponent
{

    /**
     * Runs on the engine thread, posted by LocationService.start after the component is
     * registered.
     */
    void start();

    /**
     * Stops the work; the component tells the engine's registry once it has stopped.
     */
    void stop();

    /**
     * Frees what the component holds; called after it has stopped.
     */
    void shutdown();
}
