/*
 * A greenDAO converter that stores a map from Integer to Boolean as JSON text, and rebuilds it as
 * a ConcurrentHashMap.
 */
package com.zenlenix.database.util;

import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.converter.PropertyConverter;

public class MentionedListConverter implements PropertyConverter<ConcurrentHashMap<Integer, Boolean>, String> {

    @Override
    public String convertToDatabaseValue(ConcurrentHashMap<Integer, Boolean> entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }

    @Override
    public ConcurrentHashMap<Integer, Boolean> convertToEntityProperty(String databaseValue) {
        // JSON object keys are strings, so the TypeToken is what restores them as Integers. Unlike
        // the list and set converters, a null parse result is returned as is.
        return GsonUtils.<ConcurrentHashMap<Integer, Boolean>>fromJsonType(databaseValue, new TypeToken<ConcurrentHashMap<Integer, Boolean>>() {
        }.getType());
    }
}
