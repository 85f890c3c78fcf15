/*
 * Holds one shared Gson instance, created lazily on the first getInstance call, and passes JSON
 * parsing and serialization straight to it.
 */
package com.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonHelper {
    private Gson gson;
    /**
     * volatile makes the fully built instance visible to every thread that reads it after the
     * locked write.
     */
    private static volatile GsonHelper instance;
    private GsonHelper() {
        gson = new Gson();
    }
    public static GsonHelper getInstance() {
        // The unlocked check skips locking once the instance exists; the second check under the
        // lock stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (GsonHelper.class) {
                if (instance == null) {
                    instance = new GsonHelper();
                }
            }
        }
        return instance;
    }
    public <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
        return this.gson.fromJson(json, clazz);
    }
    public <T> T fromJsonType(String jsonText, Type t) {
        return this.gson.fromJson(jsonText, t);
    }
    public  String toJson(Object obj) {
        return this.gson.toJson(obj);
    }
}
