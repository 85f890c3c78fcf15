/*
 * Builds a new list of new RowDriveNodeBean objects from an existing list, so later changes to the
 * originals do not change the copy.
 */
package com.im.clouddrive.adapter

import com.zenlenix.database.RowDriveNodeBean

fun List<RowDriveNodeBean>.copyNodes(): List<RowDriveNodeBean> {
    val newList = ArrayList<RowDriveNodeBean>(size)
    for (item in this) {
        // Only node_id and the eight fields compared by DriveNodeDiffCallback are copied. Any
        // other field keeps whatever RowDriveNodeBean() sets.
        val bean = RowDriveNodeBean()
        bean.node_id = item.node_id
        bean.name = item.name
        bean.starred = item.starred
        bean.uploadStatus = item.uploadStatus
        bean.isDownload = item.isDownload
        bean.size = item.size
        bean.childCount = item.childCount
        bean.updateTime = item.updateTime
        bean.isTrash = item.isTrash
        newList.add(bean)
    }
    return newList
}
