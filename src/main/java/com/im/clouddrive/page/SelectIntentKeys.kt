/*
 * Intent extra keys for opening the drive in selection mode.
 */
package com.im.clouddrive.page

object SelectIntentKeys {
    // 是否拉起启动选择模式
    const val START_SELECT_EXTRA = "INTENT_START_SELECT"
    // 最大可选择数量
    const val SELECT_MAX_EXTRA = "INTENT_SELECT_MAX"
}
