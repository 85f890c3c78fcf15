/*
 * Holder for mixed-type lists: it unwraps each ListItem into its type and data and passes them,
 * with the data cast to T, to onBindItem.
 */
package com.im.common.adapter

import android.view.View
import kotlin.jvm.JvmOverloads

/**
 * 可变item的adapter中ViewHolder需继承此类
 * 不可变类型支持直接继承{@see BaseViewHolder2}
 */
open class ItemViewHolder<T> @JvmOverloads constructor(
    view: View, itemClickEnable: Boolean = false, itemLongClickEnable: Boolean = false
) : BaseViewHolder2<ListItem>(view, itemClickEnable, itemLongClickEnable) {

    @Suppress("UNCHECKED_CAST")
    final override fun bindData(position: Int, item: ListItem) {
        // The cast is unchecked because T is erased, so the data's actual type is not verified at
        // this line.
        onBindItem(position, item.getItemType(), item.getItemData() as T)
    }

    override fun initView(itemView: View?) {
    }

    /**
     * 参考{@see bindData}
     */
    open fun onBindItem(position: Int, itemType: Int, itemData: T) {
    }
}
