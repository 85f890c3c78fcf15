/*
 * Plain ListItem holding a view type and an arbitrary data object.
 */
package com.im.common.adapter

open class DefaultListItem(private var type: Int, private var data: Any?) : ListItem {
    /**
     * Object.clone makes a shallow copy, so the copy shares the same data reference.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun getItemType(): Int {
        return type
    }

    override fun getItemData(): Any? {
        return data
    }
}
