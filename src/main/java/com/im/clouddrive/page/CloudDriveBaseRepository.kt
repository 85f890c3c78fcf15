/*
 * Base class for repositories that read drive nodes from the current user's local greenDAO
 * database and prepare them for display. The list methods select the rows under one parent id,
 * skip rows that are force-deleted or not decrypted, and pass the results through dealData.
 * dealData fills folder child counts and a name initial on each row. The count methods use the
 * same filters as the list methods but return only the row count, so they skip dealData.
 */
package com.im.clouddrive.page

import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.greendaogen.RowDriveNodeBeanDao
import com.zenlenix.utils.LogUtils
import com.im.clouddrive.db.DriveDBManager
import com.im.clouddrive.utils.sort.SortManager
import com.im.main.CurrentUser

abstract class CloudDriveBaseRepository {

    /**
     * The user id is read once, when the repository is built, so every query afterwards goes to
     * that user's database.
     */
    protected val driveDBManager: DriveDBManager = DriveDBManager.getInstance(CurrentUser.getUserId())

    /**
     * Changes the given beans in place and returns the same list. needChildCount false skips the
     * count lookup, which is worth doing for results that hold no folders.
     */
    protected fun dealData(list: List<RowDriveNodeBean>,needChildCount: Boolean = true): List<RowDriveNodeBean> {
        val startTime = System.currentTimeMillis()

        // 统计文件夹的子文件和子文件夹数量
        if (needChildCount) {
            // Both maps are keyed by node_id. A folder missing from a map gets 0, and files keep
            // whatever counts they already had.
            driveDBManager.getChildCountGroupMap(list) { childCountGroupMap, childFolderCountGroupMap ->
                list.forEach {
                    if (it.isFolder) {
                        it.childCount = childCountGroupMap[it.node_id] ?: 0
                        it.childFolderCount = childFolderCountGroupMap[it.node_id] ?: 0
                    }
                }
            }
        }

        // 提取首字母
        list.forEach {
            // Runs for every row, files and folders alike, so each row has a label to group on.
            it.nameLabel = SortManager.getInitial(it.name)
        }
        // The timing is logged at error level, so it shows even under strict log filters.
        LogUtils.error("DRIVE_LOG_TAG", "dealData time ${System.currentTimeMillis() - startTime}ms")
        return list
    }

    /**
     * Returns the direct children of nodeId, both files and folders. Unlike the home queries, it
     * does not filter on IsTrash.
     */
    fun listChildren(nodeId: String): List<RowDriveNodeBean> {
        return dealData(driveDBManager.getDriveDao().queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.Pid.eq(nodeId),
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
            )
            .list())
    }

    /**
     * Returns only the folders under nodeId, with their child counts filled in.
     */
    fun listFolderChildren(nodeId: String): List<RowDriveNodeBean> {
        return dealData(
            driveDBManager.getDriveDao().queryBuilder()
                .where(
                    RowDriveNodeBeanDao.Properties.Pid.eq(nodeId),
                    RowDriveNodeBeanDao.Properties.IsFolder.eq(true),
                    RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                    RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
                )
                .list()
        )
    }

    /**
     * Uses the same filters as listFolderChildren, so the number it returns equals that list's
     * size.
     */
    fun countFolderChildren(nodeId: String): Long {
        return driveDBManager.getDriveDao().queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.Pid.eq(nodeId),
                RowDriveNodeBeanDao.Properties.IsFolder.eq(true),
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
            )
            .count()
    }

    /**
     * Uses the same filters as listChildren but only counts the rows.
     */
    fun countChildren(nodeId: String): Long {
        return driveDBManager.getDriveDao().queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.Pid.eq(nodeId),
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
            )
            .count()
    }
}
