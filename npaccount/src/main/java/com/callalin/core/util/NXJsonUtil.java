/*
 * Reads and writes JSON through one shared Gson instance.
 */
package com.callalin.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through Gson. fromObject throws on malformed input and gives null for null or empty text.
 */
public class NXJsonUtil {
    /**
     * A single instance serves every caller, since Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromObject(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * For generic targets, such as a list type made with Gson's TypeToken.
     */
    public static <T> T fromObject(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
