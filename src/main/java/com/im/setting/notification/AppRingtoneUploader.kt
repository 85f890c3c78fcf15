/*
 * Adds a custom ringtone from a local file by checking that the file exists, validating it unless
 * the caller already did, converting it to WAV unless the type is 1, uploading it, and passing the
 * upload record to the manager's add request. Every failure is logged and reported once through
 * the callback's onFailed with a code. The MonitoredTask is checked for cancellation before
 * conversion and again after the upload. The upload blocks its thread until a listener completes a
 * latch, with the task on success or with null on failure.
 */
package com.im.setting.notification

import android.text.format.DateUtils
import androidx.annotation.WorkerThread
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.MonitoredTask
import com.zenlenix.utils.PopTipUtils
import com.im.common.ktx.awaitResult
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.DownloadTaskBuilder
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.main.CurrentUser
import com.im.setting.notification.model.RingtoneFileType
import java.io.File
import java.util.UUID

private const val UPLOAD_TIMEOUT_MILLIS = 10 * DateUtils.SECOND_IN_MILLIS

/**
 * Entry point for other files in the package; it forwards every argument unchanged to the private
 * implementation.
 */
internal fun addCustomTone(
  task: MonitoredTask,
  manager: AppRingtoneManager,
  @RingtoneFileType type: Int,
  file: File,
  fileChecked: Boolean,
  callback: RingtoneUploadCallback?
) {
  addCustomToneInternal(
    task,
    manager,
    type,
    file,
    fileChecked,
    callback
  )
}

private fun addCustomToneInternal(
  task: MonitoredTask,
  manager: AppRingtoneManager,
  @RingtoneFileType type: Int,
  file: File,
  fileChecked: Boolean,
  callback: RingtoneUploadCallback?
) {
  val logTag = manager.getLogTag()
  // A missing file is rejected before any work is done, using the same failure code as the
  // catch-all below.
  if (!file.exists()) {
    LogUtils.warn(
      logTag,
      "add custom tone(${file.name},${file.absolutePath}), file ${file.name} not exist, path:${file.path}"
    )
    callback?.onFailed(16384)
    return
  }
  // Any exception thrown by validation, conversion, upload or submission ends up here and is
  // reported with the missing-file code.
  try {
    if (!fileChecked) {
      val validity = RingtoneUploader.checkAudioFile(file)
      // A positive validity is passed to the callback as the failure code itself, while zero or a
      // negative value lets the upload continue.
      if (validity > 0) {
        LogUtils.warn(
          logTag,
          "add custom tone(${file.name},${file.absolutePath}), source file invalid, validity:$validity"
        )
        callback?.onFailed(validity)
        return
      }
    }
    if (task.isCanceling) {
      LogUtils.warn(logTag, "add custom tone(${file.name},${file.absolutePath}), canceled")
      callback?.onFailed(16390)
      return
    }
    LogUtils.verbose(logTag, "add custom tone(${file.name},${file.absolutePath})")
    // Only a null conversion result counts as failure, so a type-1 file skips conversion and can
    // never fail at this step.
    val wavFile = if (type == 1) {
      file
    } else {
      AudioToWavConverter.convertToWav(file)
    }
    if (wavFile == null) {
      LogUtils.warn(
        logTag,
        "add custom tone(${file.name},${file.absolutePath}), format tones file as valid extension failed"
      )
      callback?.onFailed(16388)
      return
    }
    val fileInfo = uploadFileSync(wavFile, logTag = manager.getLogTag())
    // This is checked before the null check, so a cancel that happens during the upload wins over
    // both an upload success and an upload failure.
    if (task.isCanceling) {
      LogUtils.warn(logTag, "add custom tone(${file.name},${file.absolutePath}), canceled")
      callback?.onFailed(16390)
      return
    }
    if (fileInfo == null) {
      LogUtils.warn(
        logTag,
        "add custom tone(${file.name},${file.absolutePath}), can't get file info after upload"
      )
      callback?.onFailed(16388)
      return
    }
    // On success this function never calls the callback itself, because it is handed to the
    // manager's request.
    manager.submitAddCustomToneRequest(type, fileInfo, callback)
  } catch (e: Exception) {
    callback?.onFailed(16384)
    LogUtils.errorWithThrowable(
      logTag,
      "add custom tone(${file.name},${file.absolutePath}), failed by exception",
      e
    )
  }
}

/**
 * Blocks the calling thread until the upload listener fires, which is why it must run off the main
 * thread. Each call gets a fresh random UUID as its task id unless one is passed in.
 */
@WorkerThread
private fun uploadFileSync(
  file: File,
  uid: Long = CurrentUser.getUserId(),
  fileType: Int = 6,
  maxRetryTimes: Int = 2,
  uniqueId: String = UUID.randomUUID().toString(),
  needCipher: Boolean = true,
  logTag: String = LogUtils.DEFAULT_TAG,
  showLoading: Boolean = false,
  uploadParamBuilder: ((DownloadTaskBuilder) -> Unit)? = null
): DownloadTask? =
  awaitResult { latch ->
    val fileInfo = DownloadTaskBuilder().apply {
      setFileName(file.absolutePath)
      setLength(uid)
      setType(fileType)
      setPriority(maxRetryTimes)
      setTaskId(uniqueId)
      setAutoStart(needCipher)
      // Runs after the default setters, so the caller's builder can override any of them.
      uploadParamBuilder?.invoke(this)
      // The dialog shown here is dismissed in both onSuccess and onFail, so it stays up until one
      // of them fires.
      if (showLoading) {
        PopTipUtils.showDefaultLoadingDialog()
      }
      setListener(object : FileDownloadListener() {
        override fun onProgress(
          downloadTask: DownloadTask?,
          progress: Long,
          max: Long,
          speed: Long
        ) {
        }

        override fun onSuccess(fileInfo: DownloadTask) {
          if (showLoading) {
            PopTipUtils.dismissLoadingDialogAsync()
          }
          LogUtils.verbose(
            logTag,
            "upload file success: ${file.name}"
          )
          latch.consume(fileInfo)
        }

        override fun onFail(fileInfo: DownloadTask, errorCode: Int, msg: String) {
          if (showLoading) {
            PopTipUtils.dismissLoadingDialogAsync()
          }
          LogUtils.verbose(
            logTag, "upload file failed: ${file.name}, err:$errorCode, msg:$msg"
          )
          latch.consume(null)
        }
      })
    }
    // The listener is attached before submission, so neither callback can be missed.
    FileTranslateHelper.submitTaskRequest(fileInfo)
  }
