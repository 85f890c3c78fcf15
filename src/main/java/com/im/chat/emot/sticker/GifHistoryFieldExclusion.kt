/*
 * Gson exclusion strategy for GIF-history JSON that always skips the id and thumbNail fields,
 * skips filePath only when ignorePath is true, and never skips a class.
 */
package com.im.chat.emot.sticker

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

internal class GifHistoryFieldExclusion(val ignorePath: Boolean) : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.name == "filePath" && ignorePath || f.name == "id" || f.name == "thumbNail"
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
