/*
 * Wraps a single shared Gson instance for reading and writing JSON.
 */
package com.velleria.zebra.trade.data.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {
    private static final Gson gson = new Gson();

    // Null for null or malformed JSON.
    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            // Any parse or type error becomes null, as does the JSON literal null, so callers
            // can't tell the two apart.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
