/*
 * Turns failures from contact operations into a short toast. The two code-based methods go through
 * resolveErrorMessage, which tries an explicit code first, then a connectivity check, then a
 * default string chosen by the caller. showErrorTips instead picks one of two fixed strings from a
 * flag and logs any throwable it is given.
 */
package com.im.contact.utils

import androidx.annotation.StringRes
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R

object ContactErrorTips {

    private fun getDefaultErrorCode(): Int? {
        return if (!NetworkUtils.isAvailable()) 1 else null
    }

    private fun resolveErrorMessage(errCode: Int? = null, @StringRes defaultTips: Int): CharSequence {
        // An explicit errCode always wins. Connectivity is checked only when errCode is null:
        // offline gives code 1 and the network string, while online returns defaultTips directly.
        val code = errCode ?: getDefaultErrorCode() ?: return ApplicationUtil.getResString(defaultTips)
        return when (code) {
            1 -> ApplicationUtil.getResString(R.string.contact_request_net_error)
            else -> ContactUtils.getErrorMessage(code) ?: ApplicationUtil.getResString(defaultTips)
        }
    }

    fun showGeneralError(errCode: Int? = null) {
        val errorTips = resolveErrorMessage(errCode, R.string.general_fail)
        PopTipUtils.showShortToast(errorTips.toString())
    }

    fun showRequestError(errCode: Int? = null) {
        val errorTips = resolveErrorMessage(errCode, R.string.contact_request_fail)
        PopTipUtils.showShortToast(errorTips.toString())
    }

    /**
     * The throwable is only logged; the toast text depends on netError alone.
     */
    fun showErrorTips(throwable: Throwable?, netError: Boolean) {
        throwable?.let {
            LogUtils.errorWithThrowable("BF109_Tips", "show error tips, netError: $netError", it)
        }
        PopTipUtils.showShortToast(
            if (netError) {
            ApplicationUtil.getResString(R.string.contact_request_net_error)
        } else {
            ApplicationUtil.getResString(R.string.contact_request_fail)
        }
        )
    }
}
