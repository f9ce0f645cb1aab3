package com.nornera.android.models;

import com.nornera.android.models.util.SerializableModel;

/**
 * A model with an id and a name, read from one item of a JSON list.
 */
public abstract class NamedModel extends SerializableModel
{

    /**
     * The JSON key names this field is read from.
     */
    @Key(name = "id")
    protected String id;
    @Key(name = "name")
    protected String name;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        // An unset name or id prints as "null".
        return name + " (" + id + ")";
    }
}
