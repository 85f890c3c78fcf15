/*
 * Refreshes the adapter row showing an item, doing nothing when positionOf reports a negative
 * position.
 */
package com.im.setting.notification.widget

fun <T> BaseSettingListAdapter<T, *>.notifyItemChanged(currentList: T?) {
    this.notifyItemChangedAt(currentList)
}

private fun <T> BaseSettingListAdapter<T, *>.notifyItemChangedAt(currentList: T?) {
    this.positionOf(currentList).takeIf { it >= 0 }?.let {
        this.notifyItemChanged(it)
    }
}
