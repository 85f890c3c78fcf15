/*
 * Binds a flat list of TopicItem rows as two view types: type 1 inflates the category layout and
 * any other type the topic layout, with one holder class serving both. Every tap, long press, tick
 * and drag start goes to the single optional listener as an adapter position. The adapter itself
 * only flips isExpanded or isSelected on the item and never changes the list or notifies after
 * those flips. isShowAdd, isHideAdd and isSelectionMode are read at bind time, and only the
 * isSelectionMode setter rebinds rows by itself.
 */
package com.im.chat.topic.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.recent.ConversationManager
import topic.TopicItem

/**
 * The rows of a topic group: category headers (fold or unfold, add a topic when allowed) and
 * topics (name and unread count; in selection mode a tick box and a drag handle).
 */
class TopicListAdapter(private val context: Context, private val dataList: List<TopicItem>) :
    RecyclerView.Adapter<TopicListAdapter.TopicViewHolder>() {

    /**
     * Positions come from bindingAdapterPosition at event time, which RecyclerView gives as
     * NO_POSITION (-1) when the holder is no longer bound.
     */
    interface OnTopicActionListener {
        fun onItemClick(position: Int)
        fun onItemChecked(position: Int, isChecked: Boolean)
        fun onItemLongClick(position: Int, view: View)
        fun onTouchSelect(holder: RecyclerView.ViewHolder)
        fun onCategoryToggled(position: Int, isExpanded: Boolean)
        fun onCategoryClick(position: Int)
    }

    /**
     * Read at each event, not at bind time, so it can be set or replaced after rows are shown;
     * while null, events are dropped.
     */
    var listener: OnTopicActionListener? = null

    /** The user may create topics. */
    var isShowAdd = false

    /** Topics can't be added in this group at all. */
    var isHideAdd = false

    /**
     * Rebinds every row so tick boxes, drag handles, unread badges and add icons all switch
     * together.
     */
    @SuppressLint("NotifyDataSetChanged")
    var isSelectionMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int) = dataList[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        // The type test must match onBindViewHolder, or a topic would be bound into a category
        // layout.
        val layout = if (viewType == 1) R.layout.topic_list_category_item else R.layout.topic_list_topic_item
        return TopicViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val item = dataList[position]
        // Topic rows need a non-null dialog, because bindTopic asserts it.
        if (item.type == 1) holder.bindCategory(item) else holder.bindTopic(item)
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name_tv)
        /**
         * The views below are null when the inflated layout lacks them, so each use is null-safe.
         */
        private val arrow: ImageView? = view.findViewById(R.id.arrow_iv)
        private val add: ImageView? = view.findViewById(R.id.add_iv)
        private val unread: TextView? = view.findViewById(R.id.unread_tv)
        private val check: CheckBox? = view.findViewById(R.id.check_cb)
        private val drag: ImageView? = view.findViewById(R.id.drag_iv)

        /**
         * These listeners are attached once per holder and survive recycling, since they use the
         * position current at event time.
         */
        init {
            view.setOnLongClickListener {
                listener?.onItemLongClick(bindingAdapterPosition, it)
                true
            }
            // On ACTION_DOWN the holder goes to the listener, and returning false leaves the touch
            // unconsumed.
            drag?.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) listener?.onTouchSelect(this)
                false
            }
        }

        fun bindCategory(item: TopicItem) {
            name.text = item.category?.name
            arrow?.rotation = if (item.isExpanded) 0f else -90f
            // Shown only for isShowAdd true, isHideAdd false and no selection mode: (true, false,
            // false) shows it, while (true, true, false) hides it.
            add?.visibility = if (isShowAdd && !isHideAdd && !isSelectionMode) View.VISIBLE else View.GONE
            add?.setOnClickListener { listener?.onCategoryClick(bindingAdapterPosition) }
            // The flag flips before the listener hears of it, but the arrow only turns on the next
            // bind.
            itemView.setOnClickListener {
                item.isExpanded = !item.isExpanded
                listener?.onCategoryToggled(bindingAdapterPosition, item.isExpanded)
            }
        }

        fun bindTopic(item: TopicItem) {
            val conversation = item.dialog!!
            name.text = ConversationManager.getDisplayName(conversation)
            val count = conversation.unreadCount
            // A count of 3 outside selection mode shows "3"; a count of 0 or selection mode hides
            // the badge, though its text is still set.
            unread?.visibility = if (count > 0 && !isSelectionMode) View.VISIBLE else View.GONE
            unread?.text = count.toString()
            check?.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
            // Set from the item on every bind, so a recycled holder does not keep the previous
            // row's tick.
            check?.isChecked = item.isSelected
            drag?.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                // In selection mode a tap toggles the item and its tick box directly; otherwise it
                // reports a plain click.
                if (isSelectionMode) {
                    item.isSelected = !item.isSelected
                    check?.isChecked = item.isSelected
                    listener?.onItemChecked(bindingAdapterPosition, item.isSelected)
                } else {
                    listener?.onItemClick(bindingAdapterPosition)
                }
            }
        }
    }
}
