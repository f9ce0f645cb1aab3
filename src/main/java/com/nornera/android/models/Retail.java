package com.nornera.android.models;

import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.ModelList;

import java.util.List;

import org.json.JSONObject;

/**
 * A retail (a chain or a mall) whose maps, stores and images the SDK serves.
 */
public class Retail extends NamedModel
{

    /**
     * Reads {"retails": [{"id", "name"}, ...]}.
     */
    public static List<Retail> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        // The list sits under "retails". Each item fills NamedModel's "id" and "name" keys.
        return ModelList.parse(json, "retails", Retail.class);
    }
}
