/*
 * Lets greenDAO keep a list of meeting attendees in one text column by writing it as JSON through
 * GsonUtils and parsing it back on read.
 */
package com.zenlenix.database.util;

import com.zenlenix.database.RowMeeting.RowAttendee;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * json转化器
 *
 */

public class AttendeeConverter implements PropertyConverter<List<RowAttendee>, String> {

    @Override
    public List<RowAttendee> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken subclass keeps the List<RowAttendee> element type at runtime,
        // which List.class alone could not give the parser.
        TypeToken<List<RowAttendee>> typeToken = new TypeToken<List<RowAttendee>>() {
        };
        Type type = typeToken.getType();
        return GsonUtils.fromJsonType(databaseValue, type);
    }

    @Override
    public String convertToDatabaseValue(List<RowAttendee> entityProperty) {
        return GsonUtils.toJson(entityProperty);
    }
}
