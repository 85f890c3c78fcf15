/*
 * Keeps a per-user copy of JSON in preferences, under a key built from the current user id and a
 * caller key. The merge methods read that copy and combine it with incoming JSON, or return the
 * incoming JSON unchanged when nothing is stored.
 */
package app.userjson

import android.text.TextUtils
import android.util.Pair
import com.zenlenix.utils.PrefsUtils
import com.im.user.util.JsonUtils

/**
 * Keeps a per-user stored copy of server JSON, keyed by user id and key.
 */
class ServerJsonCopy(private var userId: Long) {

    /**
     * For example, user 42 and key "profile" give "42_profile_server_json_copy".
     */
    private fun buildKey(key: String) = "${userId}_${key}_server_json_copy"

    private fun readJson(key: String) = PrefsUtils.get(buildKey(key), String::class.java)

    fun getUserId() = userId

    fun mergeBaseJson(key: String, json: String): Pair<Boolean, String> {
        val referJson = readJson(key)
        // A null or empty stored copy gives Pair(false, json).
        return if (TextUtils.isEmpty(referJson)) {
            Pair(false, json)
        } else {
            JsonUtils.addTargetExtraProperty2Source(json, referJson)
        }
    }

    fun mergeWithJson(key: String, json: String): String {
        val referJson = readJson(key)
        return if (TextUtils.isEmpty(referJson)) {
            json
        } else {
            JsonUtils.mergeJson(json, referJson!!)
        }
    }

    fun removeJson(key: String) {
        PrefsUtils.remove(buildKey(key))
    }

    fun saveJson(key: String, json: String?) {
        PrefsUtils.put(buildKey(key), json)
    }

    /**
     * Later calls use the new id's entries, and the old id's entries stay stored.
     */
    fun setUserId(userId: Long) {
        this.userId = userId
    }
}
