package com.nornera.android.models;

import com.nornera.android.models.exceptions.InvalidMappingException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A store of a retail, as listed in "stores.json".
 */
public class Store
{

    private String id;
    private String name;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public static List<Store> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        return new ArrayList<Store>(); // pending #8
    }
}
