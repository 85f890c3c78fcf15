/*
 * Shows a bottom-sheet dialog with a title, a cancel button and selectable items in a three-column
 * grid. The setters return the dialog so calls can be chained. setItems and setItemClickListener
 * pass the list and click callback straight to the shared adapter. setTitleText only stores the
 * text, which reaches the screen when initData runs.
 */
package com.im.clouddrive.dialog

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.clouddrive.SelectItemType
import com.im.clouddrive.adapter.SelectItemAdapter
import com.im.common.view.EmojiAppCompatTextView

/**
 * 云盘卡片选择
 */
class CloudItemSelectDialog(context: Context) : BaseBottomSheetDialog(context) {
    private var title: String = ""
    /**
     * Created on first use by whichever of setItems, setItemClickListener or initView runs first,
     * so setters called before the views exist still reach the same adapter the grid shows.
     */
    private val adapter: SelectItemAdapter by lazy {
        SelectItemAdapter()
    }

    fun setItems(list: List<SelectItemType>): CloudItemSelectDialog {
        adapter.list = list
        reloadData()
        return this
    }

    fun setItemClickListener(itemClick : (SelectItemType) -> Unit): CloudItemSelectDialog{
        adapter.selectListener = itemClick
        return this
    }

    fun setTitleText(text: String): CloudItemSelectDialog {
        this.title = text
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_item_select_dialog
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // The title is read only here, so text given to setTitleText after initData has run is not
        // displayed unless initData runs again.
        findViewById<EmojiAppCompatTextView>(R.id.select_item_title)!!.setText(title)
        adapter.notifyDataSetChanged()
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.select_item_list)!!
            .apply {
                layoutManager = GridLayoutManager(this@CloudItemSelectDialog.context, 3)
            }
            .adapter = adapter

        // Captured by the click lambda: a click is accepted only if more than 500 ms have passed
        // since the last accepted one, e.g. clicks at 1000 and 1300 ms dismiss once.
        var lastCancelClick = 0L
        findViewById<AppCompatImageView>(R.id.select_item_cancel)!!.setOnClickListener {
            val currTime = System.currentTimeMillis()
            if (currTime - lastCancelClick > 500) {
                lastCancelClick = System.currentTimeMillis()
                dismiss()
            }
        }
    }
}
