/*
 * Runs one sync pass: it can pull server data first, then replays offline creates, updates and
 * stale deletes against the local sync records, and refreshes the display. syncMode is set to 2
 * while the pass runs. Any other value at the end starts another pass, which pulls when the value
 * is 0.
 */
package com.im.clouddrive

import com.zenlenix.utils.LogUtils
import kotlinx.coroutines.CoroutineScope

internal class SyncDataManagerSyncData1(private val isPull: Boolean,
                                        private val manager: SyncDataManager) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        val startTime = System.currentTimeMillis()
        try {
            if (!isPull && manager.syncMode == 0) return
            manager.syncMode = 2
            LogUtils.debug("DRIVE_LOG_TAG", "syncData start isPull=$isPull")
            if (isPull) {
                LogUtils.debug("DRIVE_LOG_TAG", "syncData pull server")
                if (!manager.getServerDriveData()) return
                manager.ensureBaseFolders()
            }
            val syncMap = manager.dbManager.getSyncNodeMap()
            val nodeMap = manager.dbManager.getNodesForNodeIds(syncMap?.values?.map { it.fileId })
                ?.associateBy { it.node_id }?.toMutableMap()
            manager.offCreateData(syncMap, nodeMap)
            manager.offUpdateData(syncMap, nodeMap)
            manager.deleteStaleActions(syncMap, nodeMap)
            manager.displayDataSync()
            LogUtils.debug("DRIVE_LOG_TAG", "syncData done")
        } catch (e: Exception) {
            manager.handleSyncError(e, "syncData")
        } finally {
            LogUtils.error(
                "DRIVE_LOG_TAG",
                "sync time=${System.currentTimeMillis() - startTime}ms"
            )
            // Released on every exit path, including the returns and exceptions.
            manager.syncSemaphore.release()
            // Also reached after the early returns; e.g. a push skipped with syncMode 0 then
            // starts syncData(true).
            if (manager.syncMode != 2) {
                manager.syncData(manager.syncMode == 0)
            }
        }
    }
}
