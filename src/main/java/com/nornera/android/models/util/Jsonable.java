/*
 * Declares the two-way conversion between a model and a JSON object.
 */
package com.nornera.android.models.util;

import com.nornera.android.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

/**
 * A model with a JSON form.
 */
public interface Jsonable
{

    JSONObject parseToJSON() throws InvalidMappingException;

    /**
     * Copies values from the given object into this model.
     */
    void parseFromJSON(JSONObject json) throws InvalidMappingException;
}
