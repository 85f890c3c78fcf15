/*
 * Sealed base for how the adapter tracks selection: E is the item value type, and T is what
 * selection returns, either one value or a collection.
 */
package com.im.setting.notification.widget

/**
 * 选择策略
 *
 * [toggle] 通过toggle切换选中状态
 * [isSelected] 根据状态绑定选中状态
 * [setSelection] 设置选中项
 */
sealed class SelectionStrategy<E, T : Any> {

    abstract val selection: T?

    /**
     * 反转元素状态
     */
    abstract fun toggle(element: E?, adapter: BaseSettingListAdapter<E, T>): Boolean

    abstract fun isSelected(element: E): Boolean

    abstract fun setSelection(selection: T?, adapter: BaseSettingListAdapter<E, T>)

}
