/*
 * Stores a conversation's LocalData as a JSON string column for greenDAO and restores it on read.
 */
package com.zenlenix.database.util;

import com.zenlenix.database.Conversation.LocalData;
import com.zenlenix.utils.GsonUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ConversationLocalDataConverter implements PropertyConverter<LocalData, String> {

    @Override
    public LocalData convertToEntityProperty(String databaseValue) {
        LocalData localData = GsonUtils.fromJson(databaseValue, LocalData.class);
        // A null parse result becomes an empty LocalData, so this converter never hands null to
        // the entity.
        return localData == null ? new LocalData() : localData;
    }

    @Override
    public String convertToDatabaseValue(LocalData entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }
}
