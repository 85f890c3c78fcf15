/*
 * A greenDAO converter that stores a List of Integer column as JSON text through GsonUtils and
 * reads it back.
 */
package com.zenlenix.database.util;

import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class IntegerListConverter implements PropertyConverter<List<Integer>, String> {
	@Override
	public String convertToDatabaseValue (List<Integer> entityProperty) {
		return GsonUtils.toJson(entityProperty);
	}
	@Override
	public List<Integer> convertToEntityProperty (String databaseValue) {
		Type type = new TypeToken<List<Integer>>() {
		}.getType();
		List<Integer> uidList = GsonUtils.fromJsonType(databaseValue, type);
		// A null parse result becomes an empty list, so entities never receive a null list from
		// this converter.
		if (uidList == null) {
			uidList = new ArrayList<>();
		}
		return uidList;
	}
}
