/*
 * Reports Google Play services availability for the application context and shows the library's
 * error dialog for the current status.
 */
package com.im.common.push.systempush

import android.app.Activity
import android.content.DialogInterface
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lorrotor.ApplicationLoader
import kotlin.jvm.JvmStatic

/**
 * play服务帮助类
 */
object PlayServicesHelper {
    /**
     * 谷歌play服务状态 com.google.android.gms.common.ConnectionResult
     */
    @JvmStatic
    val playServicesStatus: Int
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ApplicationLoader.getContext())

    /**
     * 谷歌play服务是否可用
     */
    @JvmStatic
    val isPlayServicesAvailable: Boolean
        get() = playServicesStatus == ConnectionResult.SUCCESS

    /**
     * 谷歌Play服务错误对话框
     */
    @JvmStatic
    fun showPlayServicesErrorDialog(activity: Activity, listener: DialogInterface.OnCancelListener?) {
        // The status is queried again on each access and also serves as the dialog's request code,
        // so the activity result can be matched to that error code.
        val result = playServicesStatus
        GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, result, result, listener)
    }
}
