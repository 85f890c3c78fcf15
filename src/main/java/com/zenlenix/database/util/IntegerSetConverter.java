/*
 * A greenDAO converter that stores a Set of Integer column as JSON text through GsonUtils and
 * rebuilds it from that text.
 */
package com.zenlenix.database.util;

import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.converter.PropertyConverter;

public class IntegerSetConverter implements PropertyConverter<Set<Integer>, String> {
	@Override
	public String convertToDatabaseValue (Set<Integer> entityProperty) {
		return GsonUtils.toJson(entityProperty);
	}
	@Override
	public Set<Integer> convertToEntityProperty (String databaseValue) {
		Type type = new TypeToken<Set<Integer>>() {}.getType();
		Set<Integer> uidList = GsonUtils.fromJsonType(databaseValue, type);
		// A null parse result becomes an empty HashSet, so entities never receive a null set from
		// this converter.
		if (uidList == null) uidList = new HashSet<>();
		return uidList;
	}
}
