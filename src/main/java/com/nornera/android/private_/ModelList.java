/*
 * Builds a typed list of models from a named JSON array. Each model is created through reflection
 * and reads its own object, and any failure becomes one InvalidMappingException, with no partial
 * list returned.
 */
package com.nornera.android.private_;

import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.models.util.JsonSerializable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of models.
 */
public class ModelList<T> extends ArrayList<T>
{

    public ModelList(List<T> items)
    {
        // The given list is copied, so later changes to it do not reach this one.
        super(items);
    }

    /**
     * Reads the document's list under the name, one model of the type (built through its no-argument
     * constructor) per item.
     */
    public static <T extends JsonSerializable> ModelList<T> parse(JSONObject json, String name, Class<T> type)
            throws InvalidMappingException
    {
        ModelList<T> models = new ModelList<T>(new ArrayList<T>());
        try {
            JSONArray items = json.getJSONArray(name);
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Lets a private no-argument constructor be used.
            constructor.setAccessible(true);
            for (int i = 0; i < items.length(); i++) {
                T model = constructor.newInstance();
                model.parseFromJSON(items.getJSONObject(i));
                models.add(model);
            }
        } catch (JSONException e) {
            // Raised when the name is absent, its value is not an array, or an item is not an
            // object.
            throw new InvalidMappingException("No list \"" + name + "\" of " + type.getSimpleName(), e);
        } catch (ReflectiveOperationException e) {
            // For example, the type has no no-argument constructor, is abstract, or its
            // constructor throws.
            throw new InvalidMappingException(type.getSimpleName() + " cannot be built", e);
        }
        return models;
    }
}
