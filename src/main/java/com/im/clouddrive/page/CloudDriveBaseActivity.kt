/*
 * Base screen for cloud-drive pages, generic over a view model that subclasses create. onCreate
 * sets the layout, creates and initialises the view model, then calls initView and bindViewModel
 * in that order. bindViewModel routes view-model LiveData to a lazily built move-to-folder tree
 * dialog, toasts, a loading dialog, snackbars and the overridable locateItem hook. The more-menu
 * dialog sends each file action either to the view model or to local helpers. deleteData chooses
 * between a confirmation dialog and a plain move of non-trash items.
 */
package com.im.clouddrive.page

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.drive.formatSize
import app.drive.getRootNodeId
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.chathistorycontent.manager.FileOpenUtil
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper
import com.im.clouddrive.adapter.FilePreviewAdapter.FilePreviewBean
import com.im.clouddrive.dialog.CreateFolderDialog
import com.im.clouddrive.dialog.DriveFileListPreviewDialog
import com.im.clouddrive.dialog.DriveNodeComment
import com.im.clouddrive.dialog.FileMoreMenuDialog
import com.im.clouddrive.dialog.SentChatDialog
import com.im.clouddrive.dialog.SnackbarBuilder
import com.im.clouddrive.page.transfer.DriveTransferManager
import com.im.common.activity.BaseUI
import com.im.common.dialog.CommonDialog
import com.im.common.util.ShareUtils
import com.im.main.CurrentUser
import com.im.search.SelectContactsActivity

/**
 * 云存储基类
 */
abstract class CloudDriveBaseActivity<VM : CloudDriveBaseViewModel<out DriveMarker>> : BaseUI() {

    /**
     * Maps view ids to views already found; an id is stored only after findViewById returns a
     * view.
     */
    private val viewCache = mutableMapOf<Int, View>()

    open fun findCachedViewById(id: Int): View? {
        return viewCache.getOrPut(id) {
            // The return null exits findCachedViewById itself, because getOrPut is inline, so a
            // missing id is never cached and is looked up again on the next call.
            findViewById(id) ?: return null
        }
    }

    /**
     * Call this after the content view is replaced, otherwise cached entries keep pointing at
     * views from the old layout.
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only onSwipeFinish sets this to true, so subclasses can tell a swipe-triggered or
     * clearLiveData-triggered finish apart from other finishes.
     */
    protected var swipeFinished = false

    override fun onSwipeFinish() {
        // Set before finish() so the flag is already true when the callbacks that finishing
        // triggers run.
        swipeFinished = true
        finish()
    }

    /**
     * Assigned in onCreate before initView and bindViewModel; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var viewModel: VM

    /**
     * Built on first access, and its listeners call viewModel, so it must not be touched before
     * onCreate has assigned the view model.
     */
    protected val moveSelectDialog: DriveFileListPreviewDialog by lazy {
        buildMoveSelectDialog()
    }

    /**
     * Read once when the activity is constructed; used as the transfer-manager key and as the
     * sender session in sendToChat.
     */
    protected var sessionId: Long = CurrentUser.getUserId()

    private fun buildMoveSelectDialog(): DriveFileListPreviewDialog {
        val dialog = DriveFileListPreviewDialog(this, "PREVIEW_TYPE_MOVE")
        dialog.setItemListener(object : DriveFileListPreviewDialog.ItemListener {
            override fun onItemClick(item: FilePreviewBean, position: Int) {
                // A click only relabels the action button; expanding a row goes through
                // onItemSelect, whose result returns through folderPreviewLiveData.
                dialog.updateActionText(item.name)
            }

            override fun onItemSelect(item: FilePreviewBean, position: Int) {
                viewModel.addMoveFoldersPreviewItem(item, position)
            }
        })
        dialog.setPreviewListener(object : DriveFileListPreviewDialog.PreviewListener {
            override fun onNewFolder(target: FilePreviewBean) {
                LogUtils.debug("DRIVE_LOG_TAG", "createFolder ${target.id}")
                CreateFolderDialog(this@CloudDriveBaseActivity).apply {
                    setOnConfirmListener { name ->
                        val parentId = if (target.id == "ITEM_ID_ROOT") {
                            getRootNodeId()
                        } else {
                            target.id
                        }
                        viewModel.createFolderData(name, parentId)
                    }
                }.show()
            }

            override fun onConfirm(target: FilePreviewBean, selectedItems: ArrayList<RowDriveNodeBean>?) {
                val count = selectedItems?.size
                LogUtils.debug("DRIVE_LOG_TAG", "move target ${target.id}  size $count")
                // With no selection the method returns before dismiss, so the dialog stays open.
                if (selectedItems.isNullOrEmpty()) return
                val iid = if (target.id == "ITEM_ID_ROOT") {
                    getRootNodeId()
                } else {
                    target.id
                }
                viewModel.moveData(iid, selectedItems)
                dialog.dismiss()
            }
        })
        return dialog
    }

    open fun bindViewModel() {
        // Each emission resets the title and items and shows the dialog; this is how
        // showMoveFoldersPreviewDialog in onMove becomes visible.
        viewModel.folderItemsLiveData.observe(this) { items ->
            moveSelectDialog.setTitleText(getString(R.string.drive))
            moveSelectDialog.setItems(items)
            moveSelectDialog.show()
        }

        viewModel.folderPreviewLiveData.observe(this) { (children, parentIndex) ->
            moveSelectDialog.addChildren(children, parentIndex)
        }

        // Goes through onSwipeFinish so swipeFinished is true for this finish too.
        viewModel.clearLiveData.observe(this) { onSwipeFinish() }

        viewModel.messageLiveData.observe(this) { PopTipUtils.showShortToast(it) }

        viewModel.loadingLiveData.observe(this) { showLoading ->
            if (showLoading) {
                PopTipUtils.showActivityLoadingDialog(this)
            } else {
                PopTipUtils.dismissDialogForActivity(this)
            }
        }

        viewModel.dataWithFlagLiveData.observe(this) { (multi, items) ->
            onFilesMoved(multi, items)
        }

        viewModel.groupedDataLiveData.observe(this) { (clear, grouped) ->
            onFilesDeleted(clear, grouped)
        }

        // Refreshes the open move dialog, then scrolls to the first node; an empty list calls
        // locateItem(null).
        viewModel.dataListLiveData.observe(this) { nodeBeans ->
            updateMoveDialogItems(nodeBeans)
            locateItem(nodeBeans.firstOrNull()?.node_id)
        }

        viewModel.singleBeanLiveData.observe(this) {
            locateItem(it?.node_id)
        }
    }

    /**
     * Empty by default; subclasses override it to scroll to or highlight a node.
     */
    open fun locateItem(nodeId: String?, isFolder: Boolean = false) {}

    fun buildMoreMenuDialog() :FileMoreMenuDialog{
        val moreDialog = FileMoreMenuDialog(this)
        moreDialog.listener = object : FileMoreMenuDialog.MenuActionListener {
            override fun onSendToChat(bean: RowDriveNodeBean) =
                sendToChat(listOf(bean))

            override fun onPreview(bean: RowDriveNodeBean) {
                openDownloadedFile(bean)
            }

            override fun onShare(bean: RowDriveNodeBean) {
                openMediaFile(bean)
            }

            override fun onShowInFolder(bean: RowDriveNodeBean) {
                showInFolder(bean.node_id, true)
                // Calls updateData with the bean's unchanged name and starred flag; onCopy and
                // onDownload do the same after their own action.
                viewModel.updateData(bean.name, bean.starred, bean)
            }

            override fun onCopy(bean: RowDriveNodeBean) {
                sendFileToChatInput(bean)
                viewModel.updateData(bean.name, bean.starred, bean)
            }

            override fun onDownload(bean: RowDriveNodeBean) {
                viewModel.download(bean)
                viewModel.updateData(bean.name, bean.starred, bean)
            }

            override fun onClearDownloadHistory(bean: RowDriveNodeBean) {
                // Captured by the checkbox listener and read only when OK is pressed, so it holds
                // the last checkbox state and stays false if the box is never ticked.
                var deleteFile = false
                CommonDialog.Builder(this@CloudDriveBaseActivity)
                    .setTitleRes(R.string.drive_clean)
                    .setMessageRes(R.string.drive_files_deleted)
                    .setLeftButtonTextRes(R.string.cancel)
                    .setRightButtonRes(R.string.ok)
                    .setCheckText(getString(R.string.drive_delete_history_options))
                    .setOnCheckedChangeListener { _, checked -> deleteFile = checked }
                    .setRightListener { dialog, _ ->
                        DriveTransferManager.getInstance(sessionId).deleteByNodeId(bean.node_id, deleteFile)
                        dialog.dismiss()
                    }.build().show()
            }

            override fun onRename(bean: RowDriveNodeBean) {
                CreateFolderDialog(this@CloudDriveBaseActivity).apply {
                    setNodeBean(bean)
                    setOnConfirmListener { name ->
                        viewModel.updateData(name, bean.starred, bean)
                    }
                }.show()
            }

            override fun onMove(bean: RowDriveNodeBean) {
                // The single bean is set as the dialog's data list before the view model is asked
                // to load the folder tree.
                moveSelectDialog.setDataList(arrayListOf(bean))
                viewModel.showMoveFoldersPreviewDialog()
            }

            override fun onToggleStarred(bean: RowDriveNodeBean) {
                // Starring needs a connection; offline, a toast is shown and nothing is sent.
                // Rename has no such check.
                if (!NetworkUtils.isConnected()) {
                    PopTipUtils.showShortToast(getString(R.string.appuser_neterror_retry_again_later))
                    return
                }
                // Sends the inverted starred flag and keeps the name.
                viewModel.updateData(bean.name, !bean.starred, bean)
            }

            override fun onDuplicate(bean: RowDriveNodeBean) {
                viewModel.duplicate(bean)
            }

            override fun delete(bean: RowDriveNodeBean, canForceDelete: Boolean) =
                deleteData(listOf(bean), canForceDelete)
        }

        return moreDialog
    }

    /**
     * 删除文件结果
     */
    open fun onFilesDeleted(clearState: Boolean, groupedData: Map<String, List<RowDriveNodeBean>>?) {
        // Nothing is shown when clearState is true or the map is null or empty.
        if (clearState || groupedData.isNullOrEmpty()) return
        showDeleteSnackbar(groupedData)
    }

    /**
     * 移动文件到指定文件夹结果
     */
    open fun onFilesMoved(multi: Boolean, dataList: List<RowDriveNodeBean>) {
        // The success snackbar is shown only for multi moves, but the first moved node is located
        // in every case.
        if (multi) {
            SnackbarBuilder(this@CloudDriveBaseActivity, findViewById<ViewGroup>(R.id.rootView)).apply {
                setIcon(R.drawable.snackbar_success_ic)
                setDescription(getString(R.string.drive_files_moved))
            }.show()
        }
        locateItem(dataList.firstOrNull()?.node_id)
    }

    fun sendToChat(beans: List<RowDriveNodeBean>) {
        // An empty list returns without opening the contact picker.
        if (beans.isEmpty()) return

        SelectContactsActivity.launchWithTitle(
            this,
            ApplicationUtil.getResources2().getString(R.string.send_to),
            { viewContent, selectedItems, listener ->
                SentChatDialog(viewContent).apply {
                    // Each bean is wrapped with a null comment before the dialog shows it.
                    setSentChatBeans(beans.map { DriveNodeComment(it, null) })
                    setSendListener { _, chatBeans, ifEach, comment ->
                        if (chatBeans.isNotEmpty()) {
                            viewModel.sendToChat(
                                this@CloudDriveBaseActivity,
                                sessionId,
                                selectedItems,
                                chatBeans,
                                ifEach,
                                comment
                            )
                        }
                        listener.onCallBack(true)
                        dismiss()
                    }
                }.show()
            }) {
            // do nothing
        }
    }

    open fun showInFolder(nodeId: String, format: Boolean = false, isFolder: Boolean = false) {}

    fun showSelectionSummary(toolbarTitle: TextView, multiSelectKeys: HashMap<String, RowDriveNodeBean>?) {
        // Example: three selected items, two files of 1024 and 2048 bytes and one folder, give the
        // count "3" and formatSize(3072); folders are left out of the size. A null map gives 0 and
        // 0L.
        val title = getString(R.string.drive_selected, "${multiSelectKeys?.size ?: 0}")
        val totalSize = multiSelectKeys?.values?.filterNot { it.isFolder }?.sumOf { it.size } ?: 0L
        toolbarTitle.text = "$title ${formatSize(totalSize)}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: the layout must exist before initView, and the view model must be created
        // and initialised before bindViewModel observes it.
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        viewModel = createViewModel()
        viewModel.init()
        initView()
        bindViewModel()
    }

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun createViewModel(): VM

    private fun openMediaFile(bean: RowDriveNodeBean) {
        val available = viewModel.checkDownloadStatus(bean)
        if (available) {
            val mimeType = when {
                bean.fileType == "image" -> "image/*"
                bean.fileType == "video" -> "video/*"
                else -> "*/*"
            }
            ShareUtils.shareMultipleFiles(
                this@CloudDriveBaseActivity,
                listOf(bean.filePath),
                null,
                mimeType)
        } else {
            viewModel.onError(getString(R.string.browse_media_invalid))
        }
    }

    private fun openDownloadedFile(bean: RowDriveNodeBean) {
        // Folders are ignored silently. A file not yet downloaded reports file_not_downloaded; a
        // downloaded file that fails checkDownloadStatus reports browse_media_invalid.
        if (bean.isFolder) return
        if (bean.isDownload) {
            val isValid = viewModel.checkDownloadStatus(bean)
            if (isValid) {
                FileOpenUtil.openFile(bean.filePath, bean.name)
            } else {
                viewModel.onError(getString(R.string.browse_media_invalid))
            }
        } else {
            viewModel.onError(getString(R.string.file_not_downloaded))
        }
    }

    private fun updateMoveDialogItems(items: List<RowDriveNodeBean>) {
        // Works only while the move dialog is open, a row is selected and the new data holds at
        // least one folder; otherwise the data is ignored.
        if (!moveSelectDialog.isShowing()) return
        val selectedItem = moveSelectDialog.selectedItem ?: return
        val folders = items.filter { it.isFolder }
        if (folders.isEmpty()) return

        // The selected row has subfolders, so it is marked as expandable.
        selectedItem.canExpand = true
        if (selectedItem.expanded) {
            // Each subfolder becomes a row one level deeper than the selected row, with the folder
            // icon, a false flag and 0L as its last argument.
            val children = folders.map {
                FilePreviewBean(
                    it.node_id,
                    selectedItem.depth + 1,
                    R.drawable.ic_file_folder,
                    it.name,
                    false,
                    0L
                )
            }
            // The children are inserted under the selected row's current index.
            moveSelectDialog.addChildren(children, moveSelectDialog.indexOfItem(selectedItem))
        } else {
            // 如果非展开状态，触发展开
            viewModel.addMoveFoldersPreviewItem(selectedItem, moveSelectDialog.indexOfItem(selectedItem))
        }
    }

    private fun showConfirmDeleteDialog(nodes: List<RowDriveNodeBean>) {
        // Names are capped at three. For example, a, b, c and d give "a, b, c, ...".
        val nodeList = nodes.joinToString(", ", limit = 3, truncated = "...") { it.name }
        val content = getString(R.string.drive_delete_tip_content, nodeList)
        // OK calls deleteData(true, nodes) with every node passed in, including non-trash nodes
        // when the dialog was reached through canForceDelete.
        CommonDialog.Builder(this)
            .setTitleRes(R.string.drive_delete_tip_title)
            .setMessageText(content)
            .setLeftButtonTextRes(R.string.cancel)
            .setRightButtonRes(R.string.ok)
            .setMessageTextColor(ContextCompat.getColor(applicationContext,R.color.negative))
            .setRightListener { dialog, _ ->
                viewModel.deleteData(true, nodes)
                dialog.dismiss()
            }.build().show()
    }

    private fun showDeleteSnackbar(groupedData: Map<String, List<RowDriveNodeBean>>) {
        val rootView = findViewById<ViewGroup>(R.id.rootView)
        SnackbarBuilder(this, rootView).apply {
            setIcon(R.drawable.snackbar_delete_ic)
            // Counts items across all groups; for example, groups of 2 and 3 give "5".
            val totalSize = groupedData.values.sumOf { it.size }
            setDescription(getString(R.string.drive_moved_trash_many, "$totalSize"))
            setSureListener {
                // For each group, its map key is passed to moveData as the target and its nodes as
                // the items, with false as the third argument.
                groupedData.entries.forEach { viewModel.moveData(it.key, it.value, false) }
            }
        }.show()
    }

    private fun sendFileToChatInput(bean: RowDriveNodeBean) {
        val available = viewModel.checkDownloadStatus(bean)
        if (available) {
            // Copies the local file path only if checkDownloadStatus passes; otherwise
            // browse_media_invalid is reported.
            ClipboardHelper.copyToClipboard(listOf(bean.filePath))
        } else {
            viewModel.onError(getString(R.string.browse_media_invalid))
        }
    }

    fun deleteData(selectedItems: List<RowDriveNodeBean>, canForceDelete: Boolean = false) {
        // An empty list makes all() true, so it also leads to the confirmation dialog.
        val trash = selectedItems.all { it.isTrash }
        if (trash || canForceDelete) {
            showConfirmDeleteDialog(selectedItems)
        } else {
            // Mixed selections without canForceDelete skip the dialog; only non-trash items are
            // sent, with false as the first argument, and any trash items in the list are dropped
            // from the call.
            viewModel.deleteData(false, selectedItems.filter { !it.isTrash })
        }
    }
}
