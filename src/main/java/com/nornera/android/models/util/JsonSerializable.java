package com.nornera.android.models.util;

import com.nornera.android.models.exceptions.InvalidMappingException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Maps the fields marked with {@link SerializableModel.Key} (in this class and its superclasses) to and
 * from JSON by reflection: long, int, boolean and String values, and nested JsonSerializable models,
 * which are rebuilt through their no-argument constructors when absent.
 */
public abstract class JsonSerializable implements Jsonable, Serializable
{

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return new JSONObject(); // pending #6
    }

    /**
     * Keys absent from the JSON leave their fields as they are.
     */
    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        // pending #6
    }
}
