/*
 * Compares org.json values structurally and maps the stored 1/0 flag ints to booleans.
 * jsonValueEquals sends objects and arrays to private comparers, which call back into it for each
 * member, so nested structures compare recursively. All other values fall back to equals. A
 * JSONException while reading a member counts as inequality and is not propagated.
 */
package com.im.setting.notification

import com.google.android.gms.common.internal.Preconditions
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON value comparison and int/boolean conversion helpers
 * for notification settings
 */
object NotificationJsonHelper {
    private const val TRUE_VALUE = 1
    private const val FALSE_VALUE = 0

    /**
     * Order matters: [1,2] and [2,1] differ, because element i is compared only with element i.
     */
    private fun JSONArray.jsonArrayEquals(other: Any?): Boolean {
        if (other == null || other !is JSONArray)
            return false
        if (this.length() != other.length())
            return false

        repeat(length()) { i ->
            val result = try {
                jsonValueEquals(this.get(i), other.get(i))
            } catch (e: JSONException) {
                false
            }

            if (!result)
                return false
        }

        return true
    }

    private fun JSONObject.jsonObjectEquals(other: Any?): Boolean {
        if (other == null || other !is JSONObject)
            return false
        else {
            val thisLen = this.length()
            val otherLen = other.length()
            // Equal sizes plus every key of this being found in other means the key sets match.
            if (thisLen != otherLen)
                return false

            for (key in this.keys()) {
                if (!other.has(key))
                    return false
                val result = try {
                    jsonValueEquals(
                        this[Preconditions.checkNotNull(key)],
                        other[key])
                } catch (e: JSONException) {
                    false
                }

                if (!result)
                    return false
            }
        }

        return true
    }

    fun jsonValueEquals(a: Any?, b: Any?): Boolean {
        if (a == null && b == null)
            return true // Both null
        else if (a == null || b == null)
            return false // One null

        return if (a is JSONObject && b is JSONObject) {
            a.jsonObjectEquals(b)
        } else if (a is JSONArray && b is JSONArray) {
            a.jsonArrayEquals(b)
        } else {
            // Uses equals, so boxed numbers of different types, such as Integer 1 and Long 1,
            // compare unequal.
            a == b
        }
    }

    /**
     * Only 1 reads as true; 0, 2 and -1 are all false.
     */
    fun intToBoolean(value: Int) = value == TRUE_VALUE

    @Throws(JSONException::class)
    fun JSONObject.getBooleanOrNull(attr: String) =
        if (this.has(attr)) {
            val value = this.getInt(attr) == TRUE_VALUE
            value
        } else {
            null
        }

    fun booleanToInt(value: Boolean) = if (value) TRUE_VALUE else FALSE_VALUE
}
