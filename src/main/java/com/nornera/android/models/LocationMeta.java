package com.nornera.android.models;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * How a location came about: one entry per provider that took part.
 */
public class LocationMeta implements Serializable
{

    /**
     * EnumMap: at most one entry per provider, in the enum's order.
     */
    private final Map<ProviderLocation.Provider, ProviderLocation> providers =
            new EnumMap<ProviderLocation.Provider, ProviderLocation>(ProviderLocation.Provider.class);

    /**
     * Replaces the entry of the same provider.
     */
    public synchronized void addProvider(ProviderLocation provider)
    {
        providers.put(provider.getProvider(), provider);
    }

    /**
     * @return the provider's entry, or null when it took no part.
     */
    public synchronized ProviderLocation getProvider(ProviderLocation.Provider provider)
    {
        return providers.get(provider);
    }

    @Override
    public synchronized String toString()
    {
        // Lists provider names only, not their entries.
        return "LocationMeta" + providers.keySet();
    }
}
