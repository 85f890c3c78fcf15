package com.im.setting.notification.ui

import com.im.common.ktx.DelayLoading
import com.im.setting.notification.RequestResult

/**
 * Uses the [loading] and [activity] to do the delete callback
 */
internal class DoDeleteCallback1(private val loading: DelayLoading, private val activity: NotificationExceptionListActivity) :
    (@ParameterName("result") RequestResult) -> Unit {

    /**
     * The result is not inspected; the loading is dismissed and the list reloaded either way.
     */
    override fun invoke(result: RequestResult) {
        loading.dismiss()
        activity.refreshList()
    }

}
