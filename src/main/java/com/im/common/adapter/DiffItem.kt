/*
 * Lets list models define their own diff rules for the default DiffUtil callback.
 */
package com.im.common.adapter

/**
 *  描述列表对象之间的比较, {@see DiffUtil.Callback}
 */
interface DiffItem<T> : Cloneable {
    /**
     * Both checks default to equals, so unequal items are removed and inserted rather than
     * changed.
     */
    fun isItemSame(newItem: T): Boolean {
        return equals(newItem)
    }

    fun isContentSame(newItem: T): Boolean {
        return this == newItem
    }

    /**
     * 元素刷新通知的key. { @see DiffUtil}
     */
    fun getChangePayload(newItem: T): List<String>? {
        // Null means no payload, so BaseListAdapter does a full bind.
        return null
    }

    /**
     * 默认通过clone()复制
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(CloneNotSupportedException::class)
    fun cloneItem(): T {
        return clone() as T
    }
}
