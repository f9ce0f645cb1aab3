package com.nornera.android.private_;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolvers that replace the default instance of an engine type.
 */
public final class ServiceRegistry
{

    /**
     * Guarded by the class lock that the synchronized methods hold.
     */
    private static final Map<Class<?>, Object> RESOLVERS = new HashMap<Class<?>, Object>();

    private ServiceRegistry()
    {
    }

    /**
     * A null resolver removes the registration.
     */
    public static synchronized void register(Class<?> type, LocationResolver<?> resolver)
    {
        // A null resolver is stored as a null value, so getResolver returns null as if none were
        // registered.
        RESOLVERS.put(type, resolver);
    }

    /**
     * @return the type's resolver, or null when none is registered.
     */
    public static synchronized Object getResolver(Class<?> type)
    {
        return RESOLVERS.get(type);
    }
}
