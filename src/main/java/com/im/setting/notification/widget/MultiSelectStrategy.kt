/*
 * Keeps a set of selected values and refreshes the adapter rows whose selection changes.
 */
package com.im.setting.notification.widget

/**
 * 多选策略
 */
internal class MultiSelectStrategy<T> : SelectionStrategy<T, Collection<T>>() {

    /**
     * Keeps insertion order, so selection lists values in the order they were first added;
     * duplicates collapse.
     */
    private val selectedItems = LinkedHashSet<T>()

    /**
     * Returns a new list on each read, so later changes to the set don't show through it.
     */
    override val selection: Collection<T>
        get() = selectedItems.toList()

    /**
     * Removes a value that is present, or adds a non-null one that is absent; returns true only
     * when a value was added, and a null that is not in the set changes nothing.
     */
    override fun toggle(element: T?, adapter: BaseSettingListAdapter<T, Collection<T>>): Boolean {
        var result = false
        if (selectedItems.contains(element)) {
            selectedItems.remove(element)
            adapter.notifyItemChanged(element)
        } else if (element != null) {
            selectedItems.add(element)
            adapter.notifyItemChanged(element)
            result = true
        }
        return result
    }

    override fun isSelected(element: T): Boolean {
        return selectedItems.contains(element)
    }

    override fun setSelection(selection: Collection<T>?, adapter: BaseSettingListAdapter<T, Collection<T>>) {
        // The snapshot is taken before clearing, so rows that lose their selection are refreshed
        // too.
        val previous = selectedItems.toList()
        selectedItems.clear()
        selection?.apply { selectedItems += this }
        // This refreshes one range that covers every position selected before or after: positions 2 and 5 give
        // notifyItemRangeChanged(2, 4).
        var mini = Int.MAX_VALUE
        var maxi = Int.MIN_VALUE
        (previous + selectedItems).forEach {
            val position = adapter.positionOf(it)
            mini = mini.coerceAtMost(position)
            maxi = maxi.coerceAtLeast(position)
        }
        // Clamps the range to the adapter's positions.
        mini = mini.coerceAtLeast(0)
        maxi = maxi.coerceAtMost(adapter.itemCount - 1)
        adapter.notifyItemRangeChanged(mini, maxi - mini + 1)
    }
}
