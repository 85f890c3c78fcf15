/*
 * Converts a TopicCategoryInfo property to and from JSON through GsonUtils for greenDAO.
 */
package com.zenlenix.database.util;

import com.zenlenix.database.TopicCategoryInfo;
import com.zenlenix.utils.GsonUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stored as a JSON object.
 */
public class TopicCategoryInfoConverter implements PropertyConverter<TopicCategoryInfo, String> {

    @Override
    public TopicCategoryInfo convertToEntityProperty(String databaseValue) {
        // The result is returned as is; unlike the list converters, no empty default replaces a
        // null result.
        return GsonUtils.fromJson(databaseValue, TopicCategoryInfo.class);
    }

    @Override
    public String convertToDatabaseValue(TopicCategoryInfo entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }
}
