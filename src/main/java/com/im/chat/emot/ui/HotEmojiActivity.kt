/*
 * Shows trending custom emoji packs in one list that switches between a top set and a newest set.
 * Both sets are fetched from GlobalStickerLoader when the screen is created, and again whenever
 * the user's packs change. A single adapter is pointed at whichever list showingTop selects. A
 * pack listener, registered in onCreate and removed in onDestroy, flips the isAdd flag on matching
 * packs when packs are added or removed. It refreshes that row only when its list is the one on
 * screen.
 */
package com.im.chat.emot.ui

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenlenix.database.RowCustomEmojiPack
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.sticker.GlobalStickerLoader
import com.im.chat.emot.sticker.UserStickerManager
import com.im.chat.group.ui.MIncludeLeftScrollBtnsRv
import com.im.common.activity.BaseUI
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.activity.TitleBarBuilder
import com.im.common.util.ActivityUtil
import com.im.common.util.ViewUtils
import com.im.common.widget.segment.Segmenter

class HotEmojiActivity : BaseUI() {

    /**
     * Backing list for the top tab; the adapter is built on it, so it is what shows before any tab
     * change.
     */
    private val topPacks = ArrayList<RowCustomEmojiPack>()
    /**
     * Backing list for the newest tab; only loadStickers fills it.
     */
    private val recentPacks = ArrayList<RowCustomEmojiPack>()

    /**
     * Must always match the list last given to the adapter, because row refreshes use indices
     * taken from that list.
     */
    private var showingTop = true  // 当前显示的是"置顶"还是"最新"

    private val recyclerView: MIncludeLeftScrollBtnsRv by lazy {
        findViewById(R.id.rv)
    }


    /**
     * First touched in setupViews, which builds it on topPacks.
     */
    private val adapter: StickerPackAdapter by lazy { StickerPackAdapter(this, topPacks, true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_sticker)
        setupViews()
        loadStickers()

        // packListener is initialized at construction, so it already exists here; the matching
        // remove call is in onDestroy.
        UserStickerManager.getInstance(accountId)
            .addCustomEmojiPackListener(packListener)
    }

    private fun setupViews() {
        val titleBar: TitleBarBuilder = DefaultTitleBarBuilder()
        titleBar.titleRes = R.string.emoji_trending
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBar)

        val gd = GradientDrawable()
        gd.setColor(resources.getColor(R.color.white))
        gd.cornerRadius = BaseLayout.getDp10().toFloat()
        recyclerView.background = gd

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Stable ids must be enabled before the adapter is attached, since RecyclerView rejects
        // the change once the adapter has observers.
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setScrollViewId(R.id.cl_root)

        findViewById<Segmenter>(R.id.tab_layout).setOnSegmentSelectedListener(HotEmojiSegmentListener(this))

        findViewById<TextView>(R.id.tv1).setText(getString(R.string.emoji_top))
        findViewById<TextView>(R.id.tv2).setText(getString(R.string.emoji_new))
    }

    /**
     * Position 0 selects the top list and any other position selects the newest list. Picking the
     * tab already shown returns early without touching the adapter.
     */
    fun applyTabSelection(selectedItem: Segmenter.SegmentItem) {
        val showTop = selectedItem.position == 0
        if (showingTop == showTop) return
        showingTop = showTop
        adapter.updateData(if (showTop) topPacks else recentPacks)
    }

    /**
     * Each call starts both requests, whose results may arrive in either order. Each callback
     * swaps the adapter data only when its own list is the one showing.
     */
    private fun loadStickers() {
        GlobalStickerLoader.getTrendingCustomEmojiPacks { list ->
            if (ActivityUtil.isInvalid(this)) return@getTrendingCustomEmojiPacks
            // A null or empty trending result leaves the previous top list untouched, so a refresh
            // that returns nothing keeps the old rows.
            if (!list.isNullOrEmpty()) {
                topPacks.clear(); topPacks.addAll(list.filterNotNull())
                if (showingTop) adapter.updateData(topPacks)
            }
        }
        GlobalStickerLoader.getNewEmojiPacks({ list ->
            if (ActivityUtil.isInvalid(this)) return@getNewEmojiPacks
            // Unlike the trending result, this one always replaces the newest list, even when it
            // is empty.
            recentPacks.clear(); recentPacks.addAll(list)
            if (!showingTop) adapter.updateData(recentPacks)
        })
    }

    private val packListener = object : UserStickerManager.CustomEmojiPackListener {
        // Reloads both lists in full, not just the packs that changed.
        override fun onMyCustomEmojiPacksChanged(packs: List<RowCustomEmojiPack>) {
            loadStickers()
        }

        // Finds the first pack with the same packId in each list, marks it added and stops, so a
        // pack in both lists is updated in both. Example: if it sits at index 3 in recentPacks
        // while the top tab is showing, only its flag changes, and the row is redrawn when the tab
        // switches.
        override fun onCustomEmojiPackAdded(pack: RowCustomEmojiPack) {
            val count1 = topPacks.size
            for (i in 0 until count1) {
                val clientPack = topPacks[i]
                if (clientPack.packId == pack.packId) {
                    clientPack.isAdd = true
                    // ViewUtils.updateParentsLayoutRequested is called with false only when the
                    // parent already has a layout pending.
                    if (recyclerView.parent != null && recyclerView.parent.isLayoutRequested) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false)
                    }
                    if (showingTop) {
                        // i indexes the adapter correctly here because the adapter holds topPacks
                        // while showingTop is true.
                        adapter.notifyItemChanged(i)
                        recyclerView.requestLayout()
                    }
                    break
                }
            }
            val count2 = recentPacks.size
            for (i in 0 until count2) {
                val clientPack = recentPacks[i]
                if (clientPack.packId == pack.packId) {
                    clientPack.isAdd = true
                    if (recyclerView.parent != null && recyclerView.parent.isLayoutRequested) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false)
                    }
                    if (!showingTop) {
                        adapter.notifyItemChanged(i)
                        recyclerView.requestLayout()
                    }
                    break
                }
            }
        }

        // Same search as onCustomEmojiPackAdded, but it leaves isAdd unchanged and only redraws
        // the matching row after a failed update.
        override fun onCustomEmojiPackUpdateFailed(pack: RowCustomEmojiPack, errorCode: Int, errorStr: String) {
            val count1 = topPacks.size
            for (i in 0 until count1) {
                val clientPack = topPacks[i]
                if (clientPack.packId == pack.packId) {
                    if (recyclerView.parent != null && recyclerView.parent.isLayoutRequested) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false)
                    }
                    if (showingTop) {
                        adapter.notifyItemChanged(i)
                        recyclerView.requestLayout()
                    }
                    break
                }
            }
            val count2 = recentPacks.size
            for (i in 0 until count2) {
                val clientPack = recentPacks[i]
                if (clientPack.packId == pack.packId) {
                    if (recyclerView.parent != null && recyclerView.parent.isLayoutRequested) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false)
                    }
                    if (!showingTop) {
                        adapter.notifyItemChanged(i)
                        recyclerView.requestLayout()
                    }
                    break
                }
            }
        }

        // Mirror of onCustomEmojiPackAdded that clears isAdd instead of setting it.
        override fun onCustomEmojiPackRemoved(pack: RowCustomEmojiPack) {
            val count1 = topPacks.size
            for (i in 0 until count1) {
                val clientPack = topPacks[i]
                if (clientPack.packId == pack.packId) {
                    clientPack.isAdd = false
                    if (recyclerView.parent != null && recyclerView.parent.isLayoutRequested) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false)
                    }
                    if (showingTop) {
                        adapter.notifyItemChanged(i)
                        recyclerView.requestLayout()
                    }
                    break
                }
            }
            val count2 = recentPacks.size
            for (i in 0 until count2) {
                val clientPack = recentPacks[i]
                if (clientPack.packId == pack.packId) {
                    clientPack.isAdd = false
                    if (recyclerView.parent != null && recyclerView.parent.isLayoutRequested) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false)
                    }
                    if (!showingTop) {
                        adapter.notifyItemChanged(i)
                        recyclerView.requestLayout()
                    }
                    break
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same listener instance that was added in onCreate.
        UserStickerManager.getInstance(accountId)
            .removeCustomEmojiPackListener(packListener)
    }
}
