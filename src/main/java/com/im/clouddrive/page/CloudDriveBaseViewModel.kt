/*
 * Base ViewModel for drive pages that runs drive work through a small task runner and republishes
 * SyncDataManager listener callbacks as LiveData for the UI. init() registers the listener,
 * creates the page model and wraps it in a dynamic proxy that runs each interface call under the
 * shared lock and records the method and arguments, so that onEmpty can later replay that call on
 * the unwrapped model. submitTask either hands an action straight to work or sends it through a
 * queue that holds at most one waiting task. runTask posts loading state and turns exceptions into
 * onError messages. The one ReentrantLock guards proxy calls, queue state and replay; init must
 * run before proxyModel is used, and onCleared stops later tasks from running.
 */
package com.im.clouddrive.page

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.im.R
import com.im.chat.message.imMsgCenter.MessageBuilder
import com.im.clouddrive.DriveListListener
import com.im.clouddrive.DriveRequest
import com.im.clouddrive.SyncDataManager
import com.im.clouddrive.adapter.FilePreviewAdapter
import com.im.clouddrive.dialog.DriveNodeComment
import com.im.clouddrive.utils.sort.SortManager
import com.im.common.ktx.getResString
import com.im.common.ktx.work
import com.im.common.util.ShareUtils
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import app.drive.DriveNodeConverter
import app.drive.getErrorMessage
import app.drive.getRecycledNodeId
import app.drive.getRootNodeId
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

/**
 * Proxy.newProxyInstance only implements the interfaces of the model's class, so the cast to T
 * holds only when T is an interface that the created model implements.
 */
@Suppress("UNCHECKED_CAST")
abstract class CloudDriveBaseViewModel<T : DriveMarker> : ViewModel(), DriveListListener {

    /**
     * The manager is looked up once, for the user id current when the ViewModel is constructed.
     */
    protected val syncDataManager = SyncDataManager.getInstance(CurrentUser.getUserId())

    protected abstract val repository: CloudDriveBaseRepository

    /**
     * Stays null until init runs, and stays null after it if createModel returns null.
     */
    protected var proxyModel: T? = null
        private set
    /**
     * Unwrapped target of the proxy; onEmpty invokes it directly, so a replay is not recorded
     * again and its arguments are not rewritten again.
     */
    private var model: T? = null
    protected var isDestroyed = false

    /**
     * These hold the last call made through the proxy. The array is the one the annotations
     * rewrote after the call, so a replay uses the replaced values. Example: a call with args [x,
     * false] on a method annotated with index 1 and value true is stored as [x, true], and onEmpty
     * replays it with true.
     */
    private var currentMethod: Method? = null
    private var currentArgs: Array<Any?>? = null

    /**
     * Reentrant, so onEmpty can take it even on a thread that already holds it, for example from
     * inside a proxied call.
     */
    protected val lock = ReentrantLock()

    /**
     * submitTask clears this list before adding to it, so it never holds more than one waiting
     * task; queueRunning is true from the start of a queued task until checkQueueNextTask finds
     * the list empty.
     */
    private val taskQueue = LinkedList<DriveRunTask>()
    private var queueRunning = false

    protected abstract fun createModel(): T?

    val folderItemsLiveData =
        MutableLiveData<java.util.ArrayList<FilePreviewAdapter.FilePreviewBean>>()

    val folderPreviewLiveData =
        MutableLiveData<Pair<List<FilePreviewAdapter.FilePreviewBean>, Int>>()

    val dataListLiveData = MutableLiveData<List<RowDriveNodeBean>>()

    val singleBeanLiveData = MutableLiveData<RowDriveNodeBean?>()

    val dataWithFlagLiveData = MutableLiveData<Pair<Boolean, List<RowDriveNodeBean>>>()

    val groupedDataLiveData = MutableLiveData<Pair<Boolean, Map<String, List<RowDriveNodeBean>>?>>()

    val progressLiveData = MutableLiveData<Pair<Long, Long>>()

    val clearLiveData = MutableLiveData<Any?>()

    val messageLiveData = MutableLiveData<String>()

    val uploadCountLiveData = MutableLiveData<Int>()

    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Offline requests stop here with a message; otherwise the copy runs directly, outside the
     * queue, with the loading flag shown.
     */
    fun duplicate(bean: RowDriveNodeBean) {
        if (!NetworkUtils.isConnected()) return onError(getResString(R.string.appuser_neterror_retry_again_later))
        submitTask(false, true) {
            syncDataManager.duplicate(bean)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun init() {
        syncDataManager.addListener(this)
        this.model = createModel()
        model?.let {
            // Every call through the proxy runs under the lock and is remembered so onEmpty can replay it
            this.proxyModel = Proxy.newProxyInstance(
                it.javaClass.classLoader, it.javaClass.interfaces
            ) { proxy, method, args ->
                LogUtils.debug("DRIVE_LOG_TAG", "proxy ${method.name}")
                try {
                    LogUtils.debug("DRIVE_LOCK_TAG", "action lock")
                    lock.lock()
                    // A null args array, which reflection passes for methods without parameters,
                    // becomes an empty array.
                    val result = method.invoke(it, *(args ?: arrayOf()))
                    // Rewriting happens after the call, so the call itself sees the caller's
                    // values and only the recorded copy for replay is changed.
                    applyRefreshReplaceAnnotations(method, args)
                    currentMethod = method
                    currentArgs = args
                    result
                } finally {
                    LogUtils.debug("DRIVE_LOCK_TAG", "action unlock")
                    lock.unlock()
                }
            } as T
        }
    }

    /**
     * A single RefreshReplaceBoolean wins; the plural annotation is read only when the single one
     * is absent. Methods without arguments are skipped.
     */
    private fun applyRefreshReplaceAnnotations(method: Method, args: Array<Any?>?) {
        if (args.isNullOrEmpty()) return
        val rrb = method.getAnnotation(RefreshReplaceBoolean::class.java)
        if (rrb != null) {
            args[rrb.index] = rrb.value
            return
        }
        val rrbs = method.getAnnotation(RefreshReplaceBooleans::class.java)
        rrbs?.value?.forEach { item ->
            args[item.index] = item.value
        }
    }

    /**
     * Tasks submitted after onCleared do nothing. Loading is shown only for tasks created with
     * isShowLoading.
     */
    private fun runTask(task: DriveRunTask, isQueue: Boolean = true) {
        if (isDestroyed) return
        if (task.showLoading) loadingLiveData.postValue(true)
        LogUtils.debug("DRIVE_LOCK_TAG", "runTask isQueue $isQueue")
        try {
            task.action()
        } catch (e: Exception) {
            LogUtils.error("DRIVE_LOG_TAG", "runTask error $e")
            // Exceptions are not rethrown; their message reaches the UI through messageLiveData.
            val error = e.getErrorMessage()
            onError(error)
        } finally {
            if (task.showLoading) loadingLiveData.postValue(false)
            // Only queued tasks advance the queue; direct tasks never touch queueRunning.
            if (isQueue) {
                checkQueueNextTask()
            }
        }
    }

    /**
     * The next task is taken, or queueRunning is reset, while the lock is held, so a concurrent
     * submitTask sees either a running queue or an idle one. The next task then runs on the same
     * thread after the lock is released.
     */
    private fun checkQueueNextTask() {
        val q = run {
            try {
                LogUtils.debug("DRIVE_LOCK_TAG", "action lock")
                lock.lock()
                taskQueue.removeFirstOrNull()?.also {
                    return@run it
                }
                queueRunning = false
                LogUtils.debug("DRIVE_LOCK_TAG", "checkQueueNextTask runQueue end")
                null
            } finally {
                LogUtils.debug("DRIVE_LOCK_TAG", "action unlock")
                lock.unlock()
            }
        }
        q?.let {
            LogUtils.debug("DRIVE_LOCK_TAG", "checkQueueNextTask queue loop")
            runTask(it, true)
        }
    }

    override fun onCleared() {
        LogUtils.debug("DRIVE_LOG_TAG", "onCleared ${javaClass.name}")
        // After this flag is set, runTask returns before running any task.
        isDestroyed = true
        syncDataManager.removeListener(this)
        super.onCleared()

    }

    /**
     * Direct task without loading; the move is recorded through the offline path of the sync
     * manager.
     */
    fun moveData(targetId: String, dataList: List<RowDriveNodeBean>, showSnackbar: Boolean = true) {
        submitTask(false) {
            val ids = dataList.map { it.node_id }
            syncDataManager.offlineMoveData(targetId, ids, showSnackbar)
        }
    }

    fun sendToChat(
        activity: Activity,
        uid: Long,
        contacts: List<IContact>?,
        sentChatBeans: List<DriveNodeComment>,
        sendAsCopy: Boolean,
        msgCreator: Int
    ) {
        // Only a copy send needs the network, because only that path builds the name map through
        // DriveRequest; empty bean or contact lists return silently.
        if (!NetworkUtils.isConnected() && sendAsCopy) {
            onError(getResString(R.string.appuser_neterror_retry_again_later))
            return
        }
        if (sentChatBeans.isEmpty()) return
        if (contacts.isNullOrEmpty()) return
        // The worker keeps only a weak reference to the activity, and the reference is checked
        // after the messages are built; a finished or collected activity drops the send.
        val weak = WeakReference(activity)
        submitTask(false, true) {
            val nameMap =
                if (sendAsCopy) DriveRequest.create(uid).buildNodeNameMap(sentChatBeans.map { it.bean }).toMutableMap() else null
            val msgs = ArrayList<MessageBuilder.FileMsgInfoBean>()
            sentChatBeans.forEach {
                msgs.add(DriveNodeConverter.toFileMsgInfo(it.bean, it.coment, nameMap))
            }
            val a = weak.get()
            if (a == null || a.isFinishing) return@submitTask
            ShareUtils.sendCloudFilesToContacts(
                CurrentUser.getUserId(),
                a,
                contacts,
                msgs,
                msgCreator
            )
        }
    }

    /**
     * Queued task that builds the top of the move-target tree: a depth-0 root row, expanded when
     * the root has folders, followed by its sorted children at depth 1. Example: three child
     * folders give four rows.
     */
    fun showMoveFoldersPreviewDialog() {
        submitTask {
            val dataList = ArrayList<FilePreviewAdapter.FilePreviewBean>()
            val rootChildren = repository.listFolderChildren(getRootNodeId())
            dataList.add(
                FilePreviewAdapter.FilePreviewBean(
                    id = "ITEM_ID_ROOT",
                    depth = 0,
                    icon = R.drawable.drive_file_check_root_ic,
                    name = getResString(R.string.drive_my_drive),
                    canExpand = rootChildren.isNotEmpty(),
                    childCount = 0
                ).apply {
                    expanded = rootChildren.size > 0
                }
            )
            SortManager.sort(rootChildren, SortManager.sortType, null)
            rootChildren.forEach { child ->
                dataList.add(
                    FilePreviewAdapter.FilePreviewBean(
                        id = child.node_id,
                        depth = 1,
                        icon = R.drawable.ic_file_folder,
                        name = child.name,
                        canExpand = child.childFolderCount > 0,
                        childCount = child.childCount
                    )
                )
            }
            // The list is built inside the task and then handed to the UI through postValue.
            folderItemsLiveData.postValue(dataList)
        }
    }

    fun showUploadingCount() {
        submitTask(false) {
            syncDataManager.updateSyncCount()
        }
    }

    /**
     * Each listener callback only republishes its arguments through postValue, which can be called
     * from any thread.
     */
    override fun onRefresh() {
        clearLiveData.postValue(null)
    }

    override fun onDataLoaded(hasMore: Boolean, data: Map<String, List<RowDriveNodeBean>>?) {
        groupedDataLiveData.postValue(Pair(hasMore, data))
    }

    override fun onPageChanged(page: Int) {
        uploadCountLiveData.postValue(page)
    }

    override fun onDataAppended(data: List<RowDriveNodeBean>) {
        dataListLiveData.postValue(data)
    }

    /**
     * Queued tasks run one at a time, and a newer one replaces any that are waiting. Example:
     * while A runs, B is queued; if C arrives before A ends, B is dropped and C runs after A.
     * Direct tasks skip the lock and go straight to work.
     */
    protected fun submitTask(
        isQueueTask: Boolean = true, isShowLoading: Boolean = false, action: () -> Unit
    ) {
        val task = DriveRunTask(isShowLoading, action)
        if (isQueueTask) {
            run {
                try {
                    LogUtils.debug("DRIVE_LOCK_TAG", "action lock")
                    lock.lock()
                    // A new queued task discards the ones still waiting
                    taskQueue.clear()
                    LogUtils.debug("DRIVE_LOCK_TAG", "submitTask put queue isStart $queueRunning")
                    if (queueRunning) {
                        taskQueue.add(task)
                        // This return leaves submitTask itself, because run is inline; the finally
                        // block still releases the lock, and the task waits for
                        // checkQueueNextTask.
                        return
                    }
                    queueRunning = true
                } finally {
                    LogUtils.debug("DRIVE_LOCK_TAG", "action unlock")
                    lock.unlock()
                }
            }
        }
        work {
            runTask(task, isQueueTask)
        }
    }

    override fun onDataUpdated(isRefresh: Boolean, dataList: List<RowDriveNodeBean>) {
        dataWithFlagLiveData.postValue(Pair(isRefresh, dataList))
    }

    override fun onItemClicked(bean: RowDriveNodeBean?) {
        singleBeanLiveData.postValue(bean)
    }

    fun updateData(newName: String, starred: Boolean, dataBean: RowDriveNodeBean) {
        submitTask(false) {
            syncDataManager.offlineUpdateData(newName, starred, dataBean.node_id)
        }
    }

    /**
     * Replays the last proxied call on the raw model under the lock; nothing happens before the
     * first proxied call.
     */
    override fun onEmpty() {
        try {
            LogUtils.debug("DRIVE_LOCK_TAG", "action lock")
            lock.lock()
            LogUtils.debug("DRIVE_LOG_TAG", "refresh $currentMethod")
            currentMethod?.invoke(model, *(currentArgs ?: arrayOf()))
        } finally {
            LogUtils.debug("DRIVE_LOCK_TAG", "action unlock")
            lock.unlock()
        }
    }

    override fun onProgress(progress: Long, total: Long) {
        progressLiveData.postValue(Pair(progress, total))
    }

    override fun onError(msg: String) {
        messageLiveData.postValue(msg)
    }

    /**
     * Queued task that expands one row. The root marker id is mapped to the real root node id,
     * children get the parent's depth plus one (a depth-1 row yields depth-2 rows), and an empty
     * result posts nothing.
     */
    fun addMoveFoldersPreviewItem(bean: FilePreviewAdapter.FilePreviewBean, position: Int) {
        submitTask {
            val children = if (bean.id == "ITEM_ID_ROOT") {
                repository.listFolderChildren(getRootNodeId())
            } else {
                repository.listFolderChildren(bean.id)
            }
            SortManager.sort(children, SortManager.sortType, null)
            val dataList = children.map { child ->
                FilePreviewAdapter.FilePreviewBean(
                    id = child.node_id,
                    depth = bean.depth + 1,
                    icon = R.drawable.ic_file_folder,
                    name = child.name,
                    canExpand = child.childFolderCount > 0,
                    childCount = 0
                )
            }
            if (dataList.isNotEmpty()) {
                folderPreviewLiveData.postValue(Pair(dataList, position))
            }
        }
    }

    /**
     * Returns true only when the bean is flagged as downloaded, has a path and that file exists.
     * In every other case it schedules removal of the download record and returns false at once,
     * without waiting for the removal.
     */
    fun checkDownloadStatus(bean: RowDriveNodeBean): Boolean {
        if (bean.isDownload && bean.filePath != null && File(bean.filePath).exists()) {
            return true
        }
        submitTask(false) {
            syncDataManager.onFileDownloadDelete(listOf(bean.node_id))
        }
        return false
    }

    fun createFileData(paths: List<String>?, pid: String) {
        submitTask(false, true) {
            syncDataManager.offlineCreateFiles(paths, pid)
        }
    }

    fun createFolderData(name: String, pid: String) {
        submitTask(false, true) {
            syncDataManager.offlineCreateFolder(name, pid)
        }
    }

    /**
     * Lists the children of the recycle node and deletes them by id with forceDelete set to true.
     */
    fun deleteAllTrashData() {
        submitTask(false, true) {
            val children = repository.listChildren(getRecycledNodeId())
            val ids = children.map { it.node_id }
            syncDataManager.offlineDeleteData(true, ids)
        }
    }

    fun deleteData(forceDelete: Boolean, dataList: List<RowDriveNodeBean>) {
        submitTask(false, true) {
            val ids = dataList.map { it.node_id }
            syncDataManager.offlineDeleteData(forceDelete, ids)
        }
    }

    /**
     * Offline requests get the network message. Otherwise the bean is added as a transfer task,
     * directly and without loading.
     */
    fun download(bean: RowDriveNodeBean) {
        if (!NetworkUtils.isConnected()) return onError(getResString(R.string.appuser_neterror_retry_again_later))
        submitTask(false) {
            syncDataManager.addTransferTasks(bean)
        }
    }
}
