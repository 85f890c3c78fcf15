/*
 * Checks audio files and file attachments against custom-ringtone rules and adds them as custom
 * tones. checkFileAttachment and checkAudioFile both run the extension check first, then
 * checkAudioLimits, and return -1 on a pass or the first failing error code. addCustomTone hands a
 * local file to the package-level addCustomTone inside runWork. addCustomToneFromAttachment first
 * downloads the attachment with the blocking downloadFileSync. It then either passes the
 * downloaded file on, or duplicates the file on the server and submits the duplicate's record
 * through AppRingtoneManager, reporting every failure to the listener as 16388.
 */
package com.im.setting.notification

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.chathistorycontent.manager.FileOpenUtil
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.chat.message.attachment.FileAttachment
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor
import com.im.common.ktx.awaitResult
import com.im.common.ktx.decodeBase64
import com.im.common.ktx.findLocalFile
import com.im.common.ktx.runWork
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTransferTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.model.RingtoneFileType
import im.file.DuplicateFileResp
import kotlin.jvm.JvmStatic
import java.io.File
import java.io.IOException

object RingtoneUploader {

    // Returns -1 when the attachment passes all checks, otherwise an upload error code
    @JvmStatic
    fun checkFileAttachment(fa: FileAttachment): Int {
        // The extension is checked first, so an unsupported type returns its code before the
        // duration and size from the attachment's metadata are looked at.
        var r = checkAudioExtension(fa.extension)

        if (r != -1) {
            return r
        }

        r = checkAudioLimits(fa.duration, fa.size)
        return r
    }

    /**
     * The leading dot is stripped because isSupportedType gets the bare extension, e.g. ".mp3"
     * becomes "mp3"; an extension without a dot is passed unchanged.
     */
    private fun checkAudioExtension(ext: String): Int {
        if (!FileOpenUtil.isSupportedType(
                ext.removePrefix("."), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_AUDIO
            )
        ) {
            return 16385
        }
        return -1
    }

    @Throws(IOException::class)
    fun checkAudioFile(file: File): Int {
        val extension = FileTypeUtils.getFileExtension(file.name)
        var r = checkAudioExtension(extension)
        if (r != -1) {
            return r
        }

        val retriever = MediaMetadataRetriever()
        // Long.MAX_VALUE stays as the duration when the metadata is missing or cannot be read, so
        // checkAudioLimits then rejects the file with 16387 instead of accepting an unknown
        // length.
        var duration = Long.MAX_VALUE
        try {
            retriever.setDataSource(file.absolutePath)
            val durationText =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (durationText != null) {
                // A non-numeric duration string makes toLong throw, which the catch below logs,
                // leaving the duration at Long.MAX_VALUE.
                duration = durationText.toLong()
            }
        } catch (e: Exception) {
            LogUtils.errorWithThrowable(
                "BF109", "get file as audio duration failed", e
            )
        } finally {
            // Release runs in finally so the retriever is freed whether reading succeeded or
            // threw.
            retriever.release()
        }

        // file.length() is 0 for a missing file, which the size check rejects with 16386.
        r = checkAudioLimits(duration, file.length())
        return r
    }

    // Limits: at most 5000 ms long, at most 300 KB, fewer than 20 custom tones
    private fun checkAudioLimits(duration: Long, length: Long): Int {
        // Duration is tested before size, so a file that is both too long and too large returns
        // 16387; zero or negative values also fail.
        if (duration > 5000L || duration <= 0) {
            return 16387
        }

        if (length > 307200L || length <= 0) {
            return 16386
        }

        // The count comes from the manager for the current uid, not from a manager passed in by
        // the caller; with 19 custom tones the check passes, with 20 it returns 16391.
        return if (AppRingtoneManager.getInstanceForUid().getCustomToneCount() >= 20) {
            16391
        } else -1
    }

    @AnyThread
    fun addCustomTone(
        appRingtoneManager: AppRingtoneManager,
        @RingtoneFileType type: Int,
        file: File,
        uploadListener: RingtoneUploadCallback?
    ): TaskRunner.TaskCallback {
        // Returns the TaskRunner callback at once; the add itself runs inside the runWork block.
        return runWork {
            // The package-qualified name calls the top-level addCustomTone rather than this
            // member, and passes false where the attachment path passes true.
            com.im.setting.notification.addCustomTone(this, appRingtoneManager, type, file, false, uploadListener)
        }
    }

    fun addCustomToneFromAttachment(
        ringtoneManager: AppRingtoneManager,
        @RingtoneFileType type: Int,
        fileAttachment: FileAttachment,
        uploadListener: RingtoneUploadCallback?
    ) {
        // Substituting a listener lets every later failure call onFailed without null checks.
        val finalUploadListener = uploadListener ?: DefaultUploadListener()
        val fileId = fileAttachment.serverId
        val aeskey = fileAttachment.aeskey
        val md5 = fileAttachment.md5
        val extension = fileAttachment.extension
        val logTag = ringtoneManager.getLogTag()
        LogUtils.info(
            logTag, "add custom tone started, fileId=$fileId,aesKey=***, md5=$md5"
        )
        // A missing file id or key fails on the calling thread before any background work is
        // started.
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(aeskey)) {
            LogUtils.warn(logTag, "add custom tone failed, fileId or aesKey invalid")
            finalUploadListener.onFailed(16388)
            return
        }
        runWork {
            val aesKeyBytes = aeskey.decodeBase64()
            val md5Bytes = if (md5 != null) md5.decodeBase64() else null
            // Blocks this work block until the download listener reports success or failure.
            val recordInfo =
                downloadFileSync(fileId, aesKeyBytes, md5Bytes, logTag = logTag)
            if (recordInfo == null) {
                LogUtils.warn(
                    logTag,
                    "add custom tone failed, cannot download file of attachment for $fileId"
                )
                finalUploadListener.onFailed(16388)
                return@runWork
            }

            // Only type 2 with a non-wav extension uses the downloaded file directly; any other
            // type, and wav files, fall through to server-side duplication.
            if (type == 2 && extension != "wav") {
                // 如果是语音文件夹直接从下载下来的文件夹中拿
                val fileSafety = recordInfo.findLocalFile()
                if (fileSafety == null) {
                    LogUtils.warn(
                        logTag,
                        "add custom tone failed, download file info of $fileId does not have a corresponding file"
                    )
                    finalUploadListener.onFailed(16388)
                    return@runWork
                }

                com.im.setting.notification.addCustomTone(
                    this, ringtoneManager, type, fileSafety, true, finalUploadListener
                )
                return@runWork
            }
            LogUtils.debug(
                logTag,
                "add custom tone, target file is voice file or wav, require duplicate file to server"
            )
            // The duplicate request returns its result directly; the code reads it through
            // msgProtocol and throwable.
            val normalResp = IncomingMsgProcessor.getInstance(ringtoneManager.uid)
                .duplicateFile(fileId)
            var newVoiceFileId: String? = null
            // The response is parsed only when a protocol is present and no throwable is set;
            // otherwise newVoiceFileId stays null and the check below fails.
            if (normalResp.msgProtocol != null && normalResp.throwable == null) {
                LogUtils.verbose(
                    logTag,
                    "add custom tone, received duplicate file resp"
                )
                val resp = DuplicateFileResp.parseFrom(normalResp.msgProtocol.content)
                // The map is keyed by the original file id, so a response without that key gives
                // null.
                newVoiceFileId = resp.newFileIdsMap[fileId]
                LogUtils.verbose(
                    logTag,
                    "add custom tone, duplicate file from $fileId to $newVoiceFileId"
                )
            }
            if (newVoiceFileId.isNullOrEmpty()) {
                finalUploadListener.onFailed(16388)
                LogUtils.warn(
                    logTag,
                    "add custom tone failed, duplicate file for $fileId does not produce a new file id, resp msgProtocol null? ${normalResp.msgProtocol == null}, " + "throwable:${normalResp.throwable}"
                )
                return@runWork
            }

            // The file record must be copied to the new id first, otherwise getFileRecord
            // below finds nothing.
            if (!FileTranslateHelper.isFileMatch(fileId, newVoiceFileId)) {
                finalUploadListener.onFailed(16388)
                LogUtils.warn(
                    logTag,
                    "add custom tone failed, copy file info for $newVoiceFileId not success"
                )
                return@runWork
            }

            // The record is looked up under the new id, which is why the match step above must
            // succeed first.
            val voiceRecordInfo = FileTranslateHelper.getFileRecord(newVoiceFileId)
            if (voiceRecordInfo == null) {
                finalUploadListener.onFailed(16388)
                LogUtils.warn(
                    logTag,
                    "add custom tone failed, $newVoiceFileId doesn't have a corresponding file info"
                )
                return@runWork
            }

            ringtoneManager.let {
                // From here the manager is responsible for reporting the result to the listener.
                it.submitAddCustomToneRequest(
                    type, voiceRecordInfo, finalUploadListener
                )
            }
        }
    }

    /**
     * Submits a download and blocks the calling thread until the listener fires, returning the
     * DownloadTask on success and null on failure.
     */
    @WorkerThread
    fun downloadFileSync(
        fileId: String,
        aesKey: ByteArray,
        md5: ByteArray? = null,
        fileType: Int = 6,
        shouldSaveDb: Boolean = true,
        configBuilder: ((FileTransferTask) -> Unit)? = null,
        logTag: String = LogUtils.DEFAULT_TAG,
        maxRetryCount: Int = -1
    ): DownloadTask? =
        awaitResult<DownloadTask> { latch ->

            val fileTask = FileTransferTask()

            // The server file id is used as the task's file name.
            fileTask.setFileName(fileId)
            fileTask.setAesKey(aesKey)
            if (md5 != null) {
                // The md5 bytes go in through setEncryptedKey and are left unset when absent.
                fileTask.setEncryptedKey(md5)
            }
            fileTask.setType(fileType)

            // configBuilder runs after the defaults above but before setUpload and setPosition, so
            // those two values cannot be overridden by it.
            configBuilder?.invoke(fileTask)

            fileTask.setUpload(shouldSaveDb)
            // maxRetryCount is passed through setPosition; the default -1 is forwarded unchanged.
            fileTask.setPosition(maxRetryCount)

            FileTranslateHelper.submitTask(
                fileTask.setListener(object :
                    FileDownloadListener() {
                    override fun onFail(
                        downloadTask: DownloadTask?,
                        errorCode: Int,
                        message: String?
                    ) {
                        LogUtils.verbose(
                            logTag,
                            "download file failed: $fileId, err:$errorCode, msg:$message"
                        )
                        // Releasing the latch with null makes downloadFileSync return null.
                        latch.consume(null)
                    }

                    // Progress is ignored; only the final success or failure releases the latch.
                    override fun onProgress(
                        downloadTask: DownloadTask?,
                        p1: Long,
                        p2: Long,
                        p3: Long
                    ) {
                    }

                    override fun onSuccess(downloadTask: DownloadTask?) {
                        LogUtils.verbose(
                            logTag,
                            "download file success: $fileId"
                        )
                        latch.consume(downloadTask)
                    }
                })
            )
        }

    /**
     * Does nothing in onUploaded; it is used when the caller of addCustomToneFromAttachment passes
     * no listener.
     */
    internal class DefaultUploadListener : RingtoneUploadCallback {
        override fun onUploaded(
            newRingtone: AppRingtone, currentRingtones: Collection<AppRingtone>
        ) {

        }
    }
}
