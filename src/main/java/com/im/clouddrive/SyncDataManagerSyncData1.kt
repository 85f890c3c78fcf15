package com.im.clouddrive

import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner

internal class SyncDataManagerSyncData1(private val isPull: Boolean,
                                        private val manager: SyncDataManager) : (TaskRunner.WorkScope) -> Unit {
    override fun invoke(scope: TaskRunner.WorkScope) {
        val startTime = System.currentTimeMillis()
        try {
            // A push while syncMode is 0 returns early; finally then starts a pull, since the mode
            // is still 0.
            if (!isPull && manager.syncMode == 0) return
            manager.syncMode = 2
            LogUtils.debug("DRIVE_LOG_TAG", "syncData start isPull=$isPull")
            if (isPull) {
                LogUtils.debug("DRIVE_LOG_TAG", "syncData pull server")
                // If the server fetch fails, the run ends without syncing local changes.
                if (!manager.getServerDriveData()) return
                manager.ensureBaseFolders()
            }
            val syncMap = manager.dbManager.getSyncNodeMap()
            val nodeMap = manager.dbManager.getNodesForNodeIds(syncMap?.values?.map { it.fileId })
                ?.associateBy { it.node_id }?.toMutableMap()
            // Created, updated and deleted nodes are handled in this order over the same nodeMap.
            manager.syncCreatedNodes(syncMap, nodeMap)
            manager.syncUpdatedNodes(syncMap, nodeMap)
            manager.syncDeletedNodes(syncMap, nodeMap)
            manager.saveSyncState()
            LogUtils.debug("DRIVE_LOG_TAG", "syncData done")
        } catch (e: Exception) {
            manager.logSyncError(e, "syncData")
        } finally {
            LogUtils.error(
                "DRIVE_LOG_TAG",
                "sync time=${System.currentTimeMillis() - startTime}ms"
            )
            manager.syncRunner.release()
            // A syncMode other than 2 means it changed during the run; the rerun is a pull when it
            // is 0.
            if (manager.syncMode != 2) {
                manager.syncData(manager.syncMode == 0)
            }
        }
    }
}
