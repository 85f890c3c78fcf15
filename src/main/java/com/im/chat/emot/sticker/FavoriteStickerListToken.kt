/*
 * Gson type token that keeps the List<RowFavoriteSticker> element type at runtime for generic
 * deserialization.
 */
package com.im.chat.emot.sticker

import com.zenlenix.database.RowFavoriteSticker
import com.google.gson.reflect.TypeToken

class FavoriteStickerListToken internal constructor() :
    TypeToken<List<RowFavoriteSticker>>() {
}
