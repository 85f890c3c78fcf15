/*
 * Parcelable holder of two integer order values, written to JSON as all_chat and later_chat.
 */
package com.im.chat.recent.folder

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FolderOrderExtern(
    @SerializedName("all_chat")
    var allChat: Int,
    @SerializedName("later_chat")
    var laterChat: Int
): Parcelable
