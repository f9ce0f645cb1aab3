package com.nornera.android.private_;

/**
 * A mutable value that anonymous classes can share.
 */
public class ValueHolder<T>
{

    /**
     * Not synchronized: share it only within one thread or behind a lock.
     */
    private T value;

    public ValueHolder(T value)
    {
        this.value = value;
    }

    public T get()
    {
        return value;
    }

    public void set(T value)
    {
        this.value = value;
    }
}
