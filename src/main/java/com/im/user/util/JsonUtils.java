package com.im.user.util;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Gson helpers for the data that accounts, chats and settings keep as JSON text. Empty or malformed
 * text reads as null.
 */
public class JsonUtils {

    public static String toJson(Object src) {
        return GsonHelper.getInstance().toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJsonType(json, type);
    }

    public static <T> T fromJsonType(String json, Type type) {
        try {
            return GsonHelper.getInstance().fromJsonType(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        return fromJsonType(json, TypeToken.getParameterized(List.class, type).getType());
    }

    public static <T> List<T> parseList(String json, Class<T> type) {
        return fromJsonList(json, type);
    }

    /**
     * Adds to source each top-level property that only target has; first tells whether any was
     * added. Source keeps its own values.
     */
    public static Pair<Boolean, String> addTargetExtraProperty2Source(String source, String target) {
        try {
            JsonObject src = JsonParser.parseString(source).getAsJsonObject();
            boolean added = false;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(target).getAsJsonObject().entrySet()) {
                if (!src.has(e.getKey())) {
                    src.add(e.getKey(), e.getValue());
                    added = true;
                }
            }
            return new Pair<>(added, src.toString());
        } catch (RuntimeException e) {
            return new Pair<>(false, source);
        }
    }

    public static String mergeJson(String source, String target) {
        return addTargetExtraProperty2Source(source, target).second;
    }
}
