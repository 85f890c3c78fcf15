/*
 * Shows how much local file cache the current account holds, split by file type and by chat, and
 * deletes the part the user picks. onCreate builds the screen in code inside a scroll view and
 * starts a background load through CacheLoadTask. The all-chats CacheData reaches the type rows
 * and the title through onCacheBound, and reaches the chat list through
 * TypeListView.bindCacheData. CacheData folds each chat's usage into per-type Slots, and a
 * TypeListView keeps the chats marked for clearing in pendingDialogIds. clearSelected deletes the
 * checked types of those chats, then reloads with a result text; ChatDetailDialog reuses the same
 * list and clear path for a single chat.
 */
package com.im.setting.dataManager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.chatwindow.controller.message.UiMode
import com.im.chat.chatwindow.list.menu.BlurMenuDialog
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.BaseUI
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.FileUpDownloadManager
import com.im.main.CurrentUser
import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.TaskRunner
import com.lorrotor.utilities.BaseAndroidUtilities

/**
 * 数据与存储 -> 存储用量：按文件类型和会话显示本机缓存占用，勾选类型或会话后清理。
 * Built in code like NetUsageActivity: title with the totals, the type rows (SubItems), the
 * auto-remove rows, then the list of chats with cache and the clear button.
 */
class CacheControlActivity : BaseUI() {
    /**
     * Dismissed in onDestroy; other classes read and set it only through the companion's
     * getPopupWindow and setPopupWindow.
     */
    private var popupWindow: PopupWindow? = null
    lateinit var typeListView: TypeListView
    lateinit var editClearCache: TextView
    private lateinit var titleView: TitleView
    /**
     * onCacheBound replaces this with the all-chats data. The clear button passes it to
     * clearSelected, which only zeroes its usedSize; the chats to delete come from the list's own
     * cacheData.
     */
    private var cacheData = CacheData(null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.color.color_fff6f6f6_ff121212)
        }
        val backView = AppCompatImageView(this).apply {
            setBackgroundResource(R.drawable.common_back_for_title)
            setOnClickListener { finish() }
        }
        content.addView(backView, LinearLayout.LayoutParams(BaseLayout.getDp24(), BaseLayout.getDp24()).apply {
            leftMargin = BaseLayout.getDp16()
            topMargin = BaseLayout.getDp16()
        })
        titleView = TitleView(this)
        content.addView(titleView)
        // subItems is set before the view is added, because onCacheBound reaches the type rows
        // through titleView.subItems.
        titleView.subItems = SubItems(this)
        content.addView(titleView.subItems)
        content.addView(AutoRemoveView(this))
        // TYPES holds every slot index, so a single-chat binding lists all seven types.
        typeListView = CacheTypeListView(this, TYPES)
        content.addView(typeListView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        editClearCache = AppCompatTextView(this).apply {
            gravity = Gravity.CENTER
            // The clear button starts hidden; a tap clears the chats that are pending on
            // typeListView.
            visibility = View.GONE
            setPadding(0, BaseLayout.getDp16(), 0, BaseLayout.getDp16())
            setOnClickListener { clearSelected(cacheData, typeListView) }
        }
        content.addView(editClearCache, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val scroll = NestedScrollView(this)
        scroll.addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        setContentView(scroll)
        // Select mode is set before load so that, when the screen was opened through clearCache,
        // bindCacheData marks every chat as pending.
        typeListView.setInSelectMode(intent.getBooleanExtra(EXTRA_CLEAR, false))
        load("", typeListView)
    }

    override fun onDestroy() {
        // Any popup still open is dismissed so it is not left showing after the activity is gone.
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroy()
    }

    /** Loads the usage off the main thread; CacheLoadTask rebinds the lists when it is done. */
    private fun load(process: String, listView: TypeListView) {
        TaskRunner.execute(CacheLoadTask(this, CurrentUser.getUserId(), cacheData, process, listView, true))
    }

    /** Deletes the checked types of every pending chat, then reloads and reports what was freed. */
    fun clearSelected(cache: CacheData, listView: TypeListView) {
        // Nothing is deleted while no data is bound yet or no chat is pending.
        val data = listView.cacheData ?: return
        if (data.pendingDialogIds.isEmpty()) return
        // storage_cleared becomes the process text of the reload, the format string that
        // showClearedFor fills with the freed size.
        val process = getString(R.string.storage_cleared)
        data.clear(CurrentUser.getUserId(), CallbackUtils.VoidCallback {
            // Dismissing and reloading touch views, so they are posted to the UI thread whichever
            // thread runs the callback.
            BaseAndroidUtilities.runOnUiThread {
                listView.dismissDialog()
                load(process, listView)
            }
        })
        cache.usedSize = 0
    }

    /**
     * Only all-chats data arrives here, because bindCacheData skips single-chat data; the type
     * rows and the title therefore show the whole usage.
     */
    internal fun onCacheBound(cache: CacheData) {
        cacheData = cache
        titleView.subItems?.bindCache(cache)
    }

    /** One file type of the usage: its size, and whether clearing takes it. */
    class Slot(val type: FileUpDownloadManager.FileType) {
        private var size = 0L
        /**
         * New slots start checked, so by default clearing takes every type.
         */
        private var checked = true
        val usedFiles = ArrayList<FileTranslateHelper.TransferMaps.UsedFile>()

        fun getSize(): Long = size
        fun isChecked(): Boolean = checked
        fun setChecked(checked: Boolean) {
            this.checked = checked
        }

        /**
         * Sizes are added rather than replaced, which lets the all-chats data sum each chat's slot
         * into its own; a null file list adds only the size.
         */
        internal fun add(size: Long, files: List<FileTranslateHelper.TransferMaps.UsedFile>?) {
            this.size += size
            files?.let { usedFiles.addAll(it) }
        }
    }

    /**
     * Usage of all chats (conversationCaches, one per chat with files), or of one chat when
     * built for a conversation. usedSize is the size of the checked slots.
     */
    class CacheData(conversations: List<Conversation>?, usage: FileTranslateHelper.TransferMaps?) {
        /**
         * Set only by the single-chat constructor. hasConversation tells the two kinds apart, and
         * dialogId throws while this is unset.
         */
        lateinit var conversation: Conversation
        val conversationCaches = ArrayList<CacheData>()
        /**
         * slots[i] always holds SLOT_TYPES[i] in both kinds of data. This is what lets the
         * aggregate add cache.slots[i] into slots[i] and lets SubItems pair items[i] with
         * slots[i].
         */
        val slots = List(SLOT_TYPES.size) { Slot(SLOT_TYPES[it]) }
        var usedSize = 0L
        var totalSize = 0L
        /**
         * Normalized ids of the chats marked for clearing. TypeListView fills it, and clear and
         * selectedSize read it.
         */
        val pendingDialogIds = ArrayList<String>()

        init {
            val sessions = usage?.downloadTasks
            if (conversations != null && sessions != null) {
                for (conversation in conversations) {
                    // Usage is looked up by the normalized id first, then by the raw dialogId; a
                    // chat found under neither is skipped.
                    val types = sessions[conversation.normalizedDialogId] ?: sessions[conversation.dialogId] ?: continue
                    val cache = CacheData(conversation, types)
                    // Chats with no cached bytes are left out of both the list and the sums.
                    if (cache.totalSize > 0) {
                        conversationCaches.add(cache)
                        // This chat's per-type sizes and files are folded into the same slot of
                        // the aggregate.
                        for (i in slots.indices) slots[i].add(cache.slots[i].getSize(), cache.slots[i].usedFiles)
                        totalSize += cache.totalSize
                    }
                }
                // Largest chat first, so the list rows run by size.
                conversationCaches.sortByDescending { it.totalSize }
                // Every slot starts checked, so the selected size starts equal to the total.
                usedSize = totalSize
            }
        }

        /**
         * With photos at 3 MB and videos at 2 MB in types, those two slots get their sizes and the
         * other five stay 0; totalSize and usedSize both become 5 MB.
         */
        constructor(conversation: Conversation, types: Map<FileUpDownloadManager.FileType, FileTranslateHelper.TransferMaps.UsageSummary>) : this(null, null) {
            this.conversation = conversation
            for (slot in slots) {
                types[slot.type]?.let { slot.add(it.total, it.usedFiles) }
                totalSize += slot.getSize()
            }
            usedSize = totalSize
        }

        fun hasConversation(): Boolean = this::conversation.isInitialized

        /**
         * pendingDialogIds and clear compare chats by this normalized id.
         */
        fun dialogId(): String = conversation.normalizedDialogId

        /** Runs the usage scan on a worker thread and calls back from there. */
        fun loadAsync(userId: Long, callback: CallbackUtils.VoidCallback) {
            TaskRunner.execute(object : TaskRunner.ThreadTask() {
                override fun run() {
                    loadSync(userId, callback)
                }
            })
        }

        /** Runs the callback on this thread; it scans the usage of userId and rebinds. */
        fun loadSync(userId: Long, callback: CallbackUtils.VoidCallback) {
            CallbackUtils.callVoid(callback)
        }

        /** Toasts the size freed since this data was built, formatted into process. */
        fun showClearedFor(newCache: CacheData, process: String) {
            if (process.isEmpty()) return
            // The result is clamped at 0 so that a reload which found more data never shows a
            // negative size. For example, 120 MB before and 80 MB after toasts 40 MB.
            val freed = maxOf(0L, totalSize - newCache.totalSize)
            BaseAndroidUtilities.runOnUiThread {
                PopTipUtils.showShortToast(String.format(process, FormatUtils.formatSize(freed)))
            }
        }

        /** Deletes the checked slots' files of each pending chat; a chat with all slots checked goes whole. */
        fun clear(userId: Long, callback: CallbackUtils.VoidCallback) {
            // Single-chat data clears itself; the all-chats data walks every chat but acts only on
            // the pending ones.
            val caches = if (hasConversation()) listOf(this) else conversationCaches
            val ids = ArrayList<String>()
            val files = ArrayList<FileTranslateHelper.TransferMaps.UsedFile>()
            for (cache in caches) {
                if (!pendingDialogIds.contains(cache.dialogId())) continue
                // The checks come from this object's slots, which are the type rows, while the
                // files come from each chat's slots. When every type is checked, the chat's id is
                // passed instead of its file list.
                if (slots.all { it.isChecked() }) {
                    ids.add(cache.dialogId())
                } else {
                    for (i in slots.indices) {
                        if (slots[i].isChecked()) files.addAll(cache.slots[i].usedFiles)
                    }
                }
            }
            FileTranslateHelper.deleteUsedFiles(userId, ids, files, callback)
        }
    }

    /** Total and selected size above the type rows. */
    class TitleView(context: Context) : LinearLayout(context) {
        var subItems: SubItems? = null
        private val totalView = AppCompatTextView(context)
        private val selectedView = AppCompatTextView(context)

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, BaseLayout.getDp16(), 0, BaseLayout.getDp16())
            totalView.textSize = 24f
            addView(totalView)
            addView(selectedView)
        }

        fun bindCache(cache: CacheData) {
            // The large line shows totalSize; the second line formats usedSize into
            // storage_menu_selected.
            totalView.text = FormatUtils.formatSize(cache.totalSize)
            selectedView.text = context.getString(R.string.storage_menu_selected, FormatUtils.formatSize(cache.usedSize))
        }
    }

    /** One row per file type, the types from the fifth on folded under otherItem. */
    class SubItems(context: Context) : LinearLayout(context) {
        /**
         * items[i] matches SLOT_TYPES[i] and SLOT_NAMES[i] for all seven types, including those
         * nested inside otherItem.
         */
        private val items = ArrayList<StorageItemView>()
        val otherItem = StorageItemView(context)

        init {
            orientation = VERTICAL
            for (i in SLOT_TYPES.indices) {
                val item = StorageItemView(context)
                item.setText(context.getString(SLOT_NAMES[i]))
                item.initCheckBox()
                items.add(item)
                // With OTHER_START at 4, photos, videos, documents and music get their own rows;
                // voice, stickers and misc sit under otherItem.
                if (i < OTHER_START) addView(item) else otherItem.addSubItem(item)
            }
            otherItem.setText(context.getString(R.string.drive_others))
            otherItem.initCheckBox()
            addView(otherItem)
        }

        fun bindCache(cache: CacheData) {
            var other = 0L
            for (i in items.indices) {
                val slot = cache.slots[i]
                items[i].setSecondText(FormatUtils.formatSize(slot.getSize()))
                items[i].setCheckedWithCallback(slot.isChecked(), false)
                // The percent is the slot's share of the total: 25 MB of 100 MB gives 0.25, and a
                // zero total gives 0 instead of dividing by zero.
                items[i].setPercent(if (cache.totalSize > 0) slot.getSize().toFloat() / cache.totalSize else 0f, false)
                // Listeners are replaced on each bind so the toggles act on the cache that was
                // just bound.
                items[i].setCheckListener(SingleItemToggle(cache, i, this))
                if (i >= OTHER_START) other += slot.getSize()
            }
            otherItem.setSecondText(FormatUtils.formatSize(other))
            // The Others box shows as checked while any of the folded types is checked.
            otherItem.setCheckedWithCallback(cache.slots.drop(OTHER_START).any { it.isChecked() }, false)
            otherItem.setCheckListener(OtherItemToggle(cache, this))
            (context as? CacheControlActivity)?.titleViewBind(cache)
        }

        fun selectItem(index: Int) {
            if (index < 0 || index >= items.size) return
            // A type folded under a collapsed Others row is not highlighted itself; otherItem is
            // highlighted instead.
            if (index >= OTHER_START && !otherItem.isExpanded()) otherItem.startHighlight() else items[index].startHighlight()
        }
    }

    private fun titleViewBind(cache: CacheData) {
        titleView.bindCache(cache)
    }

    /** The keep-media rows for private and group chats, each opening a TimeSelectView. */
    class AutoRemoveView(activity: CacheControlActivity) : LinearLayout(activity) {
        /**
         * The order matters: the value stored in DataManagerConfig is used directly as an index, 0
         * for forever through 3 for one day. getOrNull passes null for any value outside 0..3.
         */
        private val durationOptions = arrayOf(
            activity.getString(R.string.setting_keep_media_forever),
            activity.getString(R.string.setting_data_chat_one_month),
            activity.getString(R.string.setting_data_chat_one_week),
            activity.getString(R.string.setting_data_chat_one_day)
        )
        private val privateChatItem = StorageItemView(activity)
        private val groupChatItem = StorageItemView(activity)
        private var popup: PopupWindow? = null

        init {
            orientation = VERTICAL
            val userId = CurrentUser.getUserId()
            privateChatItem.setText(activity.getString(R.string.storage_private_chats))
            privateChatItem.setSecondText(durationOptions.getOrNull(DataManagerConfig.getInstance().getPrivateChatMediaLimitTime(userId)))
            privateChatItem.setRightClickListener(AutoRemovePrivateChatClick(activity, activity, this))
            groupChatItem.setText(activity.getString(R.string.storage_group_chats))
            groupChatItem.setSecondText(durationOptions.getOrNull(DataManagerConfig.getInstance().getGroupChatMediaLimitTime(userId)))
            groupChatItem.setRightClickListener(AutoRemoveGroupChatClick(activity, activity, this))
            addView(privateChatItem)
            addView(groupChatItem)
        }

        fun setWindow(window: PopupWindow?) {
            this.popup = window
        }

        companion object {
            @JvmStatic
            fun getDurationOptions(view: AutoRemoveView): Array<String>? = view.durationOptions

            @JvmStatic
            fun getPrivateChatItem(view: AutoRemoveView): StorageItemView? = view.privateChatItem

            @JvmStatic
            fun getGroupChatItem(view: AutoRemoveView): StorageItemView? = view.groupChatItem
        }
    }

    /**
     * Keep-media choices in a popup: one row per option, the selected one marked, and below them
     * the exceptions row that opens CacheTimeExceptionActivity for private or group chats.
     */
    class TimeSelectView(context: Context, options: Array<String>?, selected: Int, private val isGroup: Boolean) : LinearLayout(context) {
        private var selectListener: ((Int) -> Unit)? = null
        private var closeRunnable: Runnable? = null
        private val exceptionView = AppCompatTextView(context)

        init {
            orientation = VERTICAL
            setBackgroundResource(R.color.color_ffffffff_ff212121)
            options?.forEachIndexed { index, option ->
                addView(AppCompatTextView(context).apply {
                    // The current choice gets a check prefix; a selected value outside the option
                    // range marks none.
                    text = if (index == selected) "✓ $option" else option
                    setPadding(BaseLayout.getDp16(), BaseLayout.getDp12(), BaseLayout.getDp16(), BaseLayout.getDp12())
                    setOnClickListener {
                        // The listener runs before the close runnable, so the choice is reported
                        // before the popup closes.
                        selectListener?.invoke(index)
                        closeRunnable?.run()
                    }
                }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
            exceptionView.setText(R.string.storage_exceptions)
            exceptionView.setPadding(BaseLayout.getDp16(), BaseLayout.getDp12(), BaseLayout.getDp16(), BaseLayout.getDp12())
            exceptionView.setOnClickListener {
                val intent = Intent(context, CacheTimeExceptionActivity::class.java)
                // isGroup is passed under is_group, so the exceptions screen opens for the same
                // chat kind as this popup.
                intent.putExtra("is_group", isGroup)
                context.startActivity(intent)
                closeRunnable?.run()
            }
            addView(exceptionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }

        fun setSelectListener(listener: (Int) -> Unit) {
            selectListener = listener
        }

        fun setCloseRunnable(runnable: Runnable) {
            closeRunnable = runnable
        }

        fun hideException() {
            exceptionView.visibility = View.GONE
        }
    }

    /**
     * Rows of a CacheData: one per chat for the whole usage, one per type for a single chat,
     * under a sticky header row. In select mode a tap marks the row for clearing; otherwise a
     * chat row opens its ChatDetailDialog.
     */
    open class TypeListView(context: Context?, types: List<Int>?) : FrameLayout(context!!) {
        var cacheData: CacheData? = null
        var canScroll = true
        /**
         * A null types list means every slot index. In single-chat mode, types maps a row index to
         * a slot index.
         */
        private val types: List<Int> = types ?: SLOT_TYPES.indices.toList()
        private var inSelectMode = false
        private val typeAdapter = TypeAdapter()
        private val recyclerView = RecyclerView(context!!)

        init {
            recyclerView.layoutManager = TypeLayoutManager(context, this)
            recyclerView.adapter = typeAdapter
            addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }

        /**
         * These hooks have empty bodies here. refreshItems calls clearViewCache, clearSelected
         * calls dismissDialog, and updateSelectedSize forwards to showSizeText.
         */
        open fun clearViewCache() {}

        open fun findCachedView(id: Int): View? = findViewById(id)

        open fun dismissDialog() {}

        open fun showSizeText(size: Long) {}

        open fun updateSelectedSize(selectedSize: Long) {
            showSizeText(selectedSize)
        }

        fun getAdapter(): TypeAdapter = typeAdapter

        fun setInSelectMode(inSelectMode: Boolean) {
            this.inSelectMode = inSelectMode
            typeAdapter.notifyDataSetChanged()
        }

        fun refreshItems() {
            clearViewCache()
            typeAdapter.notifyDataSetChanged()
        }

        fun bindCacheData(data: CacheData) {
            cacheData = data
            // Binding single-chat data marks its own chat pending, so its clear button acts at
            // once. All-chats data marks every chat only in select mode, and the contains check
            // keeps each id once across rebinds.
            if (data.hasConversation()) {
                data.pendingDialogIds.add(data.dialogId())
            } else if (inSelectMode) {
                data.conversationCaches.forEach { if (!data.pendingDialogIds.contains(it.dialogId())) data.pendingDialogIds.add(it.dialogId()) }
            }
            (context as? CacheControlActivity)?.takeIf { !data.hasConversation() }?.onCacheBound(data)
            typeAdapter.notifyDataSetChanged()
            updateSelectedSize(selectedSize())
        }

        /**
         * Drops every pending chat and leaves select mode; the shown selected size becomes 0.
         */
        fun clearSelection() {
            cacheData?.pendingDialogIds?.clear()
            inSelectMode = false
            refreshItems()
            updateSelectedSize(0)
        }

        private fun selectedSize(): Long {
            val data = cacheData ?: return 0
            if (data.hasConversation()) {
                // A single chat counts its checked types: photos at 3 MB checked and videos at 2
                // MB unchecked give 3 MB. All-chats data counts whole pending chats and ignores
                // the type checks.
                return if (data.pendingDialogIds.isEmpty()) 0 else data.slots.filter { it.isChecked() }.sumOf { it.getSize() }
            }
            return data.conversationCaches.filter { data.pendingDialogIds.contains(it.dialogId()) }.sumOf { it.totalSize }
        }

        /**
         * position excludes the header row, because callers pass the adapter position minus 1.
         */
        private fun onRowClick(position: Int) {
            val data = cacheData ?: return
            if (data.hasConversation()) {
                val slot = data.slots[types[position]]
                slot.setChecked(!slot.isChecked())
            } else if (inSelectMode) {
                val id = data.conversationCaches[position].dialogId()
                // remove returns false when the id was not pending, so one tap adds the chat and
                // the next tap removes it.
                if (!data.pendingDialogIds.remove(id)) data.pendingDialogIds.add(id)
            } else {
                val activity = context as? CacheControlActivity ?: return
                // Outside select mode a tap only opens the chat's detail, so the refresh below is
                // skipped.
                ChatDetailDialog(activity, data.conversationCaches[position]).show()
                return
            }
            typeAdapter.notifyDataSetChanged()
            updateSelectedSize(selectedSize())
        }

        inner class TypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private var stickyHeader: TextView? = null

            fun getStickyHeader(): View? = stickyHeader?.takeIf { it.isAttachedToWindow }

            fun getStickyTitleView(): View? = stickyHeader

            /**
             * Position 0 is always the header (type 0); every other row is a StorageItemView.
             */
            override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

            override fun getItemCount(): Int {
                val data = cacheData ?: return 0
                // Three chats with cache give 4 rows, the header plus one per chat; a single chat
                // gives 1 + types.size.
                return 1 + if (data.hasConversation()) types.size else data.conversationCaches.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The created header is remembered, and getStickyHeader hands it out only while it
                // is attached.
                val view = if (viewType == 0) AppCompatTextView(parent.context).also { stickyHeader = it } else StorageItemView(parent.context)
                view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val data = cacheData ?: return
                val view = holder.itemView
                if (view is TextView) {
                    view.text = if (data.hasConversation()) ConversationManager.getDisplayName(data.conversation) else context.getString(R.string.storage_chats)
                    view.setPadding(BaseLayout.getDp16(), BaseLayout.getDp12(), BaseLayout.getDp16(), BaseLayout.getDp12())
                    return
                }
                val item = view as StorageItemView
                val index = position - 1
                if (data.hasConversation()) {
                    val slot = data.slots[types[index]]
                    item.setText(context.getString(SLOT_NAMES[types[index]]))
                    item.setSecondText(FormatUtils.formatSize(slot.getSize()))
                    // Unchecked types are dimmed to half alpha.
                    item.alpha = if (slot.isChecked()) 1f else 0.5f
                } else {
                    val cache = data.conversationCaches[index]
                    item.setText(ConversationManager.getDisplayName(cache.conversation))
                    item.setSecondText(FormatUtils.formatSize(cache.totalSize))
                    // Outside select mode alpha is set back to 1, because a recycled row may still
                    // carry a dimmed value.
                    if (inSelectMode) item.alpha = if (data.pendingDialogIds.contains(cache.dialogId())) 1f else 0.5f else item.alpha = 1f
                }
                // absoluteAdapterPosition is read at click time, so the index stays right after
                // rows shift; minus 1 skips the header.
                item.setOnClickListener { onRowClick(holder.absoluteAdapterPosition - 1) }
                // A long press on a chat row starts select mode with that chat selected.
                item.setOnLongClickListener {
                    // The long press does nothing in a single chat or while select mode is already
                    // on, and returns false so the press is not consumed.
                    if (data.hasConversation() || inSelectMode) return@setOnLongClickListener false
                    inSelectMode = true
                    onRowClick(holder.absoluteAdapterPosition - 1)
                    true
                }
            }
        }
    }

    /** One chat's usage per type, with its own clear button. */
    class ChatDetailDialog(private val activity: CacheControlActivity, cache: CacheData) : Dialog(activity) {
        private val mRootLayout = LinearLayout(activity)
        private val mTitleView2 = AppCompatTextView(activity)
        private val mClearCacheView = AppCompatTextView(activity)
        /**
         * Lists all seven types for the chat; bindCacheData below marks the chat as pending at
         * once.
         */
        private val mDialogListView = ChatDetailTypeListView(this, activity, SLOT_TYPES.indices.toMutableList())

        init {
            mRootLayout.orientation = LinearLayout.VERTICAL
            mRootLayout.setBackgroundResource(R.color.color_ffffffff_ff212121)
            mTitleView2.text = ConversationManager.getDisplayName(cache.conversation)
            mTitleView2.visibility = View.GONE
            mRootLayout.addView(mTitleView2)
            mRootLayout.addView(mDialogListView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            mClearCacheView.gravity = Gravity.CENTER
            mClearCacheView.setPadding(0, BaseLayout.getDp16(), 0, BaseLayout.getDp16())
            // Uses the same clearSelected as the screen's button, with this dialog's list as the
            // source of the pending chat and the checked types.
            mClearCacheView.setOnClickListener { activity.clearSelected(cache, mDialogListView) }
            mRootLayout.addView(mClearCacheView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            setContentView(mRootLayout)
            mDialogListView.bindCacheData(cache)
        }

        fun getDialogListView(): TypeListView = mDialogListView

        fun getRootLayout(): View = mRootLayout

        fun getTitleView2(): View = mTitleView2

        fun getClearCacheView(): TextView = mClearCacheView
    }

    /** A music file row: cover, name, artist and size views. */
    class AudioItemView(context: Context) : LinearLayout(context) {
        private val mCoverView = AppCompatImageView(context)
        private val mNameView = AppCompatTextView(context)
        private val mArtistView = AppCompatTextView(context)
        private val mSizeView = AppCompatTextView(context)

        init {
            addView(mCoverView, LayoutParams(BaseLayout.getDp32(), BaseLayout.getDp32()))
            val texts = LinearLayout(context).apply { orientation = VERTICAL }
            texts.addView(mNameView)
            texts.addView(mArtistView)
            // The text column takes the width left between the 32 dp cover and the size text.
            addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(mSizeView)
        }

        fun getCoverView(): View? = mCoverView
        fun getNameView(): TextView? = mNameView
        fun getArtistView(): TextView? = mArtistView
        fun getSizeView(): TextView? = mSizeView
    }

    /** The menu shown over a long-pressed music row; it draws that row through AudioMenuCenterProxy. */
    abstract class AudioMenuDialog(context: Context, private val itemView: AudioItemView) :
        BlurMenuDialog(context, itemView, UiMode.Direct.CENTER, false, false) {
        fun getItemView(): AudioItemView = itemView

        override fun createCenterProxy(): BlurMenuDialog.CenterProxy<*> = AudioMenuCenterProxy(this, context, itemView)
    }

    companion object {
        private const val EXTRA_CLEAR = "clear_cache"
        /**
         * Index of the first slot type that SubItems nests under the Others row.
         */
        private const val OTHER_START = 4
        /**
         * This order defines the slot indexes everywhere; SLOT_NAMES must keep the same order and
         * length.
         */
        private val SLOT_TYPES = arrayOf(
            FileUpDownloadManager.FileType.TYPE_PHOTO,
            FileUpDownloadManager.FileType.TYPE_VIDEO,
            FileUpDownloadManager.FileType.TYPE_DOCUMENT,
            FileUpDownloadManager.FileType.TYPE_MUSIC,
            FileUpDownloadManager.FileType.TYPE_AUDIO,
            FileUpDownloadManager.FileType.TYPE_STICKERS,
            FileUpDownloadManager.FileType.TYPE_MISC
        )
        private val SLOT_NAMES = intArrayOf(
            R.string.setting_data_photos,
            R.string.setting_data_videos,
            R.string.setting_data_documents,
            R.string.storage_music,
            R.string.setting_data_chat_file_voice,
            R.string.local_file_type_sticker,
            R.string.drive_others
        )
        private val TYPES = SLOT_TYPES.indices.toList()

        @JvmStatic
        fun start(context: Context?) {
            if (context == null) return
            context.startActivity(Intent(context, CacheControlActivity::class.java))
        }

        /** Opens the screen with every chat already selected for clearing. */
        @JvmStatic
        fun clearCache(activity: Activity?) {
            if (activity == null) return
            activity.startActivity(Intent(activity, CacheControlActivity::class.java).putExtra(EXTRA_CLEAR, true))
        }

        @JvmStatic
        fun getPopupWindow(activity: CacheControlActivity): PopupWindow? = activity.popupWindow

        @JvmStatic
        fun setPopupWindow(activity: CacheControlActivity, window: PopupWindow?) {
            activity.popupWindow = window
        }
    }
}
