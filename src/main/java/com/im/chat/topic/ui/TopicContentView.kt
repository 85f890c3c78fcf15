package com.im.chat.topic.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.Conversation
import com.zenlenix.database.TopicCategory
import com.zenlenix.database.TopicCategoryInfo
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.call.CallListeners
import com.im.chat.call.CallManager
import com.im.chat.chatwindow.MiniChatActivity
import com.im.chat.group.GroupPermissionManager
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.group.model.GroupTransferOwnership
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.group.util.TeamUtils
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.getConversationName
import com.im.chat.recent.getTopicsByParent
import com.im.chat.recent.observer.DialogChangeListeners
import com.im.chat.recent.unread.UnreadCallbacks
import com.im.chat.recent.unread.UnreadManager
import com.im.common.activity.ActivityStack
import com.im.common.dialog.CommonDialog
import com.im.common.dialog.InputDialog
import com.im.common.ktx.getStringWithArgs
import com.im.common.util.InputTransformation
import com.im.common.view.EmptyView
import com.im.common.view.tintview.TintTextView
import com.im.main.CurrentUser
import com.im.model.ServerData.ErrorUtils
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.OnColorChangedListener
import topic.TopicItem
import java.util.Collections
import kotlin.math.pow

/**
 * 话题内容视图
 * 显示话题列表数据
 */
class TopicContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr),
    DialogChangeListeners.TopicCategoryListener,
    DialogChangeListeners.ConversationListener,
    DialogChangeListeners.TopicAddListener,
    DialogChangeListeners.LeftListener,
    DialogChangeListeners.SaveMediaListener,
    DialogChangeListeners.TopicNameListener,
    DialogChangeListeners.ScreenShotListener,
    DialogChangeListeners.TopicUnreadMutedListener,
    DialogChangeListeners.TopicCategoryOrderListener,
    UnreadCallbacks.UnreadListener,
    DialogChangeListeners.TopicOrderListener,
    DialogChangeListeners.CopyForwardListener {
    private val tag = TopicContentView::class.java.simpleName
    /**
     * The instance hashCode is appended to the key, so two live instances subscribe to the same
     * events under different keys, and unsubscribing one leaves the other's subscriptions in
     * place.
     */
    private val observerKey =
        EventBus.makeKey(TopicContentView::class.java, "registerEventObserver") + hashCode()

    /**
     * Host callbacks: onEditModeChanged is fired by setBottomBarVisible unless isCancel is true,
     * and onTopicClicked is fired by a row tap with that row's conversation.
     */
    interface TopicListener {
        fun onEditModeChanged(authorized: Boolean)
        fun onTopicClicked(topicConversation: Conversation)
    }

    /**
     * True between onAttachedToWindow and onDetachedFromWindow. initData and addTopic subscribe
     * topic observers only while it is true; for topics loaded while detached, onAttachedToWindow
     * subscribes whatever dataMap holds at that point.
     */
    private var attached = false

    private val recyclerView = RecyclerView(context)
    private val bottomBar = LinearLayout(context)
    /**
     * Binds dataList directly, so every structural change to dataList must be followed by a
     * matching notify call on this adapter, or positions in the callbacks drift from the rows on
     * screen.
     */
    private val adapter: TopicListAdapter
    /**
     * Created once in initRecyclerView, but attached to recyclerView only while
     * setDragEnabled(true) is in effect.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    private val emptyView: EmptyView = EmptyView.addTo(this)
        .setIconRes(R.drawable.result_empty)
        .setHintRes(R.string.topic_no_tip)
    /**
     * Re-read in initData. All store, unread, permission and call-listener lookups go through this
     * id.
     */
    private var currentUserId = CurrentUser.getUserId()

    /**
     * Parsed from the group dialog id in initData and -1 until then; the group event handler
     * ignores events while TeamUtils.isPositiveId rejects it.
     */
    private var groupId = -1

    // TopicItem.type：1 为分类行，0 为话题行

    // 话题首页 recyclerView 最终展示数据
    private val dataList = ArrayList<TopicItem>()

    // 话题首页未按可见性过滤的数据
    private val originalDataList = ArrayList<TopicItem>()
    /**
     * The group conversation whose topics are listed. initData sets it, and most refresh paths
     * dereference it with !!, so they need initData to have run first.
     */
    private var generalDialog: Conversation? = null
    /**
     * Insertion order is the category order built by rebuildDataList, with default_id first, and
     * every category gets an entry even when it has no topics. It holds every topic, including
     * those in collapsed categories and those hidden by the archive filter, and observer
     * registration walks it.
     */
    private val dataMap = LinkedHashMap<String, MutableList<TopicItem>>() // categoryId -> 话题列表
    /**
     * Filled together with dataMap in rebuildDataList. It holds the same TopicCategory objects as
     * the header rows, so an isClosed flag changed through a header is what rebuildList reads
     * later.
     */
    private val categoryMap = HashMap<String, TopicCategory>() // categoryId -> 分类信息

    /**
     * Rebinds every row when the color theme changes; it is added in registerEvents and removed in
     * unregisterEvents.
     */
    private val colorThemeListener: OnColorChangedListener
    private val groupDataListener: CallListeners.LongStringListener
    private var listener: TopicListener? = null
    /**
     * When true, long presses on header and topic rows are ignored.
     */
    private var disableLongClickEvent = false
    /**
     * When true, tapping a category header does not open the category dialog.
     */
    private var disableCreateTopic = false
    /**
     * Whether rows the archive filter would hide are shown. initData and loadShowArchive seed it
     * from TopicColorHelper.isGroupClosed, and setShowArchive changes it.
     */
    private var showArchive = false
    /**
     * Set by markPendingRefresh when a change arrives during selection mode, and cleared only by
     * reloadIfNeeded after it rebuilds.
     */
    private var needsReload = false
    /**
     * Only switches on the debug dump of originalDataList after each drag step in
     * reorderOriginalData.
     */
    private var customSwapEnabled = false
    private var groupEventListener: EventBus.EventCallback? = null

    companion object {
        /**
         * Divisor that halves sort values. getOrderBefore, getOrderAfter and the midpoint in
         * updateTopicOrder divide each value by it before adding, so two halved Long values always
         * sum within Long range.
         */
        private const val TIMESTAMP_RANGE = 2L
    }

    /**
     * Positive action of the edit-category input dialog. It sends the typed name, lowercased,
     * under the category's existing id to setTopicCategory for the group dialog, then reports the
     * result code with a toast, where 0 means success. The list rows are not touched here.
     */
    private class CategoryEditListener(
        private val category: TopicCategory,
        private val view: TopicContentView
    ) : InputDialog.PositiveClickListener {
        override fun onClick(editDialog: InputDialog, di: DialogInterface?, etContent: String) {
            di?.dismiss()

            val newCategory = TopicCategory(category.id, etContent.lowercase())

            val conversationStore = ConversationRouter.getConversationStore(view.currentUserId)
            val topicHelper = conversationStore.topicHelper
            topicHelper.setTopicCategory(
                view.generalDialog!!.correctDialogId,
                newCategory
            ) { result: Int? ->
                if (result == null || result != 0) {
                    val errorStr = ErrorUtils.getErrorTipStrRes(result!!)
                    LogUtils.error(view.tag, "editCategory error: $result, str: $errorStr")
                    PopTipUtils.showShortToast(errorStr)
                } else {
                    PopTipUtils.showShortToastRes(R.string.group_operate_success)
                }
            }
        }
    }

    private class DeleteClickListener : DebouncedClickListener<Any>() {
        override fun onSafeClick(view: View?) {
        }
    }

    init {
        orientation = VERTICAL
        emptyView.visibility = GONE
        emptyView.setPadding(0, resources.getDimensionPixelSize(R.dimen.dp_32), 0, 0)
        // adapter is assigned before the two listeners below and before initRecyclerView, because
        // all of them capture it.
        adapter = TopicListAdapter(context, dataList)

        colorThemeListener =
            OnColorChangedListener { _ ->
                adapter.notifyDataSetChanged()
            }
        // Call-status callback registered with CallManager while the view is attached. It hops to
        // the main thread and rebinds the whole list once if the id matches any topic in
        // originalDataList by correctDialogId or previewNameOrDialogId. Header rows are skipped; a
        // null id or no match does nothing, and the timestamp is not used.
        groupDataListener = object : CallListeners.LongStringListener {
            override fun onLongString(timestamp: Long, id: String?) {
                if (adapter == null) {
                    return
                }
                ApplicationUtil.runOnMain {
                    if (id == null) {
                        return@runOnMain
                    }
                    for (item in originalDataList) {
                        if (item.type == 0) {
                            if (item.dialog!!.correctDialogId != id &&
                                item.dialog!!.previewNameOrDialogId != id
                            ) {
                                continue
                            }
                            adapter.notifyDataSetChanged()
                            return@runOnMain
                        }
                    }
                }
            }
        }

        // initRecyclerView runs before initBottomBar, so the list is added above the bar in this
        // vertical layout. createGroupEventListener only builds the handler; registerEvents
        // subscribes it later.
        initRecyclerView()
        initBottomBar()
        createGroupEventListener()
    }

    /**
     * Subscribes this view to one topic's unread and conversation changes with the flag false; the
     * group dialog itself uses true in registerDialogObserver. unregisterDialogObservers is the
     * exact inverse.
     */
    private fun registerDialogObservers(
        dialogId: String,
        holder: TopicListAdapter.TopicViewHolder?
    ) {
        UnreadManager.getInstance(currentUserId).subscribeUnread(
            dialogId,
            false,
            this
        )
        ConversationRouter.getInstance(currentUserId).subscribeConversation(
            dialogId,
            false,
            this
        )
    }

    /**
     * 根据配置刷新数据
     * 按分类信息与各分类下的话题重建列表数据
     */
    private fun rebuildDataList(
        categoryInfo: TopicCategoryInfo?,
        dataMap: Map<String, List<Conversation>>?
    ) {
        // All four collections are cleared first, so a null categoryInfo or category list leaves
        // the view empty, and the adapter observer then shows emptyView.
        dataList.clear()
        originalDataList.clear()
        categoryMap.clear()
        this.dataMap.clear()
        categoryInfo?.categories?.let { categories ->
            val allCategories = mutableListOf(TopicCategory("default_id", "")).apply {
                addAll(categories)
            }
            allCategories.forEach { category ->
                if (category.id.isNullOrEmpty()) {
                    LogUtils.error(
                        tag,
                        "resetDataList category.id.isNullOrEmpty(), category.name: " + category.name
                    )
                    return@forEach
                }

                val categoryId = category.id
                categoryMap[categoryId] = category
                // isClosed is the stored collapse state, and the header row's isExpanded starts as
                // its inverse.
                val isExpanded = !category.isClosed
                var categoryItem: TopicItem? = null

                if (categoryId != "default_id") {
                    categoryItem = TopicItem(1, category, null)
                    categoryItem.isExpanded = isExpanded
                    dataList.add(categoryItem)
                    originalDataList.add(categoryItem)
                }

                val topics = mutableListOf<TopicItem>()
                if (dataMap != null && dataMap.isNotEmpty()) {
                    dataMap[categoryId]?.forEach { conversation ->
                        val topicItem =
                            TopicItem(
                                0,
                                null,
                                conversation
                            )
                        topics.add(topicItem)
                        // The negated filter keeps topics that pass the archive check, and only in
                        // expanded categories. Every topic still goes into originalDataList and
                        // the category's dataMap list, so originalDataList here also contains
                        // topics of collapsed categories.
                        if (!isVisibleTopic(
                                conversation,
                                showArchive
                            ) && isExpanded
                        ) {
                            dataList.add(topicItem)
                        }
                        originalDataList.add(topicItem)
                    }
                }

                // Stored even when empty, so every category id in categoryMap has a dataMap list.
                this.dataMap[categoryId] = topics
            }
        }
        // Create-topic permission is re-read on each rebuild to decide whether the adapter shows
        // its add entry.
        adapter.isShowAdd = GroupPermissionManager.getInstance()
            .hasCreateTopicPermissionInGroup(currentUserId, groupId)
        adapter.notifyDataSetChanged()
    }

    /**
     * Consumes needsReload by rebuilding from the group dialog's current categories and topics;
     * only setDragEnabled(false) calls it.
     */
    private fun reloadIfNeeded() {
        if (!needsReload) {
            return
        }
        val general = generalDialog!!
        val dataMap = general.getTopicsByParent()
        val topicCategory = general.topicCategory
        rebuildDataList(topicCategory, dataMap)
        needsReload = false
    }

    /**
     * Opens TopicEditHelper's dialog for the group dialog, passing the category id, or an empty
     * string when the header has no category. It is reached from a header tap unless
     * disableCreateTopic is set.
     */
    private fun showCategoryDialog(category: TopicCategory?) {
        TopicEditHelper.showEditDialog(
            currentUserId,
            context,
            true,
            "",
            generalDialog!!.correctDialogId,
            category?.id ?: ""
        )
    }

    /**
     * 确认删除分类弹窗
     */
    private fun confirmDeleteCategory(category: TopicCategory) {
        // After confirmation it asks the topic helper to remove the category from the group dialog
        // and toasts the result code, where 0 means success; the rows themselves are left as they
        // are here.
        CommonDialog.Builder(this.context)
            .setMessageText(
                String.format(
                    getStringWithArgs(R.string.delet_topic_tip),
                    category.name
                )
            )
            .setRightButtonAction(R.string.ok) { di, _ ->
                di?.dismiss()
                val conversationStore =
                    ConversationRouter.getConversationStore(currentUserId)
                val topicHelper = conversationStore.topicHelper
                topicHelper.removeTopicCategory(
                    generalDialog!!.correctDialogId,
                    category.id
                ) { result: Int? ->
                    if (result == null || result != 0) {
                        val errorStr = ErrorUtils.getErrorTipStrRes(result!!)
                        LogUtils.error(tag, "deleteCategory error: $result, str: $errorStr")
                        PopTipUtils.showShortToast(errorStr)
                    } else {
                        PopTipUtils.showShortToastRes(R.string.group_operate_success)
                    }
                }
            }
            .show()
    }

    /**
     * A null or empty categoryId maps to default_id, the key the synthetic default category uses
     * in dataMap; for example, "" gives default_id and "c1" stays "c1".
     */
    private fun getCategoryId(item: Conversation): String {
        val categoryId = item.categoryId
        return if (categoryId.isNullOrEmpty()) "default_id" else item.categoryId
    }

    /**
     * Input dialog limited to 100 characters and prefilled with the current name;
     * CategoryEditListener submits the result.
     */
    private fun showEditCategoryDialog(category: TopicCategory) {
        val dialogBuilder = InputDialog.Builder(this.context)
            .setTitle(getStringWithArgs(R.string.edit_category))
            .setEtHint(getStringWithArgs(R.string.select_category_tip))
            .setMaxNum(100)
        dialogBuilder
            .setDefaultText(category.name)
            .setTransformation(InputTransformation())
            .setPositiveClickListener(
                CategoryEditListener(
                    category,
                    this
                )
            )
            .show()
    }

    /**
     * Walks dataMap rather than dataList, so topics in collapsed or filtered categories are
     * unsubscribed too. initData calls it before rebuilding, while dataMap still holds the old
     * group's topics.
     */
    private fun unregisterTopicObservers() {
        dataMap.values.forEach { items ->
            items.forEach { item ->
                val dialogId = item.dialog!!.correctDialogId
                unregisterDialogObservers(
                    dialogId,
                    null
                )
            }
        }
    }

    /**
     * 重建展示数据
     * @param showArchiveLocal
     *   - true：非编辑模式下连同归档话题一起展示
     *   - false：隐藏归档话题
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun rebuildList(showArchiveLocal: Boolean) {
        // Unlike rebuildDataList, this reuses dataMap and categoryMap without re-reading the group
        // dialog, so it only re-applies collapse and archive filtering. Here a collapsed category
        // adds just its header to both lists.
        dataList.clear()
        originalDataList.clear()
        dataMap.forEach { (categoryId, topics) ->
            val category = categoryMap[categoryId]!!
            val isExpanded = !category.isClosed
            if (categoryId != "default_id") {
                val categoryItem = TopicItem(1, category, null)
                categoryItem.isExpanded = isExpanded
                dataList.add(categoryItem)
                originalDataList.add(categoryItem)
            }
            if (isExpanded) {
                // A topic is left out only when archived topics are not shown or the adapter is in
                // selection mode, and the topic is silent, and it is either muted or has no
                // unread, no reaction and is not pinned (isTop). For example, a silent, unmuted
                // topic with 3 unread is always listed.
                topics.forEach { item ->
                    if (!isVisibleTopic(item.dialog!!, showArchiveLocal)) {
                        dataList.add(item)
                    }
                    originalDataList.add(item)
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Inverse of registerDialogObservers for one topic, with the same flag.
     */
    private fun unregisterDialogObservers(
        dialogId: String,
        holder: TopicListAdapter.TopicViewHolder?
    ) {
        UnreadManager.getInstance(currentUserId).unsubscribeUnread(
            dialogId,
            false,
            this
        )
        ConversationRouter.getInstance(currentUserId).unsubscribeConversation(
            dialogId,
            false,
            this
        )
    }

    // 返回 true 表示该话题在当前模式下不展示
    @SuppressLint("NotifyDataSetChanged")
    private fun isVisibleTopic(item: Conversation, showArchiveLocal: Boolean) =
        (!showArchiveLocal || adapter.isSelectionMode) && item.isSilent &&
            (
                item.isMutedState ||
                    (
                        item.unreadCount <= 0 &&
                            !item.hasReactedTopic() &&
                            !ConversationRouter.getInstance(currentUserId).isTop(item)
                        )
                )

    /**
     * Builds the bulk-action bar, hidden until setBottomBarVisible(true): a read-all button on the
     * left, a weighted spacer, and a delete button on the right. The bar is added to this layout
     * last, so it sits below recyclerView.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initBottomBar() {
        bottomBar.orientation = HORIZONTAL
        bottomBar.gravity = Gravity.CENTER_VERTICAL
        bottomBar.visibility = GONE
        // LayerDrawable.setLayerGravity exists only from API 23, so only there is the 1dp divider
        // layered at the top of the white background; older versions get plain white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val line = GradientDrawable()
            line.setColor(resources.getColor(R.color.color_music_line))
            line.setSize(100, resources.getDimensionPixelSize(R.dimen.dp_1))

            val bgColor = GradientDrawable()
            bgColor.setColor(resources.getColor(R.color.white))

            val layerDrawable = LayerDrawable(arrayOf<Drawable>(bgColor, line))
            layerDrawable.setLayerGravity(1, Gravity.TOP)
            bottomBar.background = layerDrawable
        } else {
            bottomBar.setBackgroundColor(resources.getColor(R.color.white))
        }
        val res = context.resources
        val paddingAll = resources.getDimensionPixelSize(R.dimen.dp_16)

        val tvMultiRead = TintTextView(context)
        tvMultiRead.setTint(true)
        tvMultiRead.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            res.getDimensionPixelSize(R.dimen.sp_16).toFloat()
        )
        tvMultiRead.setPadding(paddingAll, paddingAll, paddingAll, paddingAll)
        tvMultiRead.setText(R.string.folder_read_all)
        // Marks every selected visible topic as read in one store call, then leaves selection mode
        // through setBottomBarVisible(false), which also reports onEditModeChanged(false). With
        // nothing selected it only logs.
        tvMultiRead.setOnClickListener(
            object : DebouncedClickListener<Any?>() {
                override fun onSafeClick(view: View?) {
                    val selectedList = getSelectedTopicIds()
                    if (selectedList.isEmpty()) {
                        LogUtils.warn(tag, "tvMultiRead selectedList.isEmpty()")
                        return
                    }
                    ConversationRouter
                        .getConversationStore(currentUserId)
                        .markReadList(selectedList, null)
                    setBottomBarVisible(false)
                }
            }
        )
        bottomBar.addView(tvMultiRead, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // The zero-width spacer with weight 1 takes all free width, pushing the delete button to
        // the right end.
        val vSpace = View(context)
        val params = LinearLayout.LayoutParams(0, 20)
        params.weight = 1f
        bottomBar.addView(vSpace, params)

        val tvMultiDelete = TintTextView(context)
        tvMultiDelete.setTint(true)
        tvMultiDelete.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            res.getDimensionPixelSize(R.dimen.sp_16).toFloat()
        )
        tvMultiDelete.setPadding(paddingAll, paddingAll, paddingAll, paddingAll)
        tvMultiDelete.setText(R.string.delete)
        tvMultiDelete.setOnClickListener(DeleteClickListener())
        bottomBar.addView(tvMultiDelete, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(bottomBar)
    }

    /**
     * Mirror of registerEvents, run on detach. It drops both group events for this instance's key,
     * the group dialog subscription, the theme listener and the call-status listener.
     */
    private fun unregisterEvents() {
        EventBus.getInstance().unsubscribe("GROUP-MY-PERMISSION-UPDATED", observerKey)
        EventBus.getInstance().unsubscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", observerKey)

        if (generalDialog != null) {
            removeDialogObserver(generalDialog!!.correctDialogId)
        }
        AppearanceManager.removeRefreshColorThemeListener(colorThemeListener)
        CallManager.getInstance().removeCallStatusListener(currentUserId, groupDataListener)

        LogUtils.debug(tag, "unregisterEvents finish, hashcode: " + this.hashCode())
    }

    private fun removeDialogObserver(dialogId: String) {
        ConversationRouter.getInstance(currentUserId)
            .unsubscribeConversation(dialogId, true, this)
    }

    /**
     * Builds, but does not subscribe, the handler for the two group events that registerEvents
     * subscribes under observerKey.
     */
    private fun createGroupEventListener() {
        groupEventListener =
            object : EventBus.EventCallback {
                override fun onObserverException(msg: String?) {
                    LogUtils.error(tag, "onObserverException error: $msg")
                }

                override fun onEvent(event: EventBus.Event?) {
                    if (event == null) {
                        return
                    }
                    // Only events whose delay equals currentUserId pass, and only after initData
                    // has set a positive groupId.
                    if (event.delay != currentUserId) {
                        return
                    }
                    if (!TeamUtils.isPositiveId(groupId)) {
                        return
                    }
                    val eventName = event.target.toString()
                    when (eventName) {
                        "GROUP-MY-PERMISSION-UPDATED" -> {
                            val hasPermission =
                                GroupPermissionManager.getInstance().hasCreateTopicPermissionInGroup(
                                    currentUserId,
                                    groupId
                                )
                            adapter.isShowAdd = hasPermission
                        }
                        "GROUP-TRANSFER-OWNER-SHIP-MANUALLY" -> {
                            // An ownership transfer counts only when its payload is a
                            // GroupTransferOwnership for this groupId; then create-topic
                            // permission is read again.
                            val eventContent = event.payload
                            if (eventContent == null) {
                                return
                            }
                            val ownership = eventContent as? GroupTransferOwnership
                            if (ownership == null || ownership.groupId != groupId) {
                                return
                            }
                            val hasPermission =
                                GroupPermissionManager.getInstance().hasCreateTopicPermissionInGroup(
                                    currentUserId,
                                    groupId
                                )
                            adapter.isShowAdd = hasPermission
                        }
                    }
                }
            }
    }

    /**
     * Sets up the list, the adapter's row callbacks, the drag helper and the empty-view toggling.
     * Positions passed to the row callbacks index dataList, not originalDataList.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initRecyclerView() {
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.layoutManager = LinearLayoutManager(context)
        // With no item animator, the notifyItemMoved calls during drags and the range removals on
        // collapse show without animation.
        recyclerView.itemAnimator = null
        adapter.listener =
            object : TopicListAdapter.OnTopicActionListener {
                // Expects a topic row, since it dereferences the row's dialog; nothing happens
                // without a host listener.
                override fun onItemClick(position: Int) {
                    if (listener != null) {
                        val conversation = dataList[position].dialog!!
                        listener!!.onTopicClicked(conversation)
                    }
                }

                override fun onItemChecked(position: Int, isChecked: Boolean) {}

                override fun onItemLongClick(
                    position: Int,
                    view: View
                ) {
                    if (disableLongClickEvent) {
                        return
                    }
                    // A long press on a header opens the category menu, but only for the group
                    // owner or a manager. A long press on a topic opens that topic in a mini chat
                    // anchored to the pressed view.
                    val data = dataList[position]
                    if (data.type == 1) {
                        val isCreator = TeamUtils.isTeamOwnerById(currentUserId, groupId)
                        val isManager =
                            GroupMemberUtils.isManagerByGroupId(
                                currentUserId,
                                groupId
                            )
                        if (!isCreator && !isManager) {
                            LogUtils.warn(
                                tag,
                                "onItemLongClick !isCreator && !isManager, groupId: $groupId, has no permission to edit category"
                            )
                            return
                        }
                        // The menu is given the decor view of the current or previous activity
                        // from ActivityStack, and the !! expects such an activity to exist.
                        val decorView = ActivityStack.getInstance().getCurrentOrPreviousActivity()!!.window.decorView
                        LogUtils.debug(tag, "onItemLongClick decorView: $decorView")
                        val dialog =
                            TopicCategoryMenuDialog(
                                this@TopicContentView.context,
                                data,
                                view,
                                decorView,
                                CategoryMenuCallback(
                                    this@TopicContentView,
                                    data
                                )
                            )
                        dialog.show()
                    } else {
                        val currentUserId = this@TopicContentView.currentUserId
                        val currentActivity =
                            ActivityStack.getInstance().getCurrentOrPreviousActivity()
                        MiniChatActivity.openTopicChat(
                            currentUserId,
                            currentActivity,
                            data.dialog!!.correctDialogId,
                            view
                        )
                    }
                }

                // Hands the touched row to the drag helper, so drags start from the adapter's
                // touch callback.
                override fun onTouchSelect(holder: RecyclerView.ViewHolder) {
                    itemTouchHelper?.startDrag(holder)
                }

                // Header toggle reported by the adapter. It rejects non-header positions, then
                // collapses or expands through applyExpandState; unlike
                // CategoryMenuCallback.onFold, it does not change the category's isClosed here.
                override fun onCategoryToggled(position: Int, isExpanded: Boolean) {
                    val data = dataList[position]
                    if (data.type != 1) {
                        LogUtils.error(
                            tag,
                            "onExpandChanged data.type != 1, position: " + position + ", data.type: " + data.type
                        )
                        return
                    }
                    applyExpandState(isExpanded, data, position)
                }

                // A header tap opens the category dialog unless disableCreateTopic is set.
                override fun onCategoryClick(position: Int) {
                    if (disableCreateTopic) {
                        return
                    }
                    showCategoryDialog(dataList[position].category)
                }
            }
        recyclerView.adapter = adapter

        itemTouchHelper =
            ItemTouchHelper(
                object : ItemTouchHelper.Callback() {
                    // Per-drag state. moved records whether any swap happened, movedItem is the
                    // dragged row, and categories is the header order captured when the drag
                    // began. result, movedChildren and seen are scratch for reorderOriginalData.
                    private var moved = false
                    private var movedItem: TopicItem? = null
                    private var categories = ArrayList<TopicCategory>()
                    private var result = ArrayList<TopicItem>()
                    private var movedChildren = HashMap<Int, TopicItem>()
                    private var seen = HashMap<Int, TopicItem>()

                    // Mirrors one dataList swap into originalDataList, which also holds hidden and
                    // collapsed rows. newList1 gets the dragged row and, for a header, the
                    // following topic rows whose categoryId is its id. newList2 gets the target
                    // row plus either its children, when both rows are headers, or, for a dragged
                    // topic, the rows between source and target. The result is the rows before the
                    // lower index, then the two blocks with the lower-positioned block first, then
                    // the remaining rows minus moved children.
                    private fun reorderOriginalData(fromPosOriginal: Int, toPosOriginal: Int) {
                        result.clear()
                        movedChildren.clear() // 清空之前的 children
                        seen.clear()
                        var newList1 = ArrayList<TopicItem>()
                        var newList2 = ArrayList<TopicItem>()
                        val data1 = originalDataList[fromPosOriginal]
                        newList1.add(data1)
                        if (data1.type == 1) {
                            for (i in fromPosOriginal + 1 until originalDataList.size) {
                                val next = originalDataList[i]
                                if (next.type != 0) {
                                    break
                                }
                                if (next.dialog!!.categoryId == data1.category!!.id) {
                                    newList1.add(next)
                                    movedChildren[next.hashCode()] =
                                        next // 用 hashCode 作为 key
                                } else {
                                    break
                                }
                            }
                        }
                        val data2 = originalDataList[toPosOriginal]
                        newList2.add(data2)
                        if (data2.type == 1 && data1.type == 1) {
                            for (i in toPosOriginal + 1 until originalDataList.size) {
                                val next = originalDataList[i]
                                if (next.type != 0) {
                                    break
                                }
                                if (next.dialog!!.categoryId == data2.category!!.id) {
                                    newList2.add(next)
                                    movedChildren[next.hashCode()] =
                                        next // 用 hashCode 作为 key
                                } else {
                                    break
                                }
                            }
                        } else if (data1.type == 0) {
                            // 拖动的是话题时，起止位置之间的条目也并入 newList2，避免被遗漏
                            if (fromPosOriginal > toPosOriginal) {
                                // 向上移动：中间的条目依次放在 newList2 中目标条目之后
                                for (i in toPosOriginal + 1 until fromPosOriginal) {
                                    newList2.add(originalDataList[i])
                                }
                            } else {
                                // When moving down, the rows in between are prepended in order, so
                                // newList2 ends with the target; dragging A from 0 to 2 in
                                // [A,B,C,D] gives newList2 [B,C]. Moving up, D from 3 to 1 gives
                                // newList2 [B,C] with newList1 [D], and the result is [A,D,B,C].
                                for (i in toPosOriginal - 1 downTo fromPosOriginal + 1) {
                                    newList2.add(0, originalDataList[i])
                                }
                            }
                        }
                        var min: Int
                        var max: Int
                        // When moving down, the blocks are swapped so the block nearer the end
                        // goes second: in the A example, [B,C] then [A], giving [B,C,A,D].
                        if (fromPosOriginal > toPosOriginal) {
                            min = toPosOriginal
                            max = fromPosOriginal
                        } else {
                            min = fromPosOriginal
                            max = toPosOriginal
                            val temp = newList2
                            newList2 = newList1
                            newList1 = ArrayList()
                            newList1.addAll(temp)
                        }
                        // seen, keyed by hashCode, lets each row be emitted once; marking the
                        // copied prefix keeps the blocks from repeating it.
                        for (i in 0 until min) {
                            val data = originalDataList[i]
                            val key = data.hashCode()
                            seen[key] = data
                            result.add(data)
                        }
                        for (item in newList1) {
                            val key = item.hashCode()
                            if (!seen.containsKey(key)) {
                                seen[key] = item
                                result.add(item)
                            }
                        }
                        for (item in newList2) {
                            val key = item.hashCode()
                            if (!seen.containsKey(key)) {
                                seen[key] = item
                                result.add(item)
                            }
                        }
                        // Header example: in [H1,t1,t2,H2,t3], dragging H1 from 0 to 3 gives
                        // newList1 [H1,t1,t2] and newList2 [H2,t3], swapped because the move is
                        // down. The result is [H2,t3,H1,t1,t2], and t3 at index 4 is skipped here
                        // as a moved child.
                        for (i in max + 1 until originalDataList.size) {
                            val data = originalDataList[i]
                            val key = data.hashCode()
                            // 只加入既不是要移动的 children，也不在已处理列表中的 items
                            if (!movedChildren.containsKey(key) && !seen.containsKey(key)) {
                                seen[key] = data
                                result.add(data)
                            }
                        }
                        // originalDataList is refilled in place, so the other methods that read
                        // this same list see the new order.
                        originalDataList.clear()
                        originalDataList.addAll(result)
                        if (customSwapEnabled) {
                            for (data in originalDataList) {
                                LogUtils.debug(
                                    tag,
                                    "custom swap data: $data"
                                )
                            }
                            LogUtils.debug(
                                tag,
                                "custom swap finished fromPos: $fromPosOriginal, toPos: $toPosOriginal ====="
                            )
                        }
                    }

                    // Positions come from dataList, and both rows are then located in
                    // originalDataList by equality so the same move can be mirrored there. A topic
                    // may move onto any row, but a header only onto another header; a header
                    // dropped on a topic swaps nothing yet still returns true. moved is set on
                    // each real swap, so the drop handler commits.
                    override fun onMove(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                    ): Boolean {
                        val fromPos = viewHolder.bindingAdapterPosition
                        val toPos = target.bindingAdapterPosition
                        val data1 = dataList[fromPos]
                        val data2 = dataList[toPos]
                        var fromPosOriginal = -1
                        var toPosOriginal = -1
                        for (i in originalDataList.indices) {
                            if (originalDataList[i] == data1) {
                                fromPosOriginal = i
                            } else if (originalDataList[i] == data2) {
                                toPosOriginal = i
                            }
                            if (fromPosOriginal >= 0 && toPosOriginal >= 0) {
                                break
                            }
                        }
                        LogUtils.debug(
                            tag,
                            "onMove fromPosOriginal: $fromPosOriginal, toPosOriginal: $toPosOriginal"
                        )
                        // If either row is missing from originalDataList, the move is refused.
                        if (fromPosOriginal < 0 || toPosOriginal < 0) {
                            LogUtils.error(
                                tag,
                                "onMove fromPosOriginal < 0 || toPosOriginal < 0, fromPosOriginal: " + fromPosOriginal + ", toPosOriginal: " + toPosOriginal
                            )
                            return false
                        }
                        if (data1.type == 0) {
                            Collections.swap(dataList, fromPos, toPos)
                            reorderOriginalData(fromPosOriginal, toPosOriginal)
                            adapter.notifyItemMoved(fromPos, toPos)
                            moved = true
                        } else if (data2.type == 1) {
                            Collections.swap(dataList, fromPos, toPos)
                            reorderOriginalData(fromPosOriginal, toPosOriginal)
                            adapter.notifyItemMoved(fromPos, toPos)
                            moved = true
                        }
                        return true
                    }

                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    }

                    // Every row may be dragged up or down, and swiping is disabled by the 0 swipe
                    // flags.
                    override fun getMovementFlags(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder
                    ): Int {
                        val dragFlags =
                            ItemTouchHelper.UP or ItemTouchHelper.DOWN
                        return makeMovementFlags(dragFlags, 0)
                    }

                    override fun onSelectedChanged(
                        viewHolder: RecyclerView.ViewHolder?,
                        actionState: Int
                    ) {
                        super.onSelectedChanged(viewHolder, actionState)
                        when (actionState) {
                            // At drag start the previous drag's state is reset. For a header, the
                            // current header order is snapshotted before any swap, with the
                            // default entry first, as applyCategoryOrder expects.
                            ItemTouchHelper.ACTION_STATE_DRAG -> {
                                moved = false
                                categories.clear()
                                result.clear()
                                movedChildren.clear()
                                movedItem = if (viewHolder != null) {
                                    dataList[viewHolder.bindingAdapterPosition]
                                } else {
                                    null
                                }
                                movedItem?.let { data ->
                                    if (data.type == 1) { // category
                                        val defaultCategory =
                                            TopicCategory("default_id", "")
                                        categories.add(defaultCategory) // 默认分类
                                        dataList.forEach { item ->
                                            if (item.type == 1) {
                                                categories.add(item.category!!)
                                            }
                                        }
                                    }
                                }
                            }
                            // On drop, and only if some swap occurred, a dragged topic commits its
                            // new position, while a dragged header compares the snapshot with the
                            // new header order.
                            ItemTouchHelper.ACTION_STATE_IDLE -> {
                                if (moved) {
                                    movedItem?.let { data ->
                                        if (data.type == 0) {
                                            updateTopicOrder(data)
                                        } else {
                                            applyCategoryOrder(data, categories)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            )
        // Height 0 with weight 1 lets the list take the remaining height above the bottom bar.
        addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // emptyView follows the adapter count after full changes, inserts and removals, the
        // notifications that can change the count.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                emptyView.visibility = if (adapter.itemCount == 0) VISIBLE else GONE
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                emptyView.visibility = if (adapter.itemCount == 0) VISIBLE else GONE
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                emptyView.visibility = if (adapter.itemCount == 0) VISIBLE else GONE
            }
        })
    }

    /**
     * 编辑模式下只标记延迟刷新并返回 true。
     * 调用方在 true 时应 return，等退出编辑模式再重建列表。
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun markPendingRefresh(): Boolean {
        // isSelectionMode is set by both setDragEnabled and setBottomBarVisible, but needsReload
        // is cleared only when setDragEnabled(false) runs reloadIfNeeded.
        if (adapter.isSelectionMode) {
            needsReload = true
            return true
        }
        return false
    }

    /**
     * 取首个兄弟话题排序值的一半，使其排在最前。
     */
    private fun getOrderBefore(oldFirstOrder: Long): Long = oldFirstOrder / TIMESTAMP_RANGE

    /**
     * 取末个兄弟话题排序值与 2^62 的中间值，使其排在最后。
     */
    private fun getOrderAfter(oldLastOrder: Long): Long = oldLastOrder / TIMESTAMP_RANGE + 2.0.pow(62.0).toLong() / TIMESTAMP_RANGE

    /**
     * Collects the ids of selected topic rows from dataList only, so topics hidden by collapse or
     * filtering are never included.
     */
    private fun getSelectedTopicIds(): List<String> =
        dataList.filter { it.dialog != null && it.isSelected }
            .map { it.dialog!!.correctDialogId }
            .toList()

    /**
     * Changes dataList for the header at position without touching originalDataList or dataMap.
     * Expanding re-inserts the category's dataMap topics that pass the archive filter, in dataMap
     * order, directly after the header.
     */
    private fun applyExpandState(newExpanded: Boolean, data: TopicItem, position: Int) {
        if (!newExpanded) {
            // 折叠：移除所有子话题
            var removeCount = 0
            // Collapsing removes the rows right under the header whose category (lastMsgPreview) is this
            // category's id. It stops at the first other row, such as the next header.
            var i = position + 1
            // i is not advanced, because removeAt shifts the next row into i. For example, a
            // header at 2 with matching rows at 3 and 4 removes both and reports the range
            // starting at 3 with count 2.
            while (i < dataList.size) {
                val current = dataList[i]
                if (current.dialog?.lastMsgPreview == data.category!!.id) {
                    dataList.removeAt(i)
                    removeCount++
                } else {
                    break
                }
            }
            if (removeCount > 0) {
                adapter.notifyItemRangeRemoved(position + 1, removeCount)
                adapter.notifyItemChanged(position)
            } else {
                adapter.notifyItemChanged(position)
            }
        } else {
            // 展开：插入子话题
            val topics = dataMap[data.category!!.id]
            if (!topics.isNullOrEmpty()) {
                val visibleTopics = mutableListOf<TopicItem>()
                val currentArchivedMode = showArchive
                for (topic in topics) {
                    if (!isVisibleTopic(
                            topic.dialog!!,
                            currentArchivedMode
                        )
                    ) {
                        visibleTopics.add(topic)
                    }
                }
                if (visibleTopics.isNotEmpty()) {
                    dataList.addAll(position + 1, visibleTopics)
                    // The inserted rows get a full rebind, and the header row is then rebound too
                    // so its expanded state updates.
                    adapter.notifyDataSetChanged()
                }
            }
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * 话题状态变化：显示归档时局部刷新，否则移除该条或重建列表。
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshTopicItem(dialogId: String, isClosed: Boolean) {
        // Only a visible topic row with this id is found. With archived topics hidden, closing
        // removes that row from dataList alone, while originalDataList and dataMap keep it;
        // reopening triggers a full rebuild so the topic reappears in its place.
        var index = -1
        for (i in dataList.indices) {
            val current = dataList[i]
            if (current.type != 0) {
                continue
            }
            if (current.dialog!!.correctDialogId == dialogId) {
                index = i
                break
            }
        }
        if (showArchive) {
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        } else {
            if (isClosed) {
                if (index != -1) {
                    dataList.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
            } else {
                val general = generalDialog!!
                val topicCategory = general.topicCategory
                val dataMap = general.getTopicsByParent()
                rebuildDataList(topicCategory, dataMap)
            }
        }
    }

    /**
     * 从列表中删除一条话题
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun removeTopic(dialogId: String) {
        // 更新 dataList
        var idx = -1
        // Removes the topic from dataList with a removal notification, then from originalDataList
        // and dataMap. The return inside the inline forEach leaves removeTopic after the first
        // dataMap hit, once that topic's observers are unsubscribed.
        for (i in dataList.indices) {
            val current = dataList[i]
            if (current.type != 0) {
                continue
            }
            if (current.dialog!!.correctDialogId == dialogId) {
                idx = i
                break
            }
        }
        if (idx != -1) {
            dataList.removeAt(idx)
            adapter.notifyItemRemoved(idx)
        }

        // 更新 originalDataList
        for (i in originalDataList.indices) {
            val current = originalDataList[i]
            if (current.type != 0) {
                continue
            }
            if (current.dialog!!.correctDialogId == dialogId) {
                originalDataList.removeAt(i)
                break
            }
        }

        // 更新 dataMap
        dataMap.forEach { (_, items) ->
            for (i in items.indices) {
                val item = items[i]
                val current = item.dialog!!
                val correctId = current.correctDialogId
                if (correctId == dialogId) {
                    val remove = items.removeAt(i)
                    val removeDialogId = remove.dialog!!.correctDialogId
                    unregisterDialogObservers(
                        removeDialogId,
                        null
                    )
                    return // 找到并删除后就返回
                }
            }
        }
    }

    /**
     * Rebinds the topic row with this id if it is in dataList; for hidden or collapsed topics, or
     * ids with no row, nothing happens.
     */
    private fun refreshTopic(dialogId: String) {
        var idx = -1
        for (i in dataList.indices) {
            val current = dataList[i]
            if (current.type != 0) {
                continue
            }
            if (current.dialog!!.correctDialogId == dialogId) {
                idx = i
                break
            }
        }
        if (idx != -1) {
            adapter.notifyItemChanged(idx)
        }
    }

    /**
     * newCategories holds the header order captured at drag start, while oldCategories is rebuilt
     * from dataList after the drag, so a difference at any index means headers moved. For example,
     * snapshot [default, a, b] against [default, b, a] differs at index 1, and [b, a] is sent.
     */
    private fun applyCategoryOrder(data: TopicItem, newCategories: ArrayList<TopicCategory>) {
        val oldCategories = arrayListOf(TopicCategory("default_id", ""))
        for (item in dataList) {
            if (item.type == 1) {
                oldCategories.add(item.category!!)
            }
        }
        var updatePosition = false
        for (i in oldCategories.indices) {
            if (oldCategories[i].id != newCategories[i].id) {
                updatePosition = true
                break
            }
        }
        if (!updatePosition) {
            // nothing need to update
            return
        }
        // The default entry only lines up the two lists for comparison and is left out of the list
        // sent.
        oldCategories.removeAt(0) // 去除默认分组（因为默认分组不需要更改顺序）
        val topicHelper = ConversationRouter.getConversationStore(
            currentUserId
        ).topicHelper
        // On failure the list is rebuilt from the group dialog's stored categories, undoing the
        // drag. On success it is rebuilt at once from the sent order, with the group dialog's
        // current topics.
        topicHelper.setTopicCategories(
            generalDialog!!.correctDialogId,
            oldCategories
        ) { result: Int? ->

            if (result == null || result != 0) {
                val errorStr = ErrorUtils.getErrorTipStrRes(result!!)
                LogUtils.error(tag, "processCategoryOrderUpdate error: $result, str: $errorStr")
                PopTipUtils.showShortToast(errorStr)
                val general = generalDialog!!
                val topicCategory = general.topicCategory
                val dataMap = general.getTopicsByParent()
                rebuildDataList(topicCategory, dataMap)
            } else {
                PopTipUtils.showShortToastRes(R.string.group_operate_success)
                val general = generalDialog!!
                val correctId = general.correctDialogId
                val topicCategory = TopicCategoryInfo(correctId, oldCategories)
                val dataMap = general.getTopicsByParent()
                rebuildDataList(topicCategory, dataMap)
            }
        }
    }

    /**
     * 新增一条 topic，插入到所属 category 的合适位置（按 lastNotifyTime 升序）。
     */
    private fun addTopic(item: Conversation) {
        // Inserts a new topic into its category's dataMap list before the first topic with a
        // larger lastNotifyTime, so ties go after; for example, orders [100, 300] plus 200 give
        // [100, 200, 300]. A category id missing from dataMap gets a new list.
        val categoryId = getCategoryId(item)
        val topicItem =
            TopicItem(0, null, item)

        // 更新 dataMap：插到第一个排序值更大的话题之前
        val topics = dataMap.getOrPut(categoryId) { mutableListOf() }
        var insertIndex = -1
        for (i in topics.indices) {
            if (topics[i].dialog!!.lastNotifyTime > item.lastNotifyTime) {
                insertIndex = i
                break
            }
        }
        if (insertIndex != -1) {
            topics.add(insertIndex, topicItem)
        } else {
            topics.add(topicItem)
        }

        // 注册 observer
        if (attached) {
            val dialogId = item.correctDialogId
            registerDialogObservers(
                dialogId,
                null
            )
        }

        // 添加到 originalDataList
        insertTopicItem(originalDataList, topicItem)

        // 添加到 dataList
        val result = insertTopicItem(dataList, topicItem)
        // Only the dataList insertion is notified. insertTopicItem returns false for a collapsed
        // or unknown category, which leaves the row out of dataList.
        if (result.first) {
            adapter.notifyItemInserted(result.second)
        }
    }

    /**
     * 把话题插入到 uiList 中所属分类的合适位置，返回 Pair<是否插入, 插入位置>。
     */
    private fun insertTopicItem(
        uiList: ArrayList<TopicItem>,
        insertUiData: TopicItem
    ): Pair<Boolean, Int> {
        // For default_id the first loop pass always decides: starting at 0, it skips leading topic
        // rows with lastNotifyTime up to the new value and inserts there, above all headers. For
        // other categories it finds the matching header and inserts only if that header is
        // expanded, after its topics with order at or below the new one. For example, in [t100,
        // t300, Ha, t200], a default 200 lands at 1 and an a 250 at 4.
        var success = false
        var insertIndex = -1
        val categoryId = getCategoryId(insertUiData.dialog!!)
        val order = insertUiData.dialog!!.lastNotifyTime

        // An empty list takes the row at 0, whatever its category or header state.
        if (uiList.isEmpty()) {
            uiList.add(insertUiData)
            success = true
            insertIndex = 0
        } else {
            loop@ for (i in uiList.indices) {
                val data = uiList[i]
                when (categoryId) {
                    "default_id" -> {
                        var index = i
                        while (index < uiList.size) {
                            val item = uiList[index]
                            if (item.type != 0) break
                            if (item.dialog!!.lastNotifyTime > order) {
                                break
                            }
                            index++
                        }
                        uiList.add(index, insertUiData)
                        success = true
                        insertIndex = index
                        break@loop
                    }
                    else -> {
                        if (data.type == 1) {
                            // category item
                            val id = data.category!!.id
                            if (id == categoryId) {
                                if (data.isExpanded) {
                                    var index = i + 1

                                    // 如果下一个位置的元素存在，并且它不是分类项
                                    if (index < uiList.size) {
                                        val nextData = uiList[index]
                                        if (nextData.type != 1) {
                                            // 往后遍历，直到遇到非话题项，或者遇到排序值更大的话题
                                            while (index < uiList.size) {
                                                val item = uiList[index]
                                                if (item.type != 0) break
                                                if (item.dialog!!.lastNotifyTime > order) {
                                                    break
                                                }
                                                index++
                                            }
                                        }
                                    } else {
                                        // 已到列表尾部，插入到末尾
                                        index = uiList.size
                                    }
                                    uiList.add(index, insertUiData)
                                    success = true
                                    insertIndex = index
                                    break@loop
                                }
                            }
                        }
                    }
                }
            }
        }
        return Pair(success, insertIndex)
    }

    /**
     * 拖动话题结束后，按相邻条目计算新的分类与排序值并提交。
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateTopicOrder(data: TopicItem) {
        // The outer loop only finds the dragged row in dataList. Neighbours are taken from
        // originalDataList, which reorderOriginalData has already rearranged, so collapsed and
        // hidden rows count as neighbours. lastMsgPreview is treated as the topic's category id
        // and lastNotifyTime as its sort value.
        for (i in dataList.indices) {
            val current = dataList[i]
            if (current != data) {
                continue
            }
            var previousData: TopicItem? = null
            var nextData: TopicItem? = null
            for (j in originalDataList.indices) {
                if (originalDataList[j] == current) {
                    previousData =
                        if (j - 1 >= 0) originalDataList[j - 1] else null
                    nextData =
                        if (j + 1 < originalDataList.size) originalDataList[j + 1] else null
                    break
                }
            }
            var finalOrder = current.dialog!!.lastNotifyTime
            var finalCategoryId = current.dialog!!.lastMsgPreview
            val isFirstTopic: Boolean
            val isLastTopic: Boolean
            // A null previous row means the list top, and a null next row means the list end. A
            // header above makes the topic first in that category, and a topic below makes it a
            // middle row; otherwise a header follows, and it is last in its category. A header
            // above with nothing below counts as last, because the next-row null check comes
            // first.
            if (previousData == null) {
                isFirstTopic = true
                isLastTopic = false
            } else if (nextData == null) {
                isFirstTopic = false
                isLastTopic = true
            } else if (previousData.type == 1) {
                isFirstTopic = true
                isLastTopic = false
            } else if (nextData.type != 1) {
                isFirstTopic = false
                isLastTopic = false
            } else {
                isFirstTopic = false
                isLastTopic = true
            }
            LogUtils.debug(
                tag,
                "processTopicOrderUpdate isFirstTopic: " + isFirstTopic + ", isLastTopic: " + isLastTopic +
                    ", previousData type: " + previousData?.type +
                    ", category name: " + previousData?.category?.name +
                    ", topic name: " + previousData?.dialog?.getConversationName() +
                    ", nextData type: " + nextData?.type +
                    " category name: " + nextData?.category?.name +
                    ", topic name: " + nextData?.dialog?.getConversationName()
            )
            var needUpdateTopic = false
            if (!isFirstTopic) {
                if (isLastTopic) {
                    previousData!!
                    if (previousData.type == 0) { // 上一个是话题
                        val previousOrder = previousData.dialog!!.lastNotifyTime
                        // Last after a topic: the dragged topic joins that topic's category and,
                        // if out of order, takes getOrderAfter, which is half the previous value
                        // plus 2^61. For example, previous 1000 gives 500 + 2^61.
                        if (finalCategoryId != previousData.dialog!!.lastMsgPreview || finalOrder <= previousOrder) {
                            finalCategoryId = previousData.dialog!!.lastMsgPreview
                            finalOrder = getOrderAfter(previousOrder)
                            needUpdateTopic = true
                        }
                    } else { // 上一个是分类
                        // Last right under a header: under a collapsed header the topic goes after
                        // the last topic in that category's dataMap list. Under an expanded header
                        // only the category changes, and the order is kept.
                        val previousCategoryId = previousData.category!!.id
                        var lastConversation: Conversation? = null
                        val topics =
                            if (previousData.isExpanded) null else dataMap[previousCategoryId]
                        if (!topics.isNullOrEmpty()) {
                            lastConversation = topics[topics.size - 1].dialog!!
                        }
                        if (finalCategoryId != previousData.category!!.id || lastConversation != null) {
                            finalCategoryId = previousData.category!!.id
                            if (lastConversation != null) {
                                // 折叠的分类：排到该分类已有话题之后
                                finalOrder = getOrderAfter(lastConversation.lastNotifyTime)
                            }
                            needUpdateTopic = true
                        }
                    }
                } else {
                    // 处在两个话题之间：取两者排序值的中间值
                    val previousOrder = previousData!!.dialog!!.lastNotifyTime
                    // Between two topics: with previous 1000, next 2000 and current 3000, the
                    // order is out of range, so it becomes 500 + 1000 = 1500 in the previous
                    // topic's category. An order already strictly between, in the same category,
                    // is kept.
                    val nextOrder = nextData!!.dialog!!.lastNotifyTime
                    if (finalCategoryId != previousData.dialog!!.lastMsgPreview || finalOrder <= previousOrder || finalOrder >= nextOrder) {
                        finalCategoryId = previousData.dialog!!.lastMsgPreview
                        finalOrder = previousOrder / TIMESTAMP_RANGE + nextOrder / TIMESTAMP_RANGE
                        needUpdateTopic = true
                    }
                }
            } else if (previousData != null) {
                // 分类下的第一条
                val previousCategoryId = previousData.category!!.id
                // First under a header: under a collapsed header it goes after that category's
                // last stored topic; otherwise it goes before the next topic at half its value, so
                // next 800 gives 400.
                var lastConversation: Conversation? = null
                val topics =
                    if (previousData.isExpanded) null else dataMap[previousCategoryId]
                if (!topics.isNullOrEmpty()) {
                    lastConversation = topics[topics.size - 1].dialog!!
                }
                if (previousData.category!!.id != finalCategoryId || lastConversation != null || nextData != null) {
                    finalCategoryId = previousData.category!!.id
                    if (lastConversation != null) {
                        finalOrder = getOrderAfter(lastConversation.lastNotifyTime)
                    } else if (nextData != null && nextData.type == 0) {
                        finalOrder = getOrderBefore(nextData.dialog!!.lastNotifyTime)
                    }
                    needUpdateTopic = true
                }
            } else if (nextData != null) {
                // 列表最顶部
                if (nextData.type == 0) {
                    // At the very top before a topic, it takes that topic's category and half its
                    // order. Before a header it falls into the default category, written as an
                    // empty id.
                    val nextOrder = nextData.dialog!!.lastNotifyTime
                    if (finalCategoryId != nextData.dialog!!.lastMsgPreview || finalOrder >= nextOrder) {
                        finalCategoryId = nextData.dialog!!.lastMsgPreview
                        finalOrder = getOrderBefore(nextOrder)
                        needUpdateTopic = true
                    }
                } else if (finalCategoryId != "") {
                    finalCategoryId = ""
                    needUpdateTopic = true
                }
            }
            // The dialog fields are changed before the request, so rows already show the new
            // state. Both keys map an empty id to default_id to match dataMap.
            if (needUpdateTopic) {
                val originalCategoryId = current.dialog!!.lastMsgPreview
                val originalOrder = current.dialog!!.lastNotifyTime
                LogUtils.debug(
                    tag,
                    "processTopicOrderUpdate before topic updatePosition finalCategoryId: " + finalCategoryId + ", finalOrder: " + finalOrder + ", original categoryId: " + originalCategoryId + ", original order: " + originalOrder
                )
                val originalKey = if (originalCategoryId.isNotEmpty()) originalCategoryId else "default_id"
                val resultKey = if (finalCategoryId.isNotEmpty()) finalCategoryId else "default_id"
                current.dialog!!.lastMsgPreview = finalCategoryId
                current.dialog!!.lastNotifyTime = finalOrder
                val topicHelper = ConversationRouter.getConversationStore(
                    currentUserId
                ).topicHelper
                topicHelper.setTopicReadPosition(
                    current.dialog!!.correctDialogId,
                    finalCategoryId,
                    finalOrder,
                    fun(result: Int?) {
                        // Failure restores the saved category and order, then rebuilds from the
                        // group dialog, putting the row back where the stored data places it.
                        if (result == null || result != 0) {
                            val errorStr = ErrorUtils.getErrorTipStrRes(result!!)
                            LogUtils.error(
                                tag,
                                "processTopicOrderUpdate error: $result, str: $errorStr"
                            )
                            PopTipUtils.showShortToast(errorStr)
                            current.dialog!!.lastMsgPreview = originalCategoryId
                            current.dialog!!.lastNotifyTime = originalOrder
                            val general = generalDialog!!
                            val topicCategory = general.topicCategory
                            val dataMap = general.getTopicsByParent()
                            rebuildDataList(topicCategory, dataMap)
                        } else {
                            PopTipUtils.showShortToastRes(R.string.group_operate_success)
                            // Success moves the item between dataMap lists when its category
                            // changed and re-sorts the target list by ascending lastNotifyTime.
                            // dataList already shows the swap, so nothing is notified. If the new
                            // category has no dataMap list, the item is only removed from the old
                            // one.
                            if (originalKey != resultKey) {
                                // 从 originalKey 移除，加到 resultKey
                                val fromList =
                                    dataMap[originalKey]
                                fromList?.remove(current)
                                val toList = dataMap[resultKey]
                                if (toList != null && !toList.contains(current)) {
                                    toList.add(current)
                                    Collections.sort(toList, object : Comparator<TopicItem?> {
                                        override fun compare(
                                            o1: TopicItem?,
                                            o2: TopicItem?
                                        ): Int {
                                            return if (o1 == null || o2 == null) {
                                                0
                                            } else if (o1.dialog!!.lastNotifyTime < o2.dialog!!.lastNotifyTime) {
                                                -1
                                            } else if (o1.dialog!!.lastNotifyTime == o2.dialog!!.lastNotifyTime) {
                                                0
                                            } else {
                                                1
                                            }
                                        }
                                    })
                                }
                            } else {
                                val list =
                                    dataMap[resultKey]
                                if (list != null) {
                                    Collections.sort(list, object : Comparator<TopicItem?> {
                                        override fun compare(
                                            o1: TopicItem?,
                                            o2: TopicItem?
                                        ): Int {
                                            return if (o1 == null || o2 == null) {
                                                0
                                            } else if (o1.dialog!!.lastNotifyTime < o2.dialog!!.lastNotifyTime) {
                                                -1
                                            } else if (o1.dialog!!.lastNotifyTime == o2.dialog!!.lastNotifyTime) {
                                                0
                                            } else {
                                                1
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Called on attach: subscribes both group events under this instance's key, the group dialog
     * (if initData already ran), the theme listener and the call-status listener. unregisterEvents
     * undoes each of these.
     */
    private fun registerEvents() {
        EventBus.getInstance().subscribe(
            "GROUP-MY-PERMISSION-UPDATED",
            observerKey,
            false,
            groupEventListener
        )
        EventBus.getInstance().subscribe(
            "GROUP-TRANSFER-OWNER-SHIP-MANUALLY",
            observerKey,
            false,
            groupEventListener
        )

        if (generalDialog != null) {
            registerDialogObserver(generalDialog!!.correctDialogId)
        }
        AppearanceManager.addRefreshColorThemeListener(
            currentUserId,
            colorThemeListener,
            false
        )
        CallManager.getInstance()
            .setCallStatusListener(currentUserId, groupDataListener)

        LogUtils.debug(tag, "registerEvents finish, hashcode: " + hashCode())
    }

    private fun registerDialogObserver(dialogId: String) {
        ConversationRouter.getInstance(currentUserId)
            .subscribeConversation(dialogId, true, this)
    }

    /**
     * Subscribes every topic in dataMap; it is called on attach and from initData while attached.
     */
    private fun registerAllTopicObservers() {
        dataMap.values.forEach { items ->
            items.forEach { item ->
                val dialogId = item.dialog!!.correctDialogId
                registerDialogObservers(
                    dialogId,
                    null
                )
            }
        }
    }

    /**
     * 设置拖动排序状态。
     *
     * - true  → 进入编辑模式，itemTouchHelper 绑定 recyclerView
     * - false → 退出编辑模式，itemTouchHelper 解绑，并执行延迟的刷新
     */
    fun setDragEnabled(enabled: Boolean) {
        // isSelectionMode is set first so the filter inside rebuildList sees the new mode.
        adapter.isSelectionMode = enabled
        if (enabled) {
            itemTouchHelper!!.attachToRecyclerView(recyclerView)
            if (showArchive) {
                // 显示归档时，编辑期间隐藏归档话题
                rebuildList(false)
            }
        } else {
            itemTouchHelper!!.attachToRecyclerView(null)
            if (showArchive) {
                // 退出编辑后恢复显示归档话题
                rebuildList(true)
            }
            // reloadIfNeeded runs last, so a change deferred during editing replaces the
            // rebuildList result.
            reloadIfNeeded()
        }
    }

    fun loadShowArchive() {
        // Only refreshes the flag; the rows stay as they are until something rebuilds them.
        showArchive = TopicColorHelper.isGroupClosed(groupId)
    }

    /**
     * 设置是否显示已归档话题。
     * - true  → rebuildList(true)  显示全部话题
     * - false → rebuildList(false) 仅显示未归档话题
     */
    fun setShowArchive(show: Boolean) {
        // In selection mode archived topics stay hidden even when show is true, because the filter
        // also hides them while isSelectionMode is set.
        showArchive = show
        rebuildList(show)
    }

    /**
     * 控制底部批量操作栏的显示/隐藏。
     *
     * @param show     true → 显示 bottomBar；false → 隐藏
     * @param isCancel 为 true 时不回调 listener
     */
    fun setBottomBarVisible(show: Boolean, isCancel: Boolean = false) {
        if (show) {
            bottomBar.visibility = VISIBLE
        } else {
            bottomBar.visibility = GONE
        }
        // Selection mode set here also makes markPendingRefresh defer changes, but hiding the bar
        // does not run the deferred reload.
        adapter.isSelectionMode = show
        if (!isCancel) {
            listener?.onEditModeChanged(show)
        }
    }

    override fun onTopicCategoryChanged(
        dialogId: String?,
        topicCategory: TopicCategoryInfo?
    ) {
        // Events for other dialogs are ignored. When deferred, the method returns before the new
        // categories are stored on the group dialog.
        val currentDialogId = generalDialog?.correctDialogId
        if (dialogId != currentDialogId) {
            return
        }
        if (markPendingRefresh()) {
            return
        }
        val general = generalDialog!!
        // The shown group dialog keeps the new categories, since the other refreshes rebuild from it.
        general.topicCategory = topicCategory
        val dataMap = general.getTopicsByParent()
        rebuildDataList(topicCategory!!, dataMap)
    }

    fun initData(conversation: Conversation) {
        // The user id is read again on every load.
        currentUserId = CurrentUser.getUserId()
        LogUtils.debug(tag, "initData conversation name: ${conversation.getDisplayName()}")
        // While attached, the group subscription moves from the old dialog to the new one. The old
        // topics are unsubscribed here because rebuildDataList below clears dataMap.
        if (attached) {
            if (generalDialog != null) {
                removeDialogObserver(generalDialog!!.correctDialogId)
            }
            registerDialogObserver(conversation.correctDialogId)
            unregisterTopicObservers()
        }

        groupId = TeamUtils.parseGroupId(conversation.correctDialogId)
        showArchive = TopicColorHelper.isGroupClosed(groupId)
        generalDialog = conversation
        adapter.isHideAdd = conversation.isGroupInteractive
        val dataMap = conversation.getTopicsByParent()
        val categoryInfo = conversation.topicCategory
        // Missing data only shows an error toast; the rebuild still runs, and a null category info
        // leaves the list empty.
        if (dataMap == null || dataMap.isEmpty() || categoryInfo == null) {
            LogUtils.error(
                tag,
                "initData dataMap == null || dataMap.isEmpty() || categoryInfo == null, dialogId: " + conversation.correctDialogId + ", name: " + conversation.getDisplayName()
            )
            PopTipUtils.showShortToastRes(R.string.common_data_error)
        }
        rebuildDataList(categoryInfo, dataMap)
        // A new group always starts scrolled to the first row.
        if (adapter.itemCount > 0) {
            recyclerView.scrollToPosition(0)
        }
        if (attached) {
            registerAllTopicObservers()
        }
    }

    override fun onTopicOrderChanged(dialogId: String?, topic: List<Int?>?) {
        // With archived topics shown, only a visible row whose id equals dialogId is rebound.
        // Otherwise the whole list is rebuilt, or the rebuild is deferred in selection mode.
        if (showArchive) {
            refreshTopic(dialogId!!)
        } else {
            if (markPendingRefresh()) {
                return
            }
            val general = generalDialog!!
            val topicCategory = general.topicCategory
            val dataMap = general.getTopicsByParent()
            rebuildDataList(topicCategory, dataMap)
        }
    }

    override fun onCategoryOrderChanged(dialogId: String?, values: List<Int?>?) {
        if (showArchive) {
            refreshTopic(dialogId!!)
        } else {
            if (markPendingRefresh()) {
                return
            }
            val general = generalDialog!!
            val topicCategory = general.topicCategory
            val dataMap = general.getTopicsByParent()
            rebuildDataList(topicCategory, dataMap)
        }
    }

    /**
     * Unread counts feed the archive filter, so any unread change rebuilds the whole list from the
     * group dialog unless selection mode defers it.
     */
    override fun onUnreadChanged(count: Int) {
        if (markPendingRefresh()) {
            return
        }
        val general = generalDialog!!
        val topicCategory = general.topicCategory
        val dataMap = general.getTopicsByParent()
        rebuildDataList(topicCategory, dataMap)
    }

    override fun onCopyForwardEnableChanged(dialogId: String?, enable: Boolean) {
        val currentDialog = generalDialog
        if (currentDialog == null || dialogId == null || dialogId != currentDialog.correctDialogId) {
            return
        }
        // enable carries isGroupInteractive, as in initData: the add entry is hidden while it is
        // true.
        adapter.isHideAdd = enable
        adapter.notifyDataSetChanged()
    }

    override fun onTopicUnreadMutedChanged(dialogId: String?, muted: Boolean) {
        refreshTopic(dialogId!!)
    }

    override fun onTopicNameChanged(dialogId: String?, name: String?) {
        refreshTopic(dialogId!!)
    }

    /**
     * registerEvents runs before attached becomes true. Every topic already in dataMap is then
     * subscribed, which covers initData calls made while detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        registerEvents()
        attached = true
        registerAllTopicObservers()
    }

    /**
     * attached is cleared, so addTopic and initData stop subscribing observers until the next
     * attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        unregisterEvents()
        attached = false
        unregisterTopicObservers()
    }

    /**
     * The enable flag is passed as refreshTopicItem's isClosed: true drops the row when archived
     * topics are hidden, and false rebuilds the list.
     */
    override fun onScreenShotEnableChanged(dialogId: String?, enable: Boolean) {
        if (markPendingRefresh()) {
            return
        }
        refreshTopicItem(dialogId!!, enable)
    }

    /**
     * Only enable = true acts, removing the topic with id convGlobalId from every structure; false
     * is ignored.
     */
    override fun onSaveMediaEnableChanged(convGlobalId: String?, enable: Boolean) {
        if (enable) {
            if (markPendingRefresh()) {
                return
            }
            removeTopic(convGlobalId!!)
        }
    }

    /**
     * A new topic triggers a full rebuild from the group dialog, or a deferred one in selection
     * mode.
     */
    override fun onTopicAdded(dialogId: String?, topic: String?, messageSeq: Long) {
        if (markPendingRefresh()) {
            return
        }
        val general = generalDialog!!
        val dataMap = general.getTopicsByParent()
        val topicCategory = general.topicCategory
        rebuildDataList(topicCategory, dataMap)
    }

    /**
     * Each change inserts the conversation as a new topic row through addTopic.
     */
    override fun onConversationChanged(dialogId: String?, conversation: Conversation?) {
        if (markPendingRefresh()) {
            return
        }
        addTopic(conversation!!)
    }

    override fun onLeftChanged(dialogId: String?, isLeft: Boolean) {
        refreshTopic(dialogId!!)
    }

    fun getDisableCreateTopic(): Boolean = disableCreateTopic

    fun setDisableCreateTopic(disable: Boolean) {
        disableCreateTopic = disable
    }

    fun getDisableLongClickEvent(): Boolean = disableLongClickEvent

    fun setDisableLongClickEvent(disable: Boolean) {
        disableLongClickEvent = disable
    }

    fun getListener(): TopicListener? = listener

    fun setListener(newListener: TopicListener?) {
        listener = newListener
    }

    /**
     * Handles the header menu for one header row, reading the view's dataList and calling its
     * private expand, edit and delete helpers.
     */
    private class CategoryMenuCallback(
        private val view: TopicContentView,
        private val item: TopicItem
    ) : TopicCategoryMenuDialog.MenuListener {
        override fun onFold() {
            var position = -1
            for (i in view.dataList.indices) {
                val current = view.dataList[i]
                if (current.type != 1) {
                    continue
                }
                if (current.category!!.id == item.category!!.id) {
                    position = i
                    break
                }
            }
            if (position != -1) {
                // isClosed takes the current isExpanded before the toggle, so collapsing sets it
                // to true. Because the category object is shared with categoryMap, later
                // rebuildList calls keep the new state. A header no longer in dataList is left
                // unchanged.
                item.category!!.isClosed = item.isExpanded
                val newExpanded = !item.isExpanded
                item.isExpanded = newExpanded
                view.applyExpandState(newExpanded, item, position)
            }
        }

        /**
         * Edit and delete only open the respective dialogs; the store requests happen from those
         * dialogs' confirm actions.
         */
        override fun onEdit() {
            view.showEditCategoryDialog(item.category!!)
        }

        override fun onDelete() {
            view.confirmDeleteCategory(item.category!!)
        }
    }
}
