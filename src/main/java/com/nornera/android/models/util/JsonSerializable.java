/*
 * Converts an object's annotated fields to a JSON object and back by reflection, walking from the
 * runtime class up through each superclass until it reaches JsonSerializable itself. Both
 * directions match each field carrying the Key annotation to the JSON name it declares, and
 * recurse into any field that holds another JsonSerializable. Reflection and JSON failures surface
 * as InvalidMappingException.
 */
package com.nornera.android.models.util;

import com.nornera.android.models.exceptions.InvalidMappingException;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.json.JSONException;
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
        JSONObject json = new JSONObject();
        try {
            // Subclass fields are visited before those of its superclasses; the loop stops before
            // JsonSerializable, so fields declared here or in Object are never looked at.
            for (Class<?> type = getClass(); type != JsonSerializable.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    SerializableModel.Key key = field.getAnnotation(SerializableModel.Key.class);
                    if (key != null) {
                        field.setAccessible(true);
                        Object value = field.get(this);
                        // A nested model is written as its own JSON object, so the result nests as
                        // deep as the models do.
                        json.put(key.name(), value instanceof JsonSerializable
                                ? ((JsonSerializable) value).parseToJSON() : value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new InvalidMappingException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new InvalidMappingException(e.getMessage(), e);
        }
        return json;
    }

    /**
     * Keys absent from the JSON leave their fields as they are.
     */
    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try {
            for (Class<?> type = getClass(); type != JsonSerializable.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    SerializableModel.Key key = field.getAnnotation(SerializableModel.Key.class);
                    // Fields without the annotation and keys the JSON lacks are skipped, so
                    // defaults set before the call survive.
                    if (key == null || !json.has(key.name())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> fieldType = field.getType();
                    if (JsonSerializable.class.isAssignableFrom(fieldType)) {
                        // An existing nested object is filled in place; only a null field gets a
                        // new instance, made through its no-argument constructor even when that is
                        // private.
                        JsonSerializable child = (JsonSerializable) field.get(this);
                        if (child == null) {
                            Constructor<?> constructor = fieldType.getDeclaredConstructor();
                            constructor.setAccessible(true);
                            child = (JsonSerializable) constructor.newInstance();
                            field.set(this, child);
                        }
                        child.parseFromJSON(json.getJSONObject(key.name()));
                    } else if (fieldType == long.class) {
                        field.setLong(this, json.getLong(key.name()));
                    } else if (fieldType == int.class) {
                        field.setInt(this, json.getInt(key.name()));
                    } else if (fieldType == boolean.class) {
                        field.setBoolean(this, json.getBoolean(key.name()));
                    } else if (fieldType == String.class) {
                        field.set(this, json.getString(key.name()));
                    } else {
                        // Any other field type, such as double or a list, stops the whole read;
                        // fields set before it keep their new values.
                        throw new InvalidMappingException("Unsupported type of " + key.name() + ": " + fieldType);
                    }
                }
            }
        } catch (InvalidMappingException e) {
            // Rethrown as it is, so the catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new InvalidMappingException(e.getMessage(), e);
        }
    }
}
