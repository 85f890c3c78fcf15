package com.im.setting.notification.widget

import com.im.setting.notification.widget.SettingListItem.Entity

/**
 * 处理设置项的回调
 */
interface SettingItemListener<T> {

    /**
     * 选中某个值
     */
    fun onValueSelected(value: T, entity: Entity<T>) {}

    /**
     * 添加一个值
     */
    fun onValueChanged(value: T, entity: Entity<T>) {}

    /**
     * 删除一个值
     */
    fun onValueRemoved(value: T, entity: Entity<T>) {}

    /**
     * 点击一个项目
     */
    fun onItemClick(entity: Entity<T>) {}

    /**
     * 重置Adapter
     */
    fun onReset() {}

}
