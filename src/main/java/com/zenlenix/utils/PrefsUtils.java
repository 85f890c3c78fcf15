package com.zenlenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;

/**
 * The app's shared preferences: plain strings, and objects stored as their JSON.
 */
public class PrefsUtils {
    public static final String PREFS_NAME = "app_prefs";

    public static SharedPreferences getPrefs() {
        return ApplicationUtil.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a string as it is, any other value as its JSON. */
    public static void put(String key, Object value) {
        getPrefs().edit().putString(key, value instanceof String ? (String) value : GsonUtils.toJson(value)).apply();
    }

    /** The stored string, or the object read from the stored JSON; null when nothing is stored. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Class<T> clazz) {
        String value = getPrefs().getString(key, null);
        if (value == null || clazz == String.class) {
            return (T) value;
        }
        return GsonUtils.fromJson(value, clazz);
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    public static void putObject(String key, Object value) {
        getPrefs().edit().putString(key, GsonUtils.toJson(value)).apply();
    }

    public static void saveObject(String key, Object value) {
        putObject(key, value);
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        String value = getPrefs().getString(key, null);
        return value == null ? null : GsonUtils.fromJson(value, clazz);
    }

    public static <T> T getObject(String key, Type type) {
        String value = getPrefs().getString(key, null);
        return value == null ? null : GsonUtils.fromJsonType(value, type);
    }

    public static <T> T loadObject(String key, Class<T> clazz) {
        return getObject(key, clazz);
    }
}
