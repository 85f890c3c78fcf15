/*
 * Backs the cloud drive home screen by turning repository queries into LiveData values that the UI
 * observes. Public show methods either forward to the inner proxy returned by createModel or run
 * their own query inside submitTask, and each result is handed over with postValue. The instance
 * subscribes to two EventBus topics when it is created and unsubscribes in onCleared. The shared
 * syncDataManager is asked to sync after a pull refresh and after every subscribed event. The
 * companion object holds the event callback and the walk from a node up through its parents.
 */
package com.im.clouddrive.page.home

import androidx.lifecycle.MutableLiveData
import app.drive.getRecycledNodeId
import app.drive.getRootNodeId
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.ApplicationUtil.getResources
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.clouddrive.SelectItemType
import com.im.clouddrive.SyncDataManager
import com.im.clouddrive.adapter.FilePreviewAdapter
import com.im.clouddrive.page.CloudDriveBaseViewModel
import com.im.clouddrive.utils.sort.SortManager
import com.im.clouddrive.widget.FileNavView
import com.im.common.ktx.getResStringWithArgs
import com.im.common.pbManageCenter.Packet
import im.notif.DriveNodeUpdatedNotif

/**
 * The type argument HomeUiModel is the interface that HomeUiModelProxy implements, and createModel
 * supplies that proxy.
 */
class CloudDriveViewModel : CloudDriveBaseViewModel<HomeUiModel>() {

    override val repository = HomeDriveRepository()

    val rootListLiveData = MutableLiveData<List<RowDriveNodeBean>>()
    /**
     * The first list is the ancestor chain from getAncestorChain, starting at the opened folder,
     * and the second is that folder's children.
     */
    val nodeChildListLiveData = MutableLiveData<Pair<List<RowDriveNodeBean>, List<RowDriveNodeBean>>>()
    /**
     * Holds the folder whose children are shown, its children, and the isAddItem flag passed in by
     * the caller.
     */
    val nodeChildTripleLiveData =
        MutableLiveData<Triple<RowDriveNodeBean, List<RowDriveNodeBean>, Boolean>>()
    /**
     * Pairs the filtered nodes with the type that produced them, so an observer can tell which
     * filter a result belongs to.
     */
    val filteredListLiveData =
        MutableLiveData<Pair<List<RowDriveNodeBean>, SelectItemType>>()
    val trashListLiveData = MutableLiveData<List<RowDriveNodeBean>>()
    val starListLiveData = MutableLiveData<List<RowDriveNodeBean>>()
    val downloadListLiveData = MutableLiveData<List<RowDriveNodeBean>>()
    val recentTabsLiveData = MutableLiveData<List<String>>()
    val recentListLiveData = MutableLiveData<List<RowDriveNodeBean>>()
    /**
     * Holds the nav bean and parent id the caller passed in, plus whether checkAndCanAddChildren
     * allowed adding under that parent.
     */
    val navBeanLiveData = MutableLiveData<Triple<FileNavView.NavSpanBean, String, Boolean>>()
    val headPreviewLiveData = MutableLiveData<ArrayList<FilePreviewAdapter.FilePreviewBean>>()
    /**
     * The Int is the adapter position of the row that was expanded, and the list holds the rows to
     * show beneath it.
     */
    val headPreviewPairLiveData =
        MutableLiveData<Pair<List<FilePreviewAdapter.FilePreviewBean>, Int>>()

    /**
     * Adding hashCode gives each instance its own tag, so onCleared removes only this instance's
     * subscriptions.
     */
    private val observerTag = (EventBus.makeKey(
        CloudDriveViewModel::class.java,
        "registerEventObserver"
    )) + this.hashCode()

    // Reconnects and drive node pushes trigger a new sync
    private var eventListener = CloudDriveEventListener(this)


    /**
     * Both topics share one tag and one listener, and onCleared unsubscribes the same two topics.
     */
    init {
        EventBus.getInstance()
            .subscribe("NET-RE-CON", observerTag, true, eventListener)
        EventBus.getInstance()
            .subscribe("TCP_NTF_RS_151", observerTag, true, eventListener)
    }

    fun showDownloadList() {
        proxyModel?.showDownloadDriveList()
    }

    fun showFilterList(type: SelectItemType) {
        proxyModel?.showFilterDriveListForType(type)
    }

    /**
     * Builds the rows in a fixed order: recent, root, then starred, download and trash. Starred
     * appears only when something is starred, and download and trash appear only when
     * isStartSelect is false.
     */
    fun showHeadPreviewDialog(isStartSelect: Boolean) {
        submitTask {
            val items = ArrayList<FilePreviewAdapter.FilePreviewBean>()
            // 最近
            val item1 = FilePreviewAdapter.FilePreviewBean(
                "ITEM_ID_RECENT",
                0,
                R.drawable.drive_file_check_recent_ic,
                getResources().getString(R.string.drive_recent),
                false,
                repository.countRecentToday()
            )
            items.add(item1)
            // 根
            val rootCount = repository.countChildren(getRootNodeId())
            // The folder count is queried only when the root has children at all, and it decides
            // whether the row can expand. For example, 5 children of which 0 are folders gives a
            // row showing 5 that cannot expand.
            val rootChildCount = if (rootCount > 0) {
                repository.countFolderChildren(getRootNodeId())
            } else {
                0L
            }
            val item2 = FilePreviewAdapter.FilePreviewBean(
                "ITEM_ID_ROOT",
                0,
                R.drawable.drive_file_check_root_ic,
                getResStringWithArgs(R.string.drive_my_drive),
                rootChildCount > 0,
                rootCount
            )
            items.add(item2)
            // 星标
            val starredCount = repository.countStarred()
            val starredChildCount = if (starredCount > 0) {
                repository.countStarred(true)
            } else {
                0L
            }
            // With no starred nodes the row is left out rather than shown with 0.
            if (starredCount > 0) {
                val item3 = FilePreviewAdapter.FilePreviewBean(
                    "ITEM_ID_STARRED",
                    0,
                    R.drawable.drive_file_check_star_ic,
                    getResources().getString(R.string.drive_starred),
                    starredChildCount > 0,
                    starredCount
                )
                items.add(item3)
            }

            if (!isStartSelect) {
                val item3 = FilePreviewAdapter.FilePreviewBean(
                    "ITEM_ID_DOWNLOAD",
                    0,
                    R.drawable.drive_file_check_download_ic,
                    getResources().getString(R.string.drive_downloaded_file),
                    false,
                    repository.countUndownloadedFiles()
                )
                items.add(item3)
                val trashCount = repository.countChildren(getRecycledNodeId())
                // Follows the same pattern as the root row: the folder count is queried only when
                // the recycled node has children.
                val trashChildCount = if (trashCount > 0) {
                    repository.countFolderChildren(getRecycledNodeId())
                } else {
                    0L
                }
                // 回收站
                val item4 = FilePreviewAdapter.FilePreviewBean(
                    "ITEM_ID_TRASH",
                    0,
                    R.drawable.drive_file_check_trash_ic,
                    getResources().getString(R.string.drive_trash),
                    trashChildCount > 0,
                    trashCount
                )
                items.add(item4)
            }
            // postValue delivers the list on the main thread, so the work above runs inside
            // submitTask.
            headPreviewLiveData.postValue(items)
        }

    }

    fun showInitNodeChildList(nodeId: String, isPull: Boolean = false) {
        proxyModel?.showInitNodeChildDriveList(nodeId, isPull)
    }

    fun showNodeChildList(nodeId: String, isAddItem: Boolean = true) {
        proxyModel?.showNodeChildDriveList(nodeId, isAddItem)
    }

    fun showRecentList(tag: String?) {
        proxyModel?.showRecentList(tag)
    }

    /**
     * The tags added here are the same strings that showRecentList checks, so each tab maps back
     * to the query paired with it there. The list is empty when none of the three checks pass.
     */
    fun showRecentTabList() {
        submitTask {
            val list = mutableListOf<String>()
            if (repository.hasRecentHalfYear()) {
                list.add("RECENT_TODAY")
            }
            if (repository.hasRecentMonth()) {
                list.add("RECENT_MONTH")
            }
            if (repository.hasRecentToday()) {
                list.add("RECENT_HALF_YEAR")
            }
            recentTabsLiveData.postValue(list)
        }
    }

    fun showRootList(isPull: Boolean = false) {
        proxyModel?.showRootDriveList(isPull)
    }

    fun showStarList() {
        proxyModel?.showStarDriveList()
    }

    fun showTrashList() {
        proxyModel?.showTrashDriveList()
    }

    /**
     * Expands a preview row by loading the folders beneath it, sorting them, and posting them as
     * child rows together with the clicked position.
     */
    fun addHeadPreviewItem(
        bean: FilePreviewAdapter.FilePreviewBean,
        position: Int
    ) {
        submitTask {
            // The special ids for trash and root map to their node ids, and starred uses
            // listStarred(true). Any other id is treated as a node id.
            var mData: List<RowDriveNodeBean> = if (bean.id == "ITEM_ID_TRASH") {
                repository.listFolderChildren(getRecycledNodeId())
            } else if (bean.id == "ITEM_ID_STARRED") {
                repository.listStarred(true)
            } else if (bean.id == "ITEM_ID_ROOT") {
                repository.listFolderChildren(getRootNodeId())
            } else {
                repository.listFolderChildren(bean.id)
            }
            // Trash results, and lists that contain any trashed node, use recycleSortType. Other
            // lists use sortType, except the recent id, which uses folderSortType.
            if (bean.id == "ITEM_ID_RECENT") {
                SortManager.sort(mData, SortManager.folderSortType, null)
            } else if (bean.id != "ITEM_ID_TRASH") {
                val isContainTrash = mData.any {
                    it.getIsTrash()
                }
                if (isContainTrash) {
                    SortManager.sort(mData, SortManager.recycleSortType, null)
                } else {
                    SortManager.sort(mData, SortManager.sortType, null)
                }
            } else {
                SortManager.sort(mData, SortManager.recycleSortType, null)
            }

            val folderItems =
                ArrayList<FilePreviewAdapter.FilePreviewBean>(mData.size)
            for (mItem in mData) {
                // Stored thumbnail bytes are used when present and not empty. Otherwise files get
                // an icon chosen by file name, and folders get the folder icon.
                val thumb: Any = if (mItem.getThumbNailData() != null && mItem.getThumbNailData().isNotEmpty()) {
                    mItem.getThumbNailData() as Any
                } else {
                    if (!mItem.isFolder) {
                        FileTypeUtils.getIconResFromPath(mItem.getName())
                    } else {
                        R.drawable.ic_file_folder
                    }
                }
                // Each child row sits one depth deeper than the clicked row and can expand only
                // when it has child folders.
                val b =
                    FilePreviewAdapter.FilePreviewBean(
                        mItem.getNode_id(),
                        bean.depth + 1,
                        thumb,
                        mItem.getName(),
                        mItem.getChildFolderCount() > 0,
                        mItem.getChildCount()
                    )
                folderItems.add(b)
            }
            // When nothing is found, nothing is posted, so an empty result leaves the current
            // value unchanged.
            if (folderItems.isNotEmpty()) {
                headPreviewPairLiveData.postValue(Pair(folderItems, position))
            }
        }
    }

    /**
     * Posts the result of checkAndCanAddChildren for pid along with the unchanged navBean and pid.
     */
    fun showCreateSelectDialog(navBean: FileNavView.NavSpanBean, pid: String) {
        submitTask(false) {
            navBeanLiveData.postValue(
                Triple(navBean, pid, syncDataManager.checkAndCanAddChildren(pid))
            )
        }
    }

    /**
     * Unsubscribing before super.onCleared means the EventBus stops calling into this ViewModel
     * once it is cleared.
     */
    override fun onCleared() {
        EventBus.getInstance().unsubscribe("NET-RE-CON", observerTag)
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_151", observerTag)
        super.onCleared()
    }


    override fun createModel(): HomeUiModel = HomeUiModelProxy()

    /**
     * Inner class, so every method reads the outer repository and posts to the outer LiveData
     * fields.
     */
    inner class HomeUiModelProxy : HomeUiModel {

        override fun showFilterDriveListForType(type: SelectItemType) {
            submitTask {
                val list = repository
                    .listByType(type)
                filteredListLiveData.postValue(
                     list to type)
            }
        }

        override fun showDownloadDriveList() {
            submitTask {
                downloadListLiveData.postValue(
                    repository.listUndownloadedFiles())
            }
        }

        // Opens a folder with its full ancestor chain. A file opens its parent instead: root and
        // recycled parents go to their own lists, and any other parent must be found in nodeMap.
        override fun showInitNodeChildDriveList(nodeId: String, isPull: Boolean) {
            submitTask {
                // An unknown id ends the task here, so the sync below does not run either.
                val bean = repository.getNode(nodeId) ?: return@submitTask
                val nodeMap = repository.getNodeMap(listOf(bean))
                if (bean.isFolder) {
                    val list = repository.listChildren(bean.getNode_id())
                    val navBean = getAncestorChain(bean, nodeMap)
                    nodeChildListLiveData.postValue(navBean to list)
                } else {
                    when {
                        bean.getPid() == getRootNodeId() -> {
                            showRootDriveList()
                        }

                        bean.getPid() == getRecycledNodeId() -> {
                            // 回收站列表
                            showTrashDriveList()
                        }

                        else -> {
                            // When the parent is missing from nodeMap, nothing is posted and the
                            // pull sync is skipped.
                            val parent = nodeMap?.get(bean.getPid()) ?: return@submitTask
                            val list = repository.listChildren(parent.getNode_id())
                            val navBean = getAncestorChain(parent, nodeMap)
                            nodeChildListLiveData.postValue(navBean to list)
                        }
                    }
                }
                // The sync runs after the list has been posted, so cached data shows first and the
                // sync follows.
                if (isPull) {
                    syncDataManager.syncData(true)
                }
            }
        }


        // Posts the root's children, then starts a sync only when the caller is a pull refresh.
        override fun showRootDriveList(isPull: Boolean) {
            submitTask {
                rootListLiveData.postValue(
                    repository.listChildren(getRootNodeId()))
                if (isPull) {
                    syncDataManager.syncData(true)
                }
            }
        }

        // A null tag or any unmatched tag falls through to listRecentToday.
        override fun showRecentList(tag: String?) {
            submitTask {
                val recentList = if (tag == "RECENT_TODAY") {
                    repository.listRecentHalfYear()
                } else if (tag == "RECENT_MONTH") {
                    repository.listRecentMonth()
                } else {
                    repository.listRecentToday()
                }
                recentListLiveData.postValue(
                    recentList)
            }
        }

        // Works like showInitNodeChildDriveList without the ancestor chain or the sync. For a
        // file, the parent is loaded straight from the repository and posted with its children.
        override fun showNodeChildDriveList(nodeId: String, isAddItem: Boolean) {
            submitTask {
                val bean = repository.getNode(nodeId) ?: return@submitTask
                if (bean.isFolder) {
                    val list = repository.listChildren(bean.getNode_id())
                    nodeChildTripleLiveData.postValue(Triple(bean, list, isAddItem))
                } else {
                    when {
                        bean.getPid() == getRootNodeId() -> {
                            // 根目录
                            showRootDriveList()
                        }

                        bean.getPid() == getRecycledNodeId() -> {
                            // 回收站列表
                            showTrashDriveList()
                        }

                        else -> {
                            // When the parent cannot be loaded, the task ends without posting
                            // anything.
                            val parent =
                                repository.getNode(bean.getPid()) ?: return@submitTask
                            val list = repository.listChildren(parent.getNode_id())
                            nodeChildTripleLiveData.postValue(Triple(parent, list, isAddItem))
                        }
                    }
                }
            }
        }


        override fun showStarDriveList() {
            submitTask {
                starListLiveData.postValue(
                    repository.listStarred())
            }
        }


        override fun showTrashDriveList() {
            submitTask {
                trashListLiveData.postValue(
                    repository.listChildren(
                    getRecycledNodeId()
                ))
            }
        }

    }

    companion object {
        /**
         * Called by CloudDriveEventListener for each subscribed event.
         */
        @JvmStatic
        fun onEventCallback(viewModel: CloudDriveViewModel, event: EventBus.Event?) {
            // A null event is ignored. For both subscribed targets, a Packet payload is parsed
            // only so its node count can be logged.
            if (event == null) return
            if (event.target == "TCP_NTF_RS_151"
                || event.target == "NET-RE-CON"
            ) {
                // If the payload is not a Packet or has no content, parsing and logging are
                // skipped, but the sync below still runs.
                val packet = event.payload as? Packet
                packet?.content?.let {
                    val push = DriveNodeUpdatedNotif.parseFrom(it)
                    LogUtils.debug(
                        "DRIVE_LOG_TAG",
                        "push size ${push.driveNodesList.size}"
                    )
                }
                // Runs for every matching event, whatever the payload held.
                viewModel.syncDataManager.syncData(true)
            }
        }

        /**
         * Returns the start node first, followed by each parent found by following getPid through
         * nodeMap. It stops at the first pid not in the map. For example, c with pid b, b with pid
         * a, and a's pid absent gives [c, b, a]. A null bean gives an empty list, and a null map
         * gives just [bean].
         */
        fun getAncestorChain(
            bean: RowDriveNodeBean?,
            nodeMap: HashMap<String, RowDriveNodeBean>?,
        ): List<RowDriveNodeBean> {
            val list = mutableListOf<RowDriveNodeBean>()
            var current: RowDriveNodeBean? = bean
            // The loop ends only when a lookup returns null, so the chain's length depends
            // entirely on what nodeMap contains.
            while (current != null) {
                list.add(current)
                current = nodeMap?.get(current.getPid())
            }
            return list
        }
    }
}
