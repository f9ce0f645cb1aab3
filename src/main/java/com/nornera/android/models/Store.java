package com.nornera.android.models;

import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.ModelList;

import java.util.List;

import org.json.JSONObject;

/**
 * A store of a retail, as listed in "stores.json".
 */
public class Store extends NamedModel
{

    /**
     * Reads {"stores": [{"id", "name"}, ...]}.
     */
    public static List<Store> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        // Entries come from the array under "stores", each read into a Store.
        return ModelList.parse(json, "stores", Store.class);
    }
}
