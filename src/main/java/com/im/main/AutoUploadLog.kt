/*
 * Keeps an app log file beside the external files directory and sends it to the server on request.
 * Writers go through writeLog, which inside runTask creates the file with a device header on first
 * use and then appends a timestamped record, every piece passed through LogUtils.xorBytes.
 * checkUpload, also run through runTask, transfers the file with FileTranslateHelper, registers
 * the returned fileId with uploadLog, and deletes the file only after the server confirms. The
 * shared SimpleDateFormat is not thread-safe, so each use holds its monitor.
 */
package com.im.main

import android.os.Build
import android.os.Environment
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.common.ktx.runTask
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.DownloadTaskBuilder
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.network.retrofit.JsonRetrofitObserver
import com.im.common.network.retrofit.RetrofitApi
import com.im.model.ServerData.ServerData_common
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.JvmStatic

object AutoUploadLog {

    /**
     * Default interval in milliseconds (60000, one minute) that checkUpload hands to runTask.
     */
    const val defaultIntervalMillis = 60000L

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")

    private val logDirName = "log"

    private val logFileName = ".android-log.txt"

    /**
     * Header written once at the top of a new log file, built lazily from the device's Build
     * fields plus fixed package and version text.
     */
    private val appInfo: String by lazy {
        "packageName:  com.example.im\nfingerprint: ${Build.FINGERPRINT}\ndeviceInfo: ${Build.BRAND} ${Build.BOARD} ${Build.MODEL}  SDK:Android${Build.VERSION.RELEASE} code:${Build.VERSION.SDK_INT}\nappVersion: release  1.6.9  2218\n"
    }

    /**
     * Resolved once: the parent of the external files directory plus logFileName, so
     * .../Android/data/<pkg>/files gives .../Android/data/<pkg>/.android-log.txt; if that lookup
     * throws, the same place is built from the external storage root.
     */
    private val importantPath: String by lazy {
        try {
            val externalFilesDir = ApplicationUtil.getContext().getExternalFilesDir(null)
            val sb = StringBuilder()
            sb.append(externalFilesDir?.parent).append(File.separator).append(logFileName)
            val res = sb.toString()
            res
        } catch (e: Exception) {
            "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.example.im${File.separator}${logFileName}"
        }
    }

    @JvmStatic
    fun checkUpload(intervalMillis: Long = defaultIntervalMillis) {
        // The path and user id are read when the task runs, not when checkUpload is called.
        runTask(null, intervalMillis) {
            val logFile = File(importantPath)
            val tempUserId = CurrentUser.getUserId()
            // Acts only for a logged-in user (id above zero) and an existing, non-directory,
            // non-empty file; otherwise nothing happens.
            if (tempUserId > 0L && logFile.exists() && logFile.isDirectory.not() && logFile.length() != 0L) {
                // First step moves the file itself; the listener below starts the second step once
                // that succeeds.
                FileTranslateHelper.submitTaskRequest(
                    DownloadTaskBuilder.createDownload2(
                        tempUserId, logFile.absolutePath,
                        object : FileDownloadListener() {

                            override fun onProgress(
                                fileInfo: DownloadTask,
                                mediaId: Long,
                                progress: Long,
                                total: Long
                            ) {

                            }

                            // Registers the transferred file under a name made of "Android-" and
                            // the current formatted time.
                            override fun onSuccess(fileInfo: DownloadTask) {
                                RetrofitApi.getInstance().uploadLog(
                                    "Android-${synchronized(dateFormat) { dateFormat.format(Date()) }}",//文件名字
                                    fileInfo.fileId,//文件fileId
                                    //userId
                                    object : JsonRetrofitObserver<ServerData_common>(tempUserId, false) {

                                        override fun handleResult(data: ServerData_common?) {
                                            // A null or unsuccessful response keeps the file on
                                            // disk.
                                            if (data?.isSucc() == true) {
                                                logFile.delete()
                                            }
                                        }
                                    })
                            }

                            // Transfer failures are ignored, so the file is left in place.
                            override fun onFail(fileInfo: DownloadTask?, code: Int, msg: String?) {

                            }

                        }))

            }
        }
    }

    @JvmStatic
    fun writeTestLog() {
        writeLog("test".toByteArray(Charsets.UTF_8))
    }

    @JvmStatic
    fun writeLogText(content: String) {
        writeLog(content.toByteArray(Charsets.UTF_8))
    }

    @JvmStatic
    fun writeLog(content: ByteArray) {
        runTask(logDirName) {
            // The file is resolved and, if missing, created with its header inside the task,
            // before the record is appended.
            writeToFile(getOrCreateLogFile(), true, content)
        }
    }

    /**
     * When the file is missing, the header is written in overwrite mode through writeToFile, so it
     * gets its own timestamp line too.
     */
    private fun getOrCreateLogFile(): File {
        val file = File(importantPath)
        if (file.exists()) {
            return file
        }
        writeToFile(file, false, appInfo.toByteArray(StandardCharsets.UTF_8))
        return file
    }

    /**
     * One record is a line with the formatted time and the raw milliseconds, then the bytes, then
     * a newline, each passed separately through LogUtils.xorBytes; with append false the file is
     * truncated first.
     */
    private fun writeToFile(file: File, append: Boolean, bs: ByteArray) {
        try {
            FileOutputStream(file, append).use { os ->
                val startTime = System.currentTimeMillis()
                os.write(
                    LogUtils.xorBytes(
                        "${synchronized(dateFormat) { dateFormat.format(Date(startTime)) }}  ${startTime}\n".toByteArray(Charsets.UTF_8)
                    )
                )
                os.write(LogUtils.xorBytes(bs))
                os.write(
                    LogUtils.xorBytes(
                        "\n".toByteArray(Charsets.UTF_8)
                    )
                )
                os.flush()
            }
        } catch (ex: Exception) {
            // Any exception is only logged under the CrashHandler tag, so a failed write drops
            // that record without telling the caller.
            LogUtils.log("CrashHandler", "write: ${ex.message}")
        }
    }

}
