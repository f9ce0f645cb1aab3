package com.nornera.android.private_;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide factories by type, which replace a type's default instance.
 */
public final class Registry
{

    private static final Map<Class<?>, Registration.Factory<?>> FACTORIES =
            new HashMap<Class<?>, Registration.Factory<?>>();

    private Registry()
    {
    }

    /**
     * A null factory removes the registration.
     */
    public static synchronized <T> void register(Class<T> type, Registration.Factory<T> factory)
    {
        // A null factory stays in the map, but find then returns null, as for an unregistered
        // type.
        FACTORIES.put(type, factory);
    }

    /**
     * @return the factory registered for the type, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registration.Factory<T> find(Class<T> type)
    {
        // The cast holds because register pairs each type only with a factory of that same type.
        return (Registration.Factory<T>) FACTORIES.get(type);
    }
}
