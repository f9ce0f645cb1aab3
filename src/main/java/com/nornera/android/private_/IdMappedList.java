package com.nornera.android.private_;

import java.util.ArrayList;
import java.util.List;

/**
 * Values with their row ids, in insertion order; getIds and getValues are parallel lists.
 */
public class IdMappedList<T>
{

    private final List<Long> ids = new ArrayList<Long>();
    private final List<T> values = new ArrayList<T>();

    /**
     * Both lists grow together, so index i of getIds always pairs with index i of getValues.
     */
    public void add(long id, T value)
    {
        ids.add(id);
        values.add(value);
    }

    public boolean isEmpty()
    {
        return ids.isEmpty();
    }

    /**
     * These are the live lists: changing one alone breaks the pairing.
     */
    public List<Long> getIds()
    {
        return ids;
    }

    public List<T> getValues()
    {
        return values;
    }
}
