/*
 * Holds at most one selected value.
 */
package com.im.setting.notification.widget

/**
 * 单选策略
 */
internal class SingleSelectStrategy<T : Any> : SelectionStrategy<T, T>() {

    private var selectedValue: T? = null

    override val selection: T?
        get() = selectedValue

    /**
     * Refreshes the old row first, then the new one; toggling the selected value keeps it
     * selected, null clears the selection, and the result is true in every case.
     */
    override fun toggle(element: T?, adapter: BaseSettingListAdapter<T, T>): Boolean {
        adapter.notifyItemChanged(selectedValue)
        selectedValue = element
        adapter.notifyItemChanged(element)
        return true
    }

    override fun isSelected(element: T): Boolean {
        return selectedValue == element
    }

    /**
     * Takes the same path as toggle, so passing null deselects.
     */
    override fun setSelection(selection: T?, adapter: BaseSettingListAdapter<T, T>) {
        this.toggle(selection, adapter)
    }
}
