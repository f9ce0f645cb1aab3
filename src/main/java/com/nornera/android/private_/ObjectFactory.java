package com.nornera.android.private_;

/**
 * Makes the objects of an {@link ObjectPool}.
 */
public interface ObjectFactory<T>
{

    /**
     * acquire calls this only when no released object is free.
     */
    T create();
}
