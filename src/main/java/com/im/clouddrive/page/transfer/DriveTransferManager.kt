/*
 * Tracks one user's cloud-drive uploads and downloads. It keeps each transfer as a bean in
 * in-memory maps keyed by node id, mirrors the beans in a database, and submits the actual work to
 * FileTranslateHelper. Listener objects route each task's success or failure into a per-node
 * UploadTask or DownloadTask. That task updates the bean's state, persists it, and tells
 * SyncDataManager on a worker thread. Every visible change is batched through queueForFlush and
 * handed to the registered DriveTransferBatchListener objects. Managers come only from
 * getInstance, and construction reloads the stored transfers and restarts those still in progress.
 */
package com.im.clouddrive.page.transfer

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import androidx.collection.LongSparseArray
import app.drive.getRecycledNodeId
import app.drive.getRootNodeId
import com.zenlenix.CallbackUtils
import com.zenlenix.database.DriveTransferBean
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.google.protobuf.ByteString
import com.im.R
import com.im.clouddrive.SyncDataManager
import com.im.clouddrive.db.DriveDBManager
import com.im.common.media.file.fileupdownload.DownloadTaskBuilder
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.FileTransferTask
import com.im.common.media.file.fileupdownload.DownloadTask as TransferTask
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.network.tcp.TcpClient
import com.im.setting.crash.ByteCountFormatter
import im.FileInfo
import java.io.File
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * There is one manager per user id. Construction runs loadFromDb from init, so it relies on the
 * maps, dbHelper and handler being declared above init, which initialises them first.
 */
class DriveTransferManager private constructor(private val uid: Long) {

    companion object {
        val instances = LongSparseArray<DriveTransferManager>(3)
        val TAG = "CloudDriveTransfer"

        /**
         * Returns the cached manager for uid or creates one. The second lookup inside the lock
         * stops two racing callers from each building a manager, which would reload the database
         * and restart in-progress tasks twice.
         */
        fun getInstance(uid: Long): DriveTransferManager {
            // 快速路径：先在锁内查一次
            var instance = synchronized(instances) { instances.get(uid) }
            if (instance == null) {
                synchronized(instances) {
                    // 双重检查，防止重复创建
                    instance = instances.get(uid)
                    if (instance == null) {
                        instance = DriveTransferManager(uid)
                        instances.put(uid, instance!!)
                    }
                }
            }
            return instance!!
        }
    }

    private val dbHelper = DriveTransferDbHelper(uid)

    /**
     * Upload beans keyed by node id, which the bean stores in fileName. renameNode moves an entry
     * to its new key.
     */
    private val uploads = ConcurrentHashMap<String, DriveTransferBean>()
    /**
     * Download beans are normally keyed by node id. A bean whose saved file has gone, or that is
     * marked completed, is kept under nodeId-UUID so that a new download for the same node can
     * take the plain key. removeDownloadEntry handles both key forms.
     */
    private val downloads = ConcurrentHashMap<String, DriveTransferBean>()
    /**
     * Per-node objects that collect the file and thumbnail callbacks. They are created lazily by
     * startUploadTask or startDownloadTask and reused when a transfer resumes.
     */
    private val uploadTasks = ConcurrentHashMap<String, UploadTask>()
    private val downloadTasks = ConcurrentHashMap<String, DownloadTask>()
    private val changeListeners = ConcurrentLinkedQueue<DriveTransferBatchListener>()

    /**
     * Beans waiting to be delivered to listeners. Access is guarded by synchronizing on the list
     * itself, which both queueForFlush and flushPending do.
     */
    val pendingTransfers = ArrayList<DriveTransferBean>()
    private val flushWhat = 1
    private val lock = ReentrantReadWriteLock()
    /**
     * Holds the elapsedRealtime of the last delivery. queueForFlush compares against it to choose
     * between delivering now and posting a delayed flush.
     */
    var lastFlushTime: Long = 0

    /**
     * A delayed flushWhat message makes this handler run flushPending on the main thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == flushWhat) {
                flushPending()
            }
        }
    }

    init {
        loadFromDb()
    }

    /**
     * A task finishes only when both listener fields are null. startDownloadTask sets only
     * fileListener, so the thumbnail side stays null and the file success alone completes the
     * download.
     */
    inner class DownloadTask(val nodeId: String) {
        var fileListener: FileDownloadListener? = null
        var thumbListener: FileDownloadListener? = null
        var fileId: String? = null
        var thumbFileId: String? = null

        /**
         * The saved path is later copied into the bean's thumbUrl by finishIfReady.
         */
        fun onFileSuccess(t: TransferTask?) {
            fileId = t?.savePath
            fileListener = null
            finishIfReady()
        }

        fun onThumbSuccess(t: TransferTask?) {
            thumbFileId = t?.savePath
            thumbListener = null
            finishIfReady()
        }

        /**
         * Error 15 leaves the bean untouched. Error 1 sets state 2 and any other error sets state
         * 3. The bean is looked up by plain node id, so a re-keyed or removed bean is not changed.
         */
        fun onFailed(error: Int) {
            if (error == 15) return
            val t = downloads[nodeId] ?: return
            t.state = if (error == 1) {
                2
            } else {
                3
            }
            t.update()
            queueForFlush(listOf(t))
        }

        /**
         * Sends the saved paths to SyncDataManager on a worker thread. It then stores the file
         * path in thumbUrl and the thumbnail path in owner, sets state 4, persists the bean and
         * queues it. The sync call is made even when the bean is no longer under its plain key.
         */
        private fun finishIfReady() {
            if (fileListener == null && thumbListener == null) {
                startWorkerThread(TaskThread {
                    SyncDataManager.getInstance(uid).onFileDownloaded(nodeId, fileId!!, thumbFileId)
                })
                val t = downloads[nodeId]
                if (t != null) {
                    t.thumbUrl = fileId
                    t.owner = thumbFileId
                    t.state = 4
                    t.update()
                    queueForFlush(listOf(t))
                }
            }
        }
    }

    /**
     * nodeId is mutable because the manager's renameNode can change it during an upload. Reads go
     * through getNodeIdLocked, which pairs with the write lock held while renaming.
     */
    inner class UploadTask(var nodeId: String) {
        var fileListener: FileDownloadListener? = null
        var thumbListener: FileDownloadListener? = null
        var fileInfo: FileInfo? = null
        var thumbInfo: FileInfo? = null

        /**
         * Builds a FileInfo from the file id, key and size, adding the iv as checksum when
         * present. A null task is ignored, so fileListener stays set and this call does not
         * complete the upload.
         */
        fun onFileSuccess(task: TransferTask?) {
            task?.let {
                val builder = FileInfo.newBuilder().setFileId(it.fileId)
                    .setKey(ByteString.copyFrom(it.key))
                    .setSize(it.fileSize)
                if (it.iv != null) {
                    builder.checkSum = ByteString.copyFrom(it.iv)
                }
                fileInfo = builder.build()
                fileListener = null
                finishIfReady()
            }
        }

        /**
         * Mirrors onFileSuccess for the thumbnail part, filling thumbInfo and clearing
         * thumbListener.
         */
        fun onThumbSuccess(task: TransferTask?) {
            task?.let {
                val builder = FileInfo.newBuilder().setFileId(it.fileId)
                    .setKey(ByteString.copyFrom(it.key))
                    .setSize(it.fileSize)
                if (it.iv != null) {
                    builder.checkSum = ByteString.copyFrom(it.iv)
                }
                thumbInfo = builder.build()
                thumbListener = null
                finishIfReady()
            }
        }

        /**
         * Uses the same state mapping as downloads. Any error other than 1 also asks
         * SyncDataManager to sync and refresh the node, and the lambda reads nodeId when it runs,
         * so a later rename is reflected.
         */
        fun onFailed(error: Int) {
            if (error == 15) return
            val t = uploads[getNodeIdLocked()] ?: return
            if (error == 1) {
                t.state = 2
            } else {
                t.state = 3
                startWorkerThread(TaskThread {
                    SyncDataManager.getInstance(uid).syncAndRefresh(listOf(nodeId))
                })
            }
            t.update()
            queueForFlush(listOf(t))
        }

        /**
         * Takes the manager's read lock. A reader therefore waits while renameNode holds the write
         * lock and swaps the task id and both map keys together.
         */
        private fun getNodeIdLocked(): String {
            val readLock = lock.readLock()
            readLock.lock()
            try {
                return nodeId
            } finally {
                readLock.unlock()
            }
        }

        /**
         * In the shown code this is called only from the manager's renameNode, which holds the
         * write lock.
         */
        fun renameNode(newNodeId: String) {
            this.nodeId = newNodeId
        }

        /**
         * Completes only after both parts have reported. A bean no longer in state 1, such as a
         * paused, failed or removed one, is left alone, so a late success cannot mark it done. The
         * worker reads the node id when it runs, so a rename between scheduling and running is
         * picked up.
         */
        private fun finishIfReady() {
            if (fileListener == null && thumbListener == null) {
                val t = uploads[getNodeIdLocked()] ?: return
                // 如果任务已不处于进行中状态，则不再继续
                if (t.state != 1) return

                t.state = 4
                t.update()
                startWorkerThread(TaskThread {
                    SyncDataManager.getInstance(uid).onFileUploaded(getNodeIdLocked(), fileInfo, thumbInfo)
                })
                queueForFlush(listOf(t))
            }
        }
    }

    /**
     * Looks only in downloads under the plain node-id key. deleteLocalFile also removes the saved
     * file.
     */
    fun deleteByNodeId(nodeId: String, deleteLocalFile: Boolean) {
        val bean = downloads[nodeId]
        if (bean != null) {
            deleteTransfers(listOf(bean), deleteLocalFile)
        }
    }

    /**
     * Each bean is dropped from its map and its node id collected. When deleteFile is set, the
     * file at thumbUrl is deleted and SyncDataManager is told on a worker thread. The rows are
     * then deleted in one batch and the beans queued so listeners see them go. An empty list
     * returns before any work.
     */
    fun deleteTransfers(beans: List<DriveTransferBean>, deleteFile: Boolean) {
        if (beans.isEmpty()) return
        val nodeIds = ArrayList<String>()
        for (bean in beans) {
            removeFromCache(bean)
            nodeIds.add(bean.fileName)
            if (deleteFile && !TextUtils.isEmpty(bean.thumbUrl)) {
                val file = File(bean.thumbUrl)
                if (file.exists()) file.delete()
            }
        }
        if (deleteFile) {
            startWorkerThread(TaskThread {
                SyncDataManager.getInstance(uid).onFileDownloadDelete(nodeIds)
            })
        }
        dbHelper.deleteTransfers(beans)
        queueForFlush(beans)
    }

    /**
     * Node ids with no plain-keyed download are skipped, and saved files stay on disk.
     */
    fun deleteDownloadsByNodeIds(nodeIds: List<String>) {
        if (nodeIds.isEmpty()) return
        val transfers = ArrayList<DriveTransferBean>(nodeIds.size)
        for (nodeId in nodeIds) {
            val transfer = downloads[nodeId]
            if (transfer != null) {
                transfers.add(transfer)
            }
        }
        deleteTransfers(transfers, false)
    }

    /**
     * Deletes only the persisted record. Callers remove the bean from the maps themselves.
     */
    fun disposeTransfer(transfer: DriveTransferBean) {
        transfer.delete()
    }

    /**
     * Downloads go through removeDownloadEntry because they may sit under a UUID-suffixed key. Any
     * mode other than 1 or 2 is ignored.
     */
    private fun removeFromCache(transfer: DriveTransferBean) {
        // 1: 上传, 2: 下载
        when (transfer.mode) {
            1 -> uploads.remove(transfer.fileName)
            2 -> removeDownloadEntry(transfer)
        }
    }

    /**
     * An existing download that is neither completed nor missing its file is restarted rather than
     * duplicated. Otherwise a new bean replaces the plain-key entry, is inserted into the database
     * and started. Its created and updated times both come from the server clock.
     */
    fun addDownload(driveDownload: TransferItem) {
        val existing = downloads[driveDownload.nodeId]
        if (existing != null && !handleMissingFile(existing)) {
            startDownloadTask(existing)
            return
        }

        val currentTime = TcpClient.getInstance(uid).serverTime
        val localPath = getDownloadPath(driveDownload.fileName)
        val fileInfo = driveDownload.fileInfo

        val transfer = DriveTransferBean(
            null,
            driveDownload.nodeId,
            driveDownload.fileName,
            2,
            getFileType(driveDownload.fileName),
            driveDownload.fileInfo?.fileId,
            driveDownload.fileThumb?.thumbFile?.fileId,
            localPath,
            null,
            currentTime, currentTime,
            1
        )

        // Mapped before the task starts, so a callback for this node finds the new bean.
        downloads[driveDownload.nodeId] = transfer
        dbHelper.insertTransfer(transfer)

        // The file's old record is cleared (startDownloadTask) before the new task is submitted;
        // cleared after, it dropped the task that the helper thread had already begun.
        startDownloadTask(transfer)
        FileTranslateHelper.submitTask(
            FileTransferTask().setFileName(fileInfo?.fileId)
                .setAesKey(fileInfo?.key?.toByteArray())
                .setEncryptedKey(fileInfo?.checkSum?.toByteArray())
                .setUrl(driveDownload.fileName)
                .setUpload(true)
                .setMd5(localPath)
                .setType(driveDownload.fileType)
                .setResumable(true))
    }

    /**
     * Each item goes through addDownload independently. Neither method queues anything for
     * listeners.
     */
    fun addDownloads(driveDownloadList: List<TransferItem>) {
        for (driveDownload in driveDownloadList) {
            addDownload(driveDownload)
        }
    }

    fun addChangeListener(listener: DriveTransferBatchListener) {
        changeListeners.add(listener)
    }

    /**
     * Does nothing if the node already has an upload. Otherwise the new bean is persisted, mapped
     * and started, and like addDownload it queues nothing.
     */
    fun addUpload(driveUpload: DriveTransferItem) {
        if (uploads.containsKey(driveUpload.nodeId)) return
        val currentTime = TcpClient.getInstance(uid).serverTime
        val transfer = DriveTransferBean(
            null,
            driveUpload.nodeId,
            driveUpload.fileName,
            1,
            driveUpload.status,
            driveUpload.originCacheKey,
            driveUpload.thumbCacheKey,
            driveUpload.originPath,
            driveUpload.thumbnailPath,
            currentTime, currentTime,
            1
        )
        dbHelper.insertTransfer(transfer)
        uploads[driveUpload.nodeId] = transfer
        startUploadTask(transfer)
    }

    /**
     * Cancels the file and thumbnail tasks by remotePath and md5 for either mode, then removes the
     * bean. The state is read before removal, and unless it was 4 a full resync runs on a worker
     * thread.
     */
    fun cancelTransfer(transfer: DriveTransferBean) {
        val state = transfer.state
        pauseDownloadFiles(transfer)
        removeTransfer(transfer)
        if (state != 4) {
            startWorkerThread(TaskThread {
                SyncDataManager.getInstance(uid).resync()
            })
        }
    }

    /**
     * Cancels by key and reports just this node to SyncDataManager instead of running a full
     * resync. The bean leaves the map before its record is deleted.
     */
    fun cancelUploadById(nodeId: String) {
        val transfer = uploads.remove(nodeId) ?: return
        val state = transfer.state
        transfer.delete()
        FileTranslateHelper.cancelTaskByKey(transfer.remotePath)
        FileTranslateHelper.cancelTaskByKey(transfer.md5)

        if (state != 4) {
            startWorkerThread(TaskThread {
                SyncDataManager.getInstance(uid).onUploadCanceled(listOf(nodeId))
            })
        }
        queueForFlush(listOf(transfer))
    }

    /**
     * Matches on the bean's node id rather than the map key, so downloads kept under UUID-suffixed
     * keys are included. Listeners redraw them without any state change.
     */
    fun refreshByNodeId(nodeId: String) {
        val modified = LinkedHashMap<String, DriveTransferBean>()
        for ((key, value) in downloads) {
            if (TextUtils.equals(nodeId, value.fileName)) {
                modified[key] = value
            }
        }
        queueForFlush(modified.values)
    }

    fun removeChangeListener(listener: DriveTransferBatchListener) {
        changeListeners.remove(listener)
    }

    /**
     * Deletes one record through the bean. removeTransfers does the same for many beans through
     * one dbHelper batch.
     */
    fun removeTransfer(transfer: DriveTransferBean) {
        removeFromCache(transfer)
        transfer.delete()
        queueForFlush(listOf(transfer))
    }

    fun removeTransfers(transfers: List<DriveTransferBean>) {
        removeFromCacheAll(transfers)
        dbHelper.deleteTransfers(transfers)
        queueForFlush(transfers)
    }

    private fun removeFromCacheAll(transfers: List<DriveTransferBean>) {
        for (transfer in transfers) {
            removeFromCache(transfer)
        }
    }

    /**
     * Moves an upload to a new node id. A ReentrantReadWriteLock cannot upgrade a read hold to a
     * write hold, so a thread holding only read locks first releases them all and then takes the
     * write lock. For example, a thread with two read holds releases two, renames, retakes two,
     * and then drops the write lock, ending where it started.
     */
    fun renameNode(oldNodeId: String, newNodeId: String) {
        val uploadTask = uploadTasks[oldNodeId]
        val transfer = uploads[oldNodeId] ?: return
        val rl = lock.readLock()
        var rc = 0
        // A thread that already holds the write lock keeps rc at 0, because the write lock is
        // reentrant for its holder.
        val wc = lock.writeHoldCount
        if (wc == 0) rc = lock.readHoldCount
        for (i in 0..<rc) rl.unlock()
        val wl = lock.writeLock()
        wl.lock()
        try {
            if (uploadTask != null) {
                uploadTask.renameNode(newNodeId)
                uploadTasks.remove(oldNodeId)
                uploadTasks[newNodeId] = uploadTask
            }
            transfer.fileName = newNodeId
            uploads.remove(oldNodeId)
            uploads[newNodeId] = transfer
        } finally {
            // The read holds are retaken before the write lock is released, which is an allowed
            // downgrade that restores the caller's hold count.
            for (i in 0..<rc) rl.lock()
            wl.unlock()
        }
        transfer.update()
        // An upload that had already finished is reported again under the new id, with FileInfo
        // rebuilt from the stored transfer records.
        if (transfer.state == 4) {
            startWorkerThread(TaskThread {
                SyncDataManager.getInstance(uid).onFileUploaded(
                    newNodeId,
                    buildFileInfo(transfer.remotePath),
                    buildFileInfo(transfer.md5)
                )
            })
        }
    }

    fun pauseTransfer(transfer: DriveTransferBean) {
        pauseTransfers(listOf(transfer))
    }

    fun resumeTransfer(transfer: DriveTransferBean) {
        resumeTransfers(listOf(transfer))
    }

    /**
     * Sets state 2, cancels each bean's tasks, persists all beans in one batch and queues them.
     * Whether a resync runs depends only on the first bean's mode.
     */
    fun pauseTransfers(transfers: List<DriveTransferBean>) {
        if (transfers.isEmpty()) return

        for (transfer in transfers) {
            transfer.state = 2
            when (transfer.mode) {
                1 -> pauseUploadFiles(transfer)
                2 -> pauseDownloadFiles(transfer)
            }
        }
        dbHelper.updateTransfers(transfers)
        queueForFlush(transfers)

        val transfer = transfers[0]
        if (transfer.mode == 1) {
            startWorkerThread(TaskThread {
                SyncDataManager.getInstance(uid).resync()
            })
        }
    }

    /**
     * Sets state 1 and restarts each bean through its mode's start method. Persistence, queueing
     * and the first-bean resync rule match pauseTransfers.
     */
    fun resumeTransfers(transfers: List<DriveTransferBean>) {
        if (transfers.isEmpty()) return

        for (transfer in transfers) {
            transfer.state = 1
            when (transfer.mode) {
                1 -> startUploadTask(transfer)
                2 -> startDownloadTask(transfer)
            }
        }
        dbHelper.updateTransfers(transfers)
        queueForFlush(transfers)

        val transfer = transfers[0]
        if (transfer.mode == 1) {
            startWorkerThread(TaskThread {
                SyncDataManager.getInstance(uid).resync()
            })
        }
    }

    /**
     * Runs on the main thread from the handler, or on the queueForFlush caller's thread while it
     * already holds the list's monitor, which is reentrant. Each listener gets its own copy, so
     * clearing the list afterwards does not affect it. An empty list delivers nothing and leaves
     * lastFlushTime unchanged.
     */
    private fun flushPending() {
        val pending = pendingTransfers
        synchronized(pending) {
            if (pending.size == 0) return
            val listeners = changeListeners.iterator()
            while (listeners.hasNext()) {
                listeners.next().onTransfersChanged(ArrayList(pending))
            }
            lastFlushTime = SystemClock.elapsedRealtime()
            pending.clear()
        }
    }

    /**
     * Sorts downloads by totalSize, largest first, then joins each one to its drive node in a
     * single database query. It drops beans whose node is gone and sorts the rest into lists by
     * state.
     */
    fun getDownloadGroups(): TransferGroups {
        val beans = getDownloadList()
        if (beans.size > 1) {
            Collections.sort(beans) { o1: DriveTransferBean, o2: DriveTransferBean ->
                o2.totalSize.compareTo(o1.totalSize)
            }
        }

        val group = TransferGroups()
        val nodeIds = ArrayList<String>(10)
        for (bean in beans) {
            nodeIds.add(bean.fileName)
        }

        // Deduplicated so that each node is queried once even if several beans share it.
        val groups = nodeIds.toSet().toList() // 去重
        val nodes = DriveDBManager.getInstance(uid).getNodesForNodeIds(groups)

        for (transfer in beans) {
            var node: RowDriveNodeBean? = null
            if (nodes != null) {
                for (candidate in nodes) {
                    if (TextUtils.equals(candidate.node_id, transfer.fileName)) {
                        node = candidate
                        break
                    }
                }
            }

            // A bean whose node is missing, or created and force-deleted, is removed from the map
            // and its record deleted.
            if (node != null && !isForceDeleted(node)) {
                // localPath is reused to carry the node's display name. data falls back to the
                // node thumbnail only when it is empty.
                transfer.localPath = node.name
                val thumbnail = transfer.data
                if (thumbnail == null || thumbnail.isEmpty()) {
                    transfer.data = node.thumbNailData
                }
                // 状态 1: 进行中, 2: 暂停, 3: 失败, 4: 完成
                when (transfer.state) {
                    1, 2 -> group.activeItems.add(transfer)
                    3 -> group.waitingItems.add(transfer)
                    4 -> {
                        // handleMissingFile sends a completed download whose file is gone, or
                        // which is flagged completed, to failedItems with a size-plus-deleted
                        // label. Every other state-4 bean goes to doneItems with the size alone.
                        if (handleMissingFile(transfer)) {
                            transfer.cacheKey = ByteCountFormatter.format(node.size) + " | " + ApplicationUtil.getResString(
                                R.string.drive_deleted)
                            group.failedItems.add(transfer)
                        } else {
                            group.doneItems.add(transfer)
                            transfer.cacheKey = ByteCountFormatter.format(node.size)
                        }
                    }
                }
            } else {
                removeDownloadEntry(transfer)
                disposeTransfer(transfer)
            }
        }
        return group
    }

    /**
     * First tries the plain node-id key, removing it only if it maps to this exact bean. Otherwise
     * it scans for the UUID-suffixed entry holding it.
     */
    private fun removeDownloadEntry(transfer: DriveTransferBean) {
        if (!downloads.remove(transfer.fileName, transfer)) {
            for ((key, value) in downloads) {
                if (value == transfer) {
                    downloads.remove(key)
                    break
                }
            }
        }
    }

    /**
     * True only when both flags are set.
     */
    private fun isForceDeleted(node: RowDriveNodeBean): Boolean {
        return node.created && node.forceDelete
    }

    /**
     * Example: a bean for node N in state 4, not completed, whose file at thumbUrl has been
     * deleted. It is marked finished, saved, and moved to key N-UUID, and the method returns true.
     * The next addDownload for N then finds no plain-key entry and creates a new bean. In any
     * other case the method returns isCompleted.
     */
    private fun handleMissingFile(download: DriveTransferBean): Boolean {
        if (download.state == 4 && !download.isCompleted && !TextUtils.isEmpty(download.thumbUrl)) {
            val file = File(download.thumbUrl)
            if (!file.exists() || !file.isFile) {
                download.finished = true
                download.update()
                downloads.remove(download.fileName)
                downloads[download.fileName + "-" + UUID.randomUUID().toString()] = download
                return true
            }
        }
        return download.isCompleted
    }

    /**
     * Returns a copy, so callers may sort it without touching the map.
     */
    fun getDownloadList(): MutableList<DriveTransferBean> {
        return ArrayList(downloads.values)
    }

    /**
     * Joins uploads to their nodes the same way as getDownloadGroups. Here data is always
     * overwritten with the node thumbnail.
     */
    fun getUploadGroups(): DriveTransferQueues {
        val allUploads = DriveTransferQueues()
        val uploadList = getUploadList()
        if (uploadList.size > 1) {
            Collections.sort(uploadList) { o1: DriveTransferBean, o2: DriveTransferBean ->
                o2.totalSize.compareTo(o1.totalSize)
            }
        }

        val dbManager = DriveDBManager.getInstance(uid)
        val allNodeIds = ArrayList<String>(10)
        for (bean in uploadList) {
            allNodeIds.add(bean.fileName)
        }
        val allRepeatGroups = allNodeIds.toSet().toList() // 去重
        val nodes = dbManager.getNodesForNodeIds(allRepeatGroups)

        for (row in uploadList) {
            var node: RowDriveNodeBean? = null
            val nodeId = row.fileName
            if (nodes != null) {
                for (candidate in nodes) {
                    if (TextUtils.equals(candidate.node_id, nodeId)) {
                        node = candidate
                        break
                    }
                }
            }

            if (node != null && !isForceDeleted(node)) {
                row.localPath = node.name
                row.data = node.thumbNailData
                // States 1 and 2 go into completedItems, 3 into runningItems and 4 into
                // pendingItems. For state 4, cacheKey holds the size, an upload label and the
                // parent folder's name.
                when (row.state) {
                    1, 2 -> allUploads.completedItems.add(row)
                    3 -> allUploads.runningItems.add(row)
                    4 -> {
                        allUploads.pendingItems.add(row)
                        val pid = node.pid
                        val pNode = dbManager.getNodeById(pid)
                        var rn: String? = null
                        // A parent missing from the database is named as the drive root or the
                        // trash when its id matches those ids, and as an empty string otherwise.
                        if (pNode == null) {
                            rn = if (isRootPid(pid)) {
                                ApplicationUtil.getResString(R.string.drive)
                            } else if (isTrashPid(pid)) {
                                ApplicationUtil.getResString(R.string.drive_trash)
                            } else {
                                ""
                            }
                        } else {
                            rn = pNode.name
                        }
                        row.cacheKey = ByteCountFormatter.format(node.size) + " | " + ApplicationUtil.getResString(
                            R.string.drive_upload
                        ) + ": " + rn
                    }
                }
            } else {
                // The upload is removed by node id and its record deleted.
                LogUtils.debug(TAG, "getAllUploadGroup: $nodeId is null!")
                uploads.remove(nodeId)
                disposeTransfer(row)
            }
        }

        return allUploads
    }

    fun getUploadList(): MutableList<DriveTransferBean> {
        return ArrayList(uploads.values)
    }

    /**
     * The callback receives a snapshot on a worker thread, not on the main thread.
     */
    fun loadUploadsAsync(callback: CallbackUtils.Callback2<List<DriveTransferBean>>) {
        startWorkerThread(TaskThread { callback.onCallBack(ArrayList(uploads.values)) })
    }

    /**
     * Cancels the file task (remotePath) and the thumbnail task (md5). The bean's state is not
     * changed here; pauseUploadFiles does the same for uploads.
     */
    private fun pauseDownloadFiles(download: DriveTransferBean) {
        FileTranslateHelper.cancelTask(download.remotePath)
        FileTranslateHelper.cancelTask(download.md5)
    }

    private fun pauseUploadFiles(upload: DriveTransferBean) {
        FileTranslateHelper.cancelTask(upload.remotePath)
        FileTranslateHelper.cancelTask(upload.md5)
    }

    private fun isRootPid(pid: String): Boolean {
        return TextUtils.equals(pid, getRootNodeId())
    }

    private fun isTrashPid(pid: String): Boolean {
        return TextUtils.equals(pid, getRecycledNodeId())
    }

    /**
     * Example: "a/b.txt" resolves inside Downloads and is used as given. "../x.pdf" escapes the
     * folder, so its base name "x.pdf" is tried instead. If that also escapes, a random UUID name
     * is used.
     */
    fun getDownloadPath(fileName: String): String {
        val downloadDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val target = File(downloadDir, fileName)
        if (isInsideDir(downloadDir, target)) return target.absolutePath
        val baseName = File(fileName).name
        val fallback = File(downloadDir, baseName)
        if (isInsideDir(downloadDir, fallback)) return fallback.absolutePath
        return File(downloadDir, UUID.randomUUID().toString()).absolutePath
    }

    /**
     * Canonical paths resolve "..". The trailing separator in the prefix stops a sibling folder
     * such as "Download2" from matching "Download".
     */
    private fun isInsideDir(dir: File, target: File): Boolean {
        val dirPath = dir.canonicalPath
        val targetPath = target.canonicalPath
        val prefix = if (dirPath.endsWith(File.separator)) dirPath else dirPath + File.separator
        return targetPath.startsWith(prefix)
    }

    /**
     * Every name yields 6.
     */
    fun getFileType(fileName: String): Int {
        return 6
    }

    /**
     * Returns 0 when the node has no upload.
     */
    fun getUploadState(nodeId: String): Int {
        val upload = uploads[nodeId]
        return upload?.state ?: 0
    }

    /**
     * Also true for 0, so a node with no upload counts as complete.
     */
    fun isUploadComplete(nodeId: String): Boolean {
        val state = getUploadState(nodeId)
        return state == 4 || state == 0
    }

    /**
     * Rebuilds a FileInfo from the stored transfer record, as onFileSuccess does. An empty id or a
     * missing record gives null.
     */
    fun buildFileInfo(uuid: String): FileInfo? {
        if (TextUtils.isEmpty(uuid)) return null
        val task =
            FileTranslateHelper.findFileRecord(uid, null, uuid) ?: return null
        val builder = FileInfo.newBuilder().setFileId(task.fileId)
            .setKey(ByteString.copyFrom(task.key))
            .setSize(task.fileSize)
        if (task.iv != null) {
            builder.checkSum = ByteString.copyFrom(task.iv)
        }
        return builder.build()
    }

    /**
     * Submits the file part using remotePath as the task id, thumbUrl as the source and priority
     * as the type. A thumbnail part with task id md5 and type 3 is submitted only when owner is
     * set. Listeners are replaced on each call, so a resumed upload still reports to the same
     * UploadTask.
     */
    private fun startUploadTask(upload: DriveTransferBean) {
        val builder = DownloadTaskBuilder()
            .setLength(uid)
            .setTaskId(upload.remotePath)
            .setPriority(-1)
            .setFileName(upload.thumbUrl)
            .setAutoStart(true)
            .setCacheEnabled(true)
            .setType(upload.priority)
            .setSilent(true)

        // Reused per node, so fileInfo and thumbInfo from an earlier run survive a resume.
        val task = uploadTasks.getOrPut(upload.fileName) { UploadTask(upload.fileName) }
        task.fileListener = UploadFileListener(task)
        builder.listener = task.fileListener
        FileTranslateHelper.submitTaskRequest(builder)

        if (!TextUtils.isEmpty(upload.owner)) {
            val thumbBuilder = DownloadTaskBuilder()
                .setLength(uid)
                .setTaskId(upload.md5)
                .setPriority(-1)
                .setFileName(upload.owner)
                .setAutoStart(true)
                .setCacheEnabled(true)
                .setType(3)
                .setSilent(true)
            task.thumbListener = UploadThumbListener(task)
            thumbBuilder.listener = task.thumbListener
            FileTranslateHelper.submitTaskRequest(thumbBuilder)
        }
    }

    /**
     * Reuses or creates the per-node task. The stored record for the url is cleared before a fresh
     * listener is attached, and an empty remotePath leaves the task idle.
     */
    private fun startDownloadTask(download: DriveTransferBean) {
        var task = downloadTasks[download.fileName]
        if (task == null) {
            task = DownloadTask(download.fileName)
            downloadTasks[download.fileName] = task
        }
        val url: String? = download.remotePath
        if (!TextUtils.isEmpty(url)) {
            FileTranslateHelper.clearRecord(uid, url)
            task.fileListener = DownloadListener(task)
            FileTranslateHelper.downloadFileTask(url, task.fileListener)
        }
    }

    // -------------------- 内部 Listener 实现 --------------------

    private class DownloadListener(private val task: DownloadTask) : FileDownloadListener.Callback() {
        override fun onSuccess(t: TransferTask?) {
            task.onFileSuccess(t)
        }

        override fun onFail(t: TransferTask?, error: Int, message: String?) {
            task.onFailed(error)
        }
    }

    private class UploadFileListener(private val task: UploadTask) : FileDownloadListener.Callback() {
        override fun onSuccess(t: TransferTask?) {
            task.onFileSuccess(t)
        }

        override fun onFail(t: TransferTask?, error: Int, message: String?) {
            task.onFailed(error)
        }
    }

    /**
     * A thumbnail failure reaches the same onFailed as a file failure, so either part failing
     * changes the whole upload's state.
     */
    private class UploadThumbListener(private val task: UploadTask) : FileDownloadListener.Callback() {
        override fun onSuccess(t: TransferTask?) {
            task.onThumbSuccess(t)
        }

        override fun onFail(t: TransferTask?, error: Int, message: String?) {
            task.onFailed(error)
        }
    }

    /**
     * Empties the maps, listeners, pending list and database rows, then drops the registry entry
     * so the next getInstance builds a new manager. Tasks already submitted to FileTranslateHelper
     * are not cancelled here.
     */
    fun clearAll() {
        uploads.clear()
        downloads.clear()
        uploadTasks.clear()
        downloadTasks.clear()
        changeListeners.clear()
        pendingTransfers.clear()
        dbHelper.clearTransfers()
        instances.remove(uid)
    }

    /**
     * Each call removes any posted flush. Example: with lastFlushTime at 1000, a call at 1050
     * (diff 50) posts a flush 100 ms later, and a call at 1200 (diff 200) delivers immediately.
     * Calls keep arriving within 100 ms of the last delivery push the delayed flush back each
     * time.
     */
    fun queueForFlush(transfers: Collection<DriveTransferBean>) {
        synchronized(pendingTransfers) {
            val now = SystemClock.elapsedRealtime()
            handler.removeMessages(flushWhat)

            pendingTransfers.addAll(transfers)
            val timeDiff = now - lastFlushTime
            if (timeDiff < 100) {
                handler.sendEmptyMessageDelayed(flushWhat, 100)
            } else {
                flushPending()
            }
        }
    }

    /**
     * Wraps a Runnable as a TaskRunner task. startWorkerThread starts a new one for every call.
     */
    private class TaskThread(private val task: Runnable) : TaskRunner.ThreadTask() {
        override fun run() {
            task.run()
        }
    }

    private fun startWorkerThread(thread: TaskThread) {
        thread.start()
    }

    /** 从 DB 重建任务状态 */
    private fun loadFromDb() {
        // All uploads are mapped by node id, and only those in state 1 are restarted. A download
        // is first checked by handleMissingFile, which already re-keys a bean whose file is
        // missing. The containsValue check therefore only adds completed beans under a UUID key
        // and avoids a second entry. All other downloads take the plain key and restart if in
        // state 1.
        val allTransfers = dbHelper.getAllTransfers()
        for (transfer in allTransfers) {
            when (transfer.mode) {
                1 -> {
                    uploads[transfer.fileName] = transfer
                    if (transfer.state == 1) startUploadTask(transfer)
                }

                2 -> {
                    if (handleMissingFile(transfer)) {
                        if (!downloads.containsValue(transfer)) {
                            downloads[transfer.fileName + "-" + UUID.randomUUID().toString()] =
                                transfer
                        }
                    } else {
                        downloads[transfer.fileName] = transfer
                        if (transfer.state == 1) startDownloadTask(transfer)
                    }
                }
            }
        }
    }
}
