package com.nornera.android.models.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A model kept as JSON; its {@link Key} fields are what is written and read.
 */
public abstract class SerializableModel extends JsonSerializable
{

    /**
     * The JSON name of a field.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Key
    {
        /**
         * JsonSerializable finds this at runtime, so the RUNTIME retention is required.
         */
        String name();
    }
}
