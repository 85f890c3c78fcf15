/*
 * Keeps per-chat overrides of how long media is kept, for private chats or, when the launching
 * intent carries is_group as true, for group chats. On creation it reads a JSON map from dialog id
 * to time index out of DataManagerConfig. Each map entry becomes an ExceptionItem, shown in a
 * RecyclerView of swipeable rows. New overrides come from the contact picker callback or, for
 * groups, from a fresh intent handled in onNewIntent, and both insert at the top with index 0.
 * Time changes and swipe deletions edit itemDatas and dialogIndexMap together, and onPause writes
 * the whole map back as JSON.
 */
package com.im.setting.dataManager

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.compat.ResourceCompat
import com.zenlenix.BaseActivity
import com.zenlenix.utils.GsonUtils
import com.google.gson.reflect.TypeToken
import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.widget.EmojiPopupWindow
import com.im.chat.group.activity.GroupSelectActivity
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.BaseUI
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.activity.TitleBarBuilder
import com.im.common.util.ChatViewUtilities
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.widget.SwipeLayout
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.search.ContactPickerView
import com.im.search.SearchContactItem
import com.im.search.SelectContactsActivity
import com.im.search.model.FilterParam
import com.im.setting.dataManager.CacheControlActivity.TimeSelectView

/**
 * 数据与存储 -> 异常内容：为单个私聊或群聊设置不同的媒体保留时间
 */
class CacheTimeExceptionActivity : BaseUI() {

    /**
     * Labels looked up by the stored time index, so index 0 is keep forever and 3 is one day. They
     * are filled in onCreate before any row is bound.
     */
    private lateinit var timeStrings: Array<String>

    /**
     * Assigned in the adapter's also block so the add paths can notify inserts; it is null until
     * onCreate has run.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Backing list of the adapter. Every add and delete updates both this list and dialogIndexMap
     * so the two stay in step.
     */
    private val itemDatas = ArrayList<ExceptionItem>()

    /**
     * Chooses which DataManagerConfig entry is read and written, and whether adding opens the
     * group picker or the contact picker.
     */
    private var isGroupMode = false

    /**
     * One row: a dialog with its contact id, group flag and chosen time index. Whichever
     * constructor is used fills these fields, and the two-argument constructors delegate and then
     * only set timeIndex.
     */
    class ExceptionItem {
        var contactId: Long = 0
        var dialogId: String = ""
        var contact: IContact? = null
        var isGroup: Boolean = false
        var timeIndex: Int = 0

        constructor(dialogId: String, timeIndex: Int) : this(dialogId) {
            this.timeIndex = timeIndex
        }

        /**
         * Used when rows are rebuilt from the stored JSON, where only the dialog id is known;
         * contact stays null, so the name is looked up later by id.
         */
        constructor(dialogId: String) {
            this.dialogId = dialogId
            val conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, false)
            contactId = conversation.readTime
            isGroup = conversation.isGroupChat
        }

        constructor(contact: IContact, timeIndex: Int) : this(contact) {
            this.timeIndex = timeIndex
        }

        /**
         * For a SearchContactItem the ids come straight from the item. For a ContactBean the
         * dialog id is found through its conversation, or empty when there is none. Any other
         * IContact leaves the defaults: id 0, empty dialog id, not a group.
         */
        constructor(contact: IContact) {
            this.contact = contact
            if (contact is SearchContactItem) {
                contactId = contact.contactIdL
                dialogId = contact.dialogId
                isGroup = contact.isGroup
            } else if (contact is ContactBean) {
                contactId = contact.contactIdL
                val conversation = ConversationRouter.getInstance(CurrentUser.getUserId())
                    .findConversationById(contactId, true)
                dialogId = conversation?.normalizedDialogId ?: ""
                isGroup = conversation.isGroupChat
            }
        }

        /**
         * Looks up a name in this order: the picker item's nick, then the group or contact manager
         * by contactId, then the conversation's display name, then a generic group or private-chat
         * label.
         */
        fun getDisplayName(): String {
            if (contact is SearchContactItem) {
                return (contact as SearchContactItem).nick
            }
            var name = if (isGroup) {
                GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), contactId, true)?.name
            } else {
                ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(contactId)?.getDisplayName()
            }

            if (TextUtils.isEmpty(name)) {
                val conversationInfo = ConversationRouter.getInstance(CurrentUser.getUserId())
                    .getConversation(dialogId, false)
                name = conversationInfo?.displayName
            }
            if (TextUtils.isEmpty(name)) {
                name = BaseLayout.formatStringRes(
                    if (isGroup) R.string.contact_type_group else R.string.contact_type_p2p
                )
            }
            return name!!
        }
    }

    /**
     * The time picker popup now on screen. It is cleared once a time is chosen, so a later choice
     * does not try to dismiss a window that is already gone.
     */
    private var popupWindow: EmojiPopupWindow? = null

    /**
     * Dialog id to time index; this is the form that gets saved. Add paths check it for
     * duplicates, and row binding reads the label from it.
     */
    private var dialogIndexMap = HashMap<String, Int>()

    /**
     * Asks for one fixed selection and excludes groups, robots, official accounts, the storage
     * chat and tags, so the private-chat picker returns a single person.
     */
    private fun createFilterParam(): FilterParam {
       return FilterParam()
            .setTitle(MyApplication.getInstance4().getString(R.string.setting_add_exception))
            .setExcludeGroup(true)
            .setExcludeRobot(true)
            .setExcludeOfficial(true)
            .setExcludeMyStorage(true)
            .setExcludeTag(true)
            .setMultiSelectModel(false)
            .setFixedSelectModel(true)
            .setNoFinish(false)
    }

    /**
     * Reads the stored map for the current mode and appends one row per entry, in HashMap
     * iteration order. An empty or missing string returns early and leaves the map empty. The
     * parsed map replaces the field, which is why onCreate calls this last, while itemDatas is
     * still empty.
     */
    fun loadExceptions() {
        val timesString = if (isGroupMode) {
            DataManagerConfig.getInstance().getGroupChatMediaLimitTimes(CurrentUser.getUserId())
        } else {
            DataManagerConfig.getInstance().getPrivateChatMediaLimitTimes(CurrentUser.getUserId())
        }

        if (TextUtils.isEmpty(timesString)) {
            return
        }
        val typeToken = object : TypeToken<HashMap<String, Int>>() {}
        dialogIndexMap = GsonUtils.fromJsonType(timesString, typeToken.type)

        for (entry in dialogIndexMap.entries) {
            val key = entry.key
            val index = entry.value
            itemDatas.add(ExceptionItem(key, index))
        }
    }

    /**
     * Group mode opens the group selector with GroupSelectCallback. Private mode opens the contact
     * picker and passes its result to onContactsSelected.
     */
    private fun onAddExceptionClick(v: View) {
        if (isGroupMode) {
            val intent =
                GroupSelectActivity.getSingleSelectIntent(this, null, false, getString(R.string.setting_add_exception), 1, null, GroupSelectCallback(), true)
            startActivity(intent)
        } else {
            val filterParam = createFilterParam()
            SelectContactsActivity.launchActivity(this, filterParam, null) { list -> this.onContactsSelected(list) }
        }
    }

    /**
     * Receives the picked group and starts this activity again from BaseActivity.instance, with
     * the ContactBean in the "contact_bean" extra; the row is then added in onNewIntent. Only the
     * first selection is used, and a choice that is not a ContactBean is ignored. onConfirmed does
     * nothing.
     */
    class GroupSelectCallback : GroupSelectActivity.SelectListener {
        override fun onCompleted(contactPickerView: ContactPickerView?, resultBundle: String?, selectedContacts: MutableList<IContact>?) {
            val contact = selectedContacts?.let { selectedContacts[0] }
            if (contact is ContactBean) {
                val intent = Intent(BaseActivity.instance, CacheTimeExceptionActivity::class.java)
                intent.putExtra("contact_bean", contact)
                BaseActivity.instance.startActivity(intent)
            }
        }

        override fun onConfirmed(contactPickerView: ContactPickerView?, resultBundle: String?, selectedContacts: MutableList<IContact>?) {
        }
    }

    /**
     * Uses only the first contact, and only if it is a SearchContactItem. A dialog already in the
     * map is skipped, so no duplicate rows appear. The new row goes to position 0 with index 0,
     * the keep-forever label.
     */
    private fun onContactsSelected(contacts: List<IContact>?) {
        if (contacts == null || contacts.isEmpty()) {
            return
        }

        val contact = contacts[0]
        if (contact == null) {
            return
        }

        if (contact is SearchContactItem) {
            if (dialogIndexMap.containsKey(contact.dialogId)) {
                return
            }
            itemDatas.add(0, ExceptionItem(contact, 0))
            dialogIndexMap[contact.dialogId] = 0
            recyclerView?.adapter?.notifyItemRangeInserted(0, 1)
        }
    }

    /**
     * Order matters here: isGroupMode and timeStrings must be set before rows are bound, and
     * loadExceptions runs last, once the adapter and the add button are wired.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cache_time_exception)
        val titleBarBuilder: TitleBarBuilder = DefaultTitleBarBuilder()
        titleBarBuilder.titleRes = R.string.setting_exceptions
        setupToolbar(com.dorlalor.im.R.id.toolbar, titleBarBuilder)

        val intent = getIntent()
        // A missing intent or missing extra means private-chat mode.
        isGroupMode = intent != null && intent.getBooleanExtra("is_group", false)

        // The order of this array fixes what each stored index means, so reordering it would
        // change the meaning of saved settings.
        timeStrings = arrayOf(
            getString(R.string.setting_keep_media_forever),
            getString(R.string.setting_data_chat_one_month),
            getString(R.string.setting_data_chat_one_week),
            getString(R.string.setting_data_chat_one_day)
        )

        findViewById<AppCompatImageView>(R.id.tv_icon).let {
            val drawable = ResourceCompat.getDrawable(this, R.drawable.add_green)
            ChatViewUtilities.tintDrawable(drawable, ChatThemeUtils.getConversationColor(CurrentUser.getUserId().toInt()))
            it.setImageDrawable(drawable)
        }

        findViewById<AppCompatTextView>(R.id.tv_add_exception).let {
            it.setTextColor(ChatThemeUtils.getConversationColor(CurrentUser.getUserId().toInt()))
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rv_exceptions)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(false)
        recyclerView.adapter = object : RecyclerView.Adapter<ExceptionViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExceptionViewHolder {
                val itemView = ItemView(parent.context)
                // Rows are built in code rather than inflated, each one as wide as the list and
                // 56dp high.
                itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, BaseLayout.getDp56())
                return ExceptionViewHolder(itemView)
            }

            override fun onBindViewHolder(holder: ExceptionViewHolder, position: Int) {
                val itemView = holder.itemView
                if (itemView is ItemView) {
                    val itemData = itemDatas[position]
                    itemView.setItemData(itemData)

                    // Opens a TimeSelectView preset to the row's current index, in a popup placed
                    // near the row's right edge. The row is found through
                    // holder.absoluteAdapterPosition when the click happens, not the bound
                    // position, because rows above may have been inserted or removed since
                    // binding.
                    itemView.timeText.setOnClickListener { v ->
                        val timeSelectView = TimeSelectView(
                            this@CacheTimeExceptionActivity,
                            timeStrings,
                            itemDatas[holder.absoluteAdapterPosition].timeIndex,
                            false
                        )
                        timeSelectView.setSelectListener { timeIndex ->
                            if (timeIndex >= 0 && timeIndex <= 3) {
                                itemView.timeText.text = timeStrings[timeIndex]
                                itemDatas[holder.absoluteAdapterPosition].timeIndex = timeIndex
                                // Updating the map is what gets saved in onPause; setItemData also
                                // reads the label from it when the row is bound again.
                                dialogIndexMap[itemDatas[holder.absoluteAdapterPosition].dialogId] = timeIndex

                                if (popupWindow != null && popupWindow!!.isShowing) {
                                    popupWindow!!.dismiss()
                                }
                                popupWindow = null
                            }
                        }

                        timeSelectView.hideException()
                        val popupWindow = EmojiPopupWindow(timeSelectView, BaseLayout.getDp210(),
                            BaseLayout.getDp6() + BaseLayout.getDp230()
                        )
                        // The popup is 210dp wide, so x = right - 210dp - 16dp puts its right edge
                        // 16dp inside the row's right edge. y = list top + row top + 16dp puts its
                        // top 16dp below the row's top edge.
                        val x = itemView.right - BaseLayout.getDp210() - BaseLayout.getDp16()
                        val y = recyclerView.top + itemView.top + BaseLayout.getDp16()
                        popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, x, y)
                        this@CacheTimeExceptionActivity.popupWindow = popupWindow
                    }

                    // The item is read before it is removed, so its dialog id can still be dropped
                    // from the map. The row is then closed so the recycled view does not stay
                    // swiped open.
                    itemView.deleteText.setOnClickListener { v ->
                        val itemData = itemDatas[holder.absoluteAdapterPosition]
                        itemDatas.removeAt(holder.absoluteAdapterPosition)
                        recyclerView?.adapter?.notifyItemRangeRemoved(holder.absoluteAdapterPosition, 1)
                        dialogIndexMap.remove(itemData.dialogId)
                        itemView.close()
                    }
                }
            }

            override fun getItemCount(): Int {
                return itemDatas.size
            }
        }.also {
            this.recyclerView = recyclerView
        }

        // Tapping the add row starts the picker that fits the current mode.
        findViewById<LinearLayout>(R.id.ll_add_exception).setOnClickListener { v ->
            onAddExceptionClick(v)
        }

        loadExceptions()
    }

    /**
     * Adds the group handed over by GroupSelectCallback. The conversation's normalized dialog id
     * is the key for the duplicate check. If no conversation is found, nothing is added.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        val serializableExtra = intent.getSerializableExtra("contact_bean")
        if (serializableExtra is ContactBean) {
            // contactType 3 表示群组
            val conversationInfo = ConversationRouter.getInstance(CurrentUser.getUserId())
                .findConversationById(serializableExtra.contactIdL, serializableExtra.contactType == 3)
            if (conversationInfo != null) {
                if (!dialogIndexMap.containsKey(conversationInfo.normalizedDialogId)) {
                    itemDatas.add(0, ExceptionItem(serializableExtra, 0))
                    dialogIndexMap[conversationInfo.normalizedDialogId] = 0
                    recyclerView?.adapter?.notifyItemRangeInserted(0, 1)
                }
            }
        }
    }

    /**
     * Saves the full map as JSON each time the screen pauses, so edits and deletions are both
     * stored. An empty map is written as well.
     */
    override fun onPause() {
        super.onPause()
        if (isGroupMode) {
            DataManagerConfig.getInstance().setGroupChatMediaLimitTimes(CurrentUser.getUserId(), GsonUtils.toJson(dialogIndexMap))
        } else {
            DataManagerConfig.getInstance().setPrivateChatMediaLimitTimes(CurrentUser.getUserId(), GsonUtils.toJson(dialogIndexMap))
        }
    }

    private class ExceptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Swipeable row. Its first child is a FrameLayout holding the avatar, the name, the time label
     * and a selector icon. Its second child is a red delete label, shown by swiping.
     */
    @SuppressLint("RtlHardcoded")
    inner class ItemView (context: Context) : SwipeLayout(context) {

        var headImageView: HeadImageView
        var nameText: EmojiAppCompatTextView
        var timeText: AppCompatTextView
        var iconView: AppCompatImageView
        var deleteText: AppCompatTextView

        /**
         * Tapping a row that is swiped open closes it; tapping a closed row does nothing.
         */
        private fun onItemClick(v: View) {
            if (isOpened()) {
                close()
            }
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
        }

        init {
            // Clears the no-draw flag so that this ViewGroup's onDraw is called.
            setWillNotDraw(false)
            setBackgroundResource(R.color.color_ffffffff_ff212121)

            val layout = FrameLayout(context)
            headImageView = HeadImageView(context)
            layout.addView(headImageView, FrameLayout.LayoutParams(BaseLayout.getDp28(), BaseLayout.getDp28()).apply {
                leftMargin = BaseLayout.getDp16()
                gravity = Gravity.CENTER_VERTICAL
            })
            nameText = EmojiAppCompatTextView(context).also {
                it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
            // The margins keep the name clear of the 28dp avatar on the left and of the time label
            // and icon on the right.
            layout.addView(nameText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = BaseLayout.getDp60()
                rightMargin = BaseLayout.getDp100()
                gravity = Gravity.CENTER_VERTICAL
            })
            timeText = AppCompatTextView(context)
            layout.addView(timeText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                // The 36dp right margin leaves room for the 16dp icon, which sits 16dp from the
                // right edge.
                rightMargin = BaseLayout.getDp36()
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            })
            iconView = AppCompatImageView(context)
            val iconDrawable = ResourceCompat.getDrawable(context, R.drawable.storage_time_select)
            ChatViewUtilities.tintDrawable(iconDrawable, ContextCompat.getColor(context, R.color.color_ffcccccc_ff606266))
            iconView.setImageDrawable(iconDrawable)
            layout.addView(iconView, FrameLayout.LayoutParams(BaseLayout.getDp16(), BaseLayout.getDp16()).apply {
                rightMargin = BaseLayout.getDp16()
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            })

            addView(layout)

            deleteText = AppCompatTextView(context).apply {
                setBackgroundResource(R.color.negative)
                gravity = Gravity.CENTER
                setText(context.getString(R.string.delete))
                setTextColor(ContextCompat.getColor(context, R.color.white_final))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp14().toFloat())
                ChatViewUtilities.setPaddingDp(this, 22, 0, 22,0)
            }
            // Added after the content layout, so it is the second child that swiping reveals.
            addView(deleteText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT))
            setOnClickListener { v ->
                onItemClick(v)
            }
            setOnSwipeStateChangeListener(object : SwipeLayout.SwipeStateListener {
                override fun onSwipeStart(swipeLayout: Any?) {
                }

                // Only rows now attached to the RecyclerView are visited; recycled rows are closed
                // on delete instead.
                override fun onSwipeEnd(swipeLayout: Any?) {
                    // 收起列表中其他已展开的条目
                    val parent = getParent() as RecyclerView?
                    parent?.let {
                        val currentItem = this@ItemView as View
                        for (i in 0 until parent.childCount) {
                            val childAt = parent.getChildAt(i)
                            if (childAt is ItemView) {
                                if (childAt != currentItem) {
                                    childAt.close()
                                }
                            }
                        }
                    }
                }
            })
        }

        /**
         * The current user's own id gets the self icon. Any other id loads a group or buddy avatar
         * by contactId, using the resolved name.
         */
        fun setItemData(contactItem: ExceptionItem) {
            val name = contactItem.getDisplayName()
            nameText.setText(name)

            if (contactItem.contactId == CurrentUser.getUserId()) {
                headImageView.setImageResource(R.drawable.im_contact_self)
            } else {
                if (contactItem.isGroup) {
                    headImageView.loadGroupHeadByGroupID("" + contactItem.contactId, name, false)
                } else {
                    headImageView.loadBuddyAvatar(contactItem.contactId.toInt(), name, false)
                }
            }

            // Reads the label from dialogIndexMap, not from the item. A dialog missing from the
            // map shows the first label, keep forever.
            var timeIndex = dialogIndexMap[contactItem.dialogId]
            if (timeIndex != null) {
                timeText.setText(timeStrings[timeIndex])
            } else {
                timeText.setText(timeStrings[0])
            }
        }
    }
}
