/*
 * Creates one folder locally while offline under a parent, with a mode one sync record, after
 * checking that the parent can take another child and picking a name unique among its children.
 */
package com.im.clouddrive

import com.im.R
import com.im.clouddrive.db.modeOne
import com.im.common.ktx.getStringWithArgs
import app.drive.DriveNodeConverter
import app.drive.getRootNodeId

internal class SyncDataManagerOfflineCreateFolder1(
    private val pid: String,
    private val manager: SyncDataManager,
    private val name: String
) : () -> Unit {
    override fun invoke() {
        val resolvedPid = if (pid == "DEFAULT_ROOT_NODE_ID") getRootNodeId() else pid
        // On refusal an error is reported before any id is taken or anything is inserted.
        if (!manager.checkAndCanAddChildren(resolvedPid)) {
            manager.notifyError(getStringWithArgs(R.string.drive_move_limit_failed))
            return
        }
        val uniqueName = manager.checkNameRepeat(
            name, manager.dbManager.getChildrenByPid(resolvedPid), isFile = false
        )
        val (newId, isReal) = manager.nodeIdFactoryLazy.value.nextNodeId(true, true)
        val node = DriveNodeConverter.createFolderNode(uniqueName, newId, resolvedPid)
        manager.dbManager.getDriveDao().insert(node)
        manager.dbManager.getSyncDao().insert(
            manager.createSyncBean(newId, modeOne, isReal)
        )
        manager.notifyCreateSuccess(listOf(node))
    }
}
