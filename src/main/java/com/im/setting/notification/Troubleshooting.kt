/*
 * Runs a list of diagnostic causes one by one on a background job and reports each state change to
 * a listener. It collects the finished results into a SessionLog report. Both start and the job's
 * shutdown paths lock this instance, so only one run is active at a time. Cancelling sets a flag
 * that the job checks before and after each diagnosis. The listener gets either onCancel or
 * onFinished, never both.
 */
package com.im.setting.notification

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.common.ktx.work

/**
 * 提醒故障排查
 */
class Troubleshooting(private val uid: Long) {

    interface TroubleshootingListener {
        @WorkerThread
        fun onStart()

        @WorkerThread
        fun onCancel() {
        }

        @WorkerThread
        fun onFinished(log: SessionLog, results: Map<TroubleshootingCause, State.Finished>)

        @WorkerThread
        fun onCauseStateChanged(cause: TroubleshootingCause, state: State)
    }

    /**
     * Overriding put makes every assignment notify the listener from the job thread. clear and
     * getState do not notify.
     */
    private val stateMap = object : HashMap<TroubleshootingCause, State>() {
        override fun put(key: TroubleshootingCause, value: State): State? {
            val previous = super.put(key, value)
            listener?.onCauseStateChanged(key, value)
            return previous
        }
    }
    private var running = false
    var listener: TroubleshootingListener? = null

    val isRunning get() = running

    /**
     * A cause absent from the map, for example before any run has started, reads as Pending.
     */
    fun getState(cause: TroubleshootingCause): State {
        return stateMap[cause] ?: State.Pending //Pending状态，表示还没开始检查
    }

    /**
     * This only asks the job to stop. running stays true until the job reaches handleCancellation,
     * so start may return false in the meantime.
     */
    fun cancel() {
        currentJob?.cancel()
        currentJob = null
    }

    private var currentJob: TaskRunner.TaskCallback? = null

    /**
     * When the job is being cancelled, it resets running under the same lock that start uses, then
     * calls onCancel.
     */
    private fun TaskRunner.TaskCallback.handleCancellation(): Boolean {
        if (isCanceling) {
            synchronized(this@Troubleshooting) {
                running = false
            }
            listener?.onCancel()
            return true
        }
        return false
    }

    @Synchronized
    fun start(causes: List<TroubleshootingCause>): Boolean {
        if (running) {
            return false
        }
        running = true
        currentJob = work {
            // Resets the map so all requested causes show Waiting before any check begins.
            stateMap.clear()
            causes.forEach {
                stateMap[it] = State.Waiting
            }
            val resultCollector = SessionLog(uid)
            listener?.onStart()
            resultCollector.writeHeader()
            val map = LinkedHashMap<TroubleshootingCause, State.Finished>()
            causes.forEach {
                if (handleCancellation()) {
                    return@work
                }
                stateMap[it] = State.Checking
                // A cause that throws is recorded as Failed with the general failure tip, and the
                // remaining causes still run.
                val result = try {
                    it.diagnose(uid)
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable("BF109", "failed to test $it", e)
                    State.Finished.Failed(R.string.general_fail)
                }
                // Checking again after diagnosis means a result that arrives after cancellation is
                // dropped, not recorded.
                if (handleCancellation()) {
                    return@work
                }
                stateMap[it] = result
                // The LinkedHashMap keeps causes in list order. A duplicated cause keeps its first
                // position but holds its last result.
                map[it] = result
                resultCollector.appendResult(it, result)
            }
            if (handleCancellation()) {
                return@work
            }
            // onFinished runs while holding the lock, so a start call from another thread waits
            // until the listener returns.
            synchronized(this@Troubleshooting) {
                running = false
                resultCollector.flush()
                listener?.onFinished(resultCollector, map)
            }
        }
        return true
    }

    sealed class State {
        /**
         * Base fields are null. Each subclass overrides only the ones it takes. Passed never has a
         * tip.
         */
        sealed class Finished : State() {
            open val extraMessage: String? = null
            open val tipRes: Int? = null

            @Keep
            class Passed(override val extraMessage: String? = null) : Finished()

            @Keep
            class Warning(override val tipRes: Int?, override val extraMessage: String? = null) : Finished()

            @Keep
            class Failed(override val tipRes: Int?, override val extraMessage: String? = null) : Finished()

            /**
             * Prints the class name, plus the message in brackets when it is non-empty. For
             * example, Warning with message 10 prints Warning(10).
             */
            override fun toString(): String {
                return javaClass.simpleName + (if (!TextUtils.isEmpty(extraMessage)) "($extraMessage)" else "")
            }
        }

        object Pending : State()
        object Checking : State()
        object Waiting : State()
        override fun toString(): String {
            return javaClass.simpleName
        }
    }

    /**
     * Builds a plain-text report with a device header and one block per cause. The results map
     * records each result but is only written, never read.
     */
    class SessionLog(private val uid: Long) {
        fun getUid(): Long {
            return uid
        }

        private val results = LinkedHashMap<TroubleshootingCause, Troubleshooting.State.Finished>()
        private val log = StringBuilder()

        fun writeHeader() {
            append("\nDevice: ${getDeviceName()}" +
                    "\nModel: ${Build.MODEL}" +
                    "\nSDKInt: ${Build.VERSION.SDK_INT}" +
                    "\nVersionName: 1.6.9" +
                    "\n")
        }

        /**
         * Cause names and tips are looked up through EnglishResources. takeIf returns null when
         * there is no tip, which skips the indented tip line.
         */
        fun appendResult(cause: TroubleshootingCause, result: State.Finished) {
            log.append("\n" + EnglishResources.getString(cause.nameRes) + ": " + result)
            log.takeIf { result.tipRes != null }?.append("\n\t" + EnglishResources.getString(result.tipRes!!))
            log.append("\n")
            results[cause] = result
        }

        /**
         * Reads the user-set device name on API 25 and above. Any exception, null or empty value
         * produces an empty string, so the non-null assertion cannot fail.
         */
        private fun getDeviceName(): String {
            var name: String? = null
            try {
                if(Build.VERSION.SDK_INT >= 25)
                    name = Settings.Global.getString(ApplicationUtil.getContext().contentResolver,  "device_name")
            }catch (e: java.lang.Exception){
                e.printStackTrace()
            }

            if(TextUtils.isEmpty(name)){
                name = ""
            }

            return name!!
        }

        fun append(message: String) {
            log.append(message)
        }

        override fun toString(): String {
            return log.toString()
        }

        fun flush() {

        }
    }
}
