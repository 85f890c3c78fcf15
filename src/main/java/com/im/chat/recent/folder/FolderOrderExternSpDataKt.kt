/*
 * Wraps a FolderOrderExtern as an SPData record that stores its Gson JSON with the given update
 * time.
 */
@file:JvmName("FolderOrderExternSpDataKt")

package com.im.chat.recent.folder

import com.zenlenix.utils.GsonUtils
import com.im.setting.bean.SPData

fun FolderOrderExtern.toSpData(updateTime: Long):SPData{
    return SPData("dialog_folder_order_extern", 21,updateTime,GsonUtils.toJson(this))
}
