/*
 * Shows a tree of file entries as a flat RecyclerView list. Each row is indented by its depth and
 * shows an icon, an arrow for expandable entries, a child count and a selection background.
 * dataList and listener are lateinit and are used in binding and clicks, so both must be set
 * before the adapter runs. Row clicks move the single selection held in selectedItem and report it
 * through onItemClick. Arrow clicks only report through onArrowClick, and payload binds then
 * animate the arrow or toggle the selection background without rebinding the whole row.
 */
package com.im.clouddrive.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.ScreenUtil
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.common.ktx.loadImage
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintView
import kotlin.math.min

/**
 * previewType only decides whether child counts can show; any value other than the default hides
 * them.
 */
class FilePreviewAdapter(private val previewType: String = "PREVIEW_TYPE_NORMAL") : RecyclerView.Adapter<FilePreviewAdapter.FilePreviewViewHolder>() {
    /**
     * Pixel indent added for each depth level.
     */
    private val indentStep = ApplicationUtil.getResources().getDimensionPixelSize(R.dimen.dp_25)
    /**
     * Pixel space kept clear at the row end when the indent of deep rows is capped.
     */
    private val endPadding = ApplicationUtil.getResources().getDimensionPixelSize(R.dimen.dp_30)
    lateinit var listener: FilePreviewListener
    /**
     * The one selected entry; the row click handler and selectItem clear the old entry's select
     * flag before setting the new one's.
     */
    var selectedItem: FilePreviewBean? = null
        private set
    lateinit var dataList: List<FilePreviewBean>

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FilePreviewViewHolder, position: Int) {
        val data = dataList[position]

        //icon
        holder.itemView.findViewById<AppCompatImageView>(R.id.icon).loadImage(data.icon)

        //arrow
        val arrow = holder.itemView.findViewById<AppCompatImageView>(R.id.arrow)
        // INVISIBLE rather than GONE keeps the arrow's space in the row even for entries that
        // cannot expand.
        arrow.visibility = if (data.canExpand) View.VISIBLE else View.INVISIBLE
        if (data.canExpand) {
            // 0 degrees marks an expanded entry and -90 a collapsed one; the payload bind animates
            // between these same two angles.
            holder.itemView.findViewById<AppCompatImageView>(R.id.arrow).rotation = if (data.expanded) 0f else -90f
        }

        //title
        holder.itemView.findViewById<EmojiAppCompatTextView>(R.id.title).text = data.name

        //child_count
        val childCount = holder.itemView.findViewById<TextView>(R.id.child_count)
        childCount.text = "${data.childCount}"
        // A count of zero is hidden even in the normal preview type.
        childCount.visibility = if (previewType == "PREVIEW_TYPE_NORMAL" && data.childCount > 0) View.VISIBLE else View.GONE

        //layout_margin
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Rows up to depth 5 indent linearly, so depth 3 gets 3 × indentStep.
        if (data.depth < 6) {
            layoutParams.marginStart = data.depth * indentStep
        } else {
            // Deeper rows are first measured at full screen width to learn the title's width
            // before the margin is chosen.
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.EXACTLY), 0)
            val layoutWidth = holder.itemView.findViewById<EmojiAppCompatTextView>(R.id.title).measuredWidth
            // For example, with indentStep 50 px, depth 7, a 300 px title and endPadding 60 px,
            // min(350, 240) gives a margin of 240.
            layoutParams.marginStart = min(data.depth * indentStep, layoutWidth - endPadding)
        }

        //select_bg
        val selectBg = holder.itemView.findViewById<TintView>(R.id.select_bg)
        selectBg.visibility = if (!data.select) View.GONE else View.VISIBLE
    }

    /**
     * RecyclerView calls this overload for every bind; with an empty payload list, super forwards
     * to the full two-argument bind.
     */
    override fun onBindViewHolder(holder: FilePreviewViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Several payloads can arrive merged in one call, so each is applied in turn, and
            // values other than the two refresh keys are ignored.
            for (payload in payloads) {
                val data = dataList[position]
                if (payload == FilePreviewConstants.REFRESH_EXPAND) {
                    val arrow = holder.itemView.findViewById<AppCompatImageView>(R.id.arrow)
                    // The arrow is made visible whatever canExpand holds.
                    arrow.visibility = View.VISIBLE
                    if (data.expanded) {
                        // The arrow animates over 300 ms to the same angles the full bind sets.
                        arrow.animate().setDuration(300).rotation(0f).start()
                    } else {
                        arrow.animate().setDuration(300).rotation(-90f).start()
                    }
                } else if (payload == FilePreviewConstants.REFRESH_SELECT) {
                    val selectBg = holder.itemView.findViewById<TintView>(R.id.select_bg)
                    selectBg.visibility = if (!data.select) View.GONE else View.VISIBLE
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilePreviewViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_preview_dialog_list_item, parent, false)
        val holder = FilePreviewViewHolder(view)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            // This listener is created once per holder, so its clickTime and the 500 ms debounce
            // carry over when the holder is rebound to other rows.
            var clickTime: Long = 0
            override fun onClick(view: View) {
                if (System.currentTimeMillis() - clickTime > 500) {
                    clickTime = System.currentTimeMillis()
                    // A click on a row with no adapter position, such as one being removed, is
                    // dropped.
                    if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
                    // The old selection is cleared first. indexOf finds it by data-class equality
                    // over the constructor fields, and its row is redrawn with only the select
                    // payload.
                    selectedItem?.select = false
                    val index = dataList.indexOf(selectedItem)
                    notifyItemChanged(index, FilePreviewConstants.REFRESH_SELECT)
                    val curIndex = holder.bindingAdapterPosition
                    val data = dataList[curIndex]
                    data.select = true
                    selectedItem = data
                    notifyItemChanged(curIndex, FilePreviewConstants.REFRESH_SELECT)
                    // The listener is told only after both rows have been queued for refresh.
                    listener.onItemClick(data, curIndex)
                }
            }
        })
        holder.itemView.findViewById<AppCompatImageView>(R.id.arrow).setOnClickListener(object : View.OnClickListener {
            var clickTime: Long = 0
            override fun onClick(view: View) {
                if (System.currentTimeMillis() - clickTime > 500) {
                    clickTime = System.currentTimeMillis()
                    // This handler only reports the click; changing expanded and notifying the
                    // adapter is left to the listener.
                    val curIndex = holder.bindingAdapterPosition
                    if (curIndex == RecyclerView.NO_POSITION) return
                    listener.onArrowClick(dataList[curIndex], curIndex)
                }
            }
        })
        return holder
    }

    /**
     * expanded is declared in the body, so the data-class equals, hashCode and copy ignore it,
     * while select takes part in equality.
     */
    data class FilePreviewBean(val id: String, val depth: Int, val icon: Any, val name: String, var canExpand: Boolean, var childCount: Long, var select: Boolean = false) {
        var expanded: Boolean = false
    }

    interface FilePreviewListener {
        fun onItemClick(data: FilePreviewBean, curIndex: Int)
        fun onArrowClick(data: FilePreviewBean, curIndex: Int)
    }

    class FilePreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Moves the select flag from the old item to item, or only clears it when item is null. No
     * notify call is made here, so rows show the change at their next bind.
     */
    fun selectItem(item: FilePreviewBean?) {
        selectedItem?.select = false
        selectedItem = item
        selectedItem?.select = true
    }
}
