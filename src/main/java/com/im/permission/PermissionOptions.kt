/*
 * Bundles the settings for one permission request; every setting except the callback has a
 * default, and the context defaults to the application object.
 */
package com.im.permission

import android.content.Context
import com.zenlenix.utils.ApplicationUtil

class PermissionOptions @JvmOverloads constructor(
    val context: Context = ApplicationUtil.getApplication(),
    var isIgnoreFastClick: Boolean = false,
    var isShowDialogWhenDenied: Boolean = true,
    var isForceRequest: Boolean = false, //强制申请权限，即权限已经授予，也会再次申请权限
    var callback: AndroidMPermissionHelper.PermissionCallback?,
)
