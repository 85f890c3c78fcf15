/*
 * Creates local file nodes for the given files under a parent while offline, each with a mode one
 * sync record. Capacity is charged for the total file length first. Then each file gets an id and
 * a name that is unique among its siblings and among the earlier files of the batch. Parent
 * timestamps are saved for each node before nodes and sync records are inserted in two
 * transactions and reported.
 */
package com.im.clouddrive

import com.zenlenix.database.DriveSyncBean
import com.zenlenix.database.RowDriveNodeBean
import com.im.clouddrive.db.modeOne
import app.drive.getRootNodeId
import app.drive.DriveNodeConverter

import java.io.File

internal class SyncDataManagerOfflineCreateFile2(
    private val pid: String,
    private val manager: SyncDataManager,
    private val files: List<File>
) : () -> Unit {
    override fun invoke() {
        // The DEFAULT_ROOT_NODE_ID marker is replaced by the real root id.
        val resolvedPid = if (pid == "DEFAULT_ROOT_NODE_ID") getRootNodeId() else pid
        val totalSize = files.sumOf { it.length() }
        manager.checkAndAddCapacity(totalSize)
        val nodeMap = manager.dbManager.getChildrenByPid(resolvedPid).orEmpty().toMutableMap()
        val nodesToSync = HashMap<RowDriveNodeBean, DriveSyncBean>()
        for (file in files) {
            val (newId, isReal) = manager.nodeIdFactoryLazy.value.nextNodeId(true, true)
            DriveNodeConverter.createFileNode(file, newId, resolvedPid).let {
                // Each name is made unique against the existing children and the names already
                // taken in this batch.
                it.name = manager.checkNameRepeat(it.name, nodeMap, true)
                nodeMap[it.name] = it
                // createFileNode has already set the node's defaults (created, decrypted, key, size).
                nodesToSync[it] = manager.createSyncBean(newId, modeOne, isReal)
            }
        }
        val parentNodes = manager.dbManager.getAllParentNodesMap(nodesToSync.keys.toList())
        // HashMap order, not the order of files, decides the save, insert and report order.
        for ((k, v) in nodesToSync) {
            manager.saveOldTimeParent(v, k.pid, parentNodes) // Call method from manager
        }
        manager.dbManager.getDriveDao().insertInTx(nodesToSync.keys)
        manager.dbManager.getSyncDao().insertInTx(nodesToSync.values)
        manager.notifyCreateSuccess(nodesToSync.keys.toList())
    }
}
