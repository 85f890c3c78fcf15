/*
 * Starts UploadStickerActivity with the sticker list, the night flag and the first-time flag, each
 * stored as an intent extra under the keys declared here.
 */
package com.im.chat.emot.ui

import android.content.Context
import android.content.Intent
import com.im.chat.emot.UploadSticker

object UploadStickerLauncher {

    const val EXTRA_UPLOAD_LIST = "extra_upload_list"
    const val EXTRA_NIGHT = "extra_night"
    const val EXTRA_IS_FIRST = "extra_is_first"

    /**
     * JvmOverloads gives Java callers a version without isFirst, which then defaults to true.
     */
    @JvmStatic
    @JvmOverloads
    fun start(
        context: Context,
        uploadStickers: ArrayList<UploadSticker>,
        isNight: Boolean,
        isFirst: Boolean = true,
    ) {
        val intent = Intent(context, UploadStickerActivity::class.java)
            .putExtra(EXTRA_UPLOAD_LIST, uploadStickers)
            .putExtra(EXTRA_NIGHT, isNight)
            .putExtra(EXTRA_IS_FIRST, isFirst)
        context.startActivity(intent)
    }
}
