/*
 * Lists topics in a RecyclerView as collapsible groups: items whose type is 1 are group titles and
 * the rest are conversation rows. The adapter edits dataList in place: tapping a title inserts or
 * removes that title's subData right after it, then flips expended. In select mode, a row tap
 * reports the toggled check state through listener.onItemCheckedChange; otherwise it reports
 * onItemClick. The adapter never sets selected on a tap, and only setSelectMode(false) clears it.
 * Every switch of the mode rebinds all rows.
 */
package com.im.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.recent.getConversationName
import com.im.common.util.clearFakeBold
import com.im.common.util.setImageTint
import com.im.main.CurrentUser
import com.im.search.SelectTopicView.TopicItem
import com.im.setting.appearance.AppearanceManager

class SelectTopicAdapter(
    val context: Context,
    val dataList: ArrayList<TopicItem>
) : RecyclerView.Adapter<ViewHolder>() {
    private val tag = SelectTopicAdapter::class.java.simpleName
    /**
     * The current user id is read once at construction and passed to AppearanceManager to get the
     * tint for checked boxes.
     */
    private val themeId = CurrentUser.getUserId()
    var selectMode = false
        private set
    var listener: OnTopicItemListener? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The item type doubles as the view type, so the viewType 1 check in onCreateViewHolder
     * matches title items.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return item.type
    }

    inner class ForwardItemViewHolder(view: View) : ViewHolder(view) {
        val selectView: ImageView = view.findViewById(R.id.iv_select)
        val wellsView: ImageView = view.findViewById(R.id.iv_wells)
        val nameView: TextView = view.findViewById(com.zenlenix.R.id.tv_name)
        val lockView: ImageView = view.findViewById(R.id.iv_lock)
        val muteView: ImageView = view.findViewById(R.id.iv_mute)
        val archiveView: ImageView = view.findViewById(R.id.iv_archive)
        val bubbleView: TextView = view.findViewById(R.id.tv_bubble)
        val reactView: ImageView = view.findViewById(R.id.iv_react)
        val unreadView: View = view.findViewById(R.id.view_unread)
        val reactGroup: ViewGroup = view.findViewById(R.id.vg_react)
        val lineView: View = view.findViewById(R.id.view_line)
        val menuView: ImageView = view.findViewById(R.id.iv_menu)
        val reactMentionGroup: ViewGroup = view.findViewById(R.id.vg_react_mention)

        init {
            // These views are hidden once per holder, and onBindViewHolder never shows them, so
            // recycled rows keep them hidden.
            unreadView.visibility = View.INVISIBLE
            bubbleView.visibility = View.GONE
            reactView.visibility = View.GONE
            reactGroup.visibility = View.GONE
            menuView.visibility = View.GONE
            reactMentionGroup.visibility = View.GONE

            view.setOnClickListener(object : DebouncedClickListener<Any>() {
                override fun onSafeClick(v: View?) {
                    if (selectMode) {
                        // The state sent is the inverse of the current flag; for example, an item
                        // with selected=false reports true.
                        val item = dataList[bindingAdapterPosition] as TopicItem
                        listener?.onItemCheckedChange(bindingAdapterPosition, !item.selected)
                    } else {
                        listener?.onItemClick(bindingAdapterPosition)
                    }
                }
            })
        }
    }

    inner class TitleViewHolder(view: View) : ViewHolder(view) {
        val nameView: TextView = view.findViewById(com.zenlenix.R.id.tv_name)
        val arrowView: ImageView = view.findViewById(R.id.iv_arrow)
        val addView: ImageView = view.findViewById(R.id.iv_add)

        init {
            view.setOnClickListener(object : DebouncedClickListener<Any>() {
                override fun onSafeClick(v: View?) {
                    onTitleClick(this@TitleViewHolder)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        // viewType 1 为分组标题
        if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_topic_title, parent, false)
            holder = TitleViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_topic_forward_select_item, parent, false)
            holder = ForwardItemViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both holder kinds read the same TopicItem; title rows use categoryInfo and expended, and
        // conversation rows use dialog, contactItem and selected.
        val item = dataList[position] as TopicItem
        val resources = context.resources
        val chatBgColor = AppearanceManager.getChatBackgroundColor(themeId)
        if (holder is TitleViewHolder) {
            holder.nameView.text = item.categoryInfo?.getName()
            if (item.expended) {
                holder.arrowView.rotation = 0f
            } else {
                holder.arrowView.rotation = -90f
            }
            holder.addView.visibility = View.INVISIBLE
        } else {
            holder as ForwardItemViewHolder
            val conversation = item.dialog ?: return
            holder.selectView.visibility = if (selectMode) View.VISIBLE else View.GONE

            // In select mode, a contact that reports isDisabledSelect hides its checkbox, while an
            // item without contactItem keeps the checkbox visible.
            if (selectMode) item.contactItem?.let {
                holder.selectView.visibility = if (it.isDisabledSelect()) View.GONE else View.VISIBLE
            }
            // Checked rows are tinted with the chat background color from themeId; both branches
            // set the tint before the image.
            if (holder.selectView.isVisible) {
                if (item.selected) {
                    holder.selectView.setImageTint(chatBgColor)
                    holder.selectView.setImageResource(R.drawable.im_contact_checkbox_checked_green)
                } else {
                    holder.selectView.setImageTint(Int.MAX_VALUE)
                    holder.selectView.setImageResource(R.drawable.ic_checkbox_unchecked)
                }
            }
            val contact = item.contactItem
            contact?.loadHead(holder.wellsView)
            holder.nameView.clearFakeBold()
            holder.nameView.text = conversation.getConversationName()
            // The same isMentionedAll flag dims the name and shows the lock icon.
            if (conversation.isMentionedAll()) {
                holder.nameView.setTextColor(resources.getColor(R.color.color_40_333333))
            } else {
                holder.nameView.setTextColor(resources.getColor(R.color.title_font_main))
            }
            holder.lockView.visibility = if (conversation.isMentionedAll()) View.VISIBLE else View.GONE
            holder.muteView.visibility = if (conversation.isMutedState()) View.VISIBLE else View.GONE
            holder.archiveView.visibility = if (conversation.isSilent()) View.VISIBLE else View.GONE
            // 下一项是分组标题（viewType 1）时才显示分割线
            val nextIsTitle = (position + 1 < dataList.size && dataList[position + 1].type == 1)
            holder.lineView.visibility = if (nextIsTitle) View.VISIBLE else View.INVISIBLE
        }
    }

    fun setSelectMode(b: Boolean) {
        // Returns early when the mode is unchanged, which avoids a full rebind.
        if (selectMode == b) return
        selectMode = b
        if (!b) {
            // Leaving select mode resets selected on every item currently in dataList, titles
            // included.
            dataList.forEach {
                it.selected = false
            }
        }
        notifyDataSetChanged()
    }

    private fun onTitleClick(holder: TitleViewHolder) {
        val item = dataList[holder.bindingAdapterPosition] as TopicItem
        if (item.expended) {
            // Collapsing removes the children by equality with removeAll and reports them as the
            // range just after the title, which is where the expand branch inserted them.
            dataList.removeAll(item.subData!!)
            notifyItemRangeRemoved(holder.bindingAdapterPosition + 1, item.subData!!.size)
        } else {
            // subData must be non-null here and in the collapse branch, or the !! throws.
            dataList.addAll(holder.bindingAdapterPosition + 1, item.subData!!)
            notifyItemRangeInserted(holder.bindingAdapterPosition + 1, item.subData!!.size)
        }
        item.expended = item.expended.not()
        // Rebinds the title so its arrow turns. For example, a title at 3 with 4 children removes
        // or inserts positions 4 to 7.
        notifyItemChanged(holder.bindingAdapterPosition)
    }

    /**
     * onItemClick and onItemCheckedChange receive the bindingAdapterPosition of the tapped row,
     * which is an index into dataList as it stands after any group expand or collapse.
     */
    interface OnTopicItemListener {
        fun onItemClick(pos: Int)

        fun onItemCheckedChange(pos: Int, isChecked: Boolean)

        fun onItemMenuClick(pos: Int, view: View)
    }
}
