/*
 * Reports the result of one sticker download to a three-argument callback with the sticker, a
 * success flag and a path. Success needs the downloader's savePath to be non-empty and equal to
 * the expected keyPath; any other outcome, including a failed download, reports false with an
 * empty path.
 */
package com.im.chat.emot.sticker

import android.text.TextUtils
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.LogUtils
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener

class StickerDownloadListener(
    private val keyPath: String,
    private val callback: CallbackUtils.TriConsumer<StickerInfo, Boolean, String>,
    private val info: StickerInfo
) : FileDownloadListener() {
    override fun onFail(fileInfo: DownloadTask, errorCode: Int, errorMsg: String) {
        LogUtils.debug("signal--", "onFail: sticker " + fileInfo.fileId)
        fileInfo.let { LogUtils.error(
            GlobalStickerLoader.TAG,
            "downloadSticker error: " + errorMsg
        ) }
        FileTranslateHelper.attachListener(
            fileInfo.fileId,
            this
        )
        // The path is empty whenever the flag is false, so callers should use the path only when
        // the flag is true.
        callback.accept(info, false, "")
    }

    override fun onProgress(
        fileInfo: DownloadTask,
        currentProgress: Long,
        totalSize: Long,
        speed: Long
    ) {
    }

    override fun onSuccess(fileInfo: DownloadTask) {
        FileTranslateHelper.attachListener(
            fileInfo.fileId,
            this
        )
        LogUtils.debug("signal--", "onSuccess: sticker " + fileInfo.fileId)
        // Comparing against keyPath rejects a file saved elsewhere; for example, keyPath
        // "/a/s.webp" with savePath "/b/s.webp" is reported as a failure and logged with both
        // paths.
        if (!TextUtils.isEmpty(fileInfo.savePath) && fileInfo.savePath == this.keyPath) {
            // animPath is set only when the sticker has a valid animated form, and before the
            // callback so the callback sees it.
            if (info.hasValidAnimSticker()) info.animPath = keyPath
            callback.accept(info, true, keyPath)
        } else {
            fileInfo.let {
                LogUtils.error(
                    GlobalStickerLoader.TAG,
                    "downloadSticker error, keyPath: " + keyPath + " fileSavePath: " + it.savePath
                )
            }
            callback.accept(info, false, "")
        }
    }
}
