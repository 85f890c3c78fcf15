/*
 * Forwards the outcome of one custom emoji download to a two-argument callback, passing the emoji
 * it was built with and either the saved file path or an empty string.
 */
package com.im.chat.emot.sticker

import com.zenlenix.CallbackUtils
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.utils.AppFileUtils
import com.zenlenix.utils.LogUtils
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener

class CustomEmojiDownloadListener(private val callback: CallbackUtils.BiCallback<RowCustomEmojiPack.RowCustomEmoji, String>, private val emoji: RowCustomEmojiPack.RowCustomEmoji?) :
    FileDownloadListener() {
    /**
     * On failure the callback gets an empty path, so callers treat an empty string as no file.
     */
    override fun onFail(fileInfo: DownloadTask, errorCode: Int, errorMsg: String) {
        fileInfo.let { LogUtils.error(
            GlobalStickerLoader.TAG,
            "downloadCustomEmoji error: " + errorMsg
        ) }
        FileTranslateHelper.attachListener(
            fileInfo.fileId,
            this
        )
        callback.accept(emoji, "")
    }

    override fun onProgress(
        fileInfo: DownloadTask,
        currentProgress: Long,
        totalSize: Long,
        speed: Long
    ) {
        // Not used
    }

    override fun onSuccess(fileInfo: DownloadTask) {
        FileTranslateHelper.attachListener(
            fileInfo.fileId,
            this
        )
        // A reported success still yields an empty path if nothing exists at savePath, so the
        // callback only gets a path that existed at this check.
        if (AppFileUtils.pathExists(fileInfo.savePath)) {
            callback.accept(emoji, fileInfo.savePath)
        } else {
            callback.accept(emoji, "")
        }
    }
}
