/*
 * Adapter where each row's view type is the type stored in its ListItem.
 */
package com.im.common.adapter

/**
 * 可变itemType的基础类型adapter
 */
abstract class ListItemAdapter : BaseListAdapter<ListItem>() {

    override fun getItemViewType(position: Int): Int {
        return currentList[position].getItemType()
    }

}
