/*
 * Callback receiving the full list of changed transfer records in one call.
 */
package com.im.clouddrive.page.transfer

import com.zenlenix.database.DriveTransferBean

interface DriveTransferBatchListener {

	fun onTransfersChanged(driveTransfers: List<DriveTransferBean>)

}
