/*
 * Shows a drive directory tree as a flat list held by FilePreviewAdapter. Expanding a row inserts
 * its children directly below it, and collapsing removes the following rows that are deeper than
 * it. For any previewType other than "PREVIEW_TYPE_NORMAL", nodes whose ids came in through
 * setDataList are filtered out of setItems and addChildren. "PREVIEW_TYPE_TRANSFER" also
 * preselects the first row. An arrow tap on a collapsed row is passed to
 * ItemListener.onItemSelect, and children are added through addChildren. The confirm and
 * new-folder buttons report the adapter's current selection to PreviewListener.
 */
package com.im.clouddrive.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.clouddrive.adapter.FilePreviewAdapter
import com.im.clouddrive.adapter.FilePreviewAdapter.FilePreviewBean
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintTextView

/**
 * 云盘目录树展示
 */
class DriveFileListPreviewDialog(
    context: Context,
    private val previewType: String = "PREVIEW_TYPE_NORMAL"
) : BaseBottomSheetDialog(context) {

    private var title: String = ""
    private val adapter: FilePreviewAdapter by lazy {
        FilePreviewAdapter(previewType)
    }

    /**
     * While null, taps on confirm and new folder have no effect.
     */
    private var listener: PreviewListener? = null

    // 选中的目录
    var selectedItem: FilePreviewBean? = null
        /**
         * Set only when the new-folder button is accepted, to the adapter's selection at that
         * moment.
         */
        private set

    // 选中的文件或目录的 ID
    private var selectedIds :Map<String, Any>? = null
    private var dataList: ArrayList<RowDriveNodeBean>? = null
    /**
     * Must run before setItems or addChildren for filtering to apply. The value 1 is only a
     * marker, since lookups test for null. The list itself is returned unchanged to onConfirm.
     */
    fun setDataList(dataList : ArrayList<RowDriveNodeBean>){
        this.dataList = dataList
        this.selectedIds = dataList.associate { it.node_id to 1 }
    }

    fun setPreviewListener(listener: PreviewListener) {
        this.listener = listener
    }

    /**
     * Only collapses. It scans for the first later row whose depth is not greater than row i's
     * depth. For depths [0,1,2,1,0] and i=1, the scan stops at index 3 and removes index 2 only.
     * If no such row exists, everything after i is removed.
     */
    private fun toggleExpand(i: Int) {
        val item = items[i]
        val itemLevel = item.depth

        // 向下查找收起
        var endIndexNext = items.size
        for (j in i + 1 until items.size) {
            if (itemLevel >= items[j].depth) {
                endIndexNext = j
                break
            }
        }
        // 移除子项
        removeItemRange(i + 1, endIndexNext)

        // 更新Items
        setItemExpanded(i, false)
    }

    /**
     * A cast view of the adapter's own list, so every edit made through it must be followed by a
     * matching notify call.
     */
    private val items: MutableList<FilePreviewBean>
        get() = adapter.dataList as MutableList<FilePreviewBean>

    private fun insertItems(list: List<FilePreviewBean>, i: Int) {
        val selectedItemNow = adapter.selectedItem
        if (selectedItemNow != null) {
            // Marks the inserted bean whose id equals the current selection, so a re-inserted
            // child shows as selected again.
            list.firstOrNull { cl -> cl.id == selectedItemNow.id }?.select = true
        }
        // 插入所有数据到改item下
        items.addAll(i, list).apply {
            adapter.notifyItemRangeInserted(i, list.size)
        }
    }

    private fun setItemExpanded(i: Int, expanded: Boolean) {
        items[i].expanded = expanded
        adapter.notifyItemChanged(i, "REFRESH_EXPAND")
    }

    private fun removeItemRange(start: Int, end: Int) {
        // Clearing the subList removes [start, end) from the backing list, so end - start rows are
        // reported.
        items.subList(start, end).clear()
        adapter.notifyItemRangeRemoved(start, end - start)
    }

    fun addChildren(list: List<FilePreviewBean>, i: Int) {
        if (previewType == "PREVIEW_TYPE_NORMAL" ||
            selectedIds == null || selectedIds?.isEmpty() == true
        ) {
            // Children go at i + 1, directly under their parent, before the parent is marked
            // expanded.
            insertItems(list, i + 1)
        } else {
            // 过滤已选中的文件或目录
            val newList = list.filter {
                // Keeps only beans whose id is not a key from setDataList.
                selectedIds?.get(it.id) == null
            }
            insertItems(newList, i + 1)
        }
        setItemExpanded(i, true)
    }

    fun indexOfItem(bean: FilePreviewBean) = items.indexOf(bean)

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: ArrayList<FilePreviewBean>) {

        // In the unfiltered case the caller's list becomes the adapter's list itself; the filtered
        // case builds a new mutable list.
        if (previewType == "PREVIEW_TYPE_NORMAL" ||
            selectedIds == null || selectedIds?.isEmpty() == true
        ) {
            adapter.dataList = list
        } else {
            // 过滤已选中的文件或目录
            val newList = list.filter {
                selectedIds?.get(it.id) == null
            }
            adapter.dataList = newList.toMutableList()
        }

        // 转存时默认选中第一项
        if (previewType == "PREVIEW_TYPE_TRANSFER") {
            // Nothing is selected if the list is empty after filtering.
            adapter.selectItem(adapter.dataList.firstOrNull())
        } else {
            // Every other type starts with no selection, which makes initData hide the action
            // group.
            adapter.selectItem(null)
        }

        reloadData()
        adapter.notifyDataSetChanged()
    }

    fun setItemListener(itemListener: ItemListener) {
        adapter.listener = object : FilePreviewAdapter.FilePreviewListener {

            override fun onItemClick(bean: FilePreviewBean, position: Int) {
                itemListener.onItemClick(bean, position)
            }

            override fun onArrowClick(bean: FilePreviewBean, position: Int) {
                // 是否展开
                if (bean.expanded) {
                    toggleExpand(position)
                } else {
                    itemListener.onItemSelect(bean, position)
                }
            }
        }
    }

    /**
     * 标题
     */
    fun setTitleText(titleTex: String) {
        this.title = titleTex
        reloadData()
    }

    /**
     * 移动目录时显示目标位置
     */
    fun updateActionText(name: String) {
        // The action group is shown for every type, but its text changes only for move and
        // transfer; both use the commom_move label.
        findViewById<Group?>(R.id.action_child)?.apply {
            visibility = View.VISIBLE
        }
        if (previewType == "PREVIEW_TYPE_MOVE") {
            findViewById<TintTextView>(R.id.action)!!.setText(R.string.commom_move)
            findViewById<EmojiAppCompatTextView?>(R.id.action_describe)?.setText(
                context.getString(R.string.move_to, name)
            )
        } else if (previewType == "PREVIEW_TYPE_TRANSFER") {
            // 转存到云盘
            findViewById<TintTextView>(R.id.action)!!.setText(R.string.commom_move)
            findViewById<EmojiAppCompatTextView?>(R.id.action_describe)?.setText(
                context.getString(R.string.chat_save_drive, name)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.drive_file_list_preview_dialog
    }

    override fun initData() {
        findViewById<AppCompatTextView>(R.id.title)!!.setText(title)

        // 隐藏目标
        val selectItem = adapter.selectedItem
        // Without a selection the target row stays hidden; otherwise it describes the selected
        // item's name.
        if (selectItem == null) {
            findViewById<Group?>(R.id.action_child)?.apply {
                visibility = View.GONE
            }
        } else {
            updateActionText(selectItem.name)
        }
    }

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.cancel)!!.setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.file_preview_list)!!.setAdapter(adapter)

        // 点击确定
        var lastConfirmClick = 0L
        findViewById<TintTextView>(R.id.action)!!.setOnClickListener {
            val currTime = System.currentTimeMillis()
            if (currTime - lastConfirmClick > 500) {
                lastConfirmClick = System.currentTimeMillis()
                adapter.selectedItem?.let {
                    listener?.onConfirm(it, dataList)
                }
            }
        }

        // 点击新建目录
        var lastNewFolderClick = 0L
        findViewById<TintTextView>(R.id.new_folder)!!.setOnClickListener {
            val currTime = System.currentTimeMillis()
            if (currTime - lastNewFolderClick > 500) {
                lastNewFolderClick = System.currentTimeMillis()
                adapter.selectedItem?.let {
                    // Stored before the listener runs, so the listener can read selectedItem.
                    selectedItem = it
                    listener?.onNewFolder(it)
                }
            }
        }
    }

    override fun isFullHeight(): Boolean = true

    /**
     * Receives taps from the list: onItemClick for row taps, and onItemSelect for arrow taps on
     * collapsed rows.
     */
    interface ItemListener {
        fun onItemClick(bean: FilePreviewBean, position: Int)
        fun onItemSelect(bean: FilePreviewBean, position: Int)
    }

    interface PreviewListener {
        fun onConfirm(item: FilePreviewBean, dataList: ArrayList<RowDriveNodeBean>?)
        fun onNewFolder(item: FilePreviewBean)
    }
}
