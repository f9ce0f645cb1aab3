package com.nornera.android.private_;

/**
 * What the {@link Registry} holds for a type.
 */
public final class Registration
{

    private Registration()
    {
    }

    /**
     * Builds the instance used in place of the type's default.
     */
    public interface Factory<T>
    {
        /**
         * Registry.find hands this out for its type.
         */
        T create();
    }
}
