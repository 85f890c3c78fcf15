package com.im.setting.manager

import android.content.Context
import android.content.SharedPreferences
import com.im.main.MyApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the account's settings file ("setting_config" + uid) under [key]; reads give
 * [defaultValue] until a value is written. Boolean, Int, Long, Float and String values are kept.
 */
class SharedPreferenceDelegate<T>(
    private val uid: Long,
    private val key: String,
    private val defaultValue: T,
) : ReadWriteProperty<Any?, T> {

    private val preferences: SharedPreferences
        get() = MyApplication.getInstance4().getSharedPreferences("setting_config$uid", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(preferences) {
        when (defaultValue) {
            is Boolean -> getBoolean(key, defaultValue)
            is Int -> getInt(key, defaultValue)
            is Long -> getLong(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            else -> getString(key, defaultValue as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        preferences.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value as String?)
            }
        }.apply()
    }
}
