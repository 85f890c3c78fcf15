/*
 * Keeps a per-user local drive database in step with the server. Each user edit (create, trash or
 * permanent delete, move, rename or star) changes the local node rows at once and leaves a sync
 * row behind. A later sync round sends those sync rows to the server. A sync row whose version is
 * modeOne stands for a node the server has not created yet. A modeTwo row holds a string map of
 * pending move, delete and update actions. A one-permit semaphore keeps runLocked edits and sync
 * rounds from overlapping; a sync asked for while the permit is held is recorded in syncMode and
 * started when the permit is released. Server pulls merge the server node list with pending local
 * actions, and a used-space counter in preferences is checked before files are added and lowered
 * when they go.
 */
package com.im.clouddrive

import app.drive.DriveNodeConverter
import app.drive.deepCopyNode
import app.drive.getDrivePrefs
import app.drive.editPrefs
import app.drive.getErrorMessage
import app.drive.getRecycledNodeId
import app.drive.getRootNodeId
import com.zenlenix.database.DriveSyncBean
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.greendaogen.RowDriveNodeBeanDao
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.google.gson.reflect.TypeToken
import com.google.protobuf.InvalidProtocolBufferException
import com.im.R
import com.im.chat.signal.SignalManager
import com.im.clouddrive.db.ActionDeleteBean
import com.im.clouddrive.db.ActionMoveBean
import com.im.clouddrive.db.ActionOriginalParent
import com.im.clouddrive.db.deleteType
import com.im.clouddrive.db.moveType
import com.im.clouddrive.db.updateType
import com.im.clouddrive.db.DriveDBManager
import com.im.clouddrive.db.modeOne
import com.im.clouddrive.db.modeTwo
import com.im.clouddrive.db.parseOriginalParentMap
import com.im.clouddrive.db.parseStringMap
import com.im.clouddrive.db.toJson
import com.im.clouddrive.db.writeOriginalParentMap
import com.im.clouddrive.db.writeStringMap
import com.im.clouddrive.page.transfer.TransferItem
import com.im.clouddrive.page.transfer.DriveTransferManager
import com.im.clouddrive.page.transfer.DriveTransferItem
import com.im.clouddrive.utils.DriveException
import com.im.common.ktx.getStringWithArgs
import com.im.common.ktx.launchIO
import com.util.GsonHelper
import im.DriveNode
import im.FileInfo
import im.FileThumb
import im.file.ListDriveNodesResp
import java.io.File
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.LinkedList
import java.util.concurrent.Semaphore
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Core data manager for cloud drive. Coordinates:
 * - Online data sync from server
 * - Local data operations (CRUD)
 * - Upload/download task management
 * - Capacity tracking
 */
class SyncDataManager private constructor(private val uid: Long) {

    val dbManager = DriveDBManager.getInstance(uid)
    private val transferManager = DriveTransferManager.getInstance(uid)
    internal val driveRequest = DriveRequest.create(uid)
    /**
     * Ids are drawn lazily. New ids come from the server in batches (driveRequest.getSelectedIds),
     * and every undeleted stored id is marked used up front.
     */
    internal val nodeIdFactoryLazy = lazy {
        // The lazy block runs on the first getNodeIdFactory call, on that caller's thread, so the
        // database read of used ids happens then and not when the manager is built.
        NodeIdFactory { driveRequest.getSelectedIds() }.also { factory ->
            val usedIds = dbManager.getUndeletedNodes().map { it.node_id }
            factory.markUsed(usedIds)
        }
    }

    /**
     * Refresh, progress, page-count and init-error callbacks go to every entry in order. Create,
     * delete, move, duplicate and error results go only to the first entry, so the first
     * registered listener is the one that receives them.
     */
    private val listeners = ArrayList<DriveListListener>()
    /**
     * A runLocked action holds the permit for its whole body. A sync round holds it from
     * tryAcquire until its finally block. Because of this, locked edits and sync rounds never
     * overlap.
     */
    internal val syncSemaphore = Semaphore(1)

    // Pending re-sync: 0 = run again with dropPre, 1 = run again without, 2 = nothing pending
    internal var syncMode = 2

    // ─── Companion (multi-user instance management) ────────────────

    companion object {
        /**
         * Holds one manager per user id. An entry is added by getInstance and removed only by
         * logout.
         */
        private val instances = hashMapOf<Long, SyncDataManager>()

        @JvmStatic
        fun getInstance(uid: Long): SyncDataManager {
            // The second null check inside synchronized stops two threads that both saw null from
            // building two managers for the same uid.
            if (instances[uid] == null) {
                synchronized(this) {
                    if (instances[uid] == null) {
                        instances[uid] = SyncDataManager(uid)
                    }
                }
            }
            return instances[uid]!!
        }

        @JvmStatic
        fun logout(uid: Long) {
            // After the entry is removed, the next getInstance builds a new manager with a new id
            // factory and no listeners. Clearing the prefs removes every value this class writes
            // through editPrefs: the root and recycled ids and both space counters.
            instances.remove(uid)
            editPrefs { clear() }
            DriveDBManager.removeInstance(uid)
            DriveTransferManager.getInstance(uid).clearAll()
        }
    }

    // ─── Public API ─────────────────────────────────────────────────

    fun addListener(listener: DriveListListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DriveListListener) {
        listeners.remove(listener)
    }

    /**
     * Ensure base folders exist on server.
     */
    fun ensureBaseFolders() {
        // Both ids are written only by saveServerDriveNodes, when the server list holds ROOT and
        // RECYCLED nodes. If either id is missing, the base folders are made and the list is
        // fetched again so the ids can be stored.
        val it = getDrivePrefs().getString("ROOT_NODE_ID_KEY", null)
        val recycled = getDrivePrefs().getString("RECYCLED_NODE_ID_KEY", null)
        if (it == null || recycled == null) {
            try {
                // createBaseFolders makes a placeholder folder on the server and then deletes it.
                // The node list is then reloaded. The Boolean result of that reload is not checked
                // here.
                createBaseFolders()
                getServerDriveData()
            } catch (e: Exception) {
                // Listeners get onRefresh before the exception is rethrown. When syncData is the
                // caller, the rethrown exception reaches handleSyncError, which also sends
                // onError.
                notifyInitError()
                throw e
            }
        }
    }

    /**
     * Queue a sync operation. If already syncing, queues for next round.
     */
    fun syncData(dropPre: Boolean = false) {
        // With no connection the request is dropped, not queued, and syncMode is left as it was.
        if (NetworkUtils.isConnected()) {
            // tryAcquire does not wait. If a round or a locked action holds the permit, only the
            // wanted mode is recorded, and the holder's finally block later starts the round.
            if (!syncSemaphore.tryAcquire()) {
                syncMode = if (!dropPre) 1 else 0
                return
            }
            // The whole round runs in a background coroutine. The permit taken above is released
            // only in its finally block, so the permit stays held across every suspension inside
            // the round.
            launchIO {
                val startTime = System.currentTimeMillis()
                // syncMode is reset before any work is done. Any request that arrives during this
                // round therefore still sets syncMode and gets one follow-up call after the round.
                syncMode = 2
                try {
                    // dropPre is the callers' pull flag (see SyncDataManagerSyncData1.isPull): with
                    // it the server node list and quota are fetched and the base folders ensured
                    // first, and a failed fetch aborts the round before any local action is sent.
                    // Without it only locally queued actions are pushed.
                    if (dropPre && !getServerDriveData()) {
                        throw DriveException("get server drive data is null")
                    }
                    if (dropPre) ensureBaseFolders()
                    // The map is keyed by node id and is the caller's working copy. Later steps
                    // change it in place: deleteStaleActions removes entries, and renameTempNodes
                    // moves them to new keys.
                    val syncMap = dbManager.getSyncNodeMap()
                    // nodeMap holds the local rows for the ids in syncMap. If there is no sync
                    // row, nodeMap stays null and the steps below do nothing.
                    val nodeMap = syncMap?.let { map ->
                        dbManager.getNodesForNodeIds(map.keys.toList())?.associateByTo(HashMap()) { it.node_id }
                    }
                    // This must run first. Sync rows that have no local node are deleted from the
                    // database and from syncMap, so the create and update steps only see actions
                    // that have a node row.
                    deleteStaleActions(syncMap, nodeMap)
                    // Creates run before updates. offCreateData flips the version of the shared
                    // sync objects to modeTwo, so offUpdateData in the same round already sees
                    // those nodes as existing on the server.
                    offCreateData(syncMap, nodeMap)
                    offUpdateData(syncMap, nodeMap)
                    // Recomputes the trash and upload flags of the tree and sends onEmpty, even
                    // when nothing was pushed.
                    displayDataSync()
                } catch (e: Exception) {
                    // Any failure, including a failed server fetch, is logged and reported to the
                    // first listener. The round is not retried unless another request set
                    // syncMode.
                    handleSyncError(e, "syncData")
                } finally {
                    syncSemaphore.release()
                    // The permit is released before the follow-up call so that its tryAcquire can
                    // succeed. A syncMode of 0 becomes dropPre = true.
                    if (syncMode != 2) {
                        syncData(syncMode == 0)
                    }
                    LogUtils.error("DRIVE_LOG_TAG", "syncData time=${System.currentTimeMillis() - startTime}ms")
                }
            }
        }
    }

    /**
     * Run [action] while holding the sync lock, then refresh the display data.
     * Errors are reported to the listeners; afterwards a sync runs if [syncAfter] is set or one is pending.
     */
    fun runLocked(syncAfter: Boolean = false, tag: String, action: () -> Unit) {
        val startTime = System.currentTimeMillis()
        // acquire blocks the calling thread until the running round or locked action finishes. The
        // semaphore is not reentrant, so calling runLocked from inside an action waits forever.
        syncSemaphore.acquire()
        try {
            // An action that leaves with return@runLocked returns only from the lambda, so
            // displayDataSync still runs and the finally block below still runs.
            action()
            displayDataSync()
        } catch (e: Exception) {
            // Errors are not rethrown to the caller. A DriveException carrying user-facing text
            // becomes an onError message on the first listener.
            handleSyncError(e, tag)
        } finally {
            syncSemaphore.release()
            // syncAfter pushes a local edit at once, as a push-only round when nothing else is
            // pending. A request recorded while this action held the permit is also started here.
            if (syncAfter || syncMode != 2) {
                syncData(syncMode == 0)
            }
            LogUtils.error("DRIVE_LOG_TAG", "$tag time=${System.currentTimeMillis() - startTime}ms")
        }
    }

    /**
     * Refresh display data and sync counts.
     */
    fun syncAndRefresh(nodeIds: List<String>) {
        // Does not take the sync lock and makes no server call.
        displayDataSync()
        updateSyncCount()
    }

    /**
     * Mark offline created files.
     */
    fun offlineCreateFiles(paths: List<String>?, pid: String) {
        if (paths.isNullOrEmpty()) return
        val files = paths.map { File(it) }
        // If any one path does not exist, nothing is created, not even for the files that do
        // exist.
        if (files.any { !it.exists() }) return
        runLocked(true, "offlineCreateFile") {
            if (!checkAndCanAddChildren(pid)) throw DriveException(getStringWithArgs(R.string.drive_dir_level_limit))
            // This is a mutable copy of the parent's children, keyed by name. Each new file is
            // added to it, so duplicate names within the batch are numbered too. Example: with
            // a.txt already present, two new a.txt files become "a 2.txt" and then "a 3.txt".
            val nameMap = dbManager.getChildrenByPid(pid).orEmpty().toMutableMap()
            val syncNodeList = ArrayList<RowDriveNodeBean>()
            val syncDataList = ArrayList<DriveSyncBean>()
            var needCapacity = 0L
            files.forEach { file ->
                val nameRepeat = checkNameRepeat(file.name, nameMap, true)
                // Each file gets a fresh local id. Its sync row is created as modeOne with the
                // transient-id flag set, so renameTempNodes gives it a new id before the file is
                // created on the server.
                val nodeId = getNodeIdFactory().nextNodeId().first
                val createFileBean = DriveNodeConverter.createFileNode(file, nodeId, pid).apply { name = nameRepeat }
                nameMap[nameRepeat] = createFileBean
                syncNodeList.add(createFileBean)
                syncDataList.add(createSyncBean(createFileBean.node_id, modeOne, true))
                needCapacity += createFileBean.size
            }
            // Space for all files is checked and reserved before any row is written. If it would
            // go past TOTAL_SPACE, the DriveException ends the action and no rows are stored.
            checkAndAddCapacity(needCapacity)
            // This is the ancestor map of the new nodes. Each sync row stores its file's parent
            // chain of names and ids, so getOldTimeParentNode can rebuild the path if an ancestor
            // is later trashed.
            val parentMap = dbManager.getAllParentNodesMap(syncNodeList)
            syncDataList.forEach { saveOldTimeParent(it, pid, parentMap) }
            // Rows are stored before the uploads are queued. onFileUploaded waits on the same
            // lock, so it only runs once these rows exist.
            dbManager.getDriveDao().insertInTx(syncNodeList)
            dbManager.getSyncDao().insertInTx(syncDataList)
            syncNodeList.forEach { addUploadItem(it) }
            notifyCreateSuccess(syncNodeList)
        }
        // Refreshes the page count so the new uploads are included.
        updateSyncCount()
    }

    /**
     * Mark offline created folder.
     */
    fun offlineCreateFolder(name: String, pid: String) {
        runLocked(true, "offlineCreateFolder") {
            if (!checkAndCanAddChildren(pid)) throw DriveException(getStringWithArgs(R.string.drive_dir_level_limit))
            // A single name is added here, so the children map is used as it is, not copied.
            val nameMap = dbManager.getChildrenByPid(pid)
            // Folder names are not split at a dot. For example, a taken "my.dir" becomes "my.dir
            // 2".
            val newFolderName = checkNameRepeat(name, nameMap, false)
            val nodeId = getNodeIdFactory().nextNodeId().first
            val createFolderBean = DriveNodeConverter.createFolderNode(newFolderName, nodeId, pid)
            // Like files, the folder gets a modeOne row with a transient id. No upload is queued:
            // offCreateData lets folders through without waiting for a transfer.
            val syncData = createSyncBean(createFolderBean.node_id, modeOne, true)
            saveOldTimeParent(syncData, pid, dbManager.getAllParentNodesMap(listOf(createFolderBean)))
            dbManager.getDriveDao().insert(createFolderBean)
            dbManager.getSyncDao().insert(syncData)
            notifyCreateSuccess(listOf(createFolderBean))
        }
    }

    /**
     * Mark offline deleted data.
     */
    fun offlineDeleteData(forceDelete: Boolean, nodeIds: List<String>) {
        runLocked(true, "offlineDeleteData") {
            val deleteData = dbManager.getNodesForNodeIds(nodeIds)?.toMutableList()
            // An empty or unknown id list ends the action. runLocked still refreshes the display
            // and, because syncAfter is true, still starts a push round.
            if (deleteData.isNullOrEmpty()) return@runLocked
            // compareForceDeleteNodes drops nodes that are already force-deleted and, for a trash
            // request, nodes already in the trash. The action stops if nothing is left.
            if (!compareForceDeleteNodes(forceDelete, deleteData)) return@runLocked

            val syncMap = dbManager.getSyncNodeMap()
            val syncDeleteData = ArrayList<DriveSyncBean>()
            val createNodes = ArrayList<RowDriveNodeBean>()
            val iterator = deleteData.iterator()
            while (iterator.hasNext()) {
                val it = iterator.next()
                val syncData = syncMap?.get(it.node_id)
                // A modeOne node was never created on the server, so it is removed outright. Its
                // upload is cancelled, its reserved space is released, its sync row and node row
                // are deleted, and its id goes back through releaseUsed. It is also taken out of
                // deleteData, so the loop below only handles server-known nodes.
                if (syncData != null && syncData.version == modeOne) {
                    transferManager.cancelUploadById(it.node_id)
                    createNodes.add(it)
                    syncDeleteData.add(syncData)
                    releaseCapacity(it)
                    iterator.remove()
                }
            }
            if (syncDeleteData.isNotEmpty()) dbManager.getSyncDao().deleteInTx(syncDeleteData)
            if (createNodes.isNotEmpty()) {
                getNodeIdFactory().releaseUsed(createNodes.map { it.node_id })
                dbManager.getDriveDao().deleteInTx(createNodes)
            }

            // The grouping by original parent is computed before the loop moves the nodes into the
            // recycled folder. Listeners get it only for a trash request.
            val map: Map<String, List<RowDriveNodeBean>>? = if (!forceDelete) deleteData.groupBy { it.pid } else null

            val syncDataList = ArrayList<DriveSyncBean>()
            val recycledId = getRecycledNodeId()
            if (forceDelete) {
                // A permanent delete also removes any downloads of these nodes.
                transferManager.deleteDownloadsByNodeIds(deleteData.map { it.node_id })
            }
            for (node in deleteData) {
                val syncData = syncMap?.get(node.node_id)
                // When a node has no pending row, a new modeTwo row is made holding only a delete
                // action, built with the node's current parent.
                if (syncData == null) {
                    val newSyncData = createSyncBean(node.node_id, modeTwo)
                    val jsonMap = HashMap<String, String>()
                    jsonMap[deleteType] = ActionDeleteBean(forceDelete, node.pid).toJson()
                    newSyncData.writeStringMap(jsonMap)
                    syncDataList.add(newSyncData)
                } else if (syncData.version != modeOne) {
                    // For an existing modeTwo row, a permanent delete clears every other pending
                    // action first. A trash request keeps the other actions, and it reuses an
                    // existing delete bean so the parent recorded first is kept. Only forceDelete
                    // is overwritten.
                    val jsonMap = syncData.parseStringMap() ?: HashMap()
                    if (forceDelete) jsonMap.clear()
                    val deleteJson = jsonMap[deleteType]
                    val bean = (if (deleteJson != null && deleteJson.isNotEmpty()) {
                        try {
                            GsonHelper.getInstance().fromJson(deleteJson, ActionDeleteBean::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    } else null) ?: ActionDeleteBean(forceDelete, node.pid)
                    bean.forceDelete = forceDelete
                    jsonMap[deleteType] = bean.toJson()
                    syncData.writeStringMap(jsonMap)
                    syncDataList.add(syncData)
                }
                node.forceDelete = forceDelete
                node.updateTime = System.currentTimeMillis()
                // A permanent delete also flags and purges the folder's descendants and releases
                // the node's space. A trash request instead moves the node under the recycled
                // folder locally.
                if (forceDelete) {
                    purgeFolderChildren(node, syncMap)
                    releaseCapacity(node)
                } else {
                    node.pid = recycledId
                }
            }
            dbManager.getDriveDao().updateInTx(deleteData)
            // insertOrReplace stores both the new rows and the rows changed in place in one
            // transaction.
            if (syncDataList.isNotEmpty()) dbManager.getSyncDao().insertOrReplaceInTx(syncDataList)
            notifyDeleteSuccess(forceDelete, map)
        }
    }

    /**
     * Mark offline move data.
     */
    fun offlineMoveData(targetId: String, nodeIds: List<String>, showSnackbar: Boolean) {
        runLocked(true, "offlineMoveData") {
            val moveData = dbManager.getNodesForNodeIds(nodeIds)?.toMutableList()
            if (moveData.isNullOrEmpty()) return@runLocked
            // checkMoveTarget drops nodes that are already in the target or are the target itself.
            // It throws if the move would go past the depth limit.
            if (!checkMoveTarget(targetId, moveData)) return@runLocked

            val syncDataList = ArrayList<DriveSyncBean>()
            val syncMap = dbManager.getSyncNodeMap()
            for (it in moveData) {
                val syncData = syncMap?.get(it.node_id)
                // When a node has no pending row, a modeTwo row is made holding one move action,
                // built with the target and the node's current parent.
                if (syncData == null) {
                    val newSyncData = createSyncBean(it.node_id, modeTwo)
                    val jsonMap = HashMap<String, String>()
                    jsonMap[moveType] = ActionMoveBean(targetId, it.pid).toJson()
                    newSyncData.writeStringMap(jsonMap)
                    syncDataList.add(newSyncData)
                } else {
                    // A node not yet on the server gets no move action. offCreateData creates it
                    // from its row, which gets the new pid below, so only syncTime changes here.
                    if (syncData.version == modeOne) {
                        syncData.syncTime = System.currentTimeMillis()
                    } else {
                        val jsonMap = syncData.parseStringMap() ?: HashMap()
                        // A move cancels a pending trash or delete in the same row. An existing
                        // move bean is reused with only targetPid replaced, so it keeps the parent
                        // it was first built with. Example: moving A→B and then B→C stores one
                        // move from A to C.
                        jsonMap.remove(deleteType)
                        val moveJson = jsonMap[moveType]
                        val bean = (if (moveJson != null && moveJson.isNotEmpty()) {
                            try {
                                GsonHelper.getInstance().fromJson(moveJson, ActionMoveBean::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } else null) ?: ActionMoveBean(targetId, it.pid)
                        bean.targetPid = targetId
                        jsonMap[moveType] = bean.toJson()
                        syncData.writeStringMap(jsonMap)
                    }
                    syncDataList.add(syncData)
                }
                // pid is changed only after it has been read for the move bean above.
                it.pid = targetId
                it.updateTime = System.currentTimeMillis()
            }
            dbManager.getDriveDao().updateInTx(moveData)
            // This runs after the moved rows are stored, so any ancestor lookup from the database
            // reaches the new parents. It rewrites the saved parent chains of moved modeOne files,
            // and of modeOne files it finds through searchData for the moved ids, and adds their
            // rows to syncDataList.
            updateChildNodeParents(moveData, syncMap, syncDataList)
            if (syncDataList.isNotEmpty()) dbManager.getSyncDao().insertOrReplaceInTx(syncDataList)
            notifyMoveSuccess(showSnackbar, moveData)
        }
    }

    /**
     * Mark offline updated data (rename/star).
     */
    fun offlineUpdateData(newName: String, starred: Boolean, nodeId: String) {
        runLocked(true, "offlineUpdateData") {
            val nodeBean = dbManager.getNodeById(nodeId) ?: return@runLocked
            var isRename = false
            if (nodeBean.name != newName) {
                val children = dbManager.getChildrenByPid(nodeBean.pid)
                // Only a real rename checks for siblings with the same name. The DriveException
                // carries the name and reaches the first listener through handleSyncError.
                if (!children.isNullOrEmpty() && children[newName] != null) {
                    throw DriveException(getStringWithArgs(R.string.drive_repeat_tip, newName))
                }
                isRename = true
            }
            val syncData = dbManager.getSyncByNodeId(nodeBean.node_id)
            // The update action is only a "1" flag. offUpdateData sends the node's current row
            // when it sees the flag, so several renames or star changes share one request.
            if (syncData == null) {
                val createSyncData = createSyncBean(nodeBean.node_id, modeTwo)
                val map: HashMap<String, String> = hashMapOf()
                map[updateType] = "1"
                createSyncData.writeStringMap(map)
                dbManager.getSyncDao().insert(createSyncData)
            } else if (syncData.version != modeOne) {
                val jsonMap = syncData.parseStringMap() ?: HashMap()
                jsonMap[updateType] = "1"
                syncData.writeStringMap(jsonMap)
                syncData.update()
            }
            nodeBean.name = newName
            // fileType is computed again because a rename can change the extension.
            nodeBean.fileType = DriveNodeConverter.getFileType(newName)
            nodeBean.starred = starred
            nodeBean.updateTime = System.currentTimeMillis()
            dbManager.getDriveDao().update(nodeBean)
            if (isRename) {
                // A rename also refreshes the transfer entry for this node.
                transferManager.refreshByNodeId(nodeId)
            }
        }
    }

    /**
     * Called when a file download completes.
     */
    fun onFileDownloaded(nodeId: String, filePath: String, thumbPath: String?) {
        LogUtils.debug("DRIVE_LOG_TAG", "onFileDownloaded nodeId $nodeId filePath $filePath")
        // The lock is taken without syncAfter, so only the display refreshes. No sync is started
        // unless one is already pending.
        runLocked(tag = "onFileDownloaded") {
            val nodeBean = dbManager.getNodeById(nodeId) ?: return@runLocked
            nodeBean.filePath = filePath
            nodeBean.thumbPath = thumbPath
            nodeBean.isDownload = true
            dbManager.getDriveDao().update(nodeBean)
        }
        updateSyncCount()
    }

    /**
     * Called when a download is canceled/deleted.
     */
    fun onFileDownloadDelete(nodeIds: List<String>) {
        runLocked(tag = "onFileDownloadDelete") {
            dbManager.resetDownloadStatus(nodeIds)
        }
        updateSyncCount()
    }

    /**
     * Handle download failure.
     */
    fun onFileDownloadFailed(nodeIds: List<String>) {
        // Only reports the failure. No node row is changed.
        notifyError(getStringWithArgs(R.string.setting_download_fail))
        updateSyncCount()
    }

    /**
     * Resync data.
     */
    fun resync() {
        // Uses local data only: no lock is taken and no server call is made.
        displayDataSync()
        updateSyncCount()
    }

    /**
     * Handle file uploaded -- update fileInfo and thumbnail.
     */
    fun onFileUploaded(nodeId: String, fileInfo: FileInfo?, thumbFile: FileInfo?) {
        LogUtils.debug(
            "DRIVE_LOG_TAG",
            "onFileUploaded nodeId $nodeId fileInfo ${fileInfo.hashCode()} thumbFile ${thumbFile.hashCode()}"
        )
        // Without file info nothing is stored. offCreateData creates a file only once its fileInfo
        // is set, so that file waits.
        if (fileInfo == null) return
        // syncAfter is true so the next push round can create the now-uploaded file on the server.
        runLocked(true, "onFileUploaded") {
            val nodeBean = dbManager.getNodeById(nodeId) ?: return@runLocked
            nodeBean.fileInfo = fileInfo.toByteArray()
            nodeBean.fileIds = fileInfo.fileId
            if (thumbFile != null) {
                // The stored thumb info is parsed, and only its thumbFile is replaced with the
                // uploaded one.
                val fileThumb = FileThumb.parseFrom(nodeBean.thumbInfo).toBuilder()
                    .setThumbFile(thumbFile)
                    .build()
                nodeBean.thumbInfo = fileThumb.toByteArray()
                // fileIds becomes "fileId,thumbFileId". copyInsideData builds the same
                // comma-separated form.
                nodeBean.fileIds = nodeBean.fileIds + "," + thumbFile.fileId
            }
            nodeBean.update()
        }
        updateSyncCount()
    }

    /**
     * Queue downloads for a node and, for a folder, its children.
     */
    fun addTransferTasks(bean: RowDriveNodeBean) {
        // Runs without the sync lock. The node itself is always a candidate, and for a folder that
        // has children the rows that searchNodes returns for it are added as well.
        val downloadData = arrayListOf(bean)
        if (bean.isFolder && bean.childCount > 0) {
            downloadData.addAll(dbManager.searchNodes(bean.node_id, false, ""))
        }
        // Folders and files already downloaded are skipped, so only files still missing locally
        // are queued.
        val downloadTransfers = downloadData.filter {
            !it.isFolder && !it.isDownload
        }.map {
            // Uses the same fileType-to-code mapping as addUploadItem.
            val type = when (it.fileType) {
                "video" -> 2
                "music" -> 1
                "image" -> 3
                else -> 6
            }
            TransferItem(it.node_id, it.name, type).apply {
                fileInfo = FileInfo.parseFrom(it.fileInfo)
                // A file uploaded from this device without a thumbnail has no thumb info yet
                fileThumb = it.thumbInfo?.let { thumb -> FileThumb.parseFrom(thumb) }
            }
        }
        transferManager.addDownloads(downloadTransfers)
        updateSyncCount()
    }

    /**
     * Called when an upload task is canceled.
     */
    fun onUploadCanceled(nodeIds: List<String>) {
        // An empty list returns at once without taking the lock.
        if (nodeIds.isEmpty()) return
        runLocked(tag = "onUploadCanceled") {
            // Rows are read before they are deleted so their reserved space can be released. No
            // server request is made here.
            val deleteData = dbManager.getNodesForNodeIds(nodeIds)
            deleteData?.forEach { node -> releaseCapacity(node) }
            dbManager.deleteNodes(nodeIds)
            dbManager.deleteSyncDatas(nodeIds)
        }
        updateSyncCount()
    }

    /**
     * Apply drive keys to the stored nodes they belong to.
     */
    fun handleDriveKeys(keys: Map<String, ByteArray>) {
        if (keys.isEmpty()) return
        LogUtils.debug("DRIVE_LOG_TAG", "handleDriveKey size ${keys.size}")
        runLocked(tag = "handleDriveKey") {
            // Keys are keyed by node id. Keys with no stored node are skipped below.
            val nodes = dbManager.getNodesForNodeIds(keys.keys.toList())
            val nodeMapData = nodes?.associateBy { it.node_id }
            for (item in keys) {
                val bean = nodeMapData?.get(item.key) ?: continue
                // assignKeyAndDecrypt changes the row in place. All fetched rows are then written
                // in one transaction.
                DriveNodeConverter.assignKeyAndDecrypt(uid, bean, item.value)
            }
            if (!nodes.isNullOrEmpty()) dbManager.getDriveDao().updateInTx(nodes)
        }
    }

    /**
     * Copy nodes into the [targetId] folder.
     */
    fun transferNodes(
        targetId: String,
        transferList: ArrayList<RowDriveNodeBean>,
        call: (List<RowDriveNodeBean>, List<RowDriveNodeBean>) -> Unit
    ) {
        runLocked(tag = "transferCloud") {
            var capacity = 0L
            // The sizes of the whole list are reserved first. Entries that end up uncopied, and on
            // failure the copies too, give their size back through releaseCapacity, which skips
            // folders.
            transferList.forEach { capacity += it.size }
            checkAndAddCapacity(capacity)
            val copyList = ArrayList<RowDriveNodeBean>()
            // copyInsideData looks up each original file id and thumb id in this map through
            // reserveKey. An entry with no mapped file id is left uncopied and goes to
            // remainNodes.
            val shareFileIdMap = driveRequest.buildNodeNameMap(transferList).toMutableMap()
            val targetNodeMap = dbManager.getChildrenByPid(targetId)
            val remainNodes = ArrayList<RowDriveNodeBean>()
            val originShareIdMap = hashMapOf<String, String>()
            for (dataBean in transferList) {
                val copyName = checkNameRepeat(dataBean.name, targetNodeMap, true)
                // The same originShareIdMap is passed to every nextNodeId call in this loop.
                val nodeId = getNodeIdFactory().nextNodeId(tmpIdMap = originShareIdMap).first
                val copyNode = copyInsideData(dataBean, nodeId, copyName, shareFileIdMap, targetId)
                if (copyNode == null) {
                    remainNodes.add(dataBean)
                } else {
                    copyList.add(copyNode)
                }
            }
            remainNodes.forEach { releaseCapacity(it) }
            if (copyList.isNotEmpty()) {
                // decryptNode creates the copies on the server and marks them created. They are
                // stored locally only if that succeeds, and on failure the callback is not
                // invoked.
                if (!decryptNode(copyList)) {
                    copyList.forEach { releaseCapacity(it) }
                    throw DriveException(getStringWithArgs(R.string.drive_transfer_failed))
                }
                dbManager.getDriveDao().insertInTx(copyList)
            }
            // The callback gets the copies and the uncopied originals while the lock is still
            // held, so it must not call runLocked.
            call(copyList, remainNodes)
        }
    }

    /**
     * Duplicate a node.
     */
    fun duplicate(bean: RowDriveNodeBean) {
        runLocked(tag = "duplicate") {
            val parentMap = dbManager.getChildrenByPid(bean.pid)
            // Files keep their extension, so "doc.pdf" becomes "doc 2.pdf". Folders get " 2" after
            // the whole name.
            val newName = checkNameRepeat(bean.name, parentMap, !bean.isFolder)
            val shareFileIdMap = driveRequest.buildNodeNameMap(arrayListOf(bean)).toMutableMap()
            val nodeId = getNodeIdFactory().nextNodeId().first
            // If copyInsideData returns null (no fileInfo or no mapped file id), the action ends
            // quietly and nothing is stored.
            val copyNode = copyInsideData(bean, nodeId, newName, shareFileIdMap, bean.pid) ?: return@runLocked
            // The copy is created on the server before it is stored locally. It gets no sync row.
            if (!decryptNode(listOf(copyNode))) throw DriveException(getStringWithArgs(R.string.drive_duplicate_failed))
            dbManager.getDriveDao().insert(copyNode)
            notifyDuplicateSuccess(copyNode)
        }
    }

    /**
     * Update sync status counts.
     */
    fun updateSyncCount() {
        // transfers in status 4 are not counted
        val uploading = transferManager.getUploadList().count { it.state != 4 }
        // Both counts are added together, and every listener gets the sum through onPageChanged.
        val downloading = transferManager.getDownloadList().count { it.state != 4 }
        listeners.forEach { it.onPageChanged(uploading + downloading) }
    }

    /**
     * Whether [willRequestLevel] more levels can be added under [pid]
     * without exceeding 10 levels.
     */
    fun checkAndCanAddChildren(pid: String, willRequestLevel: Int = 1): Boolean {
        // An unknown parent, or a missing ancestor map, counts as allowed.
        val pNode = dbManager.getNodeById(pid) ?: return true
        val parentNodes = dbManager.getAllParentNodesMap(listOf(pNode)) ?: return true
        // The size of the parent's ancestor map, plus 2, plus the new levels must be at most 10.
        // Example: with 5 in the map, adding 1 level gives 8, which is allowed; with 8 in the map
        // it gives 11, which is refused.
        return parentNodes.size + 2 + willRequestLevel <= 10
    }

    fun getServerDriveData(): Boolean {
        // In the load callback the quota is stored before the nodes are merged. The Boolean
        // returned by loadNodes is what syncData uses to stop a pull round.
        return driveRequest.loadNodes { drive ->
            updateServerQuota(drive)
            saveServerDriveNodes(drive)
        }
    }

    /**
     * Creates the folder on the server at once and writes no sync row. pid may be null, as
     * createBaseFolders uses it.
     */
    fun createOnlineFolder(name: String, pid: String?, insertDB: Boolean = false): RowDriveNodeBean {
        val nameMap = dbManager.getChildrenByPid(pid)
        val newName = checkNameRepeat(name, nameMap, false)
        val nodeId = getNodeIdFactory().nextNodeId().first
        val rowDriveNodeBean = DriveNodeConverter.createFolderNode(newName, nodeId, pid)
        if (!decryptNode(listOf(rowDriveNodeBean))) {
            throw RuntimeException("onlineUploadFolder uploadRequest error")
        }
        // When insertDB is false the folder exists only on the server, which is the case for
        // createBaseFolders. checkParentNodes passes true.
        if (insertDB) {
            dbManager.getDriveDao().insert(rowDriveNodeBean)
        }
        return rowDriveNodeBean
    }

    // ─── Private implementation ─────────────────────────────────────

    internal fun offCreateData(
        syncMap: HashMap<String, DriveSyncBean>?,
        lastDriveMap: MutableMap<String, RowDriveNodeBean>?
    ) {
        // This returns only when sync rows exist and none is modeOne. A null syncMap gives null ==
        // false, which is false, so it goes on, but every later step then does nothing.
        if (syncMap?.values?.any { it.version == modeOne } == false) return
        val startTime = System.currentTimeMillis()
        // Temporary ids are swapped before selection. renameTempNodes rewrites both maps in place,
        // so the filter and createList below see the new ids.
        renameTempNodes(syncMap, lastDriveMap)
        // Folders qualify at once. Files qualify only when their fileInfo is set and the transfer
        // manager reports the upload complete.
        val syncList = syncMap?.values?.filter { syncData ->
            val node = lastDriveMap?.get(syncData.fileId)
            node != null && syncData.version == modeOne &&
                (node.isFolder || (node.fileInfo != null && transferManager.isUploadComplete(syncData.fileId)))
        }
        if (!syncList.isNullOrEmpty()) {
            val createList = ArrayList<RowDriveNodeBean>()
            for (item in syncList) {
                val node = lastDriveMap?.get(item.fileId)
                if (node != null) {
                    if (!node.isFolder) {
                        // For a file whose saved ancestors were trashed or deleted, pid may be
                        // moved to a rebuilt folder chain before it is created.
                        getOldTimeParentNode(node, item)
                    }
                    createList.add(node)
                }
            }
            if (createList.isNotEmpty()) {
                if (decryptNode(createList)) {
                    // Marked as existing only after the server accepted the whole batch. On
                    // failure the rows stay modeOne and are retried next round.
                    syncList.forEach { it.version = modeTwo }
                    dbManager.getSyncDao().updateInTx(syncList)
                    // The rows are written again because pid may have changed and decryptNode set
                    // created.
                    dbManager.getDriveDao().updateInTx(createList)
                } else {
                    notifyError(getStringWithArgs(R.string.drive_upload_failed_tip))
                    LogUtils.error("DRIVE_LOG_TAG", "uploadRequest error or isUploading")
                }
            }
        }
        LogUtils.error("DRIVE_LOG_TAG", "syncCreateData time=${System.currentTimeMillis() - startTime}ms")
    }

    /**
     * Sends pending modeTwo actions to the server. Moves are grouped by target, deletes are
     * grouped by the forceDelete flag, and updates are sent one node at a time. Each action key is
     * removed from its row's working map when its request succeeds. Rows left empty are deleted;
     * the others are rewritten with the keys still pending, to be retried in a later round.
     */
    @Throws(
        InvalidProtocolBufferException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    internal fun offUpdateData(syncMap: HashMap<String, DriveSyncBean>?, lastDriveMap: Map<String, RowDriveNodeBean>?) {
        if (syncMap == null) return
        val list = syncMap.values.filter { it.version == modeTwo }
        if (list.isEmpty()) return
        val startTime = System.currentTimeMillis()
        val deleteSyncArray = ArrayList<DriveSyncBean>()
        val syncDataArray = ArrayList<DriveSyncBean>()
        val oldTimeSyncMap = HashMap<String, HashMap<String, String>>()
        val combineMoveMap = HashMap<String, ArrayList<String>>()
        val combineDeleteMap = HashMap<Boolean, ArrayList<String>>()
        for (waitActionBean in list) {
            // With a null node map every row is skipped and nothing is written.
            if (lastDriveMap == null) continue
            val node = lastDriveMap[waitActionBean.fileId] ?: continue
            val parent = syncMap[node.pid]
            // Actions under a parent still waiting to be created are held back until the parent
            // exists on the server.
            if (parent != null && parent.version == modeOne) continue
            val actionMap = waitActionBean.parseStringMap()
            // An action map that is empty or cannot be read has its row deleted without any
            // request.
            if (actionMap.isNullOrEmpty()) {
                LogUtils.error("DRIVE_LOG_TAG", "jsonToActionMap error json=${waitActionBean.localPath}")
                deleteSyncArray.add(waitActionBean)
                continue
            }
            // This working copy, keyed by node id, records which action keys are still pending.
            oldTimeSyncMap[waitActionBean.fileId] = actionMap
            for (entry in actionMap) {
                val key = entry.key
                if (key == moveType) {
                    val value = entry.value
                    val moveBean = (if (value.isNotEmpty()) {
                        try {
                            GsonHelper.getInstance().fromJson(value, ActionMoveBean::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    } else null) ?: continue
                    val nodeIdList = combineMoveMap[moveBean.targetPid] ?: ArrayList()
                    nodeIdList.add(node.node_id)
                    // Example: nodes x and y both moving to T give one moveNodes(T, [x, y]) call.
                    combineMoveMap[moveBean.targetPid] = nodeIdList
                } else if (key == deleteType) {
                    val value = entry.value
                    val deleteBean = (if (value.isNotEmpty()) {
                        try {
                            GsonHelper.getInstance().fromJson(value, ActionDeleteBean::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    } else null) ?: continue
                    val nodeIdList = combineDeleteMap[deleteBean.forceDelete] ?: ArrayList()
                    nodeIdList.add(node.node_id)
                    // Keyed by a Boolean, so there are at most two deleteNodes calls per round:
                    // one to the trash and one permanent.
                    combineDeleteMap[deleteBean.forceDelete] = nodeIdList
                } else if (key == updateType && driveRequest.decryptNode(node)) {
                    oldTimeSyncMap[node.node_id]?.remove(updateType)
                }
            }
        }

        for (entity in combineMoveMap) {
            // If a batch fails, every node in it keeps its move key.
            if (driveRequest.moveNodes(entity.key, entity.value)) {
                entity.value.forEach { nodeId ->
                    oldTimeSyncMap[nodeId]?.remove(moveType)
                }
            }
        }

        for (entity in combineDeleteMap) {
            if (driveRequest.deleteNodes(entity.key, entity.value)) {
                entity.value.forEach { nodeId ->
                    oldTimeSyncMap[nodeId]?.remove(deleteType)
                }
            }
        }

        // Rows skipped earlier, such as children of a modeOne parent, are not in this map and stay
        // as they were.
        for (entry in oldTimeSyncMap) {
            val waitActionBean = syncMap[entry.key] ?: continue
            if (entry.value.isEmpty()) {
                deleteSyncArray.add(waitActionBean)
            } else {
                waitActionBean.writeStringMap(entry.value)
                syncDataArray.add(waitActionBean)
            }
        }
        if (deleteSyncArray.isNotEmpty()) dbManager.getSyncDao().deleteInTx(deleteSyncArray)
        if (syncDataArray.isNotEmpty()) dbManager.getSyncDao().updateInTx(syncDataArray)
        LogUtils.error("DRIVE_LOG_TAG", "syncActionData time=${System.currentTimeMillis() - startTime}ms")
    }

    /**
     * Example: a trash request on [a already in trash, b] keeps only b, while a permanent request
     * keeps both. Already force-deleted nodes are always dropped. Returns false when nothing is
     * left.
     */
    private fun compareForceDeleteNodes(forceDelete: Boolean, dataList: MutableList<RowDriveNodeBean>): Boolean {
        val iterator = dataList.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (bean.forceDelete || (!forceDelete && bean.isTrash)) {
                iterator.remove()
            }
        }
        return dataList.isNotEmpty()
    }

    private fun checkMoveTarget(targetId: String, moveData: MutableList<RowDriveNodeBean>): Boolean {
        val iterator = moveData.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            if (it.pid == targetId || it.node_id == targetId) {
                iterator.remove()
            }
        }
        if (moveData.isEmpty()) return false
        val columnName = RowDriveNodeBeanDao.Properties.IsFolder.columnName
        // Collects folder rows from searchData for the moved ids, plus the moved folders
        // themselves.
        val mapCheck = dbManager.searchData(moveData.map { it.node_id }.toMutableList(), false, "where $columnName = 1")
        val listCheck = moveData.filter { it.isFolder }
        mapCheck.addAll(listCheck)
        if (mapCheck.isNotEmpty()) {
            // The number of distinct parent ids among these folders is passed as the count of
            // extra levels. Example: moving folder F that holds folder G gives parents {old
            // parent, F}, so 2 is passed.
            val targetData = mapCheck.associateBy { it.pid }
            if (!checkAndCanAddChildren(targetId, targetData.keys.size)) {
                throw DriveException(getStringWithArgs(R.string.drive_move_limit_failed))
            }
        }
        return true
    }

    internal fun displayDataSync() {
        val startTime = System.currentTimeMillis()
        dbManager.updateNodeTreeIsTrash()
        val transfers = transferManager.getUploadList()
        // Upload entries are split by state: state 1 into one list, states 2 and 3 into the other.
        // The ids come from each entry's fileName.
        val transferringIds = transfers.filter { it.state == 1 }.map { it.fileName }
        val pendingIds = transfers.filter { it.state == 3 || it.state == 2 }.map { it.fileName }
        dbManager.updateNodeTreeUpLoad(pendingIds, transferringIds)
        // Every listener gets onEmpty as the refresh signal.
        notifyRefresh()
        LogUtils.error("DRIVE_LOG_TAG", "displayDataSync time=${System.currentTimeMillis() - startTime}ms")
    }

    private fun addUploadItem(dataBean: RowDriveNodeBean) {
        val item = DriveTransferItem()
        item.nodeId = dataBean.node_id
        item.fileName = dataBean.name
        item.originPath = dataBean.filePath
        item.thumbnailPath = dataBean.thumbPath
        // Uses the same fileType-to-code mapping as addTransferTasks.
        item.status = when (dataBean.fileType) {
            "video" -> 2
            "music" -> 1
            "image" -> 3
            else -> 6
        }
        transferManager.addUpload(item)
    }

    private fun releaseCapacity(nodeBean: RowDriveNodeBean) {
        // Folders take no space. For a file, its size is subtracted from the stored CURRENT_SPACE.
        if (!nodeBean.isFolder) {
            val capacity = getDrivePrefs().getLong("CURRENT_SPACE", 0)
            editPrefs { putLong("CURRENT_SPACE", capacity - nodeBean.size) }
        }
    }

    private fun renameTempNodes(
        syncMap: HashMap<String, DriveSyncBean>?,
        lastDriveMap: MutableMap<String, RowDriveNodeBean>?
    ) {
        if (syncMap == null) return
        // Picks modeOne rows created with the transient-id flag by offlineCreateFiles or
        // offlineCreateFolder.
        val createData = syncMap.values.filter { it.version == modeOne && it.deleted }
        if (createData.isEmpty()) return
        for (it in createData) {
            if (lastDriveMap == null) continue
            val cNode = lastDriveMap[it.fileId] ?: continue
            val oldNodeId = it.fileId
            // Each such node gets a new id with recordUsed = true.
            val newNodeId = getNodeIdFactory().nextNodeId(recordUsed = true).first
            LogUtils.debug("DRIVE_LOG_TAG", "newNodeId oldNodeId=${it.fileId} newNodeId=$newNodeId")
            // replaceNodeId updates the sync row, the node id and the children's pid in the
            // database and in both maps, so children of a renamed folder follow it.
            replaceNodeId(it.fileId, newNodeId, syncMap, lastDriveMap)

            if (!cNode.isFolder) {
                // For a file, its queued transfer is moved to the new id as well.
                transferManager.renameNode(oldNodeId, newNodeId)
            }
            // The flag is cleared and saved below, so each node's id is swapped only once.
            it.deleted = false
        }
        if (createData.isNotEmpty()) {
            dbManager.getSyncDao().updateInTx(createData)
        }
    }

    internal fun notifyDuplicateSuccess(copyNode: RowDriveNodeBean) {
        LogUtils.debug("DRIVE_LOG_TAG", "duplicateSuccess")
        // Only the first listener gets the copy, through onItemClicked.
        listeners.firstOrNull()?.onItemClicked(copyNode)
    }

    internal fun handleSyncError(e: Exception, tag: String) {
        LogUtils.error("DRIVE_LOG_TAG", "$tag error $e")
        // The message comes from getErrorMessage on the exception.
        notifyError(e.getErrorMessage())
    }

    private fun notifyRefresh() {
        LogUtils.debug("DRIVE_LOG_TAG", "refresh")
        listeners.forEach { it.onEmpty() }
    }

    internal fun notifyError(message: String) {
        listeners.firstOrNull()?.onError(message)
    }

    private fun saveServerDriveNodes(drive: ListDriveNodesResp) {
        val nodeListData = drive.driveNodesList
        // An empty server list stores nothing and skips fixSyncActions.
        if (nodeListData.isNullOrEmpty()) return
        val updateData = LinkedList<RowDriveNodeBean>()
        val ids = nodeListData.map { it.nodeId }
        val existsData = dbManager.getNodesForNodeIds(ids)
        // These are the stored rows as they were before the merge. fixSyncActions compares against
        // them.
        val existsMapData = existsData?.associateBy { it.node_id }
        var cloneMap: Map<String, RowDriveNodeBean>? = null
        if (existsData != null) {
            // JSON round trip gives copies, so the stored snapshot stays unchanged for the merge below
            val json = GsonHelper.getInstance().toJson(existsData)
            val type = object : TypeToken<List<RowDriveNodeBean>>() {}.type
            val cloneList: List<RowDriveNodeBean> = GsonHelper.getInstance().fromJsonType(json, type)
            cloneMap = cloneList.associateBy { item -> item.node_id }
        }
        for (v in nodeListData) {
            when (v.type) {
                // The children of the placeholder root parent are repointed to the real root id,
                // which is also stored in prefs. The recycled branch below does the same for its
                // own id.
                DriveNode.Type.ROOT -> {
                    dbManager.updatePid("DEFAULT_ROOT_NODE_ID", v.nodeId)
                    editPrefs { putString("ROOT_NODE_ID_KEY", v.nodeId) }
                }
                DriveNode.Type.RECYCLED -> {
                    dbManager.updatePid("DEFAULT_RECYCLED_NODE_ID", v.nodeId)
                    editPrefs { putString("RECYCLED_NODE_ID_KEY", v.nodeId) }
                }
                DriveNode.Type.UNRECOGNIZED -> {}
                else -> {
                    // updateFromDriveNode starts from the clone of the stored row, or from a blank
                    // row for a node not stored yet.
                    val sourceData = cloneMap?.get(v.nodeId) ?: RowDriveNodeBean()
                    val nodeBean = DriveNodeConverter.updateFromDriveNode(uid, sourceData, v)
                    updateData.add(nodeBean)
                }
            }
        }
        if (updateData.isNotEmpty()) {
            // fixSyncActions changes name, star, pid and forceDelete on these rows so pending
            // local edits survive, before the rows overwrite the stored ones.
            fixSyncActions(updateData, existsMapData)
            dbManager.getDriveDao().insertOrReplaceInTx(updateData)
        }
    }

    private fun updateServerQuota(drive: ListDriveNodesResp) {
        var updatingSize = 0L
        dbManager.getUndeletedFileNodes().forEach { updatingSize += it.size }
        editPrefs {
            // CURRENT_SPACE is the server's used space plus the sizes of undeleted local file
            // rows. Example: server 100 plus local files 20 gives 120.
            putLong("CURRENT_SPACE", drive.quota.current + updatingSize)
            putLong("TOTAL_SPACE", drive.quota.total)
        }
        listeners.forEach { it.onProgress(drive.quota.current + updatingSize, drive.quota.total) }
    }

    private fun createBaseFolders() {
        LogUtils.debug("DRIVE_LOG_TAG", "create base folder, it pid=null")
        // Made on the server only (insertDB is false), with a null parent. It is then trashed and
        // deleted permanently. Only the trash step's failure throws; the second delete's result is
        // ignored.
        val createFolder = createOnlineFolder("_create_default", null)
        if (driveRequest.deleteNodes(false, listOf(createFolder.node_id))) {
            driveRequest.deleteNodes(true, listOf(createFolder.node_id))
        } else {
            throw RuntimeException("create base folder fail")
        }
    }

    /**
     * The first call builds the factory and marks the stored ids as used.
     */
    private fun getNodeIdFactory(): NodeIdFactory = nodeIdFactoryLazy.value

    private fun notifyInitError() {
        LogUtils.debug("DRIVE_LOG_TAG", "initError")
        // Every listener gets onRefresh to signal a failed base-folder setup.
        listeners.forEach { it.onRefresh() }
    }

    private fun notifyDeleteSuccess(forceDelete: Boolean, deleteMap: Map<String, List<RowDriveNodeBean>>?) {
        LogUtils.debug("DRIVE_LOG_TAG", "offDeleteSuccess")
        // Only the first listener is told. deleteMap is null for a permanent delete.
        listeners.firstOrNull()?.onDataLoaded(forceDelete, deleteMap)
    }

    private fun notifyMoveSuccess(showSnackbar: Boolean, moveData: List<RowDriveNodeBean>) {
        LogUtils.debug("DRIVE_LOG_TAG", "offMoveSuccess")
        // Only the first listener is told, and gets the moved rows.
        listeners.firstOrNull()?.onDataUpdated(showSnackbar, moveData)
    }

    internal fun notifyCreateSuccess(createNodes: List<RowDriveNodeBean>) {
        LogUtils.debug("DRIVE_LOG_TAG", "offCreateSuccess bean ${createNodes.size}")
        // Only the first listener is told, and gets the new rows.
        listeners.firstOrNull()?.onDataAppended(createNodes)
    }

    /**
     * fileId holds the node id and version holds the mode. deleted is the transient-id flag that
     * renameTempNodes reads, not a deletion mark.
     */
    internal fun createSyncBean(nodeId: String, status: Int, nodeIdTransient: Boolean = false): DriveSyncBean {
        return DriveSyncBean().apply {
            this.fileId = nodeId
            this.version = status
            this.syncTime = System.currentTimeMillis()
            this.deleted = nodeIdTransient
        }
    }

    /**
     * Walks up from pid through the map, storing the name, id and parent of each ancestor, and
     * stops at the first id missing from the map. Example: for a file in B, with B in A and A's
     * parent missing from the map, it stores {B: (B, parent A), A: (A, A's parent)}. A null map
     * stores an empty chain.
     */
    internal fun saveOldTimeParent(fileBean: DriveSyncBean, pid: String, lastDriveMap: HashMap<String, RowDriveNodeBean>?) {
        val map = HashMap<String, ActionOriginalParent>()
        var temp: RowDriveNodeBean? = lastDriveMap?.get(pid)
        while (temp != null) {
            map[temp.node_id] = ActionOriginalParent(temp.name, temp.node_id, temp.pid)
            temp = lastDriveMap?.get(temp.pid)
        }
        fileBean.writeOriginalParentMap(map)
    }

    private fun updateChildNodeParents(
        moveData: List<RowDriveNodeBean>,
        syncMap: HashMap<String, DriveSyncBean>?,
        syncDataList: ArrayList<DriveSyncBean>
    ) {
        val startTime = System.currentTimeMillis()
        val columnName = RowDriveNodeBeanDao.Properties.IsFolder.columnName
        // Collects file rows from searchData for the moved ids, plus the moved files themselves.
        // Only those whose sync row is modeOne get a new saved chain.
        val mapCheck = dbManager.searchData(moveData.map { it.node_id }.toMutableList(), false, "where $columnName = 0")
        val listCheck = moveData.filter { !it.isFolder }
        mapCheck.addAll(listCheck)
        val mapMove = mapCheck.filter { syncMap?.get(it.node_id)?.version == modeOne }
        if (mapMove.isNotEmpty()) {
            val cacheNodeMap = dbManager.getAllParentNodesMap(mapMove)
            for (dataBean in mapMove) {
                if (syncMap != null) {
                    val cs = syncMap[dataBean.node_id] ?: continue
                    saveOldTimeParent(cs, dataBean.pid, cacheNodeMap)
                    syncDataList.add(cs)
                }
            }
        }
        LogUtils.error("DRIVE_LOG_TAG", "updateChildSyncNodeParent time=${System.currentTimeMillis() - startTime}ms")
    }

    /**
     * Rebuilds a saved ancestor chain from the top down. It recurses to the top of pidMap first,
     * then for each level reuses or creates a folder with the saved name. It returns null when
     * that level and everything above it are still live, and otherwise returns the id of the
     * folder to use as the new parent.
     */
    private fun checkParentNodes(
        nodeId: String,
        allPidMap: HashMap<String, RowDriveNodeBean>,
        pidMap: HashMap<String, ActionOriginalParent>,
        rootNodeId: String
    ): String? {
        // An id with no saved entry is the top of the chain.
        val parentNode = pidMap[nodeId] ?: return null
        val newParentNodeId = checkParentNodes(parentNode.pid, allPidMap, pidMap, rootNodeId)
        LogUtils.debug("DRIVE_LOG_TAG", "recursionCheckParentNodes is top ${pidMap[parentNode.pid] == null}")
        val parent = allPidMap[parentNode.nodeId]
        // A live ancestor is kept only if nothing above it needed replacing. Otherwise a new
        // folder path has to be built under it.
        if (parent != null && !parent.forceDelete && !parent.isTrash && newParentNodeId == null) {
            return null
        }
        // Example: the saved chain is B in A, A under root, and A is trashed. At A, the search is
        // under rootNodeId and gives A'. At B, it is live but above it was replaced, so the search
        // is under A' and gives B', which the caller uses as the file's new pid.
        val checkRootId = if (pidMap[parentNode.pid] != null) newParentNodeId ?: parentNode.pid else rootNodeId
        // An existing node that findNode returns for this name under checkRootId is reused instead
        // of creating a folder.
        val parentBean = dbManager.findNode(parentNode.name, checkRootId, true)
        LogUtils.debug("DRIVE_LOG_TAG", "recursionCheckParentNodes is need createFolder ${parentBean == null}")
        // Create folder if it doesn't exist
        val newFolder = parentBean ?: createOnlineFolder(parentNode.name, checkRootId, true)
        return newFolder.node_id
    }

    private fun getOldTimeParentNode(dataBean: RowDriveNodeBean, syncData: DriveSyncBean?) {
        val rootId = getRootNodeId()
        val map: HashMap<String, ActionOriginalParent>? = syncData?.parseOriginalParentMap()

        // Files directly under root or the recycled folder keep their pid. So do files with no
        // saved chain, or whose current ancestors are all live. Only this in-memory row changes;
        // the caller stores it.
        if (dataBean.pid != rootId && dataBean.pid != getRecycledNodeId()) {
            if (!map.isNullOrEmpty()) {
                val lastDriveMap = dbManager.getAllParentNodesMap(listOf(dataBean))
                if (lastDriveMap != null && lastDriveMap.values.any { node -> node.isTrash || node.forceDelete }) {
                    val newNodeId = checkParentNodes(dataBean.pid, lastDriveMap, map, rootId)
                    if (newNodeId != null && newNodeId != dataBean.pid) {
                        dataBean.pid = newNodeId
                    }
                }
            }
        }
    }

    /**
     * With a null node map, every sync row is deleted. Rows are removed from the database and from
     * the caller's syncMap.
     */
    internal fun deleteStaleActions(syncMap: HashMap<String, DriveSyncBean>?, lastDriveMap: Map<String, RowDriveNodeBean>?) {
        val deletes = ArrayList<DriveSyncBean>()
        if (syncMap != null) {
            val it = syncMap.entries.iterator()
            while (it.hasNext()) {
                val old = it.next().value
                val node = lastDriveMap?.get(old.fileId)
                if (node == null) {
                    deletes.add(old)
                    it.remove()
                }
            }
        }
        if (deletes.isNotEmpty()) dbManager.getSyncDao().deleteInTx(deletes)
    }

    private fun fixSyncActions(saveList: List<RowDriveNodeBean>, lastNodeMap: Map<String, RowDriveNodeBean>?) {
        val waitSyncMap = dbManager.getSyncNodeMap()
        // With no pending sync rows, the server rows are stored as received.
        if (waitSyncMap.isNullOrEmpty()) return
        val deleteSyncList = ArrayList<DriveSyncBean>()
        val cacheSyncList = ArrayList<DriveSyncBean>()
        for (serverNewBean in saveList) {
            val syncData = waitSyncMap[serverNewBean.node_id] ?: continue
            // A row whose action map cannot be read is left untouched.
            val actionMap: HashMap<String, String> = syncData.parseStringMap() ?: continue
            val lastNode = lastNodeMap?.get(serverNewBean.node_id)
            // There was no stored node before this merge, so the pending row is dropped.
            if (lastNode == null) {
                deleteSyncList.add(syncData)
                continue
            }
            mergeLocalUpdate(serverNewBean, lastNode, actionMap)
            mergeLocalMoveDelete(serverNewBean, lastNode, actionMap)
            if (actionMap.isEmpty()) {
                deleteSyncList.add(syncData)
                continue
            }
            syncData.writeStringMap(actionMap)
            cacheSyncList.add(syncData)
        }
        if (deleteSyncList.isNotEmpty()) {
            LogUtils.error("DRIVE_LOG_TAG", "fix delete ${deleteSyncList.size}")
            dbManager.getSyncDao().deleteInTx(deleteSyncList)
        }
        if (cacheSyncList.isNotEmpty()) {
            LogUtils.error("DRIVE_LOG_TAG", "fix update ${cacheSyncList.size}")
            dbManager.getSyncDao().updateInTx(cacheSyncList)
        }
    }

    // Keeps the local name and star state; drops the update action when they already match the server.
    private fun mergeLocalUpdate(serverNewBean: RowDriveNodeBean, lastNode: RowDriveNodeBean, actionMap: HashMap<String, String>) {
        // Example: a local rename to "b" is pending and the server already has "b" with the same
        // star state, so the update key is dropped. Either way the stored row keeps the local name
        // and star state.
        if (serverNewBean.name == lastNode.name && serverNewBean.starred == lastNode.starred) {
            actionMap.remove(updateType)
        }
        serverNewBean.name = lastNode.name
        serverNewBean.fileType = DriveNodeConverter.getFileType(lastNode.name)
        serverNewBean.starred = lastNode.starred
    }

    // Reconciles pending move/delete actions with the server state of the node.
    private fun mergeLocalMoveDelete(serverNewBean: RowDriveNodeBean, lastNode: RowDriveNodeBean, actionMap: HashMap<String, String>) {
        // The server already deleted it permanently, so every pending action is dropped and the
        // row stays deleted.
        if (serverNewBean.forceDelete) {
            actionMap.clear()
            return
        }
        // A pending local permanent delete is kept. The stored row stays force-deleted until
        // offUpdateData sends the delete.
        if (lastNode.forceDelete) {
            serverNewBean.forceDelete = true
            return
        }
        // The server already has the local parent, so the move is done. If the node is in the
        // trash, the delete is done too.
        if (serverNewBean.pid == lastNode.pid) {
            actionMap.remove(moveType)
            if (lastNode.isTrash) {
                actionMap.remove(deleteType)
            }
        } else {
            val moveJson = actionMap[moveType]
            if (moveJson != null) {
                val moveBean = if (moveJson.isNotEmpty()) {
                    try {
                        GsonHelper.getInstance().fromJson(moveJson, ActionMoveBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } else null
                // A readable move or delete bean gets the server's current parent as its old
                // parent. The row keeps the local pid, so the pending move still applies.
                if (moveBean != null) {
                    moveBean.oldPid = serverNewBean.pid
                    actionMap[moveType] = moveBean.toJson()
                }
            }
            val deleteJson = actionMap[deleteType]
            if (deleteJson != null) {
                val deleteBean = if (deleteJson.isNotEmpty()) {
                    try {
                        GsonHelper.getInstance().fromJson(deleteJson, ActionDeleteBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } else null
                if (deleteBean != null) {
                    deleteBean.oldPid = serverNewBean.pid
                    actionMap[deleteType] = deleteBean.toJson()
                }
            }
            serverNewBean.pid = lastNode.pid
        }
    }

    private fun purgeFolderChildren(dataBean: RowDriveNodeBean, syncMap: HashMap<String, DriveSyncBean>?) {
        // Only folders with children are purged. Every descendant's downloads are removed and
        // every descendant file's space is released.
        if (dataBean.isFolder && dataBean.childCount > 0) {
            val updateSyncList = ArrayList<DriveSyncBean>()
            val deleteSyncList = ArrayList<DriveSyncBean>()
            val deleteNodeList = ArrayList<RowDriveNodeBean>()
            val children = dbManager.searchNodes(dataBean.node_id, false, "")
            transferManager.deleteDownloadsByNodeIds(children.map { it.node_id })
            val iterator = children.iterator()
            while (iterator.hasNext()) {
                val child = iterator.next()
                releaseCapacity(child)
                val syncData = syncMap?.get(child.node_id)
                if (syncData != null) {
                    if (syncData.version == modeOne) {
                        // A modeOne child folder is deleted along with its sync row. Every modeOne
                        // child is taken out of the forceDelete update below.
                        if (child.isFolder) {
                            deleteNodeList.add(child)
                            deleteSyncList.add(syncData)
                        }
                        iterator.remove()
                        continue
                    }
                    val actionMap = syncData.parseStringMap()
                    // A child with a pending move gets one force-delete action, built with this
                    // folder's parent. Any other pending row of the child is deleted.
                    if (actionMap != null && actionMap[moveType] != null) {
                        actionMap.clear()
                        actionMap[deleteType] = ActionDeleteBean(true, dataBean.pid).toJson()
                        syncData.writeStringMap(actionMap)
                        updateSyncList.add(syncData)
                    } else {
                        deleteSyncList.add(syncData)
                    }
                }
                // The remaining children are flagged and then stored together in one transaction.
                child.forceDelete = true
                child.updateTime = System.currentTimeMillis()
            }
            if (updateSyncList.isNotEmpty()) dbManager.getSyncDao().updateInTx(updateSyncList)
            if (deleteSyncList.isNotEmpty()) dbManager.getSyncDao().deleteInTx(deleteSyncList)
            if (deleteNodeList.isNotEmpty()) dbManager.getDriveDao().deleteInTx(deleteNodeList)
            if (children.isNotEmpty()) dbManager.getDriveDao().updateInTx(children)
        }
    }

    internal fun checkNameRepeat(name: String, samePidNameMap: Map<String, RowDriveNodeBean>?, isFile: Boolean): String {
        if (!samePidNameMap.isNullOrEmpty() && samePidNameMap[name] != null) {
            // Files are split at the last dot, but a dot at position 0 does not split. Examples:
            // "a.tar.gz" becomes "a.tar 2.gz" and ".env" becomes ".env 2". A null or empty map
            // returns the name unchanged.
            val index = if (isFile) name.lastIndexOf(".") else 0
            val prefix: CharSequence = if (isFile && index > 0) name.subSequence(0, index) else name
            val suffix = if (isFile && index > 0) name.substring(index) else ""
            var number = 2
            // Counting starts at 2 and goes up until a free name is found, so with "a 2.txt" taken
            // the result is "a 3.txt".
            while (samePidNameMap["$prefix $number$suffix"] != null) {
                number++
            }
            val newName = "$prefix $number$suffix"
            LogUtils.debug("DRIVE_LOG_TAG", "checkNameRepeat newName $newName")
            return newName
        }
        LogUtils.debug("DRIVE_LOG_TAG", "checkNameRepeat newName $name")
        return name
    }

    private fun replaceNodeId(
        oldNodeId: String,
        newNodeId: String,
        syncMap: HashMap<String, DriveSyncBean>,
        lastDriveMap: MutableMap<String, RowDriveNodeBean>
    ) {
        // The database is changed in three places: the sync row id, the children's pid and the
        // node id. The in-memory maps below are kept matching, so later steps of the round use the
        // new id.
        dbManager.updateSyncNodeId(oldNodeId, newNodeId)
        val replaceBean = syncMap[oldNodeId]
        if (replaceBean != null) {
            replaceBean.fileId = newNodeId
            syncMap.remove(oldNodeId)
            syncMap[newNodeId] = replaceBean
        }
        dbManager.updatePid(oldNodeId, newNodeId)
        dbManager.updateNodeId(oldNodeId, newNodeId)
        val nodeBean = lastDriveMap[oldNodeId]
        if (nodeBean != null) {
            nodeBean.node_id = newNodeId
            lastDriveMap.remove(oldNodeId)
            lastDriveMap[newNodeId] = nodeBean
        }
        lastDriveMap.values.forEach {
            if (it.pid == oldNodeId) it.pid = newNodeId
        }
    }

    internal fun decryptNode(dataBeans: List<RowDriveNodeBean>): Boolean {
        // Keys for the rows are saved before the server call.
        SignalManager.getInstance(uid).saveSecureKeys(dataBeans)
        val result = driveRequest.decryptNodes(dataBeans)
        // On success the ids go back through releaseUsed and the rows are flagged as created. The
        // rows are not stored here; each caller writes them.
        if (result) {
            getNodeIdFactory().releaseUsed(dataBeans.map { it.node_id })
            dataBeans.forEach { it.created = true }
        }
        return result
    }

    internal fun copyInsideData(
        dataBean: RowDriveNodeBean,
        newNodeId: String,
        copyName: String?,
        shareFileIdMap: MutableMap<String, String>,
        pid: String?
    ): RowDriveNodeBean? {
        // The deep copy gets a new id, name and parent. Star, download and created are reset.
        val rowDriveNodeBean = dataBean.deepCopyNode()
        rowDriveNodeBean.node_id = newNodeId
        rowDriveNodeBean.updateTime = System.currentTimeMillis()
        rowDriveNodeBean.createTime = System.currentTimeMillis()
        rowDriveNodeBean.name = copyName
        rowDriveNodeBean.starred = false
        rowDriveNodeBean.isDownload = false
        rowDriveNodeBean.created = false
        rowDriveNodeBean.pid = pid
        // A row without fileInfo cannot be copied and gives null.
        if (rowDriveNodeBean.fileInfo == null) return null
        val fileInfo = FileInfo.parseFrom(rowDriveNodeBean.fileInfo)
        val fileId = fileInfo.fileId
        // reserveKey takes the server-side id mapped to the original file id. If there is none, no
        // copy is made.
        val shareFileId = shareFileIdMap.reserveKey(fileId) ?: return null
        rowDriveNodeBean.fileInfo = fileInfo.toBuilder().setFileId(shareFileId).build().toByteArray()
        rowDriveNodeBean.fileIds = shareFileId
        if (rowDriveNodeBean.thumbInfo != null) {
            val fileThumb = FileThumb.parseFrom(rowDriveNodeBean.thumbInfo)
            val thumbFile = fileThumb.thumbFile
            val thumbFileId = shareFileIdMap.reserveKey(thumbFile.fileId)
            // If the thumb has no mapped id, the copy keeps the original thumb info and fileIds
            // holds only the file id.
            if (thumbFileId != null) {
                val file = fileThumb.toBuilder()
                    .setThumbFile(thumbFile.toBuilder().setFileId(thumbFileId).build())
                    .build()
                rowDriveNodeBean.thumbInfo = file.toByteArray()
                rowDriveNodeBean.fileIds = rowDriveNodeBean.fileIds + "," + thumbFileId
            }
        }
        return rowDriveNodeBean
    }

    internal fun checkAndAddCapacity(capacity: Long) {
        // A zero or negative size is neither checked nor added.
        if (capacity > 0) {
            val currentSpace = getDrivePrefs().getLong("CURRENT_SPACE", 0)
            // Example: with 900 used out of 1000, adding 150 gives 1050 and throws, while adding
            // 100 gives 1000 and is stored.
            if (currentSpace + capacity > getDrivePrefs().getLong("TOTAL_SPACE", 0)) {
                throw DriveException(getStringWithArgs(R.string.drive_storage_insufficient))
            }
            editPrefs { putLong("CURRENT_SPACE", currentSpace + capacity) }
        }
    }
}
