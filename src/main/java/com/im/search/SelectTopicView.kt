/*
 * Loads the topics of a parent dialog on a worker thread into a flat list of category headers
 * (type 1) and topic rows (type 0). It then publishes that list on the UI thread into both
 * allItems and visibleItems. The adapter holds visibleItems itself, so every change mutates that
 * list in place and then notifies. filterTopics rebuilds visibleItems from allItems. Selection
 * runs both ways with the ContactSelector: row events push state to it, and updateSelectionStates
 * pulls state back. Hiding the view empties both lists.
 */
package com.im.search

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.Conversation
import com.zenlenix.database.TopicCategory
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.TopicHelper
import com.im.chat.recent.getConversationName
import com.im.main.CurrentUser
import com.im.search.model.FilterParam

/**
 * Lists the topics under one parent dialog, grouped by category, with a text filter and per-row
 * selection kept in step with ContactSelector.
 */
class SelectTopicView : ConstraintLayout {

    private val recyclerView: RecyclerView
    private val adapter: SelectTopicAdapter
    private val userId: Long
    /**
     * The same list instance is handed to the adapter, so it must be mutated in place; adapter
     * positions are indices into it.
     */
    private val visibleItems: ArrayList<TopicItem>
    /**
     * Full unfiltered list from the last load; filterTopics reads it and never changes it.
     */
    private val allItems: ArrayList<TopicItem>
    private var multiSelection: Boolean = false
    /**
     * Null until bindSearch. When it is null, rows load unselected and selection events go
     * nowhere.
     */
    private var selectListener: ContactSelector? = null
    private var filterParam: FilterParam? = null

    constructor(context: Context) : this(context, null, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0) {

    }

    /**
     * Every shorter constructor delegates here, passing null attrs and zero style values.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.userId = CurrentUser.getUserId()
        this.visibleItems = ArrayList<TopicItem>()
        this.allItems = ArrayList<TopicItem>()
        this.multiSelection = false

        this.recyclerView = RecyclerView(getContext()).also {
            it.scrollBarSize = 0
        }

        addView(recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        recyclerView.layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        this.adapter = SelectTopicAdapter(context, visibleItems)
        recyclerView.adapter = adapter

        // Indices are positions in visibleItems, so they stay valid only while the list matches
        // what the adapter last drew.
        this.adapter.listener = object : SelectTopicAdapter.OnTopicItemListener {
            override fun onItemCheckedChange(index: Int, isChecked: Boolean) {
                selectListener?.let {
                    it.setSelected(visibleItems[index].contactItem, isChecked)
                }
            }

            override fun onItemMenuClick(index: Int, view: View) {}

            override fun onItemClick(index: Int) {
                selectListener?.let {
                    // Forwards the row's current selected flag as held in the item.
                    it.setSelected(visibleItems[index].contactItem, visibleItems[index].selected)
                }
            }
        }
    }

    fun updateSelectionStates() {
        // 0 is View.VISIBLE; a hidden view skips the sync, since its lists are emptied on hide
        // anyway.
        if (getVisibility() != 0) {
        } else {
            var index = 0

            for (item in visibleItems) {
                // Only topic rows carry a contactItem worth syncing; headers are skipped but still
                // counted in index.
                if (item.type == 0) {
                    var needChange = true

                    // A row whose flag already equals the selector's answer is not redrawn.
                    if (selectListener != null && item.selected == selectListener!!.isSelectable(item.contactItem)) {
                        needChange = false
                    }

                    if (needChange) {
                        item.selected = selectListener?.let {
                            selectListener!!.isSelectable(item.contactItem)
                        } ?: run {
                            false
                        }

                        // RecyclerView rejects change notifications while it computes layout, so
                        // the update is posted. temp freezes the current index for the deferred
                        // call.
                        if (recyclerView.isComputingLayout()) {
                            val temp = index
                            recyclerView.post { this@SelectTopicView.adapter.notifyItemChanged(temp) }
                        } else {
                            adapter.notifyItemChanged(index)
                        }
                    }
                }

                index++
            }
        }
    }

    /**
     * Plain case-sensitive substring match on each topic's conversation name. For example, from
     * [header A, "alpha", "beta"] the filter "al" yields [copy of A with subData ["alpha"],
     * "alpha"]. A header copy is added only before its first match, and matches appearing before
     * any header are added without one.
     */
    fun filterTopics(content: String) {
        this.visibleItems.clear()

        if (!TextUtils.isEmpty(content)) {
            // Each category header is copied and only shown once one of its topics matches
            var category: TopicItem? = null
            var hasChild = false

            for (item in this.allItems) {
                if (item.type == 1) {
                    hasChild = false
                    category = TopicItem(item.type, item.categoryInfo, item.dialog, ArrayList<TopicItem>())
                } else {
                    var needAdd = false

                    if (item.dialog != null && item.dialog!!.let { conversation -> conversation.getConversationName() }?.contains(content) == true) {
                        needAdd = true
                    }

                    if (needAdd) {
                        if (!hasChild) {
                            hasChild = true

                            if (category != null) {
                                this.visibleItems.add(category)
                            }
                        }

                        category?.let {
                            it.subData?.add(item)
                        }

                        visibleItems.add(item)
                    }
                }
            }
        } else {
            // An empty filter restores every item, including the original header objects.
            this.visibleItems.addAll(this.allItems)
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * The listener is stored before loading so that TopicLoadTask can read initial selection from
     * it.
     */
    fun bindSearch(dialogId: String, filterParam: FilterParam, listener: ContactSelector) {
        this.selectListener = listener
        this.filterParam = filterParam
        setDialog(dialogId)
    }

    fun setDialog(parentDialogId: String) {
        clearItems()
        // The lists are cleared at once, and the worker task replaces them later on the UI thread.
        TopicLoadTask(this, parentDialogId).start()
    }

    fun setMultiSelection(multiSelection: Boolean) {
        this.multiSelection = multiSelection
        adapter.setSelectMode(multiSelection)
    }

    /**
     * Any visibility other than VISIBLE (0) drops the loaded items.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        if (visibility != 0) {
            clearItems()
        }
    }

    private fun clearItems() {
        // A refresh is scheduled only when something was actually removed.
        if (!this.visibleItems.isEmpty() || !this.allItems.isEmpty()) {
            this.allItems.clear()
            this.visibleItems.clear()
            scheduleRefresh()
        }
    }

    /**
     * Reposts itself while layout is being computed; otherwise it posts a single
     * notifyDataSetChanged.
     */
    private fun scheduleRefresh() {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post { this@SelectTopicView.scheduleRefresh() }
        } else {
            recyclerView.post { adapter.notifyDataSetChanged() }
        }
    }

    private class TopicLoadTask(private val selectTopicView: SelectTopicView, private val dialogId: String) : TaskRunner.ThreadTask() {

        private val items = ArrayList<TopicItem>()

        /**
         * -1 appends; any other value inserts at that index. Selection is read from the listener
         * at build time. Headers are added directly to items, so they never get this flag.
         */
        private fun addItemAt(item: TopicItem, position: Int = -1) {
            if (position == -1) {
                items.add(item)
            } else {
                items.add(position, item)
            }

            item.selected = selectTopicView.selectListener?.isSelectable(item.contactItem) ?: false
        }

        override fun run() {
            // Insert position just after the default topics and the unknown-category topics placed
            // so far.
            var lastIndex = 0
            val topicConversation =
                ConversationRouter.getInstance(this.selectTopicView.userId).getConversation(this.dialogId, true)
            val conversationsMapping: HashMap<String, List<Conversation>> =
                HashMap<String, List<Conversation>>()
            val helper: TopicHelper =
                ConversationRouter.getConversationStore(this.selectTopicView.userId).getTopicHelper()
            // Topics are grouped under the loaded conversation's parentDialogId, not under
            // dialogId itself.
            conversationsMapping.putAll(
                helper.groupTopicsByCategory(
                    topicConversation.parentDialogId
                )
            )
            // Removing the default group leaves only category ids in the map. Default topics come
            // first and get no header.
            val defaultTopics: List<Conversation>? =
                conversationsMapping.remove("default_id")

            if (defaultTopics != null) {
                for (conversation in defaultTopics) {
                    addItemAt(TopicItem(0, null, conversation, null))
                    lastIndex++
                }
            }

            val categories = topicConversation.getTopicCategory().categories

            if (categories != null) {
                for (category in categories) {
                    // Each matched category is removed, so whatever stays in the map afterwards
                    // belongs to ids missing from the category list.
                    val categoryTopics = conversationsMapping.remove(category.id)

                    if (categoryTopics != null) {
                        var topicCategoryItem: TopicItem? = null

                        for (conversation in categoryTopics) {
                            // Headers are created lazily, so a category whose topic list is empty
                            // gets no header.
                            if (topicCategoryItem == null) {
                                topicCategoryItem = TopicItem(1, category, null, ArrayList<TopicItem>())
                                items.add(topicCategoryItem)
                            }

                            val item = TopicItem(0, null, conversation, null)
                            // Each topic is held both in its header's subData and in the flat
                            // list.
                            topicCategoryItem!!.subData!!.add(item)
                            addItemAt(item)
                        }
                    }
                }
            }

            // Topics of unknown categories go right after the default topics
            for (entry in conversationsMapping.entries) {
                // For example, with 2 default topics lastIndex is 2, so two leftover topics go to
                // positions 2 and 3 ahead of every header. The order of leftovers follows HashMap
                // iteration.
                for (conversation in entry.value) {
                    val item = TopicItem(0, null, conversation, null)

                    addItemAt(item, lastIndex)
                    lastIndex++
                }
            }

            // Posted to the UI thread so the lists the adapter reads change only there. Both lists
            // receive the same item objects.
            this.selectTopicView.recyclerView.post {
                selectTopicView.visibleItems.clear()
                selectTopicView.visibleItems.addAll(items)
                selectTopicView.allItems.clear()
                selectTopicView.allItems.addAll(items)
                selectTopicView.adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Type 1 is a category header with categoryInfo and a subData list of its rows. Type 0 is a
     * topic row with a dialog.
     */
    class TopicItem(
        val type: Int,
        var categoryInfo: TopicCategory?,
        var dialog: Conversation?,
        var subData: ArrayList<TopicItem>?,
        var expended: Boolean = true,
        var selected: Boolean = false
    ) {

        /**
         * Null for items without a dialog, which covers every header built by TopicLoadTask.
         */
        var contactItem: SearchContactItem?

        init {
            val selfUserId: Long = CurrentUser.getUserId()
            val conversation = this.dialog

            if (conversation != null) {
                // The callback pads the topic avatar by the dp_6 dimension on every side.
                this.contactItem = SearchContactItem.parseTopicInstance(conversation) { imageView ->
                    val padding = imageView.context.resources.getDimension(R.dimen.dp_6).toInt()
                    imageView.setPadding(padding, padding, padding, padding)
                }.also {
                    // Selection is disabled when the topic mentions everyone and GroupMemberUtils
                    // reports that messages cannot be sent in it.
                    it.setDisabledSelect(conversation.isMentionedAll() && GroupMemberUtils.canSendMsgInTopic(conversation.getUserId().toInt(), conversation.getReadTime().toInt(), conversation) == false)
                }
            } else {
                this.contactItem = null
            }
        }
    }
}
