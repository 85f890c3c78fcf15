package com.im.clouddrive.page.transfer

import com.zenlenix.database.DriveTransferBean

/**
 * 传输队列
 */
class TransferGroups {
    // 下载失败
    val failedItems = ArrayList<DriveTransferBean>()
    // 下载完成
    val doneItems = ArrayList<DriveTransferBean>()
    // 下载中
    val activeItems = ArrayList<DriveTransferBean>()
    // 等待下载
    val waitingItems = ArrayList<DriveTransferBean>()
}
