package com.nornera.android.models;

import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.ModelList;

import java.util.List;

import org.json.JSONObject;

/**
 * One map (a floor) of a retail, as listed in "retail_maps.json".
 */
public class RetailMap extends NamedModel
{

    /**
     * Reads {"maps": [{"id", "name"}, ...]}.
     */
    public static List<RetailMap> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        // The list sits under "maps". Each item fills NamedModel's "id" and "name" keys.
        return ModelList.parse(json, "maps", RetailMap.class);
    }
}
