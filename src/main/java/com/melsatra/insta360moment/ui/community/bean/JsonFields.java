/*
 * Finds a value by trying each given key in order, first as written and then in camelCase, and
 * converts it to the requested type, falling back to a default when it is absent or does not
 * match. find is the one lookup all getters share; they differ only in conversion. Earlier keys
 * win over later ones, so callers list the preferred spelling first.
 */
package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the fields of the server's answers (fastjson objects). The server writes its keys in
 * snake_case; the camelCase spelling of each key is accepted too, so a bean reads both forms.
 * A missing object gives the default value, never an exception.
 */
public class JsonFields {

    private JsonFields() {
    }

    /**
     * A key present with a null value counts as absent, and the search moves on to the next
     * candidate.
     */
    private static Object find(JSONObject json, String... keys) {
        if (json == null) {
            return null;
        }
        for (String key : keys) {
            if (json.containsKey(key) && json.get(key) != null) {
                return json.get(key);
            }
            String camel = toCamel(key);
            // The camelCase lookup is skipped for keys without underscores, since they convert to
            // themselves.
            if (!camel.equals(key) && json.get(camel) != null) {
                return json.get(camel);
            }
        }
        return null;
    }

    /**
     * Drops each underscore and upper-cases the character after it: like_count becomes likeCount,
     * and a trailing underscore is simply dropped.
     */
    private static String toCamel(String key) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : key.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    public static String getString(JSONObject json, String... keys) {
        Object value = find(json, keys);
        return value == null ? null : value.toString();
    }

    public static long getLong(JSONObject json, String... keys) {
        Object value = find(json, keys);
        // Numbers are truncated to long; other values are trimmed and parsed, so " 42 " gives 42,
        // while anything unparsable, including "4.5", gives 0.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static int getInt(JSONObject json, String... keys) {
        // A narrowing cast: values outside the int range wrap around rather than being clamped.
        return (int) getLong(json, keys);
    }

    public static boolean getBoolean(JSONObject json, String... keys) {
        Object value = find(json, keys);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // A number is true when its int value is nonzero, so 0.5 is false; a string is true
            // only for "true", in any case.
            return ((Number) value).intValue() != 0;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public static JSONObject getObject(JSONObject json, String... keys) {
        Object value = find(json, keys);
        // A value of any other type, such as a string, gives null.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * The list under one of the keys, or an empty array.
     */
    public static JSONArray getArray(JSONObject json, String... keys) {
        Object value = find(json, keys);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }
}
