/*
 * Uploads and downloads chat wallpapers for one user through the file transfer service and the TCP
 * request manager, and reports progress and outcome to listener sets keyed by wallpaper id. An
 * upload runs as a background task: it copies the high-resolution image to JPEG, uploads it and
 * its preview one after the other while waiting on latches, then sends a save request whose reply
 * ends the flow. Upload jobs live in uploadingJobs, and cancellation checks at each stage consult
 * that map; running downloads live in downloadingFileIds. A download starts at once or waits for
 * the TCP connection event, and applyWallpaper fetches the low-resolution image only when no local
 * file key exists.
 */
package com.im.setting.appearance

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.zenlenix.utils.TaskRunner
import com.google.protobuf.ByteString
import com.im.R
import com.im.chat.chatwindow.helper.input.ChatImageUtils
import com.im.common.ktx.EventCompat
import com.im.common.ktx.ValueLatch
import com.im.common.ktx.await
import com.im.common.ktx.getStringWithArgs
import com.im.common.ktx.work
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.DownloadTaskBuilder
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.network.tcp.ProtoTcpReqObserver2
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpClient
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import im.Photo
import im.PhotoSet
import im.WallPaper
import im.wallpaper.SaveWallPaperResp
import java.util.concurrent.ConcurrentHashMap

/**
 * Every file path, request manager, TCP client and user check below is keyed by uid.
 */
class WallpaperNetRepo(
    val uid: Long,
) : WallpaperDataSource {
    // manager there all running jobs
    private val uploadingJobs = ConcurrentHashMap<String, TaskRunner.TaskCallback>()
    /**
     * Maps a wallpaper id to the file id of its high-resolution photo while that download runs;
     * cancelDownload passes this file id as the transfer task id.
     */
    private val downloadingFileIds = ConcurrentHashMap<String, String>()

    /**
     * Upload and download listeners are kept apart, so one wallpaper id can have both kinds
     * registered without one flow notifying the other.
     */
    private val uploadListeners = ListenerSet()
    private val downloadListeners = ListenerSet()

    override fun uploadWallpaper(
        wallpaper: WallPaper,
        listener: WallpaperListener?,
    ) {
        // The listener is registered before the duplicate check, so a second caller for a running
        // upload still receives that job's progress and result.
        val id = wallpaper.wallpaperId
        listener?.let { uploadListeners.listenersFor(id).add(it) }

        // hasWallpaper counts only a job whose task is still in progress, so a leftover entry for
        // a finished task does not block a new upload.
        if (hasWallpaper(id)) {
            LogUtils.warn(WallpaperLogTag.logTag, "${id} is already uploading, skip upload it")
            return
        }
        // A null or empty hi-res key ends the upload with the generic error text before any task
        // starts.
        val hiResSourcePath = wallpaper.hiResFileKey(uid)
        if (TextUtils.isEmpty(hiResSourcePath)) {
            LogUtils.error(WallpaperLogTag.logTag, "sourcePath is empty")
            uploadListeners.onResult(id, errorText)
            return
        }
        if (!NetworkUtils.isAvailable()) {
            LogUtils.error(WallpaperLogTag.logTag, "net work not available")
            uploadListeners.onResult(
                id,
                getStringWithArgs(R.string.network_is_not_available)
            )
            return
        }

        // work runs the block with the task callback as receiver, which is passed on so
        // cancellation can be checked between steps; the finally block drops the job entry on
        // every outcome, early returns included.
        val task = work {
            try {
                LogUtils.verbose(WallpaperLogTag.logTag, "upload file and save, started")
                uploadWallpaperFiles(this, wallpaper, hiResSourcePath!!)
                LogUtils.verbose(WallpaperLogTag.logTag, "upload file and save, finished")
            } catch (ex: Exception) {
                uploadListeners.onResult(id, errorText)
                LogUtils.errorWithThrowable(
                    WallpaperLogTag.logTag,
                    "upload file and save on exception",
                    ex
                )
            } finally {
                uploadingJobs.remove(id)
            }
        }
        // The job is stored under the wallpaper id so that hasWallpaper, removeLocalFile and
        // onLogout can find and cancel it.
        uploadingJobs[id] = task
    }

    /**
     * Runs on the worker task: the hi-res copy and the preview must both exist, then the files
     * upload one after the other, then the save request is sent. Each failure branch reports a
     * result and returns; uploadFileSync has already reported its own failures, so a null from it
     * just returns.
     */
    @WorkerThread
    private fun uploadWallpaperFiles(task: TaskRunner.TaskCallback, wallpaper: WallPaper, hiResSourcePath: String) {
        val id = wallpaper.wallpaperId
        val hiResCopied = ChatImageUtils.copyPhotoFileToJpeg(uid, hiResSourcePath)
        val loResSource = ChatImageUtils.getPreviewImageFile(uid, hiResSourcePath)
        if (hiResCopied == null || !hiResCopied.exists()) {
            LogUtils.error(WallpaperLogTag.logTag, "can't get hi file at ${hiResSourcePath}")
            uploadListeners.onResult(id, errorText)
            return
        } else if (loResSource == null || loResSource.exists().not()) {
            LogUtils.error(WallpaperLogTag.logTag, "can't get lo file at ${hiResSourcePath}")
            uploadListeners.onResult(id, errorText)
            return
        }

        // When the preview path is the copied file itself, only one upload happens and the same
        // task fills both the low and high resolution entries.
        val onlyHiRes = TextUtils.equals(loResSource.absolutePath, hiResCopied.absolutePath)
        // The total drives the 70% upload share of progress; a 3,000,000 byte hi-res file and a
        // 1,000,000 byte preview give 4,000,000, and the preview upload then starts at offset
        // 3,000,000.
        val estimateTotalProgress = if (onlyHiRes) hiResCopied.length() else hiResCopied.length() + loResSource.length()
        val hiResTask = uploadFileSync(id, hiResCopied.absolutePath, estimateTotalProgress, 0)
        if (hiResTask == null) {
            return
        }
        if (onlyHiRes) {
            // A cancel requested during the upload stops here, before the save request, and
            // listeners get onStart for the id instead of a result.
            if (task.isCanceling()) {
                uploadListeners.onStart(id)
                return
            }
            submitWallpaper(wallpaper, hiResTask, hiResTask)
        } else {
            val loResTask = uploadFileSync(id, loResSource.absolutePath, estimateTotalProgress, hiResCopied.length())
            if (loResTask == null) {
                return
            }
            // The preview is deleted as soon as its upload succeeds, before the cancel check, so
            // it is removed even when the upload is then cancelled.
            loResSource.delete()
            if (task.isCanceling()) {
                uploadListeners.onStart(id)
                return
            }
            submitWallpaper(wallpaper, hiResTask, loResTask)
        }
    }

    /**
     * Waits until UploadFileListener stores a value on the latch passed as this: the finished task
     * on success, null on failure. The transfer is created to start automatically and is submitted
     * at once.
     */
    private fun uploadFileSync(id: String, filePath: String, estimateTotalProgress: Long, progressOffset: Long): DownloadTask? {
        val result = await<DownloadTask?> {
            val task = DownloadTaskBuilder.createAutoStartDownload(
                uid,
                filePath,
                true,
                UploadFileListener(progressOffset, estimateTotalProgress, this@WallpaperNetRepo, id, this, filePath)
            )
            FileTranslateHelper.submitTaskRequest(task)
        }
        return result
    }

    /**
     * A null id, an id with no job, and a job whose task is no longer in progress all give false.
     */
    override fun hasWallpaper(id: String?): Boolean = id?.let { uploadingJobs[it]?.inTask() } == true

    /**
     * Second cancel gate: if the job entry is gone, for example removed by removeLocalFile or
     * onLogout, listeners get onStart and nothing is sent. Otherwise the uploaded file ids and
     * keys replace the wallpaper's photo set, and the call waits until SaveWallpaperCallback
     * releases the latch.
     */
    @WorkerThread
    private fun submitWallpaper(wallpaper: WallPaper, hiResTask: DownloadTask, loResTask: DownloadTask) {
        val id = wallpaper.wallpaperId
        if (hasWallpaper(id).not()) {
            // wallpaper has been canceled
            LogUtils.error(WallpaperLogTag.logTag, "${id} is not uploading, might be canceled")
            uploadListeners.onStart(id)
            return
        }
        val photoSet = PhotoSet.newBuilder()
            .setLoRes(loResTask.toPhoto())
            .setHiRes(hiResTask.toPhoto()).build()
        val newWallpaper = WallPaper.newBuilder(wallpaper).setPhotoSet(photoSet).build()
        LogUtils.verbose(WallpaperLogTag.logTag, "submit req started")
        await<Any?> {
            ReqManager.getInstance(uid).saveWallPaper(newWallpaper, SaveWallpaperCallback(this@WallpaperNetRepo, id, this))
        }
        LogUtils.verbose(WallpaperLogTag.logTag, "submit req finished")
    }

    /**
     * Builds the protobuf photo from an uploaded transfer; the key is set only when the task has
     * one, and the type string is fixed.
     */
    private fun DownloadTask.toPhoto(): Photo = Photo.newBuilder().apply {
        fileId = this@toPhoto.fileId
        this@toPhoto.key?.let {
            setKey(ByteString.copyFrom(it))
        }
        type = "15"
    }.build()

    /**
     * Cancels the transfer whose task id is the stored file id, if one is tracked, and sends
     * onStart even when no download was running.
     */
    override fun cancelDownload(id: String) {
        downloadingFileIds.remove(id)?.let { taskId ->
            FileTranslateHelper.cancelTask(taskId)
        }
        downloadListeners.onStart(id)
    }

    /**
     * Only removes the listener from the download set for this id; nothing is renamed and no
     * request is sent.
     */
    override fun renameWallpaper(id: String, listener: WallpaperListener) {
        downloadListeners.listenersFor(id).remove(listener)
    }
    /**
     * Registers the listener on the upload set for this id; no thumbnail request is made.
     */
    override fun fetchThumbnail(id: String, listener: WallpaperListener) {
        uploadListeners.listenersFor(id).add(listener)
    }
    /**
     * Removes the listener from the upload set; no download starts.
     */
    override fun downloadPhoto(id: String, listener: WallpaperListener) {
        uploadListeners.listenersFor(id).remove(listener)
    }

    /**
     * True only while a download for this id is tracked, whether or not a file exists on disk.
     */
    override fun isLocalAvailable(id: String?): Boolean {
        return id != null && downloadingFileIds.containsKey(id)
    }

    /**
     * Cancels the running upload job for this id and sends onStart to its upload listeners; no
     * file is deleted. A save reply arriving later finds no job and deletes the saved wallpaper on
     * the server.
     */
    override fun removeLocalFile(id: String) {
        LogUtils.warn(WallpaperLogTag.logTag, "cancel uploading: ${id}")
        uploadingJobs.remove(id)?.cancel()
        uploadListeners.onStart(id)
    }

    override fun downloadWallpaper(wallpaper: WallPaper, listener: WallpaperListener?) {
        val id = wallpaper.wallpaperId
        listener?.let { downloadListeners.listenersFor(id).add(it) }
        // A running download for the same id is not restarted; the new listener joins it.
        if (isLocalAvailable(id)) {
            LogUtils.warn(WallpaperLogTag.logTag, "${id} is already downloading, skip download it")
            return
        }
        if (!NetworkUtils.isAvailable()) {
            LogUtils.warn(WallpaperLogTag.logTag, "network is not available, can't download wallpaper")
            downloadListeners.onResult(id, getStringWithArgs(R.string.net_err))
            return
        }
        // Only the high-resolution photo is downloaded; without one the result is the generic
        // error.
        val photoSet = wallpaper.photoSet
        val photo = photoSet?.hiRes
        if (photo == null) {
            downloadListeners.onResult(id, errorText)
            return
        }
        // The id is recorded before the user and connection checks, so a concurrent call already
        // sees it as running; a failed user check removes it again.
        downloadingFileIds[id] = photo.fileId

        val depObserver = EventCompat.buildTraceTag(uid)
        if (CurrentUser.isUserAccessible(uid).not()) {
            downloadingFileIds.remove(id)
            downloadListeners.onResult(id, errorText)
            return
        }

        // When TCP is not connected, the download is deferred to an observer of the TCP-CONNECTED
        // event built with the trace tag from above; both branches use mode 9.
        if (TcpClient.getInstance(uid).connectState == TcpClient.ConnectState.connected) {
            downloadPhotoFile(photo, 9, WallpaperDownloadListener(id, wallpaper))
        } else {
            EventCompat.createEventObserver(uid, listOf("TCP-CONNECTED"), depObserver, false, true) {
                downloadPhotoFile(photo, 9, WallpaperDownloadListener(id, wallpaper))
                true
            }
        }
    }

    /**
     * Downloads to the path WallpaperUtil resolves from uid and file id, passing the photo's
     * checksum and key bytes; mode defaults to 15 when omitted, as in applyWallpaper.
     */
    private fun downloadPhotoFile(photo: Photo, mode: Int = 15, listener: FileDownloadListener) {
        FileTranslateHelper.downloadWithKeys(
            uid,
            photo.fileId,
            null,
            WallpaperUtil.resolveFilePath(uid, photo.fileId),
            photo.checksum.toByteArray(),
            photo.key.toByteArray(),
            mode,
            listener
        )
    }

    /**
     * If a local file key exists, the callback runs at once on the calling thread; otherwise only
     * the low-resolution photo is fetched, and the callback runs on the main thread after success.
     * With no low-resolution photo, or a failed download, the callback is never invoked.
     */
    override fun applyWallpaper(wallpaper: WallPaper, onPreparedSuccess: () -> Unit) {
        wallpaper.pickFileKey(uid)?.let {
            onPreparedSuccess.invoke()
            return
        }

        wallpaper.photoSet?.loRes?.let {
            downloadPhotoFile(it, listener = ThumbnailDownloadListener(onPreparedSuccess))
        }
    }

    /**
     * Sends a delete request with error toasts enabled; the callback gets true on success and
     * false on error or exception.
     */
    override fun deleteWallpaper(wallpaper: WallPaper, callback: ((Boolean) -> Unit)?) {
        val id = wallpaper.wallpaperId
        ReqManager.getInstance(uid).deleteWallPaper(
            id,
            DeleteWallpaperCallback(id, callback).setShowErrorToast(true)
        )
    }

    override fun loadDetail(id: String, listener: WallpaperListener) {
        downloadListeners.listenersFor(id).add(listener)
    }

    /**
     * Keys are copied to a list first because removeLocalFile removes entries during the loop;
     * running downloads are left untouched.
     */
    override fun onLogout() {
        uploadingJobs.keys.toList().forEach { removeLocalFile(it) }
        uploadingJobs.clear()
    }

    /**
     * Looked up from resources each time it is read.
     */
    private val errorText: String
        get() = getStringWithArgs(R.string.group_data_error)

    private class DeleteWallpaperCallback(
        private val id: String,
        private val callback: ((Boolean) -> Unit)?,
    ) : TcpReqObserver<Any>(false) {
        override fun onSuccess(result: Any?) {
            LogUtils.verbose(WallpaperLogTag.logTag, "delete wallpaper in net, onSuccess: ${id}")
            callback?.invoke(true)
        }

        override fun onError(errCode: Int, msgProtocol: Packet) {
            LogUtils.error(WallpaperLogTag.logTag, "delete wallpaper in net, onError: ${id}, errorCode:${errCode}")
            callback?.invoke(false)
        }

        override fun onException(ex: Throwable, isNetError: Boolean) {
            LogUtils.errorWithThrowable(WallpaperLogTag.logTag, "delete wallpaper in net, onException: ${id}", ex)
            callback?.invoke(false)
        }

        // Nothing from the delete reply is used, so parsing yields null.
        override fun parseFromPB(msgProtocol: Packet?): Any? = null
    }

    /**
     * Shared logic for both file uploads of one wallpaper; the offset and total let the second
     * file continue progress where the first ended.
     */
    private class UploadFileListener(
        private val progressOffset: Long,
        private val estimateTotalProgress: Long,
        private val repo: WallpaperNetRepo, private val id: String, private val latch: ValueLatch<DownloadTask?>, private val filePath: String) : FileDownloadListener() {
            /**
             * Storing null releases uploadFileSync with a failure, after the error has already
             * reached listeners.
             */
            override fun onFail(task: DownloadTask?, code: Int, message: String?) {
                LogUtils.error(WallpaperLogTag.logTag, "upload file failed, path:${filePath}, err:${code},msg:${message}")
                repo.uploadListeners.onResult(id, message ?: repo.errorText)
                latch.value = null
            }
            override fun onProgress(task: DownloadTask?, size: Long, downloadSize: Long, speed: Long) {
                // With offset 3,000,000, 500,000 sent and a total of 4,000,000, this gives 0.875,
                // reported as 0.6125; clamping keeps upload progress between 0 and 0.7.
                val current = downloadSize + progressOffset
                val progress = (current.toFloat() / estimateTotalProgress).coerceIn(0.0f, 1.0f)
                // 70% up file, 30% submit save req
                repo.uploadListeners.onProgress(id, progress * 0.7f)
            }
            override fun onSuccess(task: DownloadTask?) {
                latch.value = task
            }
        }

    /**
     * Inner so it can clear the repository's downloadingFileIds on success and on failure, which
     * lets a later downloadWallpaper for the same id start again.
     */
    private inner class WallpaperDownloadListener(
        private val id: String,
        private val wallpaper: WallPaper,
    ) : FileDownloadListener() {
        override fun onFail(task: DownloadTask?, code: Int, message: String?) {
            downloadingFileIds.remove(id)
            downloadListeners.onResult(id, message ?: errorText)
        }

        override fun onProgress(task: DownloadTask?, size: Long, downloadSize: Long, speed: Long) {
            // Unlike upload progress, this ratio is neither scaled nor clamped.
            val progress = downloadSize.toFloat() / size
            downloadListeners.onProgress(id, progress)
        }

        /**
         * The tracked entry is removed before listeners are told, so isLocalAvailable already
         * reports false inside onUpdated.
         */
        override fun onSuccess(task: DownloadTask?) {
            downloadingFileIds.remove(id)
            downloadListeners.onUpdated(id, wallpaper)
        }
    }

    private class ThumbnailDownloadListener(private val onPreparedSuccess: () -> Unit) :
        FileDownloadListener() {
        /**
         * Failure is only logged; onPreparedSuccess is not called.
         */
        override fun onFail(task: DownloadTask?, code: Int, message: String?) {
            LogUtils.error(WallpaperLogTag.logTag, "download thumbnail failed:$code,$message")
        }

        /**
         * The callback is posted to the main thread when success arrives on another thread.
         */
        override fun onSuccess(task: DownloadTask?) {
            if (ApplicationUtil.isMainThread()) {
                onPreparedSuccess.invoke()
            } else {
                ApplicationUtil.runOnMain(PreparedCallbackRunnable(onPreparedSuccess))
            }
        }

        override fun onProgress(task: DownloadTask?, size: Long, downloadSize: Long, speed: Long) {}

        private class PreparedCallbackRunnable(
            private val callback: () -> Unit,
        ) : Runnable {
            override fun run() {
                callback.invoke()
            }
        }
    }

    /**
     * Ends an upload: reports the save outcome to upload listeners and releases the latch
     * submitWallpaper waits on, on success, error and exception.
     */
    private class SaveWallpaperCallback(
        private val repo: WallpaperNetRepo,
        private val oldId: String,
        private val latch: ValueLatch<Any?>,
    ) : ProtoTcpReqObserver2<SaveWallPaperResp>(false) {
        override fun onSuccess(obj: SaveWallPaperResp?) {
            val resp = obj
            // A null reply counts as failure.
            if (resp == null) {
                LogUtils.error(WallpaperLogTag.logTag, "save resp is null")
                repo.uploadListeners.onResult(oldId, repo.errorText)
            } else if (repo.hasWallpaper(oldId).not()) {
                // wallpaper has been canceled, delete it on server
                val wallpaper = resp.wallpaper
                LogUtils.warn(
                    WallpaperLogTag.logTag,
                    "${oldId} is not uploading, might be canceled, we will delete ${wallpaper.wallpaperId} on server"
                )
                // The job was cancelled while the save was in flight, so the wallpaper the server
                // just saved is deleted by the id in the reply, and upload listeners get no result
                // here.
                repo.deleteWallpaper(wallpaper)
            } else {
                LogUtils.info(
                    WallpaperLogTag.logTag,
                    "${oldId} is upload success, id in save resp: ${resp.wallpaper.wallpaperId}"
                )
                // Final progress 1.0, then onUpdated with the saved wallpaper, both on the main
                // thread; listeners stay keyed by the original id even if the reply carries
                // another.
                if (ApplicationUtil.isMainThread()) {
                    repo.uploadListeners.onProgress(oldId, 1.0f)
                    repo.uploadListeners.onUpdated(oldId, resp.wallpaper)
                } else {
                    ApplicationUtil.runOnMain(SaveSuccessRunnable(repo, oldId, resp))
                }
            }
            latch.value = null
        }

        /**
         * The server error code is turned into a user-facing message by ContactUtils.
         */
        override fun onError(errCode: Int, msgProtocol: Packet) {
            LogUtils.error(WallpaperLogTag.logTag, "submit req failed, code:$errCode")
            repo.uploadListeners.onResult(
                oldId,
                ContactUtils.getErrorMessage(errCode),
            )
            latch.value = null
        }

        override fun onException(ex: Throwable, isConnected: Boolean) {
            LogUtils.errorWithThrowable(WallpaperLogTag.logTag, "submit req failed, net err:$isConnected", ex)
            repo.uploadListeners.onResult(
                oldId,
                ContactUtils.getRequestErrorMessage(ex, isConnected),
            )
            latch.value = null
        }

        /**
         * Posts the same two success callbacks as the main-thread branch, in the same order.
         */
        private class SaveSuccessRunnable(
            private val repo: WallpaperNetRepo,
            private val oldId: String,
            private val resp: SaveWallPaperResp,
        ) : Runnable {
            override fun run() {
                repo.uploadListeners.onProgress(oldId, 1.0f)
                repo.uploadListeners.onUpdated(oldId, resp.wallpaper)
            }
        }
    }
}
