/*
 * Wraps a shared GsonHelper instance for JSON conversion and adds null-tolerant field readers for
 * Gson JsonObject trees. Every method catches any exception, logs it through LogUtils and returns
 * a fallback (null, an empty string or false) instead of throwing, so callers must treat those
 * fallbacks as failure.
 */
package com.zenlenix.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.util.GsonHelper;

import java.lang.reflect.Type;

public class GsonUtils {

    /**
     * Returns null when conversion throws; the exception is logged, not rethrown.
     */
    public static <T> T fromJson(String json,Class<T> tClass){
        T t = null;
        try {
            t =  GsonHelper.getInstance().fromJson(json,tClass);
        } catch(Exception e) {
            LogUtils.logException(e);
        }
        return t;
    }


    /**
     * Variant for parameterized types, such as a Type describing a list of beans, which a Class
     * object cannot express; failures also yield null.
     */
    public static <T> T fromJsonType(String json, Type type){
        T t = null;
        try {
            t =  GsonHelper.getInstance().fromJsonType(json,type);
        } catch(Exception e) {
            LogUtils.logException(e);
        }
        return t;
    }

    public static String toJson(Object src){
        // The empty string, not null, is the fallback when serialization throws.
        String content = "";
        try {
            content = GsonHelper.getInstance().toJson(src);
        } catch(Exception e) {
            LogUtils.logException(e);
        }
        return content;
    }

    public static JsonObject getJsonObject(JsonObject jsonObject,String key){
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            JsonElement element = jsonObject.get(key);
            // getAsJsonObject throws when the value at the key is a primitive or an array; the
            // catch turns that into null, the same as a missing key.
            return element != null ? element.getAsJsonObject() : null;
        }catch (Exception e){
            LogUtils.logException(e);
            return null;
        }
    }

    public static String getString(JsonObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            JsonElement element = jsonObject.get(key);
            // A JSON null or a nested object at the key makes getAsString throw; the catch maps
            // that to the empty string, the same as a missing key.
            return element != null ? element.getAsString() : "";
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
    }

    public static boolean getBoolean(JsonObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = false;
        try {
            JsonElement element = jsonObject.get(key);
            if (element != null) {
                // For a string primitive Gson parses the text, so "true" gives true and any other
                // text gives false; a non-primitive throws and leaves false.
                result = element.getAsBoolean();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }
}
