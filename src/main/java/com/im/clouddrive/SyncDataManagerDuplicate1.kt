/*
 * Copies a drive node into new local nodes under the original's parent. For a non-empty folder,
 * the copy also takes in every node that searchNodes returns under it. Nodes whose sync record is
 * already in mode one are skipped, file sizes are charged to capacity first, and each copy gets a
 * fresh id from the manager's id factory. Folder copies record old-to-new ids in folderMapping so
 * later nodes land under the new copies, and only the top node is renamed to avoid a clash with
 * its siblings. The batch is inserted in one transaction after decryptNode succeeds, then the top
 * copy is reported.
 */
package com.im.clouddrive

import app.drive.DriveNodeConverter
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.clouddrive.db.modeOne
import com.im.clouddrive.utils.DriveException
import com.im.common.ktx.getStringWithArgs

internal class SyncDataManagerDuplicate1(
    private val bean: RowDriveNodeBean,
    private val manager: SyncDataManager
) : () -> Unit {
    override fun invoke() {
        val arrayDriveNodes = arrayListOf(bean).apply {
            if (bean.isFolder && bean.childCount > 0) {
                addAll(manager.dbManager.searchNodes(bean.node_id, false, ""))
            }
        }
        val map = manager.dbManager.getSyncNodeMap()
        // Skip nodes whose sync record is already in mode one
        val nodeList = arrayDriveNodes.filter { item ->
            val syncBean = map?.get(item.node_id)
            !(map != null && syncBean != null && syncBean.version == modeOne)
        }
        if (nodeList.isEmpty()) {
            return
        }
        val fileNodes = nodeList.filter { !it.isFolder }
        // Only files are summed, so folders add nothing to the charged size.
        val totalSize = fileNodes.sumOf { it.size }
        manager.checkAndAddCapacity(totalSize)
        val updateTimeMap = manager.driveRequest.buildNodeNameMap(fileNodes).toMutableMap()
        val folderMapping = HashMap<String, String>()
        val nodeIdMapping = HashMap<String, String>()
        var resultFolder: RowDriveNodeBean? = null
        val nodesToSave = ArrayList<RowDriveNodeBean>()
        for (node in nodeList) {
            val targetName = if (node.node_id == bean.node_id) {
                manager.checkNameRepeat(
                    node.name, manager.dbManager.getChildrenByPid(node.pid), !node.isFolder
                )
            } else {
                node.name
            }
            val targetPid = if (node.node_id == bean.node_id) {
                bean.pid
            } else {
                // Descendants go under the copy of their old parent, so a folder must come before
                // its children in nodeList; e.g. folder a copied as a2 makes a child with pid a
                // get pid a2, and a child seen before its folder throws.
                folderMapping[node.pid] ?: throw DriveException("duplicate pid null")
            }
            val (newId, _) = manager.nodeIdFactoryLazy.value.nextNodeId(tmpIdMap = nodeIdMapping)
            val newNode = if (node.isFolder) {
                DriveNodeConverter.createFolderNode(targetName, newId, targetPid).also {
                    folderMapping[node.node_id] = it.node_id
                }
            } else {
                manager.copyInsideData(node, newId, targetName, updateTimeMap, targetPid)
            }
            // A null copy from copyInsideData is skipped and not saved.
            if (newNode != null) {
                if (node.node_id == bean.node_id) {
                    resultFolder = newNode
                }
                nodesToSave.add(newNode)
            }
        }
        if (nodesToSave.isNotEmpty()) {
            // decryptNode must succeed before the local insert; on failure nothing is inserted.
            if (!manager.decryptNode(nodesToSave)) {
                throw DriveException(getStringWithArgs(R.string.drive_duplicate_failed))
            }
            manager.dbManager.getDriveDao().insertInTx(nodesToSave)
            resultFolder?.let { manager.notifyDuplicateSuccess(it) }
        }
    }
}
