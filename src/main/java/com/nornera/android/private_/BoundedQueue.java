package com.nornera.android.private_;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe queue that holds at most {@code capacity} items; adding to a full queue drops the
 * oldest.
 */
public class BoundedQueue<T>
{

    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    public BoundedQueue(int capacity)
    {
        this.capacity = capacity;
    }

    public synchronized void add(T item)
    {
        // Drops one before adding, so a full queue stays at capacity.
        if (items.size() == capacity) {
            items.poll();
        }
        items.add(item);
    }

    /**
     * @return the oldest item, or null when empty.
     */
    public synchronized T poll()
    {
        return items.poll();
    }

    public synchronized int size()
    {
        return items.size();
    }

    /**
     * The items, oldest first.
     */
    public synchronized List<T> getAll()
    {
        // A copy, so the caller can iterate without holding the lock.
        return new ArrayList<T>(items);
    }
}
