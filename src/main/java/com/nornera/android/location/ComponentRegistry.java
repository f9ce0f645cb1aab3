package com.nornera.android.location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's components and their state (running, stopping, stopped): the engine's lifecycle,
 * source registry and component registry are this one object.
 */
public class ComponentRegistry
{

    private final LocationService service;
    /**
     * Each registered component, with true once it was asked to stop.
     */
    private final Map<LocationComponent, Boolean> components = new LinkedHashMap<LocationComponent, Boolean>();
    private boolean stopping;

    ComponentRegistry(LocationService service)
    {
        this.service = service;
    }

    public synchronized void register(LocationComponent component)
    {
        // Registering again resets a stopping component to running. The LinkedHashMap keeps
        // registration order for stopAll.
        components.put(component, Boolean.FALSE);
    }

    public synchronized boolean isRegistered(LocationComponent component)
    {
        return components.containsKey(component);
    }

    /**
     * Drops the component and frees it; the engine stops once none is left.
     */
    public void unregister(LocationComponent component)
    {
        boolean last;
        synchronized (this)
        {
            // An unknown or already removed component gets no shutdown and no engine stop.
            if (components.remove(component) == null)
            {
                return;
            }
            // Decided under the lock; shutdown and the engine callback run outside it.
            last = stopping && components.isEmpty();
        }
        component.shutdown();
        if (last)
        {
            // This happens only after stopAll, when the last component leaves.
            service.onStopped();
        }
    }

    public void remove(LocationComponent component)
    {
        unregister(component);
    }

    public synchronized boolean isRunning(LocationComponent component)
    {
        return Boolean.FALSE.equals(components.get(component));
    }

    /**
     * True once the engine has asked the component to stop and it has not yet reported stopped.
     */
    public synchronized boolean isStopping(LocationComponent component)
    {
        return Boolean.TRUE.equals(components.get(component));
    }

    /**
     * The component reports that it has stopped.
     */
    public void onStopped(LocationComponent component)
    {
        unregister(component);
    }

    /**
     * Asks a running component to stop, on the engine thread.
     */
    public synchronized void stop(final LocationComponent component)
    {
        // An already stopping or unregistered component gets nothing posted, so stop runs at most
        // once per registration.
        if (isRunning(component))
        {
            components.put(component, Boolean.TRUE);
            service.getScheduler().post(component, new Runnable()
            {
                @Override
                public void run()
                {
                    component.stop();
                }
            });
        }
    }

    /**
     * Asks every component to stop; the engine stops once all have reported stopped.
     */
    void stopAll()
    {
        List<LocationComponent> running;
        synchronized (this)
        {
            stopping = true;
            // A copy, so the loop does not walk the map while components unregister.
            running = new ArrayList<LocationComponent>(components.keySet());
        }
        for (LocationComponent component : running)
        {
            stop(component);
        }
        // With nothing registered, no component will report, so the engine stops here.
        if (running.isEmpty())
        {
            service.onStopped();
        }
    }
}
