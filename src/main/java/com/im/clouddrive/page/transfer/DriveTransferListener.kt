package com.im.clouddrive.page.transfer

import com.zenlenix.database.DriveTransferBean

/**
 * Callbacks for the life of single transfers.
 */
interface DriveTransferListener {

    //传输开始
    fun onTransferStart()
    //传输暂停
    fun onTransferPause()
    //传输取消
    fun onTransferCancel()
    //传输过程中
    fun onTransferProgress(item : DriveTransferBean)

    /**
     * Fired when a transfer's state changes, as distinct from its progress.
     */
    fun onTransferStateChanged(item : DriveTransferBean)

    //all transfer complete
    fun onTransferAllDone()
    //single transfer complete
    fun onTransferComplete(item : DriveTransferBean)
    //传输错误
    fun onTransferError()

    //single task transfer removed
    // 传输任务删除
    fun onTransferRemoved(transfer: DriveTransferBean)
}
