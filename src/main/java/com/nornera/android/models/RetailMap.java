package com.nornera.android.models;

import com.nornera.android.models.exceptions.InvalidMappingException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One map (a floor) of a retail, as listed in "retail_maps.json".
 */
public class RetailMap
{

    private String id;

    public String getId()
    {
        return id;
    }

    public static List<RetailMap> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        return new ArrayList<RetailMap>(); // pending #8
    }
}
