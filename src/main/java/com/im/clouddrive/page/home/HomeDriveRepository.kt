/*
 * Backs the home page's file lists from the local drive database, adding queries for downloaded
 * files, files of one type, files updated within a time window, and starred items. Private
 * builders hold the shared filters. Each list method runs one of them and passes the rows to
 * dealData, and each count or has method runs the same builder with count(), so the counts and
 * lists agree. Queries that return only files turn child counting off.
 */
package com.im.clouddrive.page.home

import app.drive.getEndOfToday
import app.drive.monthStartMillis
import app.drive.sixMonthsAgoMillis
import app.drive.getStartOfToday
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.greendaogen.RowDriveNodeBeanDao
import com.im.clouddrive.SelectItemType
import com.im.clouddrive.page.CloudDriveBaseRepository
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.query.WhereCondition

class HomeDriveRepository : CloudDriveBaseRepository() {

    /**
     * 返回所有已下载的文件
     */
    private fun queryUndownloadedFiles() : QueryBuilder<RowDriveNodeBean> {
        // Matches decrypted files, never folders, that are not force-deleted and whose IsDownload
        // is true. The count and list methods both use this builder.
        return driveDBManager.getDriveDao().queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.IsFolder.eq(false),
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true),
                RowDriveNodeBeanDao.Properties.IsDownload.eq(true)
            )
    }

    /**
     * 按时间范围获取文件
     */
    private fun queryByUpdateTime(startTime: Long, endTime: Long,isLimit: Boolean = false): QueryBuilder<RowDriveNodeBean> {
        // between is an SQL BETWEEN, so rows updated exactly at startTime or endTime are included.
        // Trashed rows and folders are left out.
        val builder = driveDBManager.getDriveDao().queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true),
                RowDriveNodeBeanDao.Properties.IsFolder.eq(false),
                RowDriveNodeBeanDao.Properties.UpdateTime.between(startTime, endTime),
                RowDriveNodeBeanDao.Properties.IsTrash.eq(false)
            )

        // A one-row cap is enough for the has* checks, which only ask whether any row exists.
        if (isLimit) {
            builder.limit(1)
        }
        return builder
    }

    /**
     * 星标查询
     */
    private fun queryStarredNodes(isFolder: Boolean): QueryBuilder<RowDriveNodeBean> {
        // The folder filter is added only when isFolder is true. With false, both files and
        // folders come back, not just files.
        val conditions = arrayListOf<WhereCondition>(
            RowDriveNodeBeanDao.Properties.Decrypted.eq(true),
            RowDriveNodeBeanDao.Properties.Starred.eq(true),
            RowDriveNodeBeanDao.Properties.IsTrash.eq(false)
        )
        if (isFolder) {
            conditions.add(RowDriveNodeBeanDao.Properties.IsFolder.eq(true))
        }

        // ForceDelete goes first, followed by the spread conditions, so every starred query skips
        // force-deleted rows.
        return driveDBManager.getDriveDao().queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                *conditions.toTypedArray()
            )
    }

    /**
     * 是否存在"今天"范围的文件
     */
    fun hasRecentToday(): Boolean {
        // Runs from sixMonthsAgoMillis() to the end of today. This is the same window that
        // countRecentToday and listRecentToday use, so this check agrees with them.
        val builder = queryByUpdateTime(
            sixMonthsAgoMillis(),
            getEndOfToday(),
            isLimit = true
        )

        return builder.count() > 0
    }

    /**
     * 是否存在"本月"范围的文件
     */
    fun hasRecentMonth(): Boolean {
        // Runs from the start of the month to the end of today, the same window as
        // listRecentMonth.
        val builder = queryByUpdateTime(
            monthStartMillis(),
            getEndOfToday(),
            isLimit = true
        )

        return builder.count() > 0
    }

    /**
     * 是否存在"近半年"范围的文件
     */
    fun hasRecentHalfYear(): Boolean {
        // Covers only today, from start to end, the same window as listRecentHalfYear.
        val builder = queryByUpdateTime(
            getStartOfToday(),
            getEndOfToday(),
            isLimit = true
        )

        return builder.count() > 0
    }

    /**
     * 获取父节点的所有父节点,组成一个 HashMap<String, RowDriveNodeBean>
     */
    fun getNodeMap(list: List<RowDriveNodeBean>): HashMap<String, RowDriveNodeBean>? {
        // Passes through the manager's map, which may be null.
        return driveDBManager.getAllParentNodesMap(list)
    }

    fun getNode(nodeId: String): RowDriveNodeBean? {
        return driveDBManager.getNodeById(nodeId)
    }

    /**
     * 统计已下载的文件数量
     */
    fun countUndownloadedFiles() = queryUndownloadedFiles().count()

    /**
     * 获取所有已下载的文件
     */
    fun listUndownloadedFiles(): List<RowDriveNodeBean> {
        // Child counting is off because this builder never returns folders.
        return dealData(queryUndownloadedFiles().list(),false)
    }

    /**
     * 获取指定类型的文件
     */
    fun listByType(type: SelectItemType): List<RowDriveNodeBean> {
        // A type with no type string returns an empty list without touching the database.
        val fileType = type.getTypeString() ?: return emptyList()
        // There is no IsFolder filter here, so dealData still runs its child count lookup.
        return dealData(
            driveDBManager.getDriveDao().queryBuilder()
                .where(
                    RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                    RowDriveNodeBeanDao.Properties.Decrypted.eq(true),
                    RowDriveNodeBeanDao.Properties.FileType.eq(fileType),
                    RowDriveNodeBeanDao.Properties.IsTrash.eq(false)
                )
                .list()
        )
    }


    /**
     * 最近:今天
     */
    fun countRecentToday(): Long {
        // Uses the same window as listRecentToday, so this count equals that list's size.
        val builder = queryByUpdateTime(
            sixMonthsAgoMillis(),
            getEndOfToday()
        )

        return builder.count()
    }

    /**
     * 最近:今天
     */
    fun listRecentToday(): List<RowDriveNodeBean> {
        val builder = queryByUpdateTime(
            sixMonthsAgoMillis(),
            getEndOfToday()
        )

        return dealData(builder.list(), false)
    }

    /**
     * 最近:本月
     */
    fun listRecentMonth(): List<RowDriveNodeBean> {
        val builder = queryByUpdateTime(
            monthStartMillis(),
            getEndOfToday()
        )
        return dealData(builder.list(), false)
    }

    /**
     * 最近:近半年
     */
    fun listRecentHalfYear(): List<RowDriveNodeBean> {
        val builder = queryByUpdateTime(
            getStartOfToday(),
            getEndOfToday()
        )
        return dealData(builder.list(), false)
    }

    /**
     * 获取星标文件或者文件夹
     */
    fun listStarred(isFolder: Boolean = false): List<RowDriveNodeBean> {
        // Child counting stays on because, with the default isFolder false, folders can be in the
        // result.
        return dealData(
            queryStarredNodes(isFolder).list()
        )
    }

    /**
     * 统计星标文件或者文件夹数量
     */
    fun countStarred(isFolder: Boolean = false): Long {
        // Uses the same builder as listStarred, so for the same isFolder it returns the size of
        // that list.
        return queryStarredNodes(isFolder).count()
    }
}
