package com.im.clouddrive

import java.util.LinkedList

/**
 * Supplies the stored node id list from transferManager; it may be null.
 */
internal class SyncDataManagerNodeIdFactory21(private val manager: SyncDataManager) : () -> LinkedList<String>? {
    override fun invoke(): LinkedList<String>? {
        return manager.transferManager.loadNodeIds()
    }
}
