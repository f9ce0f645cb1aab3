package com.nornera.android.private_;

import com.nornera.android.models.exceptions.InvalidMappingException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routing graph of one retail map ("graph.json"), for indoor routes.
 */
public class RetailGraph
{

    /**
     * The graphs of the document.
     */
    public static JSONArray parse(JSONObject json) throws InvalidMappingException
    {
        return new JSONArray(); // pending #8
    }

    public static List<RetailGraph> parseList(JSONArray graphs) throws InvalidMappingException
    {
        return new ArrayList<RetailGraph>(); // pending #8
    }
}
