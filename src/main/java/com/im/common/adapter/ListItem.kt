/*
 * Row model pairing a view type with data, plus diff rules over both.
 */
package com.im.common.adapter

/**
 * item元素模型
 */
interface ListItem : DiffItem<ListItem> {
    fun getItemType(): Int
    fun getItemData(): Any?

    @Suppress("UNCHECKED_CAST")
    fun <T> getItemDataAs(clazz: Class<T>): T {
        return getItemData() as T
    }

    override fun isItemSame(newItem: ListItem): Boolean {
        // If this item's data is null the safe call yields null, and null != false is true, so a
        // null-data item matches any new item.
        return getItemData()?.equals(newItem.getItemData()) != false
    }

    /**
     * Type is checked first, so equal data under different types counts as changed.
     */
    override fun isContentSame(newItem: ListItem) : Boolean {
        if (getItemType() != newItem.getItemType()) {
            return false
        }
        return getItemData() == newItem.getItemData()
    }
}
