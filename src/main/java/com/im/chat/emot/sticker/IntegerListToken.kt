/*
 * Gson type token carrying the full List<Int> type so Gson can deserialize into that generic list.
 */
package com.im.chat.emot.sticker

import com.google.gson.reflect.TypeToken

class IntegerListToken internal constructor() :
        TypeToken<List<Int>>() {
}
