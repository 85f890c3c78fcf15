/*
 * Drives a RecyclerView of drive nodes that switches between a two-column grid and a one-column
 * list, shows a single placeholder row once a load yields no items, and tracks multi-selection.
 * attachToRecyclerView must run first, since setData, sortBy and the layout switches can reach the
 * lateinit view and layout manager. setData sorts the incoming nodes, then either diffs them
 * against the stored baseline or redraws fully, and posts a scroll to a highlighted node or to the
 * top. Selection lives in companion fields, so every adapter instance shares it. Holders report
 * taps and checkbox toggles through an action listener built in onCreateViewHolder.
 */
package com.im.clouddrive.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.LogUtils
import com.im.clouddrive.adapter.holer.CloudDriveListItemHolder
import com.im.clouddrive.adapter.holer.DriveItemHolder
import com.im.clouddrive.adapter.holer.EmptyItemHolder
import com.im.clouddrive.adapter.holer.GridItemHolder
import com.im.clouddrive.utils.sort.SortManager
import com.im.common.ktx.getLastClickTime
import com.im.common.ktx.setLastClickTime

class DriveNodeAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<DriveItemHolder>() {

    private var selectionMode = false
    /**
     * Mode given to enterSelectMode; in mode 1 only created, non-folder nodes can be checked, and
     * tapping a folder's checkbox opens the folder instead.
     */
    private var selectModeType = 0
    /**
     * Currently shown list, sorted in place by SortManager; null or empty shows the placeholder
     * row once dataLoaded is set.
     */
    private var data: List<RowDriveNodeBean>? = null
    /**
     * Result of copyNodes from the last setData or sortBy; the DiffUtil baseline, and the
     * reference list SortManager gets on a last page.
     */
    private var oldData: List<RowDriveNodeBean>? = null
    /**
     * Node to scroll to, and optionally flash, after the next setData or sortBy; cleared after one
     * attempt whether or not it is found.
     */
    private var highlightNodeId: String? = null
    private var scrollToHighlight = false
    /**
     * Set by a non-last page or a changed sort type; makes setData skip diffing and makes the
     * posted scroll return to row 0.
     */
    private var pendingScrollToTop = false
    /**
     * False until the first setData, so no placeholder row appears before any load.
     */
    private var dataLoaded = false

    private var onFolderOpenListener: ((RowDriveNodeBean) -> Unit)? = null
    private var onItemClickListener: ((RowDriveNodeBean) -> Unit)? = null
    private var selectionChangeListener: ((HashMap<String, RowDriveNodeBean>, Int, Boolean) -> Unit)? = null
    private var itemDecoration: GridSpacingDecoration? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: GridLayoutManager

    private var sortType: String = "SORT_UPDATE_TIME_DESC"
    private var viewMode = VIEW_TYPE_LIST

    companion object {
        const val VIEW_TYPE_GRID = 0
        const val VIEW_TYPE_LIST = 1
        const val VIEW_TYPE_FOOTER = 2
        /**
         * Shares the value 2 with VIEW_TYPE_FOOTER, so either name selects EmptyItemHolder in
         * onCreateViewHolder.
         */
        const val VIEW_TYPE_PLACEHOLDER = 2
        const val SINGLE_SPAN = 1
        const val FULL_SPAN = 0
        const val SPAN_DEFAULT = 1

        /**
         * Payload tags are sent wrapped in a List, which the payload overload of onBindViewHolder
         * unpacks to refresh only part of a row.
         */
        private const val PAYLOAD_SELECT = "REFRESH_SELECT"
        private const val PAYLOAD_HIGHLIGHT = "REFRESH_HIGHLIGHT"
        const val PAYLOAD_COVER = "REFRESH_COVER"
        const val PAYLOAD_TEXT = "REFRESH_TEXT"
        const val PAYLOAD_ICON = "REFRESH_ICON"

        /**
         * One limit and one selection map per process, shared by every adapter instance; a limit
         * of zero or below means unlimited.
         */
        private var selectionLimit = -1
        private val selectedNodes = HashMap<String, RowDriveNodeBean>()

        /**
         * Runs from a post, after the current call chain. A highlight takes precedence over a top
         * scroll: it finds the node's index, scrolls only if it lies outside the visible range,
         * and posts the flash so it follows that scroll. For example, with rows 0 to 9 visible and
         * the node at 15, it scrolls to 15 and then flashes row 15. A node that is not found is
         * dropped, not retried.
         */
        private fun applyPendingScroll(c: DriveNodeAdapter) {
            val first = c.layoutManager.findFirstVisibleItemPosition()
            val last = c.layoutManager.findLastVisibleItemPosition()
            if (c.highlightNodeId != null) {
                var target = -1
                var index = 0
                for (bean in c.data ?: emptyList()) {
                    if (bean.node_id == c.highlightNodeId) {
                        target = index
                        break
                    }
                    index++
                }
                if (target >= 0) {
                    if (target < first || target > last) {
                        c.recyclerView.scrollToPosition(target)
                    }
                    if (c.scrollToHighlight) {
                        val finalTarget = target
                        c.recyclerView.post {
                            notifyHighlightChanged(c, finalTarget)
                        }
                    }
                }
                c.clearHighlight()
                return
            }
            if (c.pendingScrollToTop) {
                if (first != 0) {
                    c.recyclerView.scrollToPosition(0)
                }
                c.clearHighlight()
            }
        }

        private fun notifyHighlightChanged(c: DriveNodeAdapter, position: Int) {
            c.notifyItemChanged(position, listOf(PAYLOAD_HIGHLIGHT))
        }
    }

    /**
     * Resets all three pending-scroll fields at once, so one request is acted on at most once.
     */
    private fun clearHighlight() {
        pendingScrollToTop = false
        scrollToHighlight = false
        highlightNodeId = null
    }

    /**
     * Returns null for any position outside the list, such as the placeholder row at 0 when the
     * list is empty.
     */
    private fun getNodeAt(position: Int): RowDriveNodeBean? {
        val list = data
        return if (list != null && position >= 0 && position < list.size) {
            list[position]
        } else {
            null
        }
    }

    /**
     * Posts only when a top scroll or highlight is pending, so plain updates schedule nothing.
     */
    private fun scheduleHighlightScroll() {
        if (pendingScrollToTop || highlightNodeId != null) {
            recyclerView.post {
                applyPendingScroll(this)
            }
        }
    }

    /**
     * Unknown view types, including the placeholder, get EmptyItemHolder. Each holder gets its own
     * listener, which looks nodes up by the position the holder reports.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriveItemHolder {
        val holder = when (viewType) {
            VIEW_TYPE_GRID -> GridItemHolder(parent)
            VIEW_TYPE_LIST -> CloudDriveListItemHolder(parent)
            else -> EmptyItemHolder(parent)
        }

        holder.actionListener = object : DriveItemHolder.ItemActionListener {
            // The more button goes to the item click listener, while a row tap goes to the
            // folder-open listener.
            override fun onMoreClick(position: Int) {
                val node = getNodeAt(position)
                if (node != null) {
                    getItemClickListener()?.invoke(node)
                }
            }

            // The lock is a string literal, and the JVM interns literals, so this block and
            // canToggleSelection share one monitor and one debounce clock.
            override fun onRowClick(position: Int) {
                val node = getNodeAt(position)
                if (node != null) {
                    // Ignore clicks that follow the previous one within 500 ms
                    synchronized("GLOBAL_CLICK_LOOK") {
                        if (System.currentTimeMillis() - getLastClickTime() > 500L) {
                            setLastClickTime(System.currentTimeMillis())
                            getFolderOpenListener()?.invoke(node)
                        }
                    }
                }
            }

            // Returns whether the holder may flip its checkbox. In mode 1 a folder is opened,
            // debounced, and refused, and an uncreated node is refused. A check adds to the shared
            // map unless the limit is reached; then the listener gets (map, limit, true) and the
            // check is refused, so with a limit of 3 and 3 selected a fourth check fails. Each
            // accepted change calls the listener with (map, -1, false). Placeholder holders and
            // unknown positions return true without touching the selection.
            override fun canToggleSelection(position: Int, checked: Boolean): Boolean {
                val node = getNodeAt(position)
                if (node != null) {
                    if (viewType != VIEW_TYPE_PLACEHOLDER) {
                        if (selectModeType == 1) {
                            if (node.isFolder) {
                                synchronized("GLOBAL_CLICK_LOOK") {
                                    if (System.currentTimeMillis() - getLastClickTime() > 500L) {
                                        setLastClickTime(System.currentTimeMillis())
                                        getFolderOpenListener()?.invoke(node)
                                    }
                                }
                                return false
                            }
                            if (!node.created) {
                                return false
                            }
                        }
                        if (checked) {
                            if (selectionLimit <= 0 || selectedNodes.size < selectionLimit) {
                                selectedNodes[node.node_id] = node
                            } else {
                                selectionChangeListener?.invoke(selectedNodes, selectionLimit, true)
                                return false
                            }
                        } else {
                            selectedNodes.remove(node.node_id)
                        }
                        selectionChangeListener?.invoke(selectedNodes, -1, false)
                    }
                }
                return true
            }
        }

        holder.setupMoreButton()
        return holder
    }

    /**
     * Does nothing when the map size already equals the list size. Otherwise it adds every node
     * without consulting selectionLimit or selectModeType, then redraws checkboxes and notifies
     * the listener once.
     */
    fun selectAll() {
        val list = data
        if (list != null && list.isNotEmpty() && selectedNodes.size != list.size) {
            for (bean in list) {
                selectedNodes[bean.node_id] = bean
            }
            notifyItemRangeChanged(0, itemCount, listOf(PAYLOAD_SELECT))
            selectionChangeListener?.invoke(selectedNodes, -1, false)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(node: List<RowDriveNodeBean>?, isLastPage: Boolean = true) {
        val startTime = System.currentTimeMillis()
        if (isLastPage) {
            SortManager.sort(node, sortType, oldData)
        } else {
            pendingScrollToTop = true
            SortManager.sort(node, sortType, null)
        }
        LogUtils.e("DRIVE_LOG_TAG", "sortData time=${System.currentTimeMillis() - startTime}ms data size ${node?.size}")
        data = node
        if (data != null && data!!.isNotEmpty()) {
            if (oldData != null && oldData!!.isNotEmpty() && !pendingScrollToTop) {
                val diffResult = DiffUtil.calculateDiff(DriveNodeDiffCallback(oldData!!, data!!))
                diffResult.dispatchUpdatesTo(this)
            } else {
                notifyDataSetChanged()
            }
        } else {
            notifyDataSetChanged()
        }
        scheduleHighlightScroll()
        // The new baseline is taken only after the notify calls, because the diff above must still
        // compare against the previous one.
        oldData = data?.let { it.copyNodes() }
        dataLoaded = true
        LogUtils.e("DRIVE_LOG_TAG", "setData time=${System.currentTimeMillis() - startTime}ms data size ${node?.size}")
    }

    fun setOnItemClickListener(listener: ((RowDriveNodeBean) -> Unit)?) {
        this.onItemClickListener = listener
    }

    fun setOnFolderOpenListener(listener: ((RowDriveNodeBean) -> Unit)?) {
        this.onFolderOpenListener = listener
    }

    /**
     * Only records the mode; unlike showGridLayout and showListLayout, it neither changes the span
     * count nor notifies rows.
     */
    fun setViewMode(mode: Int) {
        viewMode = mode
    }

    /**
     * Acted on by the next setData or sortBy, which schedule the scroll and the optional flash.
     */
    fun setHighlight(highlightId: String?, scroll: Boolean) {
        highlightNodeId = highlightId
        scrollToHighlight = scroll
    }

    fun setSelectionLimit(limit: Int) {
        selectionLimit = limit
    }

    fun setSelectionChangeListener(listener: ((HashMap<String, RowDriveNodeBean>, Int, Boolean) -> Unit)?) {
        this.selectionChangeListener = listener
    }

    /**
     * A changed type sets pendingScrollToTop, so the next setData redraws fully and returns to row
     * 0; passing the same type changes nothing.
     */
    fun setSortType(newType: String) {
        if (newType != sortType) {
            pendingScrollToTop = true
            sortType = newType
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun sortBy(newType: String) {
        setSortType(newType)
        val list = data
        if (list != null && list.isNotEmpty()) {
            val startTime = System.currentTimeMillis()
            SortManager.sort(data, newType, null)
            LogUtils.e("DRIVE_LOG_TAG", "sortData time=${System.currentTimeMillis() - startTime}ms data size ${data?.size}")
            oldData = data?.let { it.copyNodes() }
            notifyDataSetChanged()
            scheduleHighlightScroll()
        }
    }

    /**
     * Two spans, with grid rows taking one span each, give two columns; the payload-free range
     * change rebinds every row under the new view type.
     */
    fun showGridLayout() {
        viewMode = VIEW_TYPE_GRID
        layoutManager.setSpanCount(2)
        notifyItemRangeChanged(0, itemCount)
    }

    fun showListLayout() {
        viewMode = VIEW_TYPE_LIST
        layoutManager.setSpanCount(1)
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Unlike clearAllSelection, this also leaves selection mode and does not call the selection
     * listener.
     */
    fun clearSelection() {
        clearSelectedNodes()
        selectionMode = false
        notifyItemRangeChanged(0, itemCount, listOf(PAYLOAD_SELECT))
    }

    fun enterSelectMode(type: Int) {
        selectionMode = true
        selectModeType = type
        notifyItemRangeChanged(0, itemCount, listOf(PAYLOAD_SELECT))
    }

    fun getData(): List<RowDriveNodeBean>? = data

    /**
     * A null or empty list counts as one placeholder row once loaded, and as zero rows before the
     * first setData.
     */
    override fun getItemCount(): Int {
        val list = data
        return if (list != null && list.isNotEmpty()) {
            list.size
        } else {
            if (dataLoaded) 1 else 0
        }
    }

    /**
     * Real rows follow viewMode; the placeholder type applies only in the loaded, empty state.
     */
    override fun getItemViewType(position: Int): Int {
        val list = data
        return if (list != null && list.isNotEmpty()) {
            viewMode
        } else {
            if (dataLoaded) VIEW_TYPE_PLACEHOLDER else viewMode
        }
    }

    /**
     * Grid rows take one span, and every other type takes the full span count, so list rows and a
     * placeholder in grid mode fill the width. The recycled-view pools keep up to 20 grid and 20
     * list holders.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView, manager: GridLayoutManager) {
        recyclerView.recycledViewPool.setMaxRecycledViews(VIEW_TYPE_LIST, 20)
        recyclerView.recycledViewPool.setMaxRecycledViews(VIEW_TYPE_GRID, 20)
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (getItemViewType(position) == VIEW_TYPE_GRID) SINGLE_SPAN else manager.spanCount
            }
        })
        itemDecoration = GridSpacingDecoration(this, manager)
        recyclerView.addItemDecoration(itemDecoration!!)
        recyclerView.layoutManager = manager
        recyclerView.adapter = this
        this.recyclerView = recyclerView
        this.layoutManager = manager
    }

    /**
     * Keeps selection mode on and tells the listener that the map is now empty.
     */
    fun clearAllSelection() {
        clearSelectedNodes()
        notifyItemRangeChanged(0, itemCount, listOf(PAYLOAD_SELECT))
        selectionChangeListener?.invoke(selectedNodes, -1, false)
    }

    fun clearSelectedNodes() {
        selectedNodes.clear()
    }

    fun getItemClickListener(): ((RowDriveNodeBean) -> Unit)? = onItemClickListener
    fun getFolderOpenListener(): ((RowDriveNodeBean) -> Unit)? = onFolderOpenListener
    fun getViewMode(): Int = viewMode
    /**
     * Returns the shared map itself, so a caller that changes it changes the selection every
     * adapter sees.
     */
    fun getSelectionMap(): HashMap<String, RowDriveNodeBean> = selectedNodes
    fun getSelectionChangeListener(): ((HashMap<String, RowDriveNodeBean>, Int, Boolean) -> Unit)? = selectionChangeListener

    /**
     * Edit and checked state are applied before bind, so the holder has both when it draws the
     * node.
     */
    override fun onBindViewHolder(holder: DriveItemHolder, position: Int) {
        if (VIEW_TYPE_PLACEHOLDER == holder.itemViewType) {
            holder.bind(null, position)
        } else {
            val node = getNodeAt(position)
            if (node != null) {
                holder.setEditState(selectionMode, selectModeType)
                holder.bindSelected(node, selectedNodes[node.node_id] != null)
                holder.bind(node, position)
            }
        }
    }

    /**
     * Placeholder rows return before any binding. Empty payloads fall back to the full bind.
     * Otherwise each List payload is walked and each known tag refreshes one part of the row, so
     * several tags combine in one pass; items that are not lists, and unknown tags, are ignored.
     */
    override fun onBindViewHolder(holder: DriveItemHolder, position: Int, payloads: MutableList<Any>) {
        if (VIEW_TYPE_PLACEHOLDER == holder.itemViewType) {
            return
        }
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val node = getNodeAt(position)
            if (node != null) {
                for (payload in payloads) {
                    if (payload is List<*>) {
                        for (item in payload) {
                            when (item) {
                                PAYLOAD_SELECT -> {
                                    holder.setEditState(selectionMode, selectModeType)
                                    holder.bindSelected(node, selectedNodes[node.node_id] != null)
                                }
                                PAYLOAD_COVER -> holder.bindThumbnail(node)
                                PAYLOAD_TEXT -> holder.bindTitle(node)
                                PAYLOAD_ICON -> holder.bindStatusIcons(node)
                                PAYLOAD_HIGHLIGHT -> holder.playHighlight()
                            }
                        }
                    }
                }
            }
        }
    }
}
