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
    //单个传输暂停
    fun onPauseItem(transfer: DriveTransferBean)

    /**
     * Fired when a paused or failed transfer is started again.
     */
    fun onRetryItem(transfer: DriveTransferBean)

    //all transfer complete
    fun onTransferAllDone()
    //single transfer menu
    fun onMoreItem(transfer: DriveTransferBean)
    //传输错误
    fun onTransferError()

    //single task transfer removed
    // 传输任务删除
    fun onDeleteItem(transfer: DriveTransferBean)
}
