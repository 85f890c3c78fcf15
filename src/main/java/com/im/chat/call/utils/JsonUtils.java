/*
 * Wrappers over org.json that log a JSONException instead of throwing it, so callers always get a
 * usable value back.
 */
package com.im.chat.call.utils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    
    /**
     * 安全地向JSONObject添加值
     */
    public static void putJsonValue(JSONObject jsonObject, String key, Object value) {
        // A JSONException, for example from a NaN or infinite number, is logged, and the key is
        // left unset.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 安全地解析JSON数组
     */
    @NonNull
    public static JSONArray parseJsonArray(String jsonString) {
        // Text that does not parse as a JSON array gives a new empty array, so the result is never
        // null.
        try {
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        return new JSONArray();
    }

    /**
     * 安全地解析JSON对象
     */
    @NonNull
    public static JSONObject parseJsonObject(String jsonString) {
        // Text that does not parse as a JSON object gives a new empty object instead of an
        // exception.
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        return new JSONObject();
    }
}
