/*
 * Maps a conversation's custom emoji list to a JSON string column for greenDAO and back, using a
 * TypeToken so the parser knows the element type.
 */
package com.zenlenix.database.util;

import com.zenlenix.database.Conversation.CustomEmoji;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CustomEmojiConverter implements PropertyConverter<List<CustomEmoji>, String> {

    @Override
    public List<CustomEmoji> convertToEntityProperty(String databaseValue) {
        TypeToken<List<CustomEmoji>> typeToken = new TypeToken<List<CustomEmoji>>() {
        };
        Type type = typeToken.getType();
        List<CustomEmoji> customEmojiList = GsonUtils.fromJsonType(databaseValue, type);
        // When parsing yields null, a new empty list is returned instead, so callers can iterate
        // without a null check.
        return customEmojiList == null ? new ArrayList<CustomEmoji>() : customEmojiList;
    }

    @Override
    public String convertToDatabaseValue(List<CustomEmoji> entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }
}
