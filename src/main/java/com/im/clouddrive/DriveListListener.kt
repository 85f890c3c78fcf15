/*
 * Declares the callbacks a drive listing uses to report refreshes, loaded, appended or updated
 * node lists, page changes, item clicks, an empty result, progress and errors.
 */
package com.im.clouddrive

import com.zenlenix.database.RowDriveNodeBean

interface DriveListListener {
    fun onRefresh()
    fun onDataLoaded(success: Boolean, data: Map<String, List<RowDriveNodeBean>>?)
    fun onPageChanged(page: Int)
    fun onDataAppended(items: List<RowDriveNodeBean>)
    fun onDataUpdated(success: Boolean, items: List<RowDriveNodeBean>)
    fun onItemClicked(bean: RowDriveNodeBean?)
    fun onEmpty()
    fun onProgress(progress: Long, total: Long)
    fun onError(error: String)
}
