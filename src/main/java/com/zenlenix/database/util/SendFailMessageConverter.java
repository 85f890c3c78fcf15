package com.zenlenix.database.util;

import com.zenlenix.database.Conversation.SendFailMessage;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stored as a JSON array. A null parse result is read back as an empty list, never null.
 */
public class SendFailMessageConverter implements PropertyConverter<List<SendFailMessage>, String> {

    @Override
    public List<SendFailMessage> convertToEntityProperty(String databaseValue) {
        List<SendFailMessage> list = GsonUtils.fromJsonType(databaseValue, new TypeToken<List<SendFailMessage>>() {
        }.getType());
        return list == null ? new ArrayList<SendFailMessage>() : list;
    }

    @Override
    public String convertToDatabaseValue(List<SendFailMessage> entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }
}
