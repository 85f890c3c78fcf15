/*
 * Captures the List<RowGifHistory> generic type so Gson can read a JSON array into history rows.
 */
package com.im.chat.emot.sticker

import com.zenlenix.database.RowGifHistory
import com.google.gson.reflect.TypeToken

internal class GifHistoryTypeToken : TypeToken<List<RowGifHistory>>()
