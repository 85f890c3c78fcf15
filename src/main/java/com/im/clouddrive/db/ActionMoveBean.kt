package com.im.clouddrive.db

import kotlinx.android.parcel.Parcelize

/**
 * 移动的文件的变动
 */
@Parcelize
data class ActionMoveBean(var targetPid: String, var oldPid: String) : Action
