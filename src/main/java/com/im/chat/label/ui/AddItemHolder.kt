/*
 * Supplies a single shared action item, built once from the add-tag string and green add icon, to
 * every caller.
 */
package com.im.chat.label.ui

import com.im.R
import com.im.setting.notification.widget.SettingListItem

/**
 * 添加item数据单例
 */
internal object AddItemHolder {
    private val ADD_ITEM =
        SettingListItem.ActionItem(R.string.tag_add, R.drawable.add_green, false)

    fun getAddItem(): SettingListItem.ActionItem {
        return ADD_ITEM
    }
}
