/*
 * Shows the current user's chat labels as a selectable list inside a contact filter panel.
 * applyFilter must run before any row is bound, because it sets the selection listener. It builds
 * label contacts, drops those the filter excludes, and shows an empty view when none remain.
 * Selection state is kept by the listener: each bind reads it back into the item, and each click
 * asks the listener to toggle it. Each row loads its label's conversation ids once and caches
 * them, with a hint of conversation names, on the item itself.
 */
package com.im.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.label.LabelManger
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationRouter
import com.im.common.adapter.BaseRecyclerAdapter
import com.im.common.adapter.BaseViewHolder2
import com.im.common.adapter.SimpleViewHolder
import com.im.common.string.StringUtils2
import com.im.common.view.EmptyView
import com.im.common.widget.imageview.HeadImageView
import com.im.main.CurrentUser
import com.im.search.model.FilterParam

class SelectLabelsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ContactFilterPanel {
    /**
     * Read once at construction, so the labels shown always belong to the user who was current
     * then.
     */
    val uid = CurrentUser.getUserId()
    private lateinit var filterParam: FilterParam
    var mAdapter: BaseRecyclerAdapter<LabelContact>
    private var multiSelection = false
    private var emptyViewAdded = false
    private lateinit var selectChangeListener: ContactSelector
    var mRecycleView: RecyclerView


    init {
        mRecycleView = RecyclerView(context)
        mRecycleView.setScrollBarSize(0)
        addView(mRecycleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mRecycleView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = object : BaseRecyclerAdapter<LabelContact>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): SimpleViewHolder<LabelContact> {
                val view =
                    createView(R.layout.layout_all_contact_selectable, parent)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: BaseViewHolder2<*>, position: Int) {
                if (holder is ViewHolder) {
                    holder.selectable = multiSelection
                    val item = data[position]
                    // Refreshed from the listener on every bind, so a plain refresh is enough to
                    // redraw selection changes made elsewhere.
                    item.isSelected = selectChangeListener.isSelectable(data[position])
                }
                super.onBindViewHolder(holder, position)
            }

            override fun invokeItemClick(position: Int, view: View?, data: LabelContact?) {
                // Toggles through the listener using the item's last bound state; a null item
                // throws here.
                selectChangeListener.setSelected(data!!, !data.isSelected)
            }
        }
        mRecycleView.adapter = mAdapter
    }

    /**
     * Each call rebuilds the whole list from the label manager, so labels added since the last
     * call appear.
     */
    override fun applyFilter(param: FilterParam, listener: ContactSelector) {
        this.filterParam = param
        selectChangeListener = listener

        val labelManger = LabelManger.getInstance(uid)
        val labels = labelManger.labels
        val contactArray = labels.map { item ->
            LabelContact(item)
        }
        val list = contactArray.filter {
            // The label's hashed contact id is converted to a long so the same uid filter that
            // excludes contacts can exclude labels.
            !filterParam.isIncludeFilterUid(StringUtils2.toLong(it.contactId))
        }
        mAdapter.setData2(list)
        // The flag keeps repeated calls from stacking more than one empty view on the parent.
        if (list.isEmpty() && !emptyViewAdded) {
            emptyViewAdded = true
            // With no labels left, the adapter is cleared and an empty view is added to the parent
            // once.
            EmptyView.addTo(mRecycleView.parent as ViewGroup)
                .setIconRes(R.drawable.empty_lottery_record)
                .setTitleRes(R.string.tags_no)
                .setHintRes(R.string.tags_no_content)
        }
    }

    /**
     * Only rebinds the current rows, which re-reads selection; labels removed by the last filter
     * stay out.
     */
    override fun clearFilter() {
        mAdapter.refreshSafely()
    }

    /**
     * Rebinding pushes the new flag into each holder, showing or hiding every select icon.
     */
    override fun setMultiSelection(multiSelection: Boolean) {
        this.multiSelection = multiSelection
        mAdapter.refreshSafely()
    }

    class ViewHolder(view: View) : SimpleViewHolder<LabelContact>(view, true) {
        var rootView: View = view
        private var headImage: HeadImageView = rootView.findViewById(R.id.img_head)
        var nameView: TextView = rootView.findViewById(R.id.name_tv)
        var selectImage: ImageView = view.findViewById(R.id.select_iv)
        var hintView: TextView = itemView.findViewById(R.id.hint_tv)
        var selectable = false
        private var boundItem: LabelContact? = null

        /**
         * The icon is set even for a null item, so a reused row never keeps another row's image.
         */
        override fun bindData(position: Int, item: LabelContact?) {
            boundItem = item
            headImage.setImageResource(R.drawable.ic_label)
            item?.apply {
                selectImage.isVisible = selectable
                selectImage.isSelected = item.isSelected

                loadDialogIds(this) {
                    // A recycled holder may be bound to another item before the fetch returns;
                    // this identity check drops the stale update.
                    if (boundItem !== item) return@loadDialogIds
                    nameView.text = item.label.name + "(" + item.dialogIds.size + ")"
                    hintView.text = item.hint
                }
            }
        }

        private fun loadDialogIds(item: LabelContact, callback: (item: LabelContact) -> Unit) {
            // Runs before any fetch, so the row shows the cached count and hint at once; before
            // the first load that is "(0)" with an empty hint.
            callback(item)
            // Once loaded, the ids are never fetched again for this item, even after labels
            // change.
            if (item.isInit) {
                return
            }
            LabelManger.getInstance(CurrentUser.getUserId())
                .fetchDialogIdsByLabel(item.label.id) {
                    // 最多取前10个有效会话的名称作为提示
                    val stringBuilder = StringBuilder()
                    var count = 0
                    for (i in 0 until it.size) {
                        val conversation = ConversationRouter.getInstance(CurrentUser.getUserId())
                            .queryConversation(it[i], true)
                        // Ids with no conversation found are skipped and do not count toward the
                        // limit.
                        if (conversation != null && !conversation.isHasMessage) {
                            // Checked only when another qualifying conversation comes up, so
                            // exactly ten names at most are joined, e.g. three matches give
                            // "A,B,C".
                            if (count >= 10) {
                                break
                            }
                            if (count > 0) {
                                stringBuilder.append(",")
                            }
                            stringBuilder.append(ConversationManager.getDisplayName(conversation))
                            count++
                        }
                    }
                    // The hint and ids are written before isInit, and the callback runs last, so
                    // it always sees the finished data.
                    item.hint = stringBuilder.toString()
                    item.isInit = true
                    item.dialogIds = it
                    callback(item)
                }
        }

    }

}
