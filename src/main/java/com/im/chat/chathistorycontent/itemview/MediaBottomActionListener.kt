package com.im.chat.chathistorycontent.itemview

/**
 * Callbacks from MediaBottomLayout; each button calls its method at most once per 500 ms.
 */
interface MediaBottomActionListener {

    // 转发操作
    fun onForward()

    // 分享操作
    fun onShare()

    // 取消操作
    fun onCancel()

    // 删除操作
    fun onDelete()
}
