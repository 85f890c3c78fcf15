/*
 * Sends every ranged adapter notification (change with or without payload, insert, move and
 * remove) to onChanged(), so subclasses override only that one method.
 */
package com.im.common.ktx

import androidx.recyclerview.widget.RecyclerView

open class RecyclerDataObserver : RecyclerView.AdapterDataObserver() {
    /**
     * Position and count arguments are dropped, so a one-item change looks the same as a full
     * reset.
     */
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        onChanged()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        onChanged()
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        onChanged()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        onChanged()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        onChanged()
    }
}
