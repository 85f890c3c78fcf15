/*
 * Adapts DiffItem's comparison methods into a DiffUtil.ItemCallback, always asking the old item
 * about the new one; BaseListAdapter uses it unless another callback is passed in.
 */
package com.im.common.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * 默认配置
 */
fun <T : DiffItem<T>> defaultDiffCallback(): DiffUtil.ItemCallback<T> {
    return buildDiffCallback()
}

private fun <T : DiffItem<T>> buildDiffCallback(): DiffUtil.ItemCallback<T> {
    return object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem.isItemSame(newItem)
        }

        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem.isContentSame(newItem)
        }

        /**
         * The list returned here arrives as payloads[0] in BaseListAdapter's partial bind.
         */
        override fun getChangePayload(oldItem: T, newItem: T): List<String>? {
            return oldItem.getChangePayload(newItem)
        }
    }
}
