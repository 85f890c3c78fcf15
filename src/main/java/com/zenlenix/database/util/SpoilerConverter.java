package com.zenlenix.database.util;

import com.zenlenix.database.Conversation.Spoiler;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stored as a JSON array. A null parse result is read back as an empty list, never null.
 */
public class SpoilerConverter implements PropertyConverter<List<Spoiler>, String> {

    @Override
    public List<Spoiler> convertToEntityProperty(String databaseValue) {
        List<Spoiler> list = GsonUtils.fromJsonType(databaseValue, new TypeToken<List<Spoiler>>() {
        }.getType());
        return list == null ? new ArrayList<Spoiler>() : list;
    }

    @Override
    public String convertToDatabaseValue(List<Spoiler> entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }
}
