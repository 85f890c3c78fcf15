/*
 * Links one file download to one GIF-history row. On success it posts the saved path to the
 * callback on the UI thread and stores that path on the row. On failure it posts an empty string
 * instead.
 */
package com.im.chat.emot.sticker

import com.zenlenix.CallbackUtils
import com.zenlenix.database.RowGifHistory
import com.zenlenix.utils.AppFileUtils
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.lorrotor.utilities.Utilities

internal class DownloadGifCallback(
    private val history: RowGifHistory,
    private val callback: CallbackUtils.Callback2<String>
) :
    FileDownloadListener() {
    override fun onProgress(
        task: DownloadTask?,
        current: Long,
        total: Long,
        oldCurrent: Long
    ) {
    }

    override fun onSuccess(fileInfo: DownloadTask) {
        // The path is reported only when the task state is 3 and the file exists; otherwise a
        // success event produces no callback at all.
        if (fileInfo.state == 3 && AppFileUtils.pathExists(
                fileInfo.savePath
            )
        ) {
            Utilities.ui()
                .post { callback.onCallBack(fileInfo.savePath) }
            history.path = fileInfo.savePath
        }
    }

    override fun onFail(task: DownloadTask?, code: Int, error: String?) {
        Utilities.ui()
            .post { callback.onCallBack("") }
    }
}
