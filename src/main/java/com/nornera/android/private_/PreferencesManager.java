package com.nornera.android.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.log.LogTags;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton storing each preference group as one serialized string inside a single shared
 * preferences file, with migration of older per-group files.
 */
public class PreferencesManager
{

    private static PreferencesManager instance;
    private Context context;

    @VisibleForTesting
    protected SharedPreferences prefs;

    /**
     * Editors are cached per id, so all callers share one in-memory map per group; the cache is
     * not synchronized.
     */
    private HashMap<String, PrefsEditor> cache;


    private PreferencesManager(Context context)
    {
        this.cache = new HashMap<String, PrefsEditor>();
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }


    public static synchronized PreferencesManager getInstance(Context context)
    {

        if (instance == null) {
            instance = new PreferencesManager(context);
        }

        return instance;

    }


    public PrefsEditor getEditor(String preferenceID)
    {
        PrefsEditor editor = cache.get(preferenceID);

        if (editor == null) {

            String kvp = prefs.getString(preferenceID, null);

            if (kvp != null) {
                HashMap<String, Object> params = PrefsCodec.deserializeMap(kvp);

                // If decoding fails no editor is cached and null is returned.
                if (params != null) {
                    editor = new PrefsEditor(preferenceID, this.prefs.edit(), params);
                    cache.put(preferenceID, editor);
                }

            } else {

                // If a legacy preference file exists, migrate it to a new one.
                if (legacyFileExists(preferenceID, context.getPackageName())) {

                    SharedPreferences legacyPrefs = context.getSharedPreferences(preferenceID, Context.MODE_PRIVATE);

                    editor = migrateLegacyPrefs(legacyPrefs, preferenceID);
                    cache.put(preferenceID, editor);

                    // The legacy file is deleted only after the migrated data is saved.
                    if (editor.save()) {
                        deleteLegacyFile(preferenceID, context.getPackageName());
                    }

                } else {

                    editor = new PrefsEditor(preferenceID, this.prefs.edit());
                    cache.put(preferenceID, editor);

                }
            }
        } else {
            // Removes a legacy preference file that may have been left behind.
            deleteLegacyFile(preferenceID, context.getPackageName());
        }

        return editor;
    }


    @VisibleForTesting
    protected PrefsEditor migrateLegacyPrefs(
            SharedPreferences legacyPrefs,
            String preferenceId)
    {

        HashMap<String, Object> params = new HashMap<>();

        Map<String, ?> entries = legacyPrefs.getAll();

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        // The editor writes to the SDK file, so the migrated group outlives the legacy file.
        return new PrefsEditor(preferenceId, this.prefs.edit(), params);

    }


    @VisibleForTesting
    protected static boolean legacyFileExists(String preferenceId, String packageName)
    {
        // Hardcoded path of the app's shared preferences XML; for package "a.b" and id "x" this is
        // "/data/data/a.b/shared_prefs/x.xml".
        String path = String.format("/data/data/%s/shared_prefs/%s.xml", packageName, preferenceId);

        return new File(path).exists();
    }


    /**
     * @return {@code true} only if a given file was deleted.
     */
    private static boolean deleteLegacyFile(String preferenceId, String packageName)
    {
        String path = String.format("/data/data/%s/shared_prefs/%s.xml", packageName, preferenceId);

        return new File(path).delete();
    }


    /**
     * In-memory view of one preference group; changes reach storage only on save.
     */
    public static class PrefsEditor
    {

        private SharedPreferences.Editor editor;
        private HashMap<String, Object> values;
        private String key;


        public PrefsEditor(String key, SharedPreferences.Editor editor)
        {
            this.key = key;
            this.editor = editor;
            this.values = new HashMap<String, Object>();
        }


        public PrefsEditor(String key, SharedPreferences.Editor editor, HashMap values)
        {
            this.key = key;
            this.editor = editor;
            this.values = values;
        }


        /*
         * Basic types configuration
         */

        public int getInt(String key, int defValue)
        {

            Object value = values.get(key);

            if (value != null) {

                // Deserialized values are stored as strings.
                if (value instanceof String) {
                    // Strings come from deserializeMap and may throw NumberFormatException when
                    // malformed; other values must have been stored by putInt or a
                    // ClassCastException follows.
                    return Integer.parseInt((String) value);
                } else {
                    return (Integer) value;
                }
            }

            return defValue;
        }


        public PrefsEditor putInt(String key, int value)
        {
            this.values.put(key, value);

            return this;
        }


        public boolean getBoolean(String key, boolean defValue)
        {
            Object value = values.get(key);

            if (value != null) {

                // Deserialized values are stored as strings.
                if (value instanceof String) {
                    return Boolean.parseBoolean((String) value);
                } else {
                    return (Boolean) value;
                }
            }

            return defValue;
        }


        public PrefsEditor putBoolean(String key, boolean value)
        {

            this.values.put(key, value);

            return this;
        }


        public float getFloat(String key, float defValue)
        {

            Object value = values.get(key);

            if (value != null) {

                // Deserialized values are stored as strings.
                if (value instanceof String) {
                    return Float.parseFloat((String) value);
                } else {
                    return (Float) value;
                }

            }

            return defValue;
        }


        public PrefsEditor putFloat(String key, float value)
        {
            this.values.put(key, value);

            return this;
        }


        public long getLong(String key, long defValue)
        {

            Object value = values.get(key);

            if (value != null) {

                // Deserialized values are stored as strings.
                if (value instanceof String) {
                    return Long.parseLong((String) value);
                } else {
                    return (Long) value;
                }
            }

            return defValue;
        }


        public PrefsEditor putLong(String key, long value)
        {
            this.values.put(key, value);

            return this;
        }


        public String getString(String key)
        {
            // Throws ClassCastException if a non-string was stored under this key.
            return (String) values.get(key);

        }


        public String getStringOrDefault(String key, String defValue)
        {
            Object value = values.get(key);
            return value != null ? (String) value : defValue;
        }


        public PrefsEditor putString(String key, String value)
        {
            this.values.put(key, value);

            return this;
        }


        /**
         * Gets a Set of String data types from shared preferences.
         *
         * @param key The key used to find the data being queried for.
         * @return A previously set Set of String.
         */
        public Set<String> getStringSet(String key)
        {
            return PrefsCodec.deserializeSet((String) values.get(key));
        }


        /**
         * Gets a Set of String data types from shared preferences.
         *
         * @param key          The key used to find the data being queried for.
         * @param defaultValue A default value to be returned when no value is found.
         * @return A previously set Set of String.
         */
        public Set<String> getStringSetOrDefault(String key, Set<String> defaultValue)
        {
            Object value = values.get(key);
            // Set values are kept as their serialized string form.
            return value != null && value instanceof String ? getStringSet(key) : defaultValue;
        }


        /**
         * Puts a Set of type String in shared preferences.
         *
         * @param key    The key to associate.
         * @param values The value to be stored.
         * @return The {@link PrefsEditor}.
         */
        public PrefsEditor putStringSet(String key, Set<String> values)
        {
            String serializedString = PrefsCodec.serializeSet(values);
            this.values.put(key, serializedString);

            return this;
        }


        /**
         * Removes an entry from the inner HashMap.
         *
         * @param key The key identifying the preference to be removed.
         * @return The {@link PrefsEditor} itself.
         */
        public PrefsEditor remove(String key)
        {
            values.remove(key);
            return this;
        }


        /*
         * Save / Clear configurations
         */

        public boolean save()
        {
            // save writes the whole map as a single string under this editor's key.
            String serializedData = PrefsCodec.serializeMap(values);

            if (serializedData != null) {
                this.editor.putString(key, serializedData);
                return applyChanges();
            } else {
                return false;
            }
        }


        @SuppressLint("NewApi")
        private boolean applyChanges()
        {
            boolean success;
            // From Gingerbread apply writes asynchronously, so true only means the change was
            // queued.
            if (SdkVersion.isGingerbreadOrAbove()) {
                this.editor.apply();
                success = true;
            } else {
                success = this.editor.commit();
            }

            return success;
        }


        public boolean clear()
        {
            this.values.clear();
            // Clears memory and removes the stored entry synchronously.
            return (editor != null) ? editor.remove(this.key).commit() : false;
        }


        public boolean contains(String key)
        {
            return (values != null) ? values.containsKey(key) : false;
        }
    }


    public static class PrefsCodec
    {
        /**
         * The tag for this class.
         */
        private static final String TAG = LogTags.getTag(PrefsCodec.class);


        /**
         * Entries become "key:value;", keys URL-encoded and strings in quotes: {a=1, b="x y"}
         * gives "a:1;b:"x+y";" in map order. An empty map gives "".
         */
        public static String serializeMap(HashMap<String, Object> hash)
        {

            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, Object> entry : hash.entrySet()) {

                Object value = entry.getValue();

                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(":");

                    if (value != null && value instanceof String) {

                        sb.append('"').append(URLEncoder.encode(value.toString(), "UTF-8"))
                                .append('"');

                    } else {
                        // Non-strings use toString, so type is lost and they read back as unquoted
                        // strings parsed by the typed getters.
                        sb.append(value);
                    }

                    sb.append(";");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

            return sb.toString();
        }


        public static HashMap<String, Object> deserializeMap(String data)
        {

            HashMap<String, Object> hash = new HashMap<String, Object>();

            String[] entries = data.split(";");

            for (int i = 0; i < entries.length; i++) {

                // URL encoding escapes ':' and ';' in keys and strings, so the split cannot cut
                // inside them; a serialized set stays quoted nowhere, but its commas and quotes
                // contain no ':' or ';'.
                String[] entry = entries[i].split(":");

                // An empty map is serialized as an empty string; skip entries without a value.
                if (entry.length < 2) {
                    continue;
                }

                try {

                    // A null value is written as the literal "null"; a string "null" survives
                    // because it is quoted.
                    if (entry[1].equals("null")) {
                        hash.put(URLDecoder.decode(entry[0], "UTF-8"), null);
                    } else if (entry[1].length() >= 2 && entry[1].charAt(0) == '"') {

                        // Strips the surrounding quotes before decoding.
                        hash.put(URLDecoder.decode(entry[0], "UTF-8"), URLDecoder.decode(
                                entry[1].substring(1, entry[1].length() - 1), "UTF-8"));

                    } else {
                        hash.put(URLDecoder.decode(entry[0], "UTF-8"),
                                URLDecoder.decode(entry[1], "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    return null;
                }

            }

            return hash;
        }


        /**
         * Serializes a received set into a format that can be written on preferences. A Set
         * of String will be serialized into the format "{"value1","value2","value3",}"
         *
         * @param set The Set to be serialized.
         * @return A String representing the serialized Set or null.
         */
        public static String serializeSet(Set<String> set)
        {
            String serializedSet = null;

            if (set != null) {

                StringBuilder sb = new StringBuilder();

                sb.append("{");

                for (String value : set) {

                    if (value == null) {
                        // A null element is appended as "null", which deserializeSet maps back to
                        // null.
                        sb.append((String) null).append(",");
                    } else {
                        try {
                            sb.append('"')
                                    .append(URLEncoder.encode(value, "UTF-8"))
                                    .append('"')
                                    .append(",");
                        } catch (UnsupportedEncodingException e) {
                            // The value is skipped.
                        }
                    }
                }

                sb.append("}");
                serializedSet = sb.toString();
            }

            return serializedSet;
        }


        /**
         * Deserialized a String into a Set<String>. The input String has to follow the
         * default representation of a set of type < String >, e.g. "{"value1","value2",}".
         * The resulting set will have the values inside the parsed String; an empty set will be
         * returned in case the input format is wrong.
         *
         * @param data The String representing a serialized set.
         * @return The deserialized Set, or null if data is null.
         */
        public static Set<String> deserializeSet(String data)
        {
            Set<String> deserializedSet = null;

            if (data != null) {

                deserializedSet = new HashSet<>();

                // "{}" is the empty set; input without braces also yields an empty set.
                if (data.startsWith("{") && data.endsWith("}") && data.length() != 2) {

                    data = data.substring(1, data.length() - 1);
                    // Encoded values cannot contain ',', so splitting is exact; the trailing comma
                    // leaves no empty element.
                    String[] setValues = data.split(",");


                    for (String value : setValues) {
                        try {
                            if (value.equals("null")) {
                                deserializedSet.add(null);
                            } else if (value.length() >= 2 && value.charAt(0) == '"'
                                    && value.charAt(value.length() - 1) == '"') {
                                deserializedSet.add(
                                        URLDecoder.decode(
                                                value.substring(1, value.length() - 1), "UTF-8"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            return null;
                        }
                    }
                }
            }

            return deserializedSet;
        }
    }

}
