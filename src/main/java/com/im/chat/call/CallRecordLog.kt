/*
 * Keeps a diagnostic log for each call. Lines from appendLog, network events and media stats
 * showing jitter or retransmissions are buffered, written in batches of 20 to a timestamped file,
 * and then uploaded as a multipart form. init must run first for each call, because only init sets
 * the upload address and subscribes to network events. fileLock guards the buffer and the file
 * stream. resetState closes the stream and forgets the path, so the next call gets a new file.
 * After a call, showRateDialog uploads the log, waits for a non-call screen and forwards the
 * user's rating.
 */
package com.im.chat.call

import android.app.Activity
import android.net.Uri
import android.os.Environment
import com.zenlenix.BaseActivity
import com.zenlenix.BaseApplication
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.zenlenix.utils.PopTipUtils
import com.google.gson.reflect.TypeToken
import com.im.R
import com.im.chat.call.ui.main.CallActivity
import com.im.chat.call.views.dialog.CallRateDialog
import com.im.common.ktx.work
import com.im.common.pbManageCenter.Packet
import com.im.main.CurrentUser
import com.im.user.uinfo.util.UserSessionHelper
import com.util.GsonHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray

object CallRecordLog {
    private val TAG = "CALL_DEBUG_TAG_" + CallRecordLog::class.java.simpleName
    /**
     * Cached full path of the current call's file: null until ensureLogFilePath builds it, and set
     * back to null by resetState.
     */
    private var logFilePath: String? = null
    /**
     * Counts failed screen checks in showRateDialog, and is reset to 0 only when a dialog is
     * actually shown.
     */
    private var rateCounter = 0
    private var lastMeetingId: String? = null
    private var uploadUrl: String? = null
    /**
     * Only addStates takes this lock, so stats batches are parsed one at a time.
     */
    private val statesLock = ReentrantLock()
    /**
     * Taken by appendLog, flushData and uploadLog around their use of dataList and the file
     * stream.
     */
    private val fileLock = ReentrantLock()
    /**
     * Holds lines not yet written: appendLog flushes it at 20 entries and uploadLog drains
     * whatever is left.
     */
    private val dataList by lazy { mutableListOf<String>() }

    private fun releaseFileLock() {
        try {
            if (fileLock.isLocked) fileLock.unlock()
        } catch (e: Exception) {
            //quiet
        }
    }

    /**
     * Builds the logs folder from the external files dir. For example,
     * .../Android/data/<pkg>/files has the parent .../<pkg>, which gives .../<pkg>/files/logs/. If
     * that dir is unavailable, the same layout is rebuilt from the storage root, and it still ends
     * with a separator.
     */
    private val logPathParent: String by lazy {
        try {
            "${
                ApplicationUtil.getContext().getExternalFilesDir(null)?.parent ?: throw IllegalStateException()
            }${File.separator}files${File.separator}logs${File.separator}"
        } catch (e: Exception) {
            "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/${ApplicationUtil.getContext().packageName}${File.separator}files${File.separator}logs${File.separator}"
        }
    }

    /**
     * Both subscriptions use the key CallRecordLog, which is how unregisterNetworkListeners
     * removes them; init unsubscribes through resetState before subscribing again.
     */
    private fun registerNetworkListeners() {
        EventBus.getInstance().subscribe("NET_WORK_LOST", "CallRecordLog", false, object : EventBus.EventCallback {
            override fun onEvent(event: EventBus.Event) = writeNetworkLost(event)
            override fun onObserverException(error: String?) {}
        })
        EventBus.getInstance().subscribe("NET-RE-CON", "CallRecordLog", false, object : EventBus.EventCallback {
            override fun onEvent(event: EventBus.Event) = writeNetworkConnected(event)
            override fun onObserverException(error: String?) {}
        })
    }

    private fun unregisterNetworkListeners() {
        EventBus.getInstance().unsubscribe("NET_WORK_LOST", "CallRecordLog")
        EventBus.getInstance().unsubscribe("NET-RE-CON", "CallRecordLog")
    }

    fun writeNetworkLost(event: EventBus.Event) {
        appendLog("network lost")
    }

    fun writeNetworkConnected(event: EventBus.Event) =
        appendLog("network connected isWifi = ${NetworkUtils.isWifi()}, isCellular = ${NetworkUtils.isCellular()}, userVPN = ${NetworkUtils.isVpn()}")

    /**
     * Opened at the first write of a call, in append mode, on the path current then. resetState
     * closes it, so the next call's lines go to that call's own file.
     */
    private var openStream: FileOutputStream? = null
    /**
     * Opens the current path for appending on first use and caches the stream, creating folders
     * and file if absent; it is read only while fileLock is held.
     */
    private val fileOutputStream: FileOutputStream
        get() = openStream ?: File(ensureLogFilePath(CurrentUser.getUserId())).let { file ->
            file.parentFile?.apply { if (!exists()) mkdirs() }
            if (!file.exists()) file.createNewFile()
            FileOutputStream(file, true)
        }.also { openStream = it }

    /**
     * Undoes init. All steps share one try, and any exception is ignored.
     */
    private fun resetState() {
        try {
            unregisterNetworkListeners()
            uploadUrl = null
            logFilePath = null
            dataList.clear()
            openStream?.close()
            openStream = null
        } catch (e: Exception) {

        }
    }

    /**
     * Must run before resetState: once logFilePath is cleared, ensureLogFilePath would return a
     * new path instead of the uploaded file.
     */
    private fun removeLogFile() {
        val file = File(ensureLogFilePath(CurrentUser.getUserId()))
        LogUtils.debug(TAG, "deleteFile logPath = ${ensureLogFilePath(CurrentUser.getUserId())}")
        file.delete()
    }

    fun init(url: String, userId: Long) {
        resetState()
        registerNetworkListeners()
        val uri = Uri.parse(url)
        val token = uri.getQueryParameter("token")
        uploadUrl = "https://${uri.authority}/client/$token"
        // Fixes the file name at call start; the file itself is created on the first write.
        ensureLogFilePath(userId)
    }

    /**
     * Returns the cached path or builds one. Once it is built, the userId argument is ignored
     * until resetState clears the cache.
     */
    private fun ensureLogFilePath(userId: Long): String =
        if (logFilePath.isNullOrEmpty()) {
            val file = File(logPathParent)
            if (!file.exists()) file.mkdirs()
            // For user 42 at time T this gives <logs folder>42.T.android.txt.
            logFilePath = "${logPathParent}${userId}.${System.currentTimeMillis()}.android.txt"
            logFilePath.orEmpty()
        } else logFilePath.orEmpty()

    /**
     * Writes inside work, taking fileLock there. The list must not change afterwards, so appendLog
     * passes a copy.
     */
    private fun flushData(dataList: List<String>) {
        if (dataList.isEmpty()) return
        work {
            try {
                fileLock.lock()
                dataList.forEach {
                    fileOutputStream.write(it.toByteArray())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                releaseFileLock()
            }
        }
    }

    /**
     * Adds a line of the form timestamp:<millis>,content:<text> plus a newline. Null or empty
     * content is ignored, and finally still releases the lock.
     */
    fun appendLog(content: String?) {
        try {
            fileLock.lock()
            if (content.isNullOrEmpty()) return
            dataList.add(
                "timestamp:${System.currentTimeMillis()}" + ",content:" + content + "\n"
            )
            // The 20th buffered line flushes all 20 lines, and the buffer starts over.
            if (dataList.size >= 20) {
                // Copy the buffered lines before the buffer is cleared
                val json = GsonHelper.getInstance().toJson(dataList)
                val type = object : TypeToken<List<String>>() {}.type
                val list: List<String> = GsonHelper.getInstance().fromJsonType(json, type)
                flushData(list)
                dataList.clear()
            }
        } catch (e: Exception) {

        } finally {
            releaseFileLock()
        }
    }

    fun uploadLog() {
        work {
            try {
                fileLock.lock()
                if (dataList.isNotEmpty()) {
                    val json = GsonHelper.getInstance().toJson(dataList)
                    val type = object : TypeToken<List<String>>() {}.type
                    val list: List<String> = GsonHelper.getInstance().fromJsonType(json, type)
                    // Written here, before the file is looked for: flushData would write them later.
                    list.forEach { fileOutputStream.write(it.toByteArray()) }
                    dataList.clear()
                }
                val file = File(ensureLogFilePath(CurrentUser.getUserId()))
                // The upload is skipped if nothing was ever written, because the file exists only
                // after a first write, or if init has not set an address.
                if (file.exists() && !uploadUrl.isNullOrEmpty()) {
                    LogUtils.debug(TAG, "start uploadLog url = $uploadUrl")
                    val requestBody: RequestBody =
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart(
                                "uploadfile",
                                file.name,
                                RequestBody.create(MediaType.parse("application/octet-stream"), file)
                            )
                            .build()
                    val request: Request =
                        Request.Builder().url(uploadUrl!!).post(requestBody).build()
                    // enqueue returns at once, so the callbacks run after fileLock is released.
                    OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(5, TimeUnit.MINUTES).readTimeout(5, TimeUnit.MINUTES).build()
                        .newCall(request).enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                LogUtils.error(TAG, "uploadLog request onFailure ${e.message}")
                                e.printStackTrace()
                            }

                            // Any response, successful or not, deletes the file and resets state;
                            // only a network failure keeps them.
                            override fun onResponse(call: Call, response: Response) {
                                LogUtils.debug(TAG, "uploadLog onResponse ${response.isSuccessful}")
                                removeLogFile()
                                resetState()
                            }
                        })
                } else {
                    LogUtils.error(
                        TAG,
                        "upload log fail, ${ensureLogFilePath(CurrentUser.getUserId())} " +
                                "this file is not exists or url = $uploadUrl is empty"
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                releaseFileLock()
            }
        }
    }

    /**
     * A missing retransmittedPacketsSent reads as 0 and a missing jitter as NaN, which is not
     * above 0.
     */
    fun addStates(userId: Long, states: String) {
        work {
            try {
                statesLock.lock()
                val jsonArray = JSONArray(states)
                val size = jsonArray.length()
                for (i in 0 until size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val retransmittedPacketsSent =
                        jsonObject.optInt("retransmittedPacketsSent")
                    val jitter = jsonObject.optDouble("jitter")
                    if (jitter > 0 || retransmittedPacketsSent > 0) {
                        // Logs the whole states string once per qualifying element, so two entries
                        // with jitter give two identical lines.
                        appendLog("user:${userId}  $states")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    statesLock.unlock()
                } catch (e: Exception) {

                }
            }
        }
    }

    private fun submitRate(meetingId: String, ratingMeeting: Int, feedback: Int, ratingMeetingAudio: Int, ratingMeetingVideo: Int, opinion: String) {
        CallManager.getInstance().meetingService.rateMeeting(
            CurrentUser.getUserId(), meetingId, ratingMeeting,
            feedback, ratingMeetingAudio, ratingMeetingVideo, opinion, true, object :
                CallListeners.ResultCallback<Any?> {
                override fun onError(status: Int, msg: Packet?, throwable: Throwable?, retry: Boolean) {
                    // A response packet maps by status code; failing that, a throwable maps with
                    // the retry flag; failing both, a generic error is shown.
                    msg?.let { PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(status)) }
                        ?: throwable?.let { PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(throwable, retry)) }
                        ?: PopTipUtils.showShortToastRes(R.string.chat_net_req_unknown_error)
                    // After this, uploadLog finds no address until init runs again.
                    resetState()
                }

                override fun onSuccess(t: Any?) {
                    // A rating of 5 only shows a tip, while any other rating uploads the log again
                    // first.
                    if (ratingMeeting == 5) {
                        PopTipUtils.showShortToastRes(R.string.call_rate_tip_02)
                    } else {
                        uploadLog()
                        PopTipUtils.showShortToastRes(R.string.call_rate_tip)
                    }
                }
            })
    }

    /**
     * Uploads, then polls every 100 ms for a screen that can host the dialog. Each retry re-enters
     * here, so uploadLog runs on every retry.
     */
    fun showRateDialog(meetingId: String) {
        uploadLog()
        // Before the app has started, nothing is shown and no retry is scheduled.
        if (!BaseApplication.sHasStarted) return
        val currAct: Activity? = BaseActivity.instance
        // Wait until a usable non-call screen is shown, giving up waiting after 20 retries
        if (currAct != null && !currAct.isFinishing && BaseActivity.instance !is CallActivity || ++rateCounter >= 20) {
            // A repeat for the same meeting returns without a dialog and without resetting
            // rateCounter.
            if (lastMeetingId.equals(meetingId)) return
            // If no activity exists here, nothing is shown, yet retrying still stops.
            BaseActivity.instance?.apply {
                lastMeetingId = meetingId
                val rateDialog = CallRateDialog(this)
                rateDialog.setOnRateListener(object : CallRateDialog.OnRateListener {
                    override fun onRate(ratingMeeting: Int, feedback: Int, ratingMeetingAudio: Int, ratingMeetingVideo: Int, comment: String) =
                        submitRate(meetingId, ratingMeeting, feedback, ratingMeetingAudio, ratingMeetingVideo, comment)

                })
                rateDialog.show()
                rateCounter = 0
            }
            return
        }
        ApplicationUtil.getMainHandler().postDelayed({ showRateDialog(meetingId) }, 100)
    }
}
