/*
 * Gson type token for ArrayList<Pair<Int, Long>>, keeping both generic arguments available at
 * runtime.
 */
package com.im.chat.emot.sticker

import com.google.gson.reflect.TypeToken

class PairListTypeToken internal constructor() :
        TypeToken<ArrayList<Pair<Int, Long>>>() {
}
