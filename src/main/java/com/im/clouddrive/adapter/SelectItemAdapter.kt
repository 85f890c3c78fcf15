/*
 * Lists SelectItemType options, each row showing its icon and name, and passes a tapped option to
 * selectListener. list is lateinit, so it must be assigned before the adapter is used. A tap
 * within 500 ms of the last handled tap on the same listener is ignored.
 */
package com.im.clouddrive.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.clouddrive.SelectItemType

class SelectItemAdapter : RecyclerView.Adapter<SelectItemAdapter.SelectItemViewHolder>() {
    /**
     * When this is null, taps still pass the debounce but nothing receives them.
     */
    var selectListener: ((SelectItemType) -> Unit)? = null
    lateinit var list: List<SelectItemType>

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SelectItemViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<ImageView>(R.id.item_icon).setImageResource(item.icon)
        holder.itemView.findViewById<TextView>(R.id.item_text).setText(item.getName())
        // A new listener is set on every bind, so its clickTime starts at zero again and the
        // debounce resets whenever the row is rebound.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            var clickTime: Long = 0
            override fun onClick(view: View) {
                if (System.currentTimeMillis() - clickTime > 500) {
                    clickTime = System.currentTimeMillis()
                    selectListener?.invoke(item)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectItemViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item_dialog_list_item, parent, false)
        return SelectItemViewHolder(view)
    }

    class SelectItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
