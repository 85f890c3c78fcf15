/*
 * Shows a list of SelectItemType names as tappable search tips and reports a tapped item through
 * onItemClickListener. setData must run before RecyclerView first asks for the item count, because
 * dataList is lateinit.
 */
package com.im.clouddrive.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.R
import com.im.clouddrive.SelectItemType

class SearchTipAdapter : RecyclerView.Adapter<SearchTipAdapter.SearchTipViewHolder>() {
    /**
     * Reading this before setData throws UninitializedPropertyAccessException.
     */
    private lateinit var dataList: List<SelectItemType>
    var onItemClickListener: ((SelectItemType) -> Unit)? = null

    class SearchTipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: SearchTipViewHolder, position: Int) {
        val textView = holder.itemView.findViewById<TextView>(R.id.text)
        textView.text = dataList[position].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTipViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cloud_drive_search_tip_item, parent, false)
        val holder = SearchTipViewHolder(view)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            // Each view holder gets its own listener object, so each holder keeps its own click
            // time. The first click always passes because this starts at 0.
            var lastClickTime = 0L

            // 防止重复点击，500ms 内只响应一次
            override fun onClick(v: View?) {
                val curClickTime = System.currentTimeMillis()
                // Example: clicks at 1000 ms and 1300 ms mean the second click is ignored (300 ≤
                // 500). A click at 1600 ms passes (600 > 500).
                if (curClickTime - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis()
                    // The position is read at click time, so a recycled holder reports the item it
                    // is bound to now. NO_POSITION, for a holder being removed, is skipped.
                    val position = holder.bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClickListener?.invoke(dataList[position])
                    }
                }
            }
        })
        return holder
    }

    fun setData(dataList: List<SelectItemType>) {
        // Only the reference is replaced. No notify call is made here, so a refresh has to be
        // requested separately.
        this.dataList = dataList
    }
}
