package com.im.clouddrive.db

import kotlinx.android.parcel.Parcelize

/**
 * 被删除的文件的变动
 */
@Parcelize
data class ActionDeleteBean(var forceDelete: Boolean, var oldPid: String) : Action
