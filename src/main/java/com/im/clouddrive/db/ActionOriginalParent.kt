package com.im.clouddrive.db

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 原始父节点
 */
@Parcelize
data class ActionOriginalParent(
	val name: String, val nodeId: String, val pid: String
) : Parcelable
