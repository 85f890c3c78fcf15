/*
 * Gson type token carrying the full ArrayList<Int> type so Gson can deserialize into that generic
 * list.
 */
package com.im.chat.emot.sticker

import com.google.gson.reflect.TypeToken

class IntegerArrayListToken internal constructor() :
        TypeToken<ArrayList<Int>>() {
}
