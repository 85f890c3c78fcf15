package com.im.clouddrive

fun MutableMap<String, String>.putUnique(key: String, value: String) {
    putWithUniqueKey(this, key, value)
}

/**
 * Returns the first value under key, key_1, key_2, ... that has not been consumed yet
 * (consumed entries hold ""), and marks that entry as consumed.
 */
fun MutableMap<String, String>.reserveKey(key: String): String? {
    var value = this[key]
    var indexStr = key
    var suffix = 1
    // An empty string marks a consumed entry; the walk ends at a non-empty value, or at a missing
    // key, which yields null.
    while (value == "") {
        indexStr = "${key}_$suffix"
        value = this[indexStr]
        suffix++
    }
    if (value != null) {
        this[indexStr] = ""
    }
    return value
}

/**
 * Stores the value under key, or under the first free key_1, key_2, ... when key is taken.
 */
private fun putWithUniqueKey(map: MutableMap<String, String>, key: String, value: String) {
    var indexStr = key
    var suffix = 1
    // With a and a_1 present, the value goes under a_2.
    while (map[indexStr] != null) {
        indexStr = "${key}_$suffix"
        suffix++
    }
    map[indexStr] = value
}
