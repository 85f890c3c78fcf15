package com.im.clouddrive

import java.util.LinkedList

/**
 * Supplies a batch of new node ids from the server (driveRequest); it may be null.
 */
internal class SyncDataManagerNodeIdFactory21(private val manager: SyncDataManager) : () -> LinkedList<String>? {
    override fun invoke(): LinkedList<String>? {
        return manager.driveRequest.getSelectedIds()
    }
}
