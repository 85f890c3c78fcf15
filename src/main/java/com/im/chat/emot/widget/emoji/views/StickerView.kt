/*
 * Shows a sticker panel: a five-column grid whose sections (favourites, recents, then each pack)
 * each begin with a title row, plus an optional tab strip that jumps between those sections.
 * initViews builds the views and empty lists, then posts loadData, which reads all three sources
 * on a worker thread and hands them to the main thread. Every change to the three lists ends in
 * refreshTabs, which rebuilds both the grid items and the tabs from scratch. Listeners registered
 * while attached keep the lists current, tab taps scroll the grid, and grid scrolling moves the
 * tab highlight.
 */
package com.im.chat.emot.widget.emoji.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.google.android.material.appbar.AppBarLayout
import com.im.chat.chatwindow.base.ChatEventBus
import com.im.chat.chatwindow.base.ChatEventHost
import com.im.chat.chatwindow.base.ChatEventUtils
import com.im.chat.chatwindow.controller.Depot
import com.im.chat.chatwindow.helper.StateHolder
import com.im.chat.emot.sticker.Recent
import com.im.chat.emot.sticker.RecentEmojiStickerManager
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.StickerPackInfo
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.ui.StickerSetActivity
import com.im.chat.emot.widget.emoji.Emoji
import com.im.chat.emot.widget.emoji.EmojiItem
import com.im.chat.emot.widget.emoji.EmojiPanelBehavior
import com.im.chat.emot.widget.emoji.EmojiPanelConfig
import com.im.chat.emot.widget.emoji.holder.StickerHolder
import com.im.chat.emot.widget.emoji.holder.TitleHolder
import com.im.common.adapter.BaseViewHolder2
import com.im.common.ktx.startWork
import com.lorrotor.utilities.BaseAndroidUtilities
import com.lorrotor.utilities.Utilities
import java.util.Collections

@SuppressLint("ViewConstructor", "NotifyDataSetChanged")
open class StickerView(context: Context, config: EmojiPanelConfig.StickerPanelConfig) :
    AbsVPView<EmojiItem, EmojiPanelConfig.StickerPanelConfig>(context, config), ChatEventHost {

    companion object {
        private const val FAV_PAGE_TAG = "page_fav"
        private const val RECENT_PAGE_TAG = "page_recent"
        private const val ADD_STICKER_PAGE_TAG = "page_add_sticker"
        private const val STICKER_PACK_PAGE_TAG = "page_sticker_pack"
        private const val STICKER_SETTING_PAGE_TAG = "page_sticker_setting"
    }

    private var addStickerView: AddStickerView? = null
    /**
     * Makes refreshTabs select the first tab once, on the first refresh that has a tabs layout.
     */
    private var firstLoad = true
    /**
     * Stays null when pack.showStickerTabs is false; refreshTabs then updates only the grid.
     */
    private var tabsLayout: StickerTabsLayout? = null

    /**
     * These three lists are the only input refreshTabs reads; they are assigned in initViews, so
     * no listener or refresh may run before it.
     */
    private lateinit var favStickers: ArrayList<StickerInfo>
    private lateinit var recentStickers: ArrayList<Recent.Sticker>
    private lateinit var myStickerPacks: ArrayList<StickerPackInfo>

    private val tabsListener = object : ScaleTabsLayout.Listener {
        override fun onDragStart(pack: Any) {
        }

        // Keeps myStickerPacks in step with a drag by swapping the two packs; if either tab object
        // is not a pack in the list (indexOf gives -1), nothing changes.
        override fun onTabMoved(pack1: Any, pack2: Any) {
            val tab1Index = myStickerPacks.indexOf(pack1)
            val tab2Index = myStickerPacks.indexOf(pack2)
            if (tab1Index >= 0 && tab2Index >= 0) {
                Collections.swap(myStickerPacks, tab1Index, tab2Index)
            }
        }

        // Maps a tab index to the grid position of that section's title. sectionNum starts at
        // index + 1 and drops at each title; the loop stops on the title where it reaches zero.
        // Example: items [favTitle, s, s, recentTitle, r] with index 1 gives sectionNum 2; the
        // title at 0 leaves 1, positions 1 and 2 follow, the title at 3 reaches 0, so startPos is
        // 3. An index past the last section gives items.size.
        override fun onTabSelected(index: Int, tag: Any?) {
            if (tag == ADD_STICKER_PAGE_TAG) {
                addStickerView?.visibility = VISIBLE
                recyclerView.visibility = GONE
                return
            }
            addStickerView?.visibility = GONE
            recyclerView.visibility = VISIBLE
            // The cast holds because initViews always assigns a StickerRecyclerView, which extends
            // AutoScrollRecyclerView.
            val autoScrollRecyclerView = recyclerView as AutoScrollRecyclerView
            var sectionNum = index + 1
            var startPos = 0
            for (i in items.indices) {
                if (items[i].hasTitle()) {
                    sectionNum--
                    if (sectionNum == 0) {
                        break
                    }
                }
                startPos++
            }
            autoScrollRecyclerView.autoScrollTo(startPos)
        }

        override fun onDragEnd() {
            // Saves the dragged order through the manager; on success the returned list replaces
            // the local one and the tabs are rebuilt. On error nothing is refreshed and the local
            // list keeps its swapped order.
            UserStickerManager.getInstance(userId).resetMyStickerPacks(myStickerPacks) { isHasError, stickerPackList ->
                if (!isHasError) {
                    myStickerPacks.clear()
                    myStickerPacks.addAll(stickerPackList)
                    refreshTabs()
                }
            }
        }
    }

    /**
     * Tab 0 is the first section tab when any section exists, otherwise the add tab, because
     * refreshTabs inserts section tabs ahead of the add and setting tabs.
     */
    private fun selectFirstTab(tabsLayout: StickerTabsLayout) {
        val tab = tabsLayout.getTab(0)
        tabsLayout.selectTab(tab)
    }

    private val favStickerListener = object : UserStickerManager.FavStickerListener {
        override fun onFavStickerAdded(stickerInfo: StickerInfo) {
            // Ignores duplicates; a new favourite goes to the front, so it appears first in its
            // section.
            if (favStickers.contains(stickerInfo)) {
                return
            }
            favStickers.add(0, stickerInfo)
            refreshTabs()
        }

        override fun onFavStickerRemoved(stickerInfo: StickerInfo) {
            if (favStickers.remove(stickerInfo)) {
                refreshTabs()
            }
        }

        // Replaces the whole list; after refreshTabs has diffed the items in, they are also passed
        // to the adapter through setData2.
        override fun onFavStickersChanged(stickers: List<StickerInfo>) {
            favStickers.clear()
            favStickers.addAll(stickers.toList())
            refreshTabs()
            adapter.setData2(items)
        }
    }

    private val recentStickerListener = object : RecentEmojiStickerManager.RecentStickerListener {
        override fun onRecentStickersChanged(recentStickerList: List<Recent>) {
            recentStickers.clear()
            recentStickers.addAll(recentStickerList as List<Recent.Sticker>)
            refreshTabs()
        }
    }

    private val stickerPackListener: UserStickerManager.StickerPackListener = object : UserStickerManager.StickerPackListener {
        // Replaces the whole pack list with the new one and rebuilds.
        override fun onMyStickerPacksChanged(packs: List<StickerPackInfo>) {
            myStickerPacks.clear()
            myStickerPacks.addAll(packs)
            refreshTabs()
        }

        override fun onStickerPackUpdateFailed(stickerPacketInfo: StickerPackInfo, errorCode: Int, errorStr: String) {
        }

        override fun onStickerPackRemoved(stickerPacketInfo: StickerPackInfo) {
            if (myStickerPacks.remove(stickerPacketInfo)) {
                refreshTabs()
            }
        }

        // A new pack is put first, so its tab and section come before all other packs.
        override fun onStickerPackAdded(stickerPacketInfo: StickerPackInfo) {
            if (!myStickerPacks.contains(stickerPacketInfo)) {
                myStickerPacks.add(0, stickerPacketInfo)
                refreshTabs()
            }
        }
    }

    /**
     * 加载数据
     */
    protected open fun loadData() {
        // The three reads run on a worker thread; the results are posted back because refreshTabs
        // asserts the main thread, and the lists are only changed there.
        startWork("TAG_THREAD_EmojiPanelView") {
            // toList takes a copy, so later changes in the manager do not alter this snapshot.
            val favStickers = UserStickerManager.getInstance(userId).getFavStickers().toList()
            val recentStickers = RecentEmojiStickerManager.getInstance(userId).getRecentStickers()
            val myStickerPacks = UserStickerManager.getInstance(userId).visibleStickerPacks

            Utilities.ui().post {
                this@StickerView.favStickers.clear()
                this@StickerView.favStickers.addAll(favStickers)

                this@StickerView.recentStickers.clear()
                this@StickerView.recentStickers.addAll(recentStickers as List<Recent.Sticker>)

                this@StickerView.myStickerPacks.clear()
                this@StickerView.myStickerPacks.addAll(myStickerPacks)
                refreshTabs()
            }
        }
    }

    /**
     * 刷新tab显示
     */
    protected open fun refreshTabs() {
        Utilities.assertMainThread()
        // Final tab order is the section tabs, then add, then setting. Example: favourites,
        // recents and two packs give [fav, recent, packA, packB, add, setting]. groupIndex counts
        // the sections added so far and is the slot where the next section tab goes.
        val tabs = ArrayList<ScaleTabsLayout.Tab>()
        var groupIndex = 0
        val addTab = ScaleTabsLayout.Tab(R.drawable.input_panel_tab_add)
        addTab.tag = ADD_STICKER_PAGE_TAG
        tabs.add(addTab)


        val settingTab = ScaleTabsLayout.Tab(R.drawable.input_panel_tab_setting)
        settingTab.selected = false
        // Opens StickerSetActivity unless StateHolder.dispatchIfActive returns true.
        settingTab.onClickListener = View.OnClickListener {
            if (StateHolder.getInstance().dispatchIfActive()) return@OnClickListener

            context.startActivity(Intent(context, StickerSetActivity::class.java))
        }
        tabs.add(settingTab)

        // Each section adds one titled EmojiItem followed by its untitled sticker items; the
        // adapter tells the two apart by whether the title is empty.
        items.clear()
        if (favStickers.isNotEmpty()) {
            tabs.add(0, ScaleTabsLayout.Tab(R.drawable.input_panel_tab_fav, 0))
            val item = EmojiItem()
            item.title = context.getString(R.string.sticker_favorite)
            items.add(item)
            items.addAll(favStickers.map {
                EmojiItem(it).apply {
                    // Favourite sticker rows are built visible, like recent and pack rows.
                    isHidden = false
                }
            })
            groupIndex++
        }
        if (recentStickers.isNotEmpty()) {
            // The post-increment passes the current groupIndex to Tab, then advances it for the
            // next section.
            tabs.add(groupIndex, ScaleTabsLayout.Tab(R.drawable.input_panel_tab_recent, groupIndex++))

            val item = EmojiItem()
            item.title = context.getString(R.string.emoji_recently)
            items.add(item)
            items.addAll(recentStickers.map {
                // Marks these rows as recent stickers.
                EmojiItem(it).apply {
                    //标识是最近使用的贴图
                    this.isRecent = true
                }
            })
        }
        if (myStickerPacks.isNotEmpty()) {
            for (groupInfo in myStickerPacks) {
                tabs.add(groupIndex, ScaleTabsLayout.Tab(groupInfo, groupIndex++))
                val item = EmojiItem()
                item.title = groupInfo.getName()
                items.add(item)
                val stickers = groupInfo.stickers
                items.addAll(stickers.map { info ->
                    EmojiItem(info)
                })
            }
        }
        // The grid is diffed in before the tab check, so it updates even when there is no tab
        // strip.
        adapter.setDataWithDiff(items)
        if (tabsLayout == null) {
            return
        }
        tabsLayout?.setTabs(tabs)
        // Selects the first tab on the first load, or when the new tabs leave none selected; it is
        // posted, so it runs after this call returns.
        if (firstLoad || !tabsLayout!!.hasSelectedTab()) {
            firstLoad = false
            tabsLayout?.post {
                selectFirstTab(tabsLayout!!)
            }
        }
    }

    /**
     * Registers for chat events of that account; onClose unregisters them.
     */
    override fun onOpen(account: Int) {
        ChatEventUtils.register(this, account)
    }

    override fun onClose(account: Int) {
        ChatEventUtils.unregister(this, account)
    }

    override fun getEventBus(account: Int): ChatEventBus {
        return ChatEventUtils.getOrCreateBus(this, account)
    }

    override fun getEventTypePrefix(account: String): String {
        return ChatEventUtils.getEventPrefix(this, account)
    }

    override fun initViews() {
        // The inflated layout supplies the toolbar and app_bar looked up below.
        LayoutInflater.from(context).inflate(R.layout.layout_sticker, this)
        recyclerView =
            StickerRecyclerView(
                context
            )
        // Five sticker cells per row; the adapter's span lookup makes each title row fill the
        // whole row.
        val layoutManager =
            GridLayoutManager(context, 5)
        layoutManager.initialPrefetchItemCount = 5
        recyclerView.setLayoutManager(layoutManager)
        adapter = StickerAdapter()
        // Ids come from each item's hashCode, so items with equal hashes get the same id.
        adapter.setHasStableIds(true)
        recyclerView.setAdapter(adapter)

        val layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.leftMargin = BaseAndroidUtilities.dp(8f)
        layoutParams.rightMargin = BaseAndroidUtilities.dp(8f)
        // The scroll behaviour is attached only when the tab strip is shown.
        if (pack.showStickerTabs) {
            layoutParams.setBehavior(EmojiPanelBehavior())
        }
        addView(recyclerView, layoutParams)

        if (pack.showStickerTabs) {
            addStickerView = AddStickerView(context)
            // Most callbacks do nothing; the dialog id is taken from this view's own delegate.
            addStickerView!!.setDelegate(object : AbsVPView.EmojiViewDelegate {
                override fun onQueryChanged(o: String?) = Unit

                override fun onEmojiSent(emoji: Emoji?, time: Long, processType: Int, action: String?) = Unit

                override fun getPositions(): IntArray = EmojiPanelPadding.computePadding(this)

                override fun getDialogId(): String = this@StickerView.delegate.getDialogId()

                override fun onStickerSelected(view: View?, packetInfo: StickerInfo?, isPack: Boolean) = Unit
            })
            addStickerView?.visibility = GONE
            val layoutParams2 = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams2.setBehavior(EmojiPanelBehavior())
            addView(addStickerView, layoutParams2)
            tabsLayout = StickerTabsLayout(context, BaseAndroidUtilities.dp(24f), BaseAndroidUtilities.dp(36f))
            findViewById<Toolbar>(R.id.toolbar).addView(tabsLayout)
        } else {
            // Without tabs the app bar is hidden.
            findViewById<AppBarLayout>(R.id.app_bar).visibility = GONE
        }
        // Created before the load is posted, so the posted block in loadData always finds them.
        favStickers = ArrayList()
        recentStickers = ArrayList()
        myStickerPacks = ArrayList()
        // Posting defers the load until initViews has returned.
        post(this::postLoadData)
    }

    private fun postLoadData() {
        loadData()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listeners live only while attached; changes made while detached do not reach the lists,
        // and attaching does not reload them.
        UserStickerManager.getInstance(userId).addStickerPackListener(stickerPackListener)
        UserStickerManager.getInstance(userId).addFavStickerChangeListener(favStickerListener)
        RecentEmojiStickerManager.getInstance(userId).addRecentStickerChangeListener(recentStickerListener)
        tabsLayout?.addListener(tabsListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UserStickerManager.getInstance(userId).removeStickerPackListener(stickerPackListener)
        UserStickerManager.getInstance(userId).removeFavStickerChangeListener(favStickerListener)
        RecentEmojiStickerManager.getInstance(userId).removeRecentStickerChangeListener(recentStickerListener)
        tabsLayout?.clearListeners()
    }

    /**
     * Replaces items directly without touching the three lists, so the next refreshTabs rebuilds
     * items from those lists.
     */
    override fun setData(data: Any?) {
        if (data is List<*>) {
            items.clear()
            items.addAll(data as List<EmojiItem>)
            adapter.setData2(items)
        }
    }

    override fun isPreviewEnabled(): Boolean {
        return true
    }

    /**
     * Saves the scroll target when detached and scrolls back to it 50 ms after reattaching.
     */
    private inner class StickerRecyclerView(context: Context) : AutoScrollRecyclerView(context) {
        private var lastScrollOffset = 0

        private fun postRestoreScroll() {
            autoScrollTo(lastScrollOffset)
        }

        override val onScrollListener: PendingScrollListener
            get() = scrollListener3

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            recyclerView.postDelayed(this::postRestoreScroll, 50L)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            // The target is saved before it is reset, otherwise the restore would scroll to the
            // reset value.
            lastScrollOffset = scrollTarget
            resetScrollTarget()
        }

        private val scrollListener3: PendingScrollListener = object : PendingScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // startAllHeavyOperations(1) runs when scrolling stops, and
                // stopAllHeavyOperations(1) runs in any other scroll state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) Depot.getPs(userId.toInt()).startAllHeavyOperations(1)
                else Depot.getPs(userId.toInt()).stopAllHeavyOperations(1)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The section index is the number of titles before the first fully visible item,
                // minus one. Example: titles at 0 and 3, pos 4 gives group 1. If pos is 0 or -1
                // the loop is empty, group stays -1 and the tab does not change.
                if (dy != 0) {
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    val pos = layoutManager.findFirstCompletelyVisibleItemPosition()
                    var group = -1
                    for (i in 0 until pos) {
                        if (items[i].hasTitle()) {
                            group++
                        }
                    }
                    if (group >= 0) {
                        tabsLayout?.setScrollPosition(group)
                    }
                }
            }
        }
    }

    private inner class StickerAdapter : EmojiBaseAdapter<EmojiItem>() {
        /**
         * Type 0 is a title row, type 2 a sticker cell; any other type throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2<*> {
            return when (viewType) {
                0 -> CategoryTitleHolder(this@StickerView, createView(R.layout.view_holder_category_title, parent))
                2 -> StickerHolder.create(parent.context, touchListener, false, delegate)
                else -> throw IllegalArgumentException("unknown type: $viewType")
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (TextUtils.isEmpty(items[position].title)) {
                2
            } else {
                0
            }
        }

        override fun getItemId(position: Int): Long {
            return items[position].hashCode().toLong()
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                // Title rows span all columns; every sticker takes one column.
                layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (getItemViewType(position) == 0) {
                            layoutManager.spanCount
                        } else {
                            1
                        }
                    }
                })
            }
        }

        private inner class CategoryTitleHolder(private val stickerView: StickerView, view: View) : TitleHolder(view) {

            override fun bind(position: Int, title: EmojiItem) {
                super.bind(position, title)
                // The delete button shows only on the title whose text equals the localized
                // recent-sticker string.
                if (context.getString(R.string.emoji_recently) == title.title) {
                    deleteView.visibility = View.VISIBLE
                    deleteView.setOnClickListener { onRecentTitleClick(this, title, stickerView, it) }
                } else {
                    deleteView.visibility = View.GONE
                }
            }

            /**
             * The title is checked again before the recent stickers of this view's user are
             * cleared.
             */
            private fun onRecentTitleClick(holder: CategoryTitleHolder, title: EmojiItem, stickerView: StickerView, v: View) {
                if (holder.itemView.context.getString(R.string.emoji_recently) == title.title) {
                    RecentEmojiStickerManager.getInstance(stickerView.userId).clearRecentSticker()
                }
            }
        }
    }
}
