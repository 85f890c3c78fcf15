/*
 * Gson exclusion rule that skips any field named thumbId or id, in whatever class it appears.
 * Whole classes are never skipped. Gson matches fields by their declared name, so renaming a field
 * changes whether it is excluded.
 */
package com.im.chat.emot.sticker

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class SkipIdFieldExclusion internal constructor() : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.name == "thumbId" || f.name == "id"
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
