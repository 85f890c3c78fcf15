/*
 * Reads and writes typed values in one of two named SharedPreferences files, chosen by an int type
 * given to the constructor. get and put pick the SharedPreferences accessor from the requested
 * class or the value's runtime type. Every write uses commit(), so it is on disk when the method
 * returns. A type with no file name mapped makes clear and put do nothing and get return null.
 */
package com.im.notebook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlenix.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class PrefsManager {
	/**
	 * Taken from the application instance when the class is first loaded.
	 */
	private static Context context = BaseApplication.getInstance();

	private int spType = -1;

	private static final int INVALID_TYPE = -1;

	public static final int TYPE_COMMON = 0; // 默认存宿

	public static final int TYPE_NOTEBOOK = 1; // 记事本


	private static Map<Integer, String> SP_NAMES;
	static {
		SP_NAMES = new HashMap<Integer, String>();
		SP_NAMES.put(TYPE_COMMON, "SP_COMMON");
		SP_NAMES.put(TYPE_NOTEBOOK, "SP_NOTEBOOK");

	}

	/**
	 * Null or a negative value leaves -1. A value above 1, such as 5, is kept but has no mapped
	 * name, so every operation later becomes a no-op.
	 */
	public PrefsManager(Integer spType) {
		if (spType != null && spType > INVALID_TYPE)
			this.spType = spType;
	}

	public void clear() {
		if (!SP_NAMES.containsKey(this.spType))
			return;
		SharedPreferences preference = context.getSharedPreferences(SP_NAMES.get(this.spType), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String name, Class<T> clazz) {
		if (!SP_NAMES.containsKey(this.spType))
			return null;
		SharedPreferences preference = context.getSharedPreferences(SP_NAMES.get(this.spType), Context.MODE_PRIVATE);
		if (preference != null) {
			if (clazz.equals(Integer.class)) {
				if (preference.contains(name)) {
					return (T) Integer.valueOf(preference.getInt(name, 0));
				}
			} else if (clazz.equals(String.class)) {
				if (preference.contains(name)) {
					return (T) preference.getString(name, "");
				}
			} else if (clazz.equals(Boolean.class)) {
				if (preference.contains(name)) {
					return (T) Boolean.valueOf(preference.getBoolean(name, false));
				}
			} else if (clazz.equals(Long.class)) {
				if (preference.contains(name)) {
					return (T) Long.valueOf(preference.getLong(name, 0));
				}
			} else if (clazz.equals(Float.class)) {
				if (preference.contains(name)) {
					return (T) Float.valueOf(preference.getFloat(name, 0f));
				}
			} else {
				return null;
			}
		}
		return null;
	}

	public void put(String name, Object value) {
		if (!SP_NAMES.containsKey(this.spType))
			return;
		SharedPreferences preference = context.getSharedPreferences(SP_NAMES.get(this.spType), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		if (value instanceof String)
			editor.putString(name, (String) value);
		else if (value instanceof Integer)
			editor.putInt(name, (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(name, (Boolean) value);
		else if (value instanceof Float)
			editor.putFloat(name, (Float) value);
		else if (value instanceof Long)
			editor.putLong(name, (Long) value);
		else {
			// Other types are stored as their toString() text and can be read back only with
			// String.class. A null value fails every instanceof test and reaches this line.
			editor.putString(name, value.toString());
		}
		editor.commit();
	}

}
