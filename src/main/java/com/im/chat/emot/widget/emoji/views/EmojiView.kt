/*
 * Builds an emoji picker panel: an 8-column grid of emoji items grouped under title rows, with an
 * optional tab strip placed in the toolbar. loadData reads recent emojis and custom packs on a
 * worker, then posts to the main thread. There refreshTabs rebuilds the flat item list (search
 * row, recent section, standard categories, custom packs) and the matching tab list together.
 * Selecting a tab scrolls the grid to its section, and scrolling the grid selects the tab by
 * counting title rows. Listeners are registered on attach and removed on detach, and dragging
 * custom pack tabs reorders customPacks and sends the new order to UserStickerManager.
 */
package com.im.chat.emot.widget.emoji.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.utils.KeyboardUtils
import com.google.android.material.appbar.AppBarLayout
import com.im.R
import com.im.chat.chatwindow.controller.Depot
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.emoji.EmojiData
import com.im.chat.emot.emoji.EmojiTextHelper
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.chat.emot.sticker.Recent
import com.im.chat.emot.sticker.RecentEmojiStickerManager
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.emot.widget.EmojiClickTextView
import com.im.chat.emot.widget.EmojiColorPickerView
import com.im.chat.emot.widget.emoji.EmojiItem
import com.im.chat.emot.widget.emoji.EmojiPanelBehavior
import com.im.chat.emot.widget.emoji.EmojiPanelConfig.FullPanelConfig
import com.im.chat.emot.widget.emoji.holder.EmojiHolder
import com.im.chat.emot.widget.emoji.holder.EmptyHolder
import com.im.chat.emot.widget.emoji.holder.ImageEmojiHolder
import com.im.chat.emot.widget.emoji.holder.TitleHolder
import com.im.common.adapter.BaseViewHolder2
import com.im.common.ktx.ViewUtils
import com.im.common.ktx.setGone
import com.im.common.ktx.work
import com.im.common.string.StringUtils2
import com.dorlalor.im.R as EnigmaR
import com.lorrotor.utilities.Utilities
import im.CustomEmojiPack
import im.file.UpdateMyCustomEmojiPacksReq
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

/**
 * Item list and adapter live in AbsVPView as items and adapter; this class fills them and keeps
 * the tab strip in step with them.
 */
open class EmojiView(context: Context, showParams: FullPanelConfig) :
    AbsVPView<EmojiItem, FullPanelConfig>(context, showParams) {

    // Read through pack: initViews() runs in AbsVPView's constructor, before this class's fields are set.
    val showParams: FullPanelConfig get() = pack

    // Made on first use: initViews() looks views up before this class's fields are set.
    private var viewCache: LinkedHashMap<Int, View>? = null
    /**
     * Set by the adapter each time it creates a search row (view type 3), so it stays null until
     * the search row has been bound.
     */
    private var searchView: EmojiSearchView? = null
    /**
     * Stays null when showEmojiTabs is off, and every tab-related call then becomes a no-op.
     */
    private var tabsLayout: EmojiTabsLayout? = null
    private var tabsContainer: TabsContainer? = null
    /**
     * Custom pack being dragged, set in onDragStart and read and cleared in onDragEnd.
     */
    private var selectedPack: RowCustomEmojiPack? = null
    /**
     * Makes refreshTabs force a tab selection on the first rebuild even if the strip already
     * reports a selected tab.
     */
    private var firstLoad: Boolean = true
    /**
     * Kept so they can be added again on each attach, because onDetachedFromWindow clears every
     * listener on the strip.
     */
    private val outerTabsListeners: ArrayList<ScaleTabsLayout.Listener> = ArrayList<ScaleTabsLayout.Listener>()

    /**
     * One triple per standard category: tab title, tab icon resource id and emoji list. It is
     * built on first use by refreshTabs or addStandardEmoji.
     */
    private val standardEmojis by lazy {
        val standardEmojis: ArrayList<Triple<String, Int, List<String>>> = java.util.ArrayList<Triple<String, Int, List<String>>>()
        val tabsTitleArray = StringUtils2.getStringsByPrefix("emoji_tab_name_", 8)
        val drawableArray = resources.obtainTypedArray(R.array.emoji_tab_drawable)
        // The category count is the shortest of the three sources; for example 9 data arrays, 8
        // titles and 8 icons give 8 categories.
        val minLength = minOf(EmojiData.dataColored.size, minOf(tabsTitleArray.size, drawableArray.length()))

        for (i in 0 until minLength) {
            // When colored emoji are supported, each category's list is first passed through
            // EmojiTextHelper.filterDisplayable; otherwise the array is used as is.
            val list = if (EmojiUtils2.supportsColor()) {
                EmojiTextHelper.filterDisplayable(EmojiData.dataColored[i])
            } else {
                listOf(*EmojiData.dataColored[i])
            }
            standardEmojis.add(Triple(tabsTitleArray[i], drawableArray.getResourceId(i, 0), list))
        }
        standardEmojis
    }

    private val recentEmojis = mutableListOf<Recent.Emoji>()
    private val customPacks: ArrayList<RowCustomEmojiPack> = ArrayList<RowCustomEmojiPack>()
    /**
     * Both listeners are registered with the managers for userId only while the view is attached.
     */
    private val recentListener = RecentEmojiObserver(showParams, this)
    private val stickerListener = UserStickerListener(showParams, this)


    /**
     * Listener for recent emoji changes
     */
    private class RecentEmojiObserver(
        private val showParams: FullPanelConfig,
        private val view: EmojiView
    ) : RecentEmojiStickerManager.RecentEmojiListener {

        // Replaces the recent list wholesale and rebuilds; it does nothing when showRecent is off,
        // so the recent section stays empty.
        override fun onRecentEmojisChanged(recentEmojiList: List<Recent>) {
            if (showParams.showRecent.not()) return
            view.recentEmojis.clear()
            view.recentEmojis.addAll(recentEmojiList as List<Recent.Emoji>)
            view.refreshTabs()
        }
    }

    private class UserStickerListener(
        private val showParams: FullPanelConfig,
        private val view: EmojiView
    ) : UserStickerManager.CustomEmojiPackListener {
        /**
         * Full replacement of the pack list, followed by a rebuild.
         */
        override fun onMyCustomEmojiPacksChanged(packs: List<RowCustomEmojiPack>) {
            if (showParams.showCustomEmoji.not()) return
            view.customPacks.clear()
            view.customPacks.addAll(packs)
            view.refreshTabs()
        }

        override fun onCustomEmojiPackAdded(pack: RowCustomEmojiPack) {
            if (showParams.showCustomEmoji.not()) return
            // Packs already present, by equals, are ignored; a new pack goes first, so its tab
            // appears right after the standard tab.
            if (view.customPacks.contains(pack).not()) {
                view.customPacks.add(0, pack)
                view.refreshTabs()
            }
        }

        override fun onCustomEmojiPackUpdateFailed(pack: RowCustomEmojiPack, errorCode: Int, errorStr: String) {
        }

        override fun onCustomEmojiPackRemoved(pack: RowCustomEmojiPack) {
            if (showParams.showCustomEmoji.not()) return
            // Rebuilds only when the pack was actually in the list.
            if (view.customPacks.remove(pack)) {
                view.refreshTabs()
            }
        }
    }

    /**
     * Both reads happen off the main thread. The results are swapped in through post because
     * refreshTabs asserts the main thread, and a disabled source yields an empty list.
     */
    protected open fun loadData() {
        work("TAG_THREAD_EmojiPanelView") {
            val recentEmojis = if (showParams.showRecent) RecentEmojiStickerManager.getInstance(userId).getRecentEmojis() else Collections.emptyList<Recent.Emoji>()
            val myCustomEmojiPacks = if (showParams.showCustomEmoji) UserStickerManager.getInstance(userId).getMyCustomEmojiPacks() else Collections.emptyList<RowCustomEmojiPack>()
            post {
                this@EmojiView.recentEmojis.clear()
                this@EmojiView.recentEmojis.addAll(recentEmojis)
                customPacks.clear()
                customPacks.addAll(myCustomEmojiPacks)
                refreshTabs()
            }
        }
    }

    /**
     * Rebuilds items and tabs from recentEmojis, standardEmojis and customPacks. listOffset always
     * equals the number of tabs added so far, so each add(listOffset, …) appends. Example: 3
     * recent emojis, 8 categories and no packs give tabs 0 (recent) and 1–8. With 2 packs the tabs
     * are 0 (recent), 1 (all standard categories in one tab with all their icons) and 2–3 (packs).
     */
    protected open fun refreshTabs() {
        Utilities.assertMainThread()
        var listOffset: Int = 0
        selectedPack = null
        val tabs: ArrayList<ScaleTabsLayout.Tab> = ArrayList<ScaleTabsLayout.Tab>()
        items.clear()
        // The search row carries only a title and gets no tab.
        if (showParams.showSearch) {
            items.add(EmojiItem().also { it.title = SEARCH_EMOJI_TAG })
        }

        if (recentEmojis.isNotEmpty()) {
            tabs.add(0, ScaleTabsLayout.Tab(R.drawable.input_panel_tab_recent, 0))
            items.add(EmojiItem().also { it.title = resources.getString(R.string.emoji_recently) })
            items.addAll(recentEmojis.map { EmojiItem(it) })
            listOffset++
        }

        if (customPacks.isNotEmpty()) {
            // With custom packs present, the standard categories share a single tab, but each
            // keeps its own title row in the list.
            tabs.add(listOffset, ScaleTabsLayout.Tab(standardEmojis.map { it.second }, listOffset))
            listOffset++
            standardEmojis.forEach {
                items.add(EmojiItem().also { item -> item.title = it.first })
                items.addAll(it.third.map { emoji -> EmojiItem(emoji) })
            }
        } else
            standardEmojis.forEach {
                tabs.add(listOffset, ScaleTabsLayout.Tab(it.second, listOffset))
                listOffset++
                items.add(EmojiItem().also { item -> item.title = it.first })
                items.addAll(it.third.map { emoji -> EmojiItem(emoji) })
            }

        customPacks.forEach {
            tabs.add(listOffset, ScaleTabsLayout.Tab(it, listOffset))
            listOffset++
            items.add(EmojiItem().also { item -> item.title = it.name })
            items.addAll(it.emojis.map { emoji -> EmojiItem(emoji) })
        }
        // The adapter is updated before the tab check, so without a tab strip the list still
        // refreshes.
        adapter.setData2(items)
        val tabsLayout: EmojiTabsLayout = this.tabsLayout ?: return
        tabsLayout.setTabs(tabs)
        // A tab is forced only on the first rebuild or when the strip lost its selection.
        // firstLoad is cleared before the deferred selection so later rebuilds leave the user's
        // tab alone.
        if (firstLoad || tabsLayout.hasSelectedTab().not()) {
            val wasFirstLoad = firstLoad
            firstLoad = false
            tabsLayout.runAfterLayout {
                // the recent tab, when shown, comes first
                val index = if (recentEmojis.isNotEmpty()) 1 else 0
                // The second argument is true on the first load, otherwise the chosen tab's
                // listPayload.
                tabsLayout.selectTab(index, wasFirstLoad || tabsLayout.getTab(index).listPayload)
            }
        }
        tabsLayout.runAfterLayout {
            if (tabsLayout.hasEmojiTabsView()) {
                val emojiTabsView = tabsLayout.emojiTabsView
                emojiTabsView.requestLayout()
            }
        }
    }

    /**
     * Drops any pending auto-scroll target before selecting tab 0, so a stale target cannot pull
     * the grid away again.
     */
    fun scrollToTop() {
        val recyclerView = recyclerView
        if (recyclerView is AutoScrollRecyclerView) {

            recyclerView.resetScrollTarget()

        }
        tabsLayout?.selectTab(0, false)
    }

    /**
     * The color picker tint applies only when the popup's current content is an
     * EmojiColorPickerView.
     */
    fun applyDarkMode() {
        tabsContainer?.setBackgroundColor(Color.parseColor("#212121"))
        val tabsLayout: EmojiTabsLayout? = tabsLayout
        tabsLayout?.setDarkMode(true)

        val contentView = emojiPopupWindow.contentView

        val colorPickerView = contentView as? EmojiColorPickerView
        colorPickerView?.applyDarkTint()
    }

    /**
     * Memoizes findViewById hits by id. Misses are not stored, so a view added later is still
     * found on a later call.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: LinkedHashMap<Int, View>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Runs from AbsVPView's constructor. It inflates layout_sticker, adds the grid, then installs
     * either the tab container in the toolbar or hides the app bar. loadData is posted so it runs
     * after construction has finished.
     */
    override fun initViews() {
        val context: Context = context
        LayoutInflater.from(context).inflate(R.layout.layout_sticker, this)
        val context2: Context = getContext()
        object : AutoScrollRecyclerView(context2) {


            // When the grid settles, heavy operations on Depot.getPs for this user resume; any
            // other scroll state pauses them.
            private val seenScrollHandler = object : PendingScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Depot.getPs(userId.toInt()).startAllHeavyOperations(1)
                    } else {
                        Depot.getPs(userId.toInt()).stopAllHeavyOperations(1)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Tab syncing runs only for real vertical movement when no pending
                    // programmatic scroll consumed this event.
                    if (!performPendingScroll(recyclerView) && dy != 0 && tabsLayout != null) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                        if (layoutManager != null) {
                            // NO_POSITION (-1) leaves the loop below empty, so tabIndex stays -1
                            // and no tab is selected.
                            val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                            // the tab of a position is the number of titles above it
                            var tabIndex = -1
                            // Example: titles at positions 0 and 6 with first visible position 7
                            // give tabIndex 1.
                            for (i in 0..firstVisiblePosition) {
                                if (items[i].hasTitle()) {
                                    tabIndex++
                                }
                            }
                            if (tabIndex >= 0) {
                                tabsLayout?.selectTab(tabIndex, tabsLayout?.getIncludeCustomEmoji() ?: false)
                            }
                        }
                    }
                }
            }
            // scrollTarget captured on detach and replayed on the next attach.
            private var savedScrollPosition = 0

            override fun findCachedViewById(id: Int): View? {
                // Same memoization as findCachedView, but kept in this recycler's own map.
                return viewCache8[id] ?: findViewById<View?>(id)?.also { viewCache8[id] = it }
            }

            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                // Allow the RecyclerView to settle, then force it back to the saved target
                postDelayed({
                    autoScrollTo(savedScrollPosition)
                }, 50)
            }

            override val onScrollListener: PendingScrollListener
                get() = seenScrollHandler

            override fun onDetachedFromWindow() {
                super.onDetachedFromWindow()
                // Saved before resetScrollTarget clears it.
                savedScrollPosition = scrollTarget
                resetScrollTarget()
            }

            override fun clearViewCache() {
                viewCache8.clear()
            }
            private val viewCache8: HashMap<Int, View> = HashMap<Int, View>()
        }.also {
            recyclerView = it
            // 8 spans per row; the span lookup in EmojiAdapter makes title and search rows fill a
            // whole row.
            it.setLayoutManager(GridLayoutManager(getContext(), 8))
            it.setAdapter(EmojiAdapter().also {
                // Item ids come from the item's hashCode in getItemId.
                it.setHasStableIds(true)
                adapter = it
            })
        }
        val layoutParams = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.leftMargin = BaseLayout.getDp8()
        layoutParams.rightMargin = BaseLayout.getDp8()
        if (showParams.showEmojiTabs)
            // The behavior is attached only when there is a tab strip in the app bar to coordinate
            // with.
            layoutParams.behavior = EmojiPanelBehavior()
        addView(
            recyclerView,
            layoutParams
        )

        // The toolbar's existing children are removed so the tab container is its only content.
        if (showParams.showEmojiTabs) {
            val context3: Context = getContext()
            tabsContainer = TabsContainer(context3)
            tabsLayout = tabsContainer?.findViewById(R.id.emoji_tabs_strip)
            (findCachedView(R.id.toolbar) as Toolbar).removeAllViews()
            (findCachedView(R.id.toolbar) as Toolbar).addView(tabsContainer)
        } else (findCachedView(R.id.app_bar) as AppBarLayout).visibility = View.GONE
        post {
            loadData()
        }
    }

    /**
     * The internal tabsListener is added first, then every listener handed to addTabsListener.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        tabsLayout?.addListener(tabsListener)
        outerTabsListeners.forEach { tabsLayout?.addListener(it) }
        UserStickerManager.getInstance(userId).addCustomEmojiPackListener(stickerListener)
        RecentEmojiStickerManager.getInstance(userId).addRecentEmojiChangeListener(recentListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This removes outer listeners too; they come back from outerTabsListeners on the next
        // attach.
        tabsLayout?.clearListeners()
        UserStickerManager.getInstance(userId).removeCustomEmojiPackListener(stickerListener)
        RecentEmojiStickerManager.getInstance(userId).removeRecentEmojiChangeListener(recentListener)
    }

    /**
     * Replaces the list directly without rebuilding tabs; input that is not a List is ignored.
     */
    override fun setData(data: Any) {
        if (data is List<*>) {
            items.clear()
            items.addAll(data as List<EmojiItem>)
            adapter.setData2(items)
        }
    }

    /**
     * Takes effect only at the next refreshTabs, since nothing is rebuilt here.
     */
    fun setRecent(emojis: List<String>) {
        recentEmojis.clear()
        recentEmojis.addAll(emojis.map { Recent.Emoji(it) })
    }

    fun clearState() {

    }

    private val tabsListener: ScaleTabsLayout.Listener = object : ScaleTabsLayout.Listener {
        override fun onDragStart(key: Any) {
            // Keys that are not custom packs, such as the standard tab's key, leave nothing to
            // save on drag end.
            selectedPack = key as? RowCustomEmojiPack
        }

        override fun onTabMoved(key: Any, destinationKey: Any) {
            // Swaps the two packs in customPacks; if either key is not a pack in the list, nothing
            // changes.
            val srcPosition = customPacks.indexOf(key)
            val destPosition = customPacks.indexOf(destinationKey)
            if (srcPosition >= 0 && destPosition >= 0) {
                Collections.swap(customPacks, srcPosition, destPosition)
            }
        }

        override fun onTabSelected(selectedPosition: Int, ev: Any?) {
            // ignore if recyclerView is moving programatically
            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                return
            }

            // scroll to emoji section
            if (recyclerView is AutoScrollRecyclerView) {
                // Finds the list index of title row number selectedPosition+1 among the non-search
                // items. Example: with search shown and items [search, Recent title, e1, e2,
                // Smileys title], selectedPosition 1 counts 1→2→3→4 and stops at 4, the Smileys
                // title.
                var titleCount = selectedPosition + 1;
                var scrollToEnd = false;
                var scrolledIndex = 0;
                if (showParams.showSearch) {
                    scrolledIndex += 1;
                }
                for (i in items.indices) {
                    if (items[i].isSearchEmoji().not()) {
                        if (items[i].hasTitle()) {
                            if (--titleCount <= 0) {
                                break;
                            }
                        }
                        scrolledIndex++
                    }
                }

                // An index past the end makes items[scrolledIndex] throw. That is caught here and
                // the scroll goes ahead with the computed index.
                try {
                    // a custom emoji section at the end of the list with no more than one row
                    // cannot reach the top, so scroll to the last item instead
                    if (items[scrolledIndex].hasTitle() && scrolledIndex < (items.size - 1)
                        && items[scrolledIndex + 1].hasCustomEmoji()
                    ) {
                        var emojiCount = 0;
                        var reachedEnd = true;
                        for (j in (scrolledIndex + 1) until items.size) {
                            if (items[j].hasTitle().not()) {
                                emojiCount += 1;
                            } else {
                                reachedEnd = false;
                                break;
                            }
                        }

                        // Eight items fill one grid row. Example: a last pack of 5 emojis in a
                        // 46-item list gives emojiCount 5, so the target becomes 45 with
                        // scrollToEnd true.
                        if (reachedEnd && emojiCount <= 8) {
                            scrolledIndex = items.size - 1;
                            scrollToEnd = true;
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                }

                (recyclerView as AutoScrollRecyclerView).autoScrollTo(
                    scrolledIndex,
                    scrollToEnd
                )
                // Re-selects the tab after starting the scroll, passing the strip's
                // include-custom-emoji flag.
                tabsLayout?.selectTab(selectedPosition, tabsLayout!!.getIncludeCustomEmoji())
            }
        }

        override fun onDragEnd() {
            val emojiPack = selectedPack
            if (emojiPack != null) {
                // customPacks already holds the order produced by onTabMoved. Only pair.second is
                // used, as the new order sent for the dragged pack.
                val pair = UserStickerManager.calculateMoveOrder(emojiPack, customPacks)
                val manager: UserStickerManager = UserStickerManager.getInstance(userId)
                val req = UpdateMyCustomEmojiPacksReq.newBuilder()
                    .addPacks(CustomEmojiPack.newBuilder().setPackId(emojiPack.packId).setOrder(pair.second).build()).build()
                // When the callback reports the update was not applied, the local list is replaced
                // with serverPacks and the tabs are rebuilt.
                manager.resetMyCustomEmojiPacks(customPacks, req) { isUpdated, serverPacks ->
                    if (isUpdated.not()) {
                        customPacks.clear()
                        customPacks.addAll(serverPacks)
                        refreshTabs()
                    }
                }
            }
            // Cleared even when no pack was dragged, so the next drag starts fresh.
            selectedPack = null
        }

    }

    /**
     * View types: 0 category title, 3 search row, 4 custom image emoji, 5 recent emoji, 1 standard
     * emoji.
     */
    private inner class EmojiAdapter : EmojiBaseAdapter<EmojiItem>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder2<*> {
            var baseViewHolder2: BaseViewHolder2<*>?
            when (viewType) {
                0 -> baseViewHolder2 = CategoryTitleHolder(createView(R.layout.view_holder_category_title, parent))
                3 -> {
                    // Each creation of a search row makes a new EmojiSearchView and replaces
                    // searchView, so the search helpers below act on the latest one.
                    searchView =
                        EmojiSearchView(getContext(), adapter, emojiPopupWindow, popupWidth, popupHeight, delegate);
                    searchView!!.mIvShrink.setOnClickListener(ClearSearchClickListener())
                    baseViewHolder2 = EmptyHolder(searchView!!)
                }
                // Recent and standard emoji share EmojiHolder, which gets a flag that is true only
                // for type 5.
                4 ->  baseViewHolder2 = ImageEmojiHolder.create(parent.context, touchListener, delegate)
                5,
                1 -> baseViewHolder2 = EmojiHolder.create(parent.context, emojiPopupWindow, popupWidth, popupHeight, viewType == 5, delegate)
                else -> throw IllegalArgumentException("unknown type: $viewType")
            }
            return baseViewHolder2!!
        }

        override fun getItemId(position: Int): Long {
            // A null item gets id 0.
            return getItem(position)?.hashCode()?.toLong() ?: 0;
        }
        /**
         * Untitled items are emoji, checked in this order: custom, then recent, then standard.
         * Titled items are category titles except the one tagged SEARCH_EMOJI_TAG.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            val title = item.title
            if (TextUtils.isEmpty(title)) {
                return if (item.hasCustomEmoji())
                    4
                else if (item.isRecent)
                    5
                else 1
            }
            return if (title == SEARCH_EMOJI_TAG) 3
            else 0
        }

        inner class CategoryTitleHolder(view: View) : TitleHolder(view) {
            override fun bind(position: Int, item: EmojiItem) {
                super.bind(position, item)
                // The clear button shows only on the recent title and only when
                // showParams.isEnabled is true. The title is matched by its localized string, so a
                // category with the same text would also match.
                if (getContext().getString(R.string.emoji_recently) == item.title &&
                    showParams.isEnabled) {
                    deleteView.visibility = View.VISIBLE
                    deleteView.setOnClickListener {
                        if (itemView.context.getString(R.string.emoji_recently) == item.title) {
                            RecentEmojiStickerManager.getInstance(userId).clearRecentEmoji()
                        }
                    }
                } else {
                    deleteView.visibility = View.GONE
                }
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                val layoutManager = layoutManager as GridLayoutManager
                layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    // Title and search rows take the full span count; every emoji takes one cell.
                    override fun getSpanSize(position: Int): Int {
                        val itemViewType = getItemViewType(position)
                        return if (itemViewType != 0 && itemViewType != 3)
                            1
                        else
                            layoutManager.getSpanCount()
                    }
                })
            }
        }

        inner class ClearSearchClickListener() : ShortDelayInputHelper() {
            /**
             * Clicks are throttled by ShortDelayInputHelper and only drop focus from the search
             * field.
             */
            override fun onThrottledClick(v: View) {
                KeyboardUtils.clearFocus(getSearchEditText())
            }
        }


    }

    /**
     * The listener is stored so it is added again on every attach; if the view is already
     * attached, it goes on the strip now.
     */
    fun addTabsListener(listener: ScaleTabsLayout.Listener) {
        outerTabsListeners.add(listener)
        if (isAttachedToWindow) tabsLayout?.addListener(listener)
    }

    /**
     * Forces the lazy category list to build and inserts into it. The tab appears only after the
     * next refreshTabs, and the default index 0 puts it first.
     */
    fun addStandardEmoji(triple: Triple<String, Int, List<String>>, index: Int = 0) {
        standardEmojis.add(index, triple)
    }

    /**
     * Holds the tab strip and the delete button; its init sets the outer tabsLayout as soon as the
     * layout is inflated.
     */
    private inner class TabsContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : ConstraintLayout(context, attrs) {
        private val viewCache: LinkedHashMap<Int, View?> = LinkedHashMap<Int, View?>()

        init {
            LayoutInflater.from(context).inflate(R.layout.layout_emoji_tab, this)
            tabsLayout = findViewById<EmojiTabsLayout?>(R.id.emoji_tabs_strip)

            findViewById<EmojiClickTextView>(EnigmaR.id.iv_delete).apply {
                setIcon(R.drawable.input_panel_emoji_delete)
                setDelegate(this@EmojiView.delegate)
                // Delete is sent to the delegate as the query string "/DEL".
                setOnClickListener {
                    this@EmojiView.delegate?.onQueryChanged("/DEL")
                }
                setIcon(R.drawable.input_panel_emoji_delete)
            }

            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        /**
         * Same hit-only memoization as the outer findCachedView, using this container's own map.
         */
        fun findCachedView(id: Int): View? {
            var view = viewCache[id]
            if (view == null) {
                view = findViewById(id)
                if (view != null) {
                    viewCache[id] = view
                }
            }
            return view
        }

        fun clearViewCache() {
            viewCache.clear()
        }
    }

    fun getSearchEditText(): EditText? {
        return searchView?.mEditSearch
    }

    /**
     * Does nothing until the search row has been created.
     */
    fun setShrinkVisible(visible: Boolean) {
        searchView?.mIvShrink?.let {
            it.setGone(visible.not())
        }
    }

    fun hideDeleteDivider() {
        tabsContainer?.findViewById<View>(com.dorlalor.im.R.id.iv_delete)?.visibility = View.GONE
        tabsContainer?.findViewById<View>(com.dorlalor.im.R.id.divider)?.visibility = View.GONE
    }


    /**
     * False when no search view exists yet.
     */
    fun hasSearchFocus(): Boolean {
        return getSearchEditText()?.hasFocus() ?: false;
    }


    override fun isPreviewEnabled(): Boolean {
        return true
    }

    companion object {
        /**
         * Title that marks the search row; getItemViewType maps it to type 3.
         */
        const val SEARCH_EMOJI_TAG = "SearchEmoji";
        const val FREQUENTLY_TAG = "Frequently";
        const val RECENT_REACTION_EMOJI_KEY = "recent_reaction_emoji"
        const val DEFAULT_REACTIONS_JSON =
            "[\"\uD83E\uDD70\",\"\uD83C\uDF89\",\"\uD83E\uDD23\",\"\uD83D\uDE2E\",\"\uD83D\uDE4F\",\"\uD83D\uDD25\",\"\uD83E\uDD29\",\"\uD83D\uDE0F\",\"\uD83C\uDF39\",\"\uD83E\uDD7A\",\"\uD83D\uDE08\",\"\uD83D\uDCA9\",\"\uD83D\uDD95\",\"\uD83D\uDE21\",\"\uD83D\uDCAF\",\"\u2705\",\"\u274E\",\"\uD83D\uDC4E\",\"\u2728\",\"\uD83E\uDD1D\"]";
        const val MAX_RECENT_SIZE: Int = 16;
    }

}
