/*
 * Shows a bottom sheet with an upload tab and a download tab of transfers for the current account,
 * and routes the adapter's per-item and bulk callbacks to DriveTransferManager. onCreate wires the
 * views, registers the dialog as a change listener and loads data on a worker thread; dismissing
 * unregisters it and drops onItemSelected. reloadAll rebuilds both row lists under the dialog's
 * lock, and postRefreshTab copies the selected tab's list under the same lock on the UI thread
 * before handing it to the adapter. Bulk actions work on the group snapshots kept from the last
 * reload.
 */
package com.im.clouddrive.page.transfer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.DriveTransferBean
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.ApplicationUtil
import app.util.ScreenUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.clouddrive.db.DriveDBManager
import com.im.common.dialog.BottomDialog
import com.im.common.dialog.CommonDialog
import com.im.common.view.EmptyView
import com.im.main.CurrentUser
import kotlin.jvm.internal.Ref
import com.im.common.widget.segment.Segmenter

/**
 * 下载界面
 */
class CloudDriveTransferDialog(context: Context) : BottomDialog(context), DriveTransferListener, DriveTransferBatchListener {

    private val adapter = TransferAdapter()
    private val accountId = CurrentUser.getUserId()

    // 上传列表
    private var uploadTransfers: DriveTransferQueues? = null

    // 下载列表
    private var downloadTransfers: TransferGroups? = null
    /**
     * Flattened rows per tab: HeaderItem entries each followed by TransferItem wrappers, rebuilt
     * only by reloadAll and read elsewhere only through a copy taken under the dialog's lock.
     */
    private val uploadItems = ArrayList<Any>()
    private val downloadItems = ArrayList<Any>()
    private val dbManager = DriveDBManager.getInstance(accountId)
    private val logTag = "CloudDriveTransferActivity"
    /**
     * Assigned in initViews; postRefreshTab depends on it, so refreshes must not run before
     * onCreate.
     */
    private lateinit var emptyView: EmptyView
    /**
     * The non-null assertions throw if these are first touched before setContentView in onCreate,
     * because findViewById finds nothing then.
     */
    private val segmenter by lazy { findViewById<Segmenter>(R.id.segmenter)!! }
    private val transferRecyclerView by lazy { findViewById<RecyclerView>(R.id.transferRecyclerView)!! }
    private val done by lazy { findViewById<View>(R.id.done)!! }

    // 选择文件查看菜单
    var onItemSelected: ((rowDriveNodeBean: RowDriveNodeBean, isUpload: Boolean) -> Unit)? = null

    companion object {
        fun show(context: Context): CloudDriveTransferDialog {
            val dialog = CloudDriveTransferDialog(context)
            dialog.show()
            return dialog
        }

        // TransferSegmentListener forwards the selected segment here.
        @JvmStatic
        fun handleSegmentSelected(owner: CloudDriveTransferDialog, segmentItem: Segmenter.SegmentItem) {
            // Position 0 maps to uploads and 1 to downloads; any other position only hides the
            // empty view and leaves the list as it was.
            owner.postRefreshTab(segmentItem.position)
        }
    }

    /**
     * Appends one wrapper per bean, keeping the source order.
     */
    private fun addTransfers(list: List<DriveTransferBean>, items: ArrayList<Any>) {
        list.forEach {
            items.add(TransferAdapter.TransferItem(it))
        }
    }

    /**
     * Locks the dialog so the copies in postRefreshTab never see a half-rebuilt list; runs on the
     * worker thread from loadDataAsync and on whatever thread calls onTransfersChanged.
     */
    @Synchronized
    private fun reloadAll() {
        loadDownloadTransfers()
        loadUploadTransfers()
    }

    /**
     * Builds download rows in order: one type-1 header over active then waiting items, a type-3
     * header over done items, then a type-2 header over failed items. The type-1 header's flag is
     * true only when no active item has state 1, e.g. states [2, 2] give true and [1, 2] give
     * false; waiting items with no active ones get false. Also stores the groups for the bulk
     * actions.
     */
    private fun loadDownloadTransfers() {
        val w = DriveTransferManager.getInstance(accountId).getDownloadGroups()
        downloadTransfers = w
        downloadItems.clear()
        if (w.activeItems.isNotEmpty()) {
            var isActive = w.activeItems.any { it.state == 1 }
            downloadItems.add(TransferAdapter.HeaderItem(1, !isActive))
            addTransfers(w.activeItems, downloadItems)
        }

        if (w.waitingItems.isNotEmpty()) {
            if (w.activeItems.isEmpty()) {
                downloadItems.add(TransferAdapter.HeaderItem(1, false))
            }
            addTransfers(w.waitingItems, downloadItems)
        }

        if (w.doneItems.isNotEmpty()) {
            downloadItems.add(TransferAdapter.HeaderItem(3))
            addTransfers(w.doneItems, downloadItems)
        }

        if (w.failedItems.isNotEmpty()) {
            downloadItems.add(TransferAdapter.HeaderItem(2))
            addTransfers(w.failedItems, downloadItems)
        }
    }

    /**
     * Same pattern for uploads: a type-1 header over completedItems then runningItems, flagged as
     * above, and a type-4 header over pendingItems; uploads never get type-2 or type-3 headers.
     */
    private fun loadUploadTransfers() {
        val m = DriveTransferManager.getInstance(accountId).getUploadGroups()
        uploadTransfers = m
        uploadItems.clear()
        if (m.completedItems.isNotEmpty()) {
            var isActive = m.completedItems.any { it.state == 1 }
            uploadItems.add(TransferAdapter.HeaderItem(1, !isActive))
            addTransfers(m.completedItems, uploadItems)
        }


        if (m.runningItems.isNotEmpty()) {
            if (m.completedItems.isEmpty()) {
                uploadItems.add(TransferAdapter.HeaderItem(1, false))
            }
            addTransfers(m.runningItems, uploadItems)
        }


        if (m.pendingItems.isNotEmpty()) {
            uploadItems.add(TransferAdapter.HeaderItem(4))
            addTransfers(m.pendingItems, uploadItems)
        }


    }

    private fun initViews() {

        segmenter.setOnSegmentSelectedListener(TransferSegmentListener(this))
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        transferRecyclerView.layoutManager = manager
        adapter.setListener(this)
        transferRecyclerView.adapter = adapter

        done.setOnClickListener {
            dismiss()
        }

        // Attached to the list's parent so it can overlay the list; kept transparent and hidden
        // until postRefreshTab finds an empty tab.
        emptyView = EmptyView.addTo(transferRecyclerView.parent as ViewGroup)
            .setIconRes(R.drawable.no_result)
            .setTitleRes(R.string.notelist_no_content)
        emptyView.setBackgroundColor(Color.TRANSPARENT)
        emptyView.visibility = View.INVISIBLE

    }

    /**
     * Posts to the list's queue and, if RecyclerView is mid-layout, retries every 100 ms, so
     * adapter data never changes during a layout pass.
     */
    private fun postRefreshTab(i: Int) {
        transferRecyclerView.post {
            if (transferRecyclerView.isComputingLayout) {
                transferRecyclerView.postDelayed({ postRefreshTab(i) }, 100)
            } else {
                emptyView.visibility = View.INVISIBLE
                when (i) {
                    0 -> { // 上传
                        // Copies under the lock so a later reloadAll cannot mutate the list the
                        // adapter holds.
                        val items = synchronized(this@CloudDriveTransferDialog) { ArrayList(uploadItems) }
                        adapter.setData(items)
                        if (items.isEmpty()) {
                            emptyView.visibility = View.VISIBLE
                            emptyView.setHintRes(R.string.upload_tip)
                        }
                    }
                    1 -> { // 下载
                        val items = synchronized(this@CloudDriveTransferDialog) { ArrayList(downloadItems) }
                        adapter.setData(items)
                        if (items.isEmpty()) {
                            emptyView.setHintRes(R.string.download_tip)
                            emptyView.visibility = View.VISIBLE
                        }
                    }
                }

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_cloud_drive_transfer, null)
        setContentView(view)
        // Sizes the sheet to 95% of screen height, e.g. 2000 px gives 1900; the layout params
        // exist because setContentView has just attached the view.
        view.layoutParams.height = (ScreenUtil.getScreenHeight() * 0.95).toInt()

        initViews()
        // Registered only after initViews, since onTransfersChanged reads the segmenter and
        // refreshes the list.
        DriveTransferManager.getInstance(accountId).addChangeListener(this)

        loadDataAsync()
        // Unregistering here keeps the manager from calling back into a dismissed dialog.
        setOnDismissListener {
            onItemSelected = null
            DriveTransferManager.getInstance(accountId).removeChangeListener(this)
        }
    }

    /**
     * Reloads off the main thread, then always shows the upload tab, whatever segment is selected.
     */
    fun loadDataAsync() {
        object : TaskRunner.ThreadTask() {
            override fun run() {
                reloadAll()
                ApplicationUtil.runOnMain {
                    postRefreshTab(0)
                }

            }
        }.start()
    }

    /**
     * Pauses every item in the selected tab's first group (upload completedItems or download
     * activeItems); does nothing until a reload has stored the groups.
     */
    override fun onTransferStart() {
        LogUtils.debug(logTag, "onPauseAll: ")
        if (segmenter.selectedPosition == 0) {
            uploadTransfers?.completedItems?.let {
                DriveTransferManager.getInstance(accountId).pauseTransfers(it)
            }
        } else if (segmenter.selectedPosition == 1) {
            downloadTransfers?.activeItems?.let {
                DriveTransferManager.getInstance(accountId).pauseTransfers(it)
            }
        }
    }

    override fun onTransferPause() {
        // Held in a BooleanRef so the confirm lambda reads the checkbox state as it is when OK is
        // tapped, not when the dialog is built.
        val isDeleteFile = Ref.BooleanRef()
        CommonDialog.Builder(context).setTitleRes(R.string.drive_clear_title).setMessageRes(R.string.drive_clean)
            .setLeftButtonTextRes(R.string.cancel).setRightDismissOnClick(true).setRightButtonRes(R.string.ok)
            .setCheckText(ChatThemeUtils.getString2(R.string.drive_delete_history_options))
            .setOnCheckedChangeListener { _, b -> isDeleteFile.element = b }.setRightListener { _, _ ->
                downloadTransfers?.doneItems?.let {
                    // Always clears download doneItems, whichever tab is selected, passing the
                    // checkbox choice as the delete flag.
                    DriveTransferManager.getInstance(accountId).deleteTransfers(it, isDeleteFile.element)
                }
            }
            .show()
    }

    /**
     * Mirror of onTransferStart: resumes the same group for the selected tab.
     */
    override fun onTransferCancel() {
        //全部恢复
        if (segmenter.selectedPosition == 0) {
            uploadTransfers?.completedItems?.let {
                DriveTransferManager.getInstance(accountId).resumeTransfers(it)
            }
        } else if (segmenter.selectedPosition == 1) {
            downloadTransfers?.activeItems?.let {
                DriveTransferManager.getInstance(accountId).resumeTransfers(it)
            }
        }
    }

    override fun onPauseItem(transfer: DriveTransferBean) {
        DriveTransferManager.getInstance(accountId).pauseTransfer(transfer)
    }

    override fun onTransferAllDone() {
        // 失败的传输队列
        LogUtils.debug(logTag, "onDownloadedDeletedClear: ")
        downloadTransfers?.failedItems?.let {
            // Clears download failed items with the delete flag false, unlike the checkbox-driven
            // call in onTransferPause.
            DriveTransferManager.getInstance(accountId).deleteTransfers(it, false)
        }
    }

    override fun onRetryItem(transfer: DriveTransferBean) {
        DriveTransferManager.getInstance(accountId).resumeTransfer(transfer)
    }

    override fun onDeleteItem(transfer: DriveTransferBean) {
        LogUtils.debug(logTag, "onDelete: ")
        // 1-上传，2-下载
        when (transfer.mode) {
            1 -> {
                DriveTransferManager.getInstance(accountId).cancelUploadById(transfer.fileName)
            }

            2 -> {
                DriveTransferManager.getInstance(accountId).cancelTransfer(transfer)
            }
        }
    }

    override fun onMoreItem(transfer: DriveTransferBean) {
        LogUtils.debug(logTag, "onShowMoreMenu: ")
        val node = dbManager.getNodeById(transfer.fileName)
        // A transfer whose node no longer exists in the database is removed instead of opening a
        // menu; otherwise the callback gets isUpload true only for mode 1.
        if (node == null) {
            DriveTransferManager.getInstance(accountId).removeTransfer(transfer)
        } else {
            onItemSelected?.invoke(node, transfer.mode == 1)
        }

    }

    override fun onTransfersChanged(rowDriveTransferList: List<DriveTransferBean>) {
        // Reloads synchronously on the calling thread, then refreshes whichever tab is currently
        // selected.
        reloadAll()
        LogUtils.debug(logTag, "onDataChanged: ${segmenter.selectedPosition}")
        postRefreshTab(segmenter.selectedPosition)
    }

    override fun onTransferError() {
        // Removes the upload pendingItems from the last stored snapshot, regardless of the
        // selected tab.
        uploadTransfers?.let { tran ->
            DriveTransferManager.getInstance(accountId).removeTransfers(tran.pendingItems)
        }
    }

    override fun onStart() {
        super.onStart()
        // Opens fully expanded and skips the collapsed state, so dragging down hides the sheet
        // directly.
        setBehaviorState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.skipCollapsed = true
    }


}
