package com.nornera.android.location;

/**
 * The engine's components and their state (running, stopping, stopped): the engine's lifecycle,
 * source registry and component registry are this one object.
 */
public class ComponentRegistry
{

    private final LocationService service;

    ComponentRegistry(LocationService service)
    {
        this.service = service;
    }

    public void register(LocationComponent component)
    {
        // pending #9
    }

    public boolean isRegistered(LocationComponent component)
    {
        return false; // pending #9
    }

    public boolean contains(LocationComponent component)
    {
        return isRegistered(component);
    }

    /**
     * Drops the component; the engine stops once none is left.
     */
    public void unregister(LocationComponent component)
    {
        // pending #9
    }

    public void remove(LocationComponent component)
    {
        unregister(component);
    }

    public boolean isRunning(LocationComponent component)
    {
        return false; // pending #9
    }

    /**
     * True once the engine has asked the component to stop and it has not yet reported stopped.
     */
    public boolean isStopping(LocationComponent component)
    {
        return false; // pending #9
    }

    /**
     * The component reports that it has stopped.
     */
    public void onStopped(LocationComponent component)
    {
        // pending #9
    }
}
