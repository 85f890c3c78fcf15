/*
 * Shows a folder picker for choosing where in the user's cloud drive a list of drive nodes should
 * be transferred, then runs the transfer and reports the outcome. The class is its own lifecycle
 * owner, so results posted from background work through its LiveData fields reach observers on the
 * main thread. onTransferClicked checks the network and an optional passcode lock, then
 * createPreviewData posts the root and first-level folders, and the observer shows the picker.
 * Expanding an item, creating a folder and confirming go through addPreviewItem, createFolder and
 * transferCloud. Dismissing the picker unregisters the sync listener and destroys the lifecycle,
 * so later posts reach no observer.
 */
package com.im.clouddrive.dialog

import android.content.Context
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import app.drive.getDrivePrefs
import app.drive.getErrorMessage
import app.drive.getRootNodeId
import com.zenlenix.BaseActivity
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.ThreadUtils
import com.im.R
import com.im.clouddrive.DriveListListener
import com.im.clouddrive.SyncDataManager
import com.im.clouddrive.adapter.FilePreviewAdapter.FilePreviewBean
import com.im.clouddrive.page.CloudDriveBaseRepository
import com.im.clouddrive.utils.sort.SortManager
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.getStringRes
import com.im.common.ktx.getStringWithArgs
import com.im.common.ktx.startWork
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.screenlock.LaunchRequest
import com.im.setting.screenlock.LockManager
import com.lorrotor.components.SwipeDismissFrameLayout

/**
 * transferList is handed to the picker as its data list and is also what the picker returns in
 * onConfirm as the nodes to move.
 */
class DriveTransferDialog(context: Context, transferList: ArrayList<RowDriveNodeBean>) :
    LifecycleOwner, DriveListListener {

    /**
     * Read once at construction, so the sync manager stays bound to the user current at that
     * moment.
     */
    private var userId = CurrentUser.getUserId()
    private val syncDataManager = SyncDataManager.getInstance(userId)
    /**
     * Starts in RESUMED so the observers registered in init are active at once; LiveData delivers
     * only to owners at STARTED or later.
     */
    private val lifecycleRegistry = LifecycleRegistry(this).apply {
        currentState = Lifecycle.State.RESUMED
    }

    private val repository: DriveTransferRepository = DriveTransferRepository()
    private val previewDialog = DriveFileListPreviewDialog(context, "PREVIEW_TYPE_TRANSFER")
    /**
     * Holds the full initial tree: a virtual root item at depth 0 followed by its first-level
     * folders.
     */
    private val previewItemsLiveData = MutableLiveData<ArrayList<FilePreviewBean>>()
    /**
     * Pairs a batch of child items with the list index of the parent they are inserted under.
     */
    private val previewPageLiveData = MutableLiveData<Pair<List<FilePreviewBean>, Int>>()
    /**
     * Receives the node returned by the server after a folder is created.
     */
    private val createdFolderLiveData = MutableLiveData<RowDriveNodeBean>()

    /**
     * Only wires the picker and observers; nothing is fetched or shown until onTransferClicked
     * leads to a postValue on previewItemsLiveData.
     */
    init {
        previewDialog.apply {
            setDataList(transferList)
            setTitleText(getStringRes(R.string.drive))
        }
        observeResults()
        initListeners(context)
    }

    private fun initListeners(context: Context) {
        previewDialog.apply {
            setItemListener(object : DriveFileListPreviewDialog.ItemListener {
                override fun onItemClick(item: FilePreviewBean, currentPosition: Int) {
                    previewDialog.updateActionText(item.name)
                }

                // Selecting an item loads its child folders in the background and inserts them
                // after that item's index.
                override fun onItemSelect(item: FilePreviewBean, index: Int) {
                    addPreviewItem(item, index)
                }
            })

            setPreviewListener(object : DriveFileListPreviewDialog.PreviewListener {
                override fun onNewFolder(target: FilePreviewBean) {
                    LogUtils.debug("DRIVE_TRANSFER_TAG", "createFolder ${target.id}")
                    val dialog = CreateFolderDialog(context)
                    // Uses the folder the picker had as target when the dialog opened, mapping the
                    // virtual root to the real root node id.
                    dialog.setOnConfirmListener { folderName ->
                        // The virtual root item stands for the drive's root node
                        val folderPath = if (target.id == "ITEM_ID_ROOT") {
                            getRootNodeId()
                        } else target.id
                        createFolder(folderName, folderPath)
                    }
                    dialog.show()
                }

                override fun onConfirm(
                    currentItem: FilePreviewBean, targetList: ArrayList<RowDriveNodeBean>?
                ) {
                    LogUtils.debug(
                        "DRIVE_TRANSFER_TAG",
                        "save target ${currentItem.id}  size ${targetList?.size}"
                    )
                    // A null or empty target list does nothing, and the picker stays open.
                    if (!targetList.isNullOrEmpty()) {
                        val folderId = if (currentItem.id == "ITEM_ID_ROOT") {
                            getRootNodeId()
                        } else currentItem.id
                        transferCloud(folderId, targetList)
                    }
                }
            })

            // Moving to DESTROYED makes LiveData drop every observer of this owner, so this
            // instance cannot show the picker again after dismissal.
            setOnDismissListener {
                syncDataManager.removeListener(this@DriveTransferDialog)
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
        }
    }

    private fun observeResults() {
        // The sync listener is registered only once data is ready to show, and is removed in the
        // dismiss listener.
        previewItemsLiveData.observe(this) {
            syncDataManager.addListener(this@DriveTransferDialog)
            previewDialog.setItems(it)
            previewDialog.show()
        }
        // The new folder is attached to the picker's current selection; with no selection nothing
        // changes. The parent is marked expandable because it now has at least one child.
        createdFolderLiveData.observe(this) { bean ->
            previewDialog.selectedItem?.let { parent ->
                parent.canExpand = true
                val index = previewDialog.indexOfItem(parent)
                val newItem = FilePreviewBean(
                    id = bean.node_id,
                    depth = parent.depth + 1,
                    icon = R.drawable.ic_file_folder,
                    name = bean.name,
                    canExpand = false,
                    childCount = 0L
                )
                // An expanded parent gets just the one new child inserted; a collapsed parent
                // instead reloads its children from the repository, and that listing should
                // already include the new folder.
                if (parent.expanded) {
                    previewDialog.addChildren(listOf(newItem), index)
                } else {
                    addPreviewItem(parent, index)
                }
            }
        }
        previewPageLiveData.observe(this) {
            val data = it.first
            val index = it.second
            previewDialog.addChildren(data, index)
        }
    }

    /**
     * Runs under the sync manager's lock so that the server refresh, base-folder setup and the
     * root listing are not interleaved with other locked work. Only children with created set are
     * kept. For example, three such folders give a list of four items: the root (expanded,
     * expandable) then three depth-1 folders in the current sort order.
     */
    private fun createPreviewData() {
        PopTipUtils.showDefaultLoadingDialog()
        startWork {
            try {
                syncDataManager.runLocked(tag = "transfer_init") {
                    syncDataManager.getServerDriveData()
                    syncDataManager.ensureBaseFolders()
                    val rootNodeId = getRootNodeId()
                    val folders = repository.listFolderChildren(rootNodeId)
                        .filter { it.created }
                        .toCollection(ArrayList())
                    val list = ArrayList<FilePreviewBean>()
                    list.add(
                        FilePreviewBean(
                            id = "ITEM_ID_ROOT",
                            depth = 0,
                            icon = R.drawable.drive_file_check_root_ic,
                            name = getStringRes(R.string.drive_my_drive),
                            canExpand = folders.isNotEmpty(),
                            childCount = 0L
                        ).apply {
                            expanded = folders.size > 0
                        }
                    )
                    // Sorts the folder list in place before mapping, so item order follows
                    // SortManager.sortType.
                    SortManager.sort(folders, SortManager.sortType, null)
                    folders.map {
                        FilePreviewBean(
                            id = it.node_id,
                            depth = 1,
                            icon = R.drawable.ic_file_folder,
                            name = it.name,
                            canExpand = it.childFolderCount > 0,
                            childCount = it.childCount
                        )
                    }.let(list::addAll)
                    previewItemsLiveData.postValue(list)
                }
            } catch (e: Exception) {
                PopTipUtils.showShortToast(e.getErrorMessage())
            } finally {
                PopTipUtils.dismissLoadingDialogAsync()
            }
        }
    }

    /**
     * Shows no loading dialog and takes no lock. An empty result posts nothing, so the picker gets
     * no children for that item.
     */
    private fun addPreviewItem(item: FilePreviewBean, index: Int) {
        startWork {
            try {
                val parentId = if (item.id == "ITEM_ID_ROOT") {
                    getRootNodeId()
                } else item.id
                val folders = repository.listFolderChildren(parentId)
                    .filter { it.created }
                    .toCollection(ArrayList())
                SortManager.sort(
                    folders, SortManager.sortType, null
                )
                val list = folders.map {
                    FilePreviewBean(
                        id = it.node_id,
                        depth = item.depth + 1,
                        icon = R.drawable.ic_file_folder,
                        name = it.name,
                        canExpand = it.childFolderCount > 0,
                        childCount = 0L
                    )
                }
                if (list.isNotEmpty()) {
                    previewPageLiveData.postValue(Pair(list, index))
                }
            } catch (e: Exception) {
                PopTipUtils.showShortToast(e.getErrorMessage())
            }
        }
    }

    fun dismissDialog() {
        previewDialog.dismiss()
    }

    /**
     * Entry point. Without a network connection it stops with a toast before any loading dialog
     * appears.
     */
    fun onTransferClicked() {
        if (!NetworkUtils.isConnected()) {
            PopTipUtils.showShortToast(getStringRes(R.string.appuser_neterror_retry_again_later))
            return
        }

        val prefs = getDrivePrefs()
        // The passcode check applies only when the drive preference is on and the lock manager
        // says a lock is due. In that case createPreviewData is handed to lockWithSource as the
        // launch request instead of running here.
        if (prefs.getBoolean("PASSCODE_SWITCH_KEY", false) && LockManager.getInstance().shouldLock()) {
            val launchRequest = LaunchRequest<Any> {
                createPreviewData()
            }
            LockManager.getInstance()
                .lockWithSource(previewDialog.context, launchRequest, "CLOUD_DRIVE", true)
        } else {
            createPreviewData()
        }
    }

    /**
     * Runs action through startWork and turns any exception into a toast. The loading dialog is
     * shown and dismissed only when showLoading is true, which defaults to false.
     */
    private fun executeWithLoading(
        showLoading: Boolean = false, action: () -> Unit
    ) {
        if (showLoading) PopTipUtils.showDefaultLoadingDialog()
        startWork {
            try {
                action()
            } catch (e: Exception) {
                PopTipUtils.showShortToast(e.getErrorMessage())
            } finally {
                if (showLoading) PopTipUtils.dismissLoadingDialogAsync()
            }
        }
    }

    /**
     * targetPath is a node id, already mapped from the virtual root by the caller. The capacity
     * check and the creation run under the same lock.
     */
    private fun createFolder(folderName: String, targetPath: String) {
        PopTipUtils.showDefaultLoadingDialog()
        startWork {
            try {
                syncDataManager.apply {
                    runLocked(tag = "transfer_createFolder") {
                        // return@runLocked leaves only the sync block. The finally below still
                        // dismisses the loading dialog.
                        if (!checkAndCanAddChildren(targetPath)) {
                            PopTipUtils.showShortToast(getStringRes(R.string.drive_move_limit_failed))
                            return@runLocked
                        }
                        val folderDrive = createOnlineFolder(folderName, targetPath, true)
                        // Posting hands the new node to the createdFolderLiveData observer, which
                        // places it in the picker on the main thread.
                        createdFolderLiveData.postValue(folderDrive)
                    }
                }
            } catch (e: Exception) {
                PopTipUtils.showShortToast(e.getErrorMessage())
            } finally {
                PopTipUtils.dismissLoadingDialogAsync()
            }
        }
    }

    private fun transferCloud(
        targetFolderId: String, transferList: ArrayList<RowDriveNodeBean>
    ) {
        PopTipUtils.showDefaultLoadingDialog()
        startWork {
            try {
                syncDataManager.transferNodes(
                    targetFolderId, transferList
                ) { successList, failureList ->
                    LogUtils.debug(
                        "DRIVE_TRANSFER_TAG",
                        "successList ${successList.size} failList ${failureList.size}"
                    )
                    // Picks the report from the callback's lists. No failures shows the success
                    // snackbar. Mixed results list the failed names, capped at three by
                    // joinToString; for failures A, B, C, D the text is "A, B, C, ...". If nothing
                    // succeeded, the deleted-file message is shown.
                    when {
                        failureList.isEmpty() -> showTransferSuccessSnackbar()
                        successList.isNotEmpty() -> {
                            val failedNames = failureList.joinToString(
                                separator = ", ",
                                limit = 3,
                                truncated = "..."
                            ) { it.name }
                            showMessageDialog(
                                getStringWithArgs(
                                    R.string.chat_transfer_failed_tip, failedNames
                                )
                            )
                        }

                        else -> showMessageDialog(getStringRes(R.string.mf_tip_file_deleted))
                    }
                    // The picker is closed whatever the outcome, once the result has been
                    // reported.
                    dismissDialog()
                }
            } catch (e: Exception) {
                PopTipUtils.showShortToast(e.getErrorMessage())
            } finally {
                PopTipUtils.dismissLoadingDialogAsync()
            }
        }
    }

    /**
     * Of the listener callbacks, only onError does anything here.
     */
    override fun onRefresh() {}
    override fun onDataLoaded(
        isRefresh: Boolean, typeMap: Map<String, List<RowDriveNodeBean>>?
    ) {
    }

    override fun onPageChanged(page: Int) {}
    override fun onDataAppended(dataList: List<RowDriveNodeBean>) {}
    override fun onDataUpdated(success: Boolean, dataList: List<RowDriveNodeBean>) {}
    override fun onItemClicked(data: RowDriveNodeBean?) {}
    override fun onEmpty() {}
    override fun onProgress(total: Long, progress: Long) {}
    override fun onError(error: String) {
        // Insufficient storage is recognised by comparing the error text with a string resource,
        // and it gets a dialog instead of a toast.
        if (error == getStringRes(R.string.drive_storage_insufficient)) {
            showMessageDialog(getStringRes(R.string.drive_space_insufficient_tip))
        } else PopTipUtils.showShortToast(error)
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Hosts the snackbar in a temporary full-size CoordinatorLayout added to the current
     * activity's base swipe layout. It does nothing if there is no current activity or that layout
     * is missing. The host is removed when the snackbar is dismissed, unless the activity is
     * already destroyed.
     */
    private fun showTransferSuccessSnackbar() {
        val showSnackbar = Runnable {
            val currAct = BaseActivity.instance ?: return@Runnable
            val swipeDismissFrameLayout =
                currAct.findViewById<SwipeDismissFrameLayout>(R.id.base_swipe_layout) ?: return@Runnable
            val coordinatorLayout = CoordinatorLayout(currAct)
            coordinatorLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            swipeDismissFrameLayout.addView(coordinatorLayout)

            val snackbarBuilder = SnackbarBuilder(currAct, coordinatorLayout)

            snackbarBuilder.setIcon(R.drawable.snackbar_success_ic)
                .setDescription(getStringRes(R.string.chat_transfer_successfully_tip))
                .setDismissListener {
                    if (!currAct.isDestroyed) {
                        swipeDismissFrameLayout.removeView(coordinatorLayout)
                    }
                }
                .show()
        }
        // Run right away on the main thread, otherwise post to it
        if (ThreadUtils.isMainThread()) showSnackbar.run() else ThreadUtils.runOnUiThread(showSnackbar)
    }

    /**
     * Builds a one-button dialog on BaseActivity.instance, running it directly on the main thread
     * or posting it there.
     */
    private fun showMessageDialog(message: String) {
        val showDialog = Runnable {
            CommonDialog.Builder(BaseActivity.instance).setMessageText(message)
                .setLeftButtonText(R.string.ok)
                .setRightColor(AppearanceManager.getThemeColorDefault())
                .build().show()
        }
        if (ThreadUtils.isMainThread()) showDialog.run() else ThreadUtils.runOnUiThread(showDialog)
    }

    /**
     * Adds nothing to its base class; it is used here only for listFolderChildren.
     */
    private class DriveTransferRepository : CloudDriveBaseRepository()
}
