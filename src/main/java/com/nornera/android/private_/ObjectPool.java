/*
 * Recycles objects through a synchronized free stack: acquire takes the most recently released
 * object or asks the factory for a new one, and release keeps an object only while fewer than
 * maxSize are stored.
 */
package com.nornera.android.private_;

import java.util.ArrayDeque;

/**
 * Reuses released objects, keeping at most {@code maxSize}; callers reset what they acquire.
 */
public class ObjectPool<T>
{

    private final ObjectFactory<T> factory;
    private final int maxSize;
    private final ArrayDeque<T> free = new ArrayDeque<T>();

    public ObjectPool(ObjectFactory<T> factory, int maxSize)
    {
        this.factory = factory;
        this.maxSize = maxSize;
    }

    public synchronized T acquire()
    {
        T object = free.poll();
        return object != null ? object : factory.create();
    }

    public synchronized void release(T object)
    {
        // Nulls are ignored; with maxSize 2, a third release while two are stored is dropped.
        if (object != null && free.size() < maxSize) {
            free.push(object);
        }
    }
}
