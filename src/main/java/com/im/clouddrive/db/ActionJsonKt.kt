/*
 * Keeps sync data as JSON in a DriveSyncBean's path fields: a string map in localPath and an
 * original-parent map in remotePath. Writers store null for a null or empty map and readers return
 * null for a missing field or bad JSON, so these cases read back alike.
 */
package com.im.clouddrive.db

import com.zenlenix.database.DriveSyncBean
import com.google.gson.reflect.TypeToken
import com.util.GsonHelper

var modeOne = 1
var modeTwo = 2

var moveType = "MOVE"
var deleteType = "DELETE"
var updateType = "UPDATE"

fun DriveSyncBean.parseStringMap(): HashMap<String, String>? {
	if (localPath.isNullOrEmpty()) {
		return null
	}
	var map: HashMap<String, String>? = null
	// Parse errors are swallowed, so malformed JSON gives null rather than an exception.
	try {
		val type = object : TypeToken<HashMap<String, String>>() {}.type
		@Suppress("UNCHECKED_CAST")
		map = GsonHelper.getInstance()
			.fromJsonType(localPath, type) as HashMap<String, String>
	} catch (e: Exception) {
	}
	return map
}

fun DriveSyncBean.parseOriginalParentMap(): HashMap<String, ActionOriginalParent>? {
	if (remotePath.isNullOrEmpty()) {
		return null
	}
	var map: HashMap<String, ActionOriginalParent>? = null
	try {
		val type = object : TypeToken<HashMap<String, ActionOriginalParent>>() {}.type
		@Suppress("UNCHECKED_CAST")
		map = GsonHelper.getInstance()
			.fromJsonType(remotePath, type) as HashMap<String, ActionOriginalParent>
	} catch (e: Exception) {
	}
	return map
}

fun DriveSyncBean.writeStringMap(map: HashMap<String, String>?) {
	// E.g. a map of "a" to "b" is stored as {"a":"b"}, while an empty map is stored as null.
	localPath = if (map.isNullOrEmpty()) null else GsonHelper.getInstance().toJson(map)
}

fun DriveSyncBean.writeOriginalParentMap(map: HashMap<String, ActionOriginalParent>?) {
	remotePath = if (map.isNullOrEmpty()) null else GsonHelper.getInstance().toJson(map)
}

/**
 * T is reified so Gson gets the concrete class; an empty string or a parse failure gives null.
 */
inline fun <reified T : Action> String.parseAction(): T? {
	if (isEmpty()) {
		return null
	}
	var action: T? = null
	try {
		action = GsonHelper.getInstance().fromJson(this, T::class.java)
	} catch (e: Exception) {
	}
	return action
}

fun Action.toJson(): String {
	return GsonHelper.getInstance().toJson(this)
}
