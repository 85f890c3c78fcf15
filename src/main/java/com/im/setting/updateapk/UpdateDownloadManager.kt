/*
 * Runs one in-app APK download through FileTranslateHelper and fans its events out to registered
 * UpdateDownloadListener objects. startDownload records the URL as currentFile, builds a
 * FileDownloadListener, attaches it and launches the task. The listener forwards progress, success
 * and failure to the registered listeners on the main thread. Manual downloads that are not forced
 * also drive a sync notification from 0 to 100 and install the APK on success, while auto
 * downloads run only on Wi-Fi and prompt the update dialog instead. The shared cancelled flag is
 * set by cancelDownload and cleared by startDownload; while set, it silences progress and makes
 * isDownloading report false.
 */
package com.im.setting.updateapk

import app.util.NetworkUtil
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.setting.dataManager.syncfile.SyncMsgNotifyHelper
import com.im.user.uinfo.UserAccountManager
import com.im.user.uinfo.UserAccountManager2

/**
 * Manages APK download lifecycle for in-app updates.
 *
 * Responsibilities:
 * - Start/cancel downloads via [FileTranslateHelper]
 * - Track download state and progress
 * - Dispatch callbacks to registered [UpdateDownloadListener]s
 * - Show download notifications for manual, non-forced downloads
 * - Install APK when a manual download finishes
 */
object UpdateDownloadManager {
    
    /**
     * onDownloadProgress, onDownloadSuccess and onDownloadFailed are delivered on the main thread,
     * while onCancel runs on whatever thread called cancelDownload.
     */
    interface UpdateDownloadListener {
        fun onDownloadProgress(progress: Int)
        fun onDownloadSuccess(fileId: String?, savePath: String?)
        fun onDownloadFailed(msg: String?, autoDownload: Boolean)
        fun onCancel()
    }

    /**
     * URL of the download started last. It is set before the Wi-Fi check, so it is kept even when
     * an auto download is skipped.
     */
    private var currentFile: String? = null
    private var currentListener: FileDownloadListener? = null
    /**
     * Keyed by the listener's hashCode as a string, so adding the same listener twice keeps one
     * entry and removal must pass an object with the same hash.
     */
    private val listeners = HashMap<String, UpdateDownloadListener>()
    private var cancelled = false

    /**
     * Shows the update dialog if auto-update is enabled.
     */
    private fun promptUpdateIfEnabled(versionUpdateInfo: AppUpdateInfo2) {
        // Auto downloads show the dialog only when the user's auto-update setting, which defaults
        // to true, is on.
        if (VersionUpdateCache.isAutoUpdateEnabled) {
            UpdateVersionUtil.showUpdateDialog(versionUpdateInfo)
        }
    }

    /**
     * Returns the local file path if download is complete, null otherwise.
     */
    fun getCompletedFilePath(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        val file = FileTranslateHelper.getFileRecord(url)
        // state 3: download complete
        return if (file != null && file.state == 3) file.savePath else null
    }

    fun isCurrentDownloading(): Boolean = isDownloading(currentFile)

    /**
     * Also returns false after a cancel, even if the stored record still says state 2.
     */
    fun isDownloading(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val file = FileTranslateHelper.getFileRecord(url)
        // state 2: downloading
        return file != null && file.state == 2 && !cancelled
    }

    fun addUpdateDownloadListener(listener: UpdateDownloadListener) {
        listeners[listener.hashCode().toString()] = listener
        LogUtils.error(UpdateLogConstants.LOG_TAG, "putUpdateDownloadListener size " + listeners.size)

        // A listener added mid-download receives the current progress at once instead of waiting
        // for the next callback, using the same speed×100 conversion as onProgress.
        val file = currentFile
        if (!file.isNullOrEmpty()) {
            val file1 = FileTranslateHelper.getFileRecord(file)
            if (file1 != null && file1.state == 2) {
                // For example, speed 0.427 gives 42, since toInt truncates.
                listener.onDownloadProgress((file1.speed * 100).toInt())
            }
        }
    }

    fun removeUpdateDownloadListener(listener: UpdateDownloadListener) {
        listeners.remove(listener.hashCode().toString())
        LogUtils.error(UpdateLogConstants.LOG_TAG, "removeUpdateDownloadListener size " + listeners.size)
    }

    /**
     * The URL comes from updateDesc and the local name from fileName; if either is null or empty,
     * the call returns without touching any state.
     */
    fun startDownload(versionUpdateInfo: AppUpdateInfo2, isAutoDownload: Boolean) {
        val url = versionUpdateInfo.updateDesc
        var fileName = versionUpdateInfo.fileName
        if (url.isNullOrEmpty() || fileName.isNullOrEmpty()) {
            return
        }

        // Spaces become %20, so "app v2.apk" becomes "app%20v2.apk" before the name is handed to
        // runFileTaskByUuid.
        if (fileName.contains(" ")) {
            fileName = fileName.replace(" ", "%20")
        }

        // Reset before the Wi-Fi gate so that a later cancel or isCurrentDownloading targets this
        // URL.
        currentFile = url
        cancelled = false

        // Auto download only runs when the network check passes
        if (isAutoDownload && !NetworkUtil.isWifiConnected(ApplicationUtil.getContext())) {
            return
        }

        // Manual, non-forced downloads show the notification at 0% before the task starts.
        if (!isAutoDownload && !versionUpdateInfo.isForceUpdate) {
            SyncMsgNotifyHelper.showSyncNotice(0, false, null)
        }
        val listener = object : FileDownloadListener() {
            override fun onProgress(
                task: DownloadTask?,
                i: Long,
                current: Long,
                total: Long
            ) {
                LogUtils.debug(
                    UpdateLogConstants.LOG_TAG,
                    "onProgress: " + task?.speed?.times(100) + " isAutoDownload " + isAutoDownload
                )

                // After cancelDownload, progress is neither forwarded to listeners nor shown in
                // the notification.
                if (cancelled) return

                // Listener callbacks always run on the main thread: directly when already there,
                // otherwise posted with runOnMain.
                if (ApplicationUtil.isMainThread()) {
                    for (entry in listeners.entries) {
                        entry.value.onDownloadProgress(task?.speed?.times(100)?.toInt() ?: 0)
                    }
                } else {
                    ApplicationUtil.runOnMain(Runnable {
                        for (entry in listeners.entries) {
                            entry.value.onDownloadProgress(
                                task?.speed?.times(100)?.toInt() ?: 0
                            )
                        }
                    })
                }

                if (!isAutoDownload && !versionUpdateInfo.isForceUpdate) {
                    SyncMsgNotifyHelper.showSyncNotice(
                        task?.speed?.times(100)?.toInt() ?: 0,
                        false,
                        null
                    )
                }
            }

            override fun onSuccess(task: DownloadTask?) {
                LogUtils.debug(
                    UpdateLogConstants.LOG_TAG,
                    "success isAutoDownload " + isAutoDownload
                )

                FileTranslateHelper.attachListener(url, currentListener)

                if (ApplicationUtil.isMainThread()) {
                    if (task != null) {
                        for (entry in listeners.entries) {
                            entry.value.onDownloadSuccess(task.fileId, task.savePath)
                        }

                        // Auto downloads only prompt, and manual non-forced downloads install
                        // immediately; forced downloads trigger neither here.
                        if (isAutoDownload) {
                            promptUpdateIfEnabled(versionUpdateInfo)
                        } else {
                            if (!versionUpdateInfo.isForceUpdate) {
                                UpdateVersionUtil.installApk(task.savePath)
                            }
                        }
                    } else {
                        // A missing task is reported as failure code -1 with an empty message,
                        // which passes the code filter in onFail.
                        onFail(null, -1, "")
                    }
                } else {
                    ApplicationUtil.runOnMain(Runnable {
                        if (task != null) {
                            for (entry in listeners.entries) {
                                entry.value.onDownloadSuccess(task.fileId, task.savePath)
                            }

                            if (isAutoDownload) {
                                promptUpdateIfEnabled(versionUpdateInfo)
                            } else {
                                if (!versionUpdateInfo.isForceUpdate) {
                                    UpdateVersionUtil.installApk(task.savePath)
                                }
                            }
                        } else {
                            onFail(null, -1, "")
                        }
                    })
                }
                LogUtils.error(
                    UpdateLogConstants.LOG_TAG,
                    "success fileSavePath " + task?.savePath
                )

                // The notification is finished at 100 with the saved path, whichever thread
                // dispatched the listeners; a null task gives a null path.
                if (!isAutoDownload && !versionUpdateInfo.isForceUpdate) {
                    SyncMsgNotifyHelper.showSyncNotice(
                        100,
                        true,
                        task?.savePath
                    )
                }
            }

            override fun onFail(task: DownloadTask?, code: Int, msg: String?) {
                // Failures are dropped when no listener is registered and for codes 0 and 1. Any
                // other code reaches every listener, with the auto flag, on the main thread.
                if (listeners.isNotEmpty() && code != 1 && code != 0) {
                    LogUtils.debug(UpdateLogConstants.LOG_TAG, "onFail")
                    if (ApplicationUtil.isMainThread()) {
                        FileTranslateHelper.attachListener(url, currentListener)

                        for (entry in listeners.entries) {
                            entry.value.onDownloadFailed(msg, isAutoDownload)
                        }
                    } else {
                        ApplicationUtil.runOnMain(Runnable {
                            FileTranslateHelper.attachListener(url, currentListener)

                            for (entry in listeners.entries) {
                                entry.value.onDownloadFailed(msg, isAutoDownload)
                            }
                        })
                    }
                }
            }
        }

        // The listener is attached before the task is registered and run. runFileTaskByUuid
        // receives the fixed APK name, whether the current user's database is ready, and the
        // space-encoded file name.
        currentListener = listener
        FileTranslateHelper.attachListener(url, currentListener)

        FileTranslateHelper.downloadFileTask(url, currentListener)

        FileTranslateHelper.runFileTaskByUuid(
            url, UpdateFileConstants.APK_FILE_NAME, DatabaseHelper.isUserReady(
                UserAccountManager2.getInstance().userId4
            ), fileName
        )
    }

    fun cancelCurrentDownload() {
        cancelDownload(currentFile)
    }

    /**
     * The task is cancelled only when a URL and a listener exist. The flag, the notification
     * removal and every onCancel call happen in all cases.
     */
    fun cancelDownload(url: String?) {
        if (!(url.isNullOrEmpty()) && (currentListener != null)) {
            FileTranslateHelper.cancelTask(url)
            FileTranslateHelper.attachListener(url, currentListener)
        }
        cancelled = true

        SyncMsgNotifyHelper.cancelNotice()

        for (entry in listeners.entries) {
            entry.value.onCancel()
        }
    }

    /**
     * With isCancel true, the download is kept while any account remains and cancelled only when
     * the account count is zero. With false, it is cancelled unconditionally.
     */
    fun cancelIfLoggedOut(isCancel: Boolean) {
        if (isCancel && UserAccountManager.getInstance().accountCount != 0) {
            LogUtils.debug(UpdateLogConstants.LOG_TAG, " current login user exist")
            return
        }
        cancelDownload(currentFile)
    }
}
