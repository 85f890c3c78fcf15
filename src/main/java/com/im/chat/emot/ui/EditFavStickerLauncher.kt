/*
 * Starts EditFavStickerActivity with the given StickerInfo stored as an intent extra under
 * EXTRA_STICKER.
 */
package com.im.chat.emot.ui

import android.content.Context
import android.content.Intent
import com.im.chat.emot.sticker.StickerInfo

object EditFavStickerLauncher {

    const val EXTRA_STICKER = "extra_sticker"

    /**
     * JvmStatic lets Java call start without going through INSTANCE.
     */
    @JvmStatic
    fun start(
        context: Context,
        stickerInfo: StickerInfo,
    ) {
        context.startActivity(
            Intent(context, EditFavStickerActivity::class.java)
                .putExtra(EXTRA_STICKER, stickerInfo)
        )
    }
}
