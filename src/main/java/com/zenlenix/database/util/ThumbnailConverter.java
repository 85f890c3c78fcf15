package com.zenlenix.database.util;

import com.zenlenix.database.Conversation.Thumbnail;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stored as a JSON array. A null parse result is read back as an empty list, never null.
 */
public class ThumbnailConverter implements PropertyConverter<List<Thumbnail>, String> {

    @Override
    public List<Thumbnail> convertToEntityProperty(String databaseValue) {
        List<Thumbnail> list = GsonUtils.fromJsonType(databaseValue, new TypeToken<List<Thumbnail>>() {
        }.getType());
        return list == null ? new ArrayList<Thumbnail>() : list;
    }

    @Override
    public String convertToDatabaseValue(List<Thumbnail> entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }
}
