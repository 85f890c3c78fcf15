/*
 * Checks that push delivery works by sending one test request over the TCP request channel and
 * turning the outcome code into a troubleshooting verdict. PushCredentials sends the request in
 * its own diagnose and keeps the code and any throwable in a shared field. Its inner
 * SendTestInformation step reads that same field instead of sending again, so the outer diagnose
 * must run first. Both turn the pair into Passed or Failed through buildResult.
 */
package com.im.setting.notification

import androidx.annotation.StringRes
import com.im.R
import com.im.common.ktx.awaitResult
import com.im.common.ktx.getStringWithArgs
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.main.CurrentUser
import kotlin.Pair

private class PushCredentials : TroubleshootingCause(
    R.string.setting_push_credentials,
    null,
) {

    /**
     * Only the outer diagnose writes this, and it stays null until a test has run.
     */
    private var result: Pair<Int, Throwable?>? = null

    val sendTestInformation = SendTestInformation()

    override fun diagnose(uid: Long): Troubleshooting.State.Finished {
        result = sendTestInformation.awaitTestResult()
        return result!!.buildResult(R.string.setting_push_credentials_tip)
    }

    inner class SendTestInformation :
        TroubleshootingCause(R.string.setting_send_test, null) {

        override fun diagnose(uid: Long): Troubleshooting.State.Finished {
            // Null here means the outer check has not run yet, so this step fails with the
            // undefined placeholder detail.
            if (result == null) {
                return Troubleshooting.State.Finished.Failed(
                    R.string.test_notification_failed,
                    getStringWithArgs(R.string.str_undef)
                )
            }
            return result!!.buildResult(R.string.test_notification_failed)
        }

        // Sends a test push request and waits up to two seconds for its outcome
        fun awaitTestResult(): Pair<Int, Throwable?> {
            // Each callback stores a code in the latch: 0 on success, the received code on
            // onSpecial or onError, and ERROR_EXCEPTION with the throwable on onException. A null
            // from awaitResult is reported as ERROR_TIMEOUT.
            return awaitResult(2 * 1000) { latch ->
                ReqManager.getInstance(CurrentUser.getUserId())
                    .send(
                        Packet(9, null),
                        object : TcpReqObserver<Any?>(false) {
                            override fun onSpecial(code: Int, data: ByteArray?) {
                                latch.value = code to null
                            }

                            override fun onError(code: Int, packet: Packet?) {
                                latch.value = code to null
                            }

                            override fun onException(throwable: Throwable?, isSendQueue: Boolean) {
                                latch.value = ERROR_EXCEPTION to throwable
                            }

                            override fun parseFromPB(msgProtocol: Packet?): Any? = null

                            override fun onSuccess(data: Any?) {
                                latch.value = 0 to null
                            }
                        }
                    )
            } ?: (ERROR_TIMEOUT to null)
        }
    }

    fun Pair<Int, Throwable?>.buildResult(
        @StringRes tipRes: Int
    ): Troubleshooting.State.Finished {
        // Only code 0 passes. Any other code fails with the code as detail, followed by the
        // throwable's message if there is one: (-272, message "reset") gives "-272 reset", and
        // (-273, null) gives "-273".
        return if (first == 0) {
            Troubleshooting.State.Finished.Passed()
        } else {
            Troubleshooting.State.Finished.Failed(
                tipRes,
                "${first}${if (second?.message == null) "" else " ${second?.message}"}"
            )
        }
    }

    companion object {
        const val ERROR_EXCEPTION = -272
        const val ERROR_TIMEOUT = -273
    }
}
