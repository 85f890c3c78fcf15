/*
 * Groups transfer records into pending, running and completed lists; it does not move items
 * between them itself.
 */
package com.im.clouddrive.page.transfer

import com.zenlenix.database.DriveTransferBean

class DriveTransferQueues {
    val pendingItems = ArrayList<DriveTransferBean>() //等待完成的任务
    val runningItems = ArrayList<DriveTransferBean>() //正在执行的任务
    val completedItems = ArrayList<DriveTransferBean>() //已完成的任务
}
