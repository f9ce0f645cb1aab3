package com.nornera.android.models;

import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.ModelList;

import java.util.List;

import org.json.JSONObject;

/**
 * An ad category, named in the locale it was requested in.
 */
public class Category extends NamedModel
{

    /**
     * Used only by the class itself and code able to reach private members.
     */
    private Category()
    {
    }

    public Category(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads {"categories": [{"id", "name"}, ...]}.
     */
    public static List<Category> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        // The list sits under "categories". Each item fills NamedModel's "id" and "name" keys.
        return ModelList.parse(json, "categories", Category.class);
    }
}
