/*
 * Base RecyclerView ListAdapter for DiffItem rows. Full binds hand the item to the holder and
 * attach the optional click callbacks. Partial binds route DiffUtil payloads to onPartialBind.
 */
package com.im.common.adapter

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.zenlenix.CallbackUtils

abstract class BaseListAdapter<T : DiffItem<T>>(
    var itemClickListener: CallbackUtils.TriConsumer<Int, View, T>? = null,
    var itemLongClickListener: CallbackUtils.TriConsumer<Int, View, T>? = null,
    diffCallback: DiffUtil.ItemCallback<T> = defaultDiffCallback()
) : ListAdapter<T, BaseViewHolder2<T>>(
    diffCallback
) {
    @CallSuper
    override fun onBindViewHolder(holder: BaseViewHolder2<T>, position: Int) {
        holder.bind(position, currentList[position])
        itemClickListener?.let {
            // The index is recomputed from currentList at click time instead of capturing
            // position, since DiffUtil moves can shift a row without rebinding it; indexOf uses
            // equals, giving the first equal item's index, or -1 once the item is gone.
            holder.setClickListener { view, item ->
                run {
                    it.accept(currentList.indexOf(item), view, item)
                }
            }
        }
        itemLongClickListener?.let {
            holder.setLongClickListener { view, item ->
                run {
                    it.accept(currentList.indexOf(item), view, item)
                }
            }
        }
    }

    /**
     * 局部刷新时仅取第一个payload作为变更的属性key列表交给onPartialBind处理
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder2<T>, position: Int, payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // The cast relies on payloads produced by DiffItem.getChangePayload through the
            // default callback, which returns List<String>.
            onPartialBind(holder, position, payloads[0] as List<String>)
        }
    }

    open fun onPartialBind(
        holder: BaseViewHolder2<T>, position: Int, changePropertyKeys: List<String>
    ) {
        // Falls back to a full bind: RecyclerView.Adapter's three-argument onBindViewHolder
        // ignores payloads and calls the two-argument overload.
        super.onBindViewHolder(holder, position, changePropertyKeys)
    }
}
