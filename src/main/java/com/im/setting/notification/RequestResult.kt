/*
 * Models the outcome of a settings request as a sealed hierarchy of data results carrying a value,
 * a shared empty result, and failures carrying optional tip text, an error code, a throwable and a
 * network flag. show() gives user-facing feedback only for failures and does nothing otherwise.
 * dispatch delivers a result to an optional listener and moves to the main thread when post is
 * true.
 */
package com.im.setting.notification

import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.contact.utils.ContactErrorTips

sealed class RequestResult {

    fun isDataResult() = this is DataResult<*>

    override fun toString() = "ReqResp(${isDataResult()})"

    /**
     * EmptyResult is a DataResult wrapping Unit, so isDataResult() is true for it.
     */
    object EmptyResult : DataResult<Any>(Unit) {
        override fun toString() = "Resp(${this::class.java.simpleName})"
    }

    open class DataResult<T>(val data: T) : RequestResult()

    data class FailedResult(
        val tips: String? = null,
        val errCode: Int? = null,
        val throwable: Throwable? = null,
        val netError: Boolean = false
    ) : RequestResult() {

        companion object {

            fun failedWithErrCode(errCode: Int): FailedResult {
                return FailedResult(errCode = errCode)
            }

            fun failedWithThrowable(throwable: Throwable, netError: Boolean): FailedResult {
                return FailedResult(throwable = throwable, netError = netError)
            }

        }

        override fun show() {
            // Shows the first cue present, in order: tips, errCode, netError, then a generic
            // failure. A result with both tips and errCode shows only tips.
            when {
                tips != null -> PopTipUtils.showShortToast(tips)
                errCode != null -> ContactErrorTips.showRequestError(errCode)
                netError -> PopTipUtils.showShortToastRes(R.string.contact_request_net_error)
                else -> PopTipUtils.showShortToastRes(R.string.general_fail)
            }
        }
    }

    open fun show() {}

    companion object {

        // When post is set, the listener is always invoked on the main thread
        fun dispatch(listener: ((RequestResult) -> Unit)?, resp: RequestResult, post: Boolean = true) {
            // A null listener means nobody waits for the result, so nothing runs.
            listener ?: return
            when {
                // When already on the main thread, the listener is invoked synchronously, so it
                // runs before dispatch returns.
                post && ApplicationUtil.isMainThread() -> listener.invoke(resp)
                post -> ApplicationUtil.runOnMain { listener.invoke(resp) }
                else -> listener.invoke(resp)
            }
        }

    }
}
