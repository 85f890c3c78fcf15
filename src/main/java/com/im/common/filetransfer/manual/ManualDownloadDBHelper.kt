/*
 * Wraps the greenDAO table of manual-download rows for one user, held in that user's attachment
 * database session. Every read or write first passes checkDbOpen, which throws a plain Exception
 * when the user's database is not ready, so callers must handle that failure. The DAO is fetched
 * lazily on first use, which always happens after that check. Single-row update and delete go
 * through the collection versions, which run inside a transaction.
 */
package com.im.common.filetransfer.manual

import android.text.TextUtils
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowManualDownload
import com.zenlenix.greendaogen.RowManualDownloadDao
import com.zenlenix.utils.LogUtils

class ManualDownloadDBHelper (
    private val userId: Long
) {
    private val manualDownloadDao by lazy {
        // Bound to the userId given at construction. It is resolved once and then reused for the
        // life of this helper.
        DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.attachment.name).rowManualDownloadDao
    }

    private fun checkDbOpen() {
        if (!DatabaseHelper.isUserReady(userId)) {
            LogUtils.error("ManualDownloadDBHelper", "checkDbOpen: $userId is closed")
            throw Exception("db close")
        }
    }

    /** insert or replace */
    fun insertRow(rowDownload: RowManualDownload): Boolean {
        checkDbOpen()
        // insertOrReplace returns the row id, so a positive id counts as success.
        return manualDownloadDao.insertOrReplace(rowDownload) > 0
    }

    fun updateRows(rowDownload: Collection<RowManualDownload>) {
        checkDbOpen()
        manualDownloadDao.updateInTx(rowDownload)
    }

    fun updateRow(rowDownload: RowManualDownload) {
        updateRows(listOf(rowDownload))
    }

    fun deleteRow(rowDownload: RowManualDownload) {
        deleteRows(listOf(rowDownload))
    }

    fun deleteRows(rowDownload: Collection<RowManualDownload>) {
        // An empty collection returns before the open check, so it never throws, even when the
        // database is closed.
        if (rowDownload.isEmpty()) {
            return
        }
        checkDbOpen()
        manualDownloadDao.deleteInTx(rowDownload)
    }

    fun clearAll() {
        checkDbOpen(); // throw
        // detach cached entities before deleting
        manualDownloadDao.detachAll()
        // delete all
        manualDownloadDao.deleteAll()
    }


    fun getAllRows(): List<RowManualDownload> {
        checkDbOpen()
        // Highest Priority first.
        return manualDownloadDao.queryBuilder()
            .orderDesc(RowManualDownloadDao.Properties.Priority)
            .list()
    }

    fun hasState(state: Int): Boolean {
        checkDbOpen()
        // limit(1) stops the query at the first match, since only existence matters.
        return manualDownloadDao.queryBuilder()
            .where(RowManualDownloadDao.Properties.State.eq(state)).limit(1).list().isNotEmpty()
    }

    fun findByFileId(fileId: String): RowManualDownload? {
        checkDbOpen()
        val list = manualDownloadDao.queryBuilder()
            .where(RowManualDownloadDao.Properties.FileId.eq(fileId))
            .list()

        // When several rows share a fileId, the first one returned is used. No match gives null.
        return if (list != null && list.size != 0) list[0] else null
    }

    /**
     * Each filter is skipped when its argument is null or empty. The filters that remain are
     * combined with AND, so calling it with every filter empty returns all rows.
     */
    fun queryRows(name: String, dialogIds: Collection<String>?, senders: Collection<Long>?, timeRange: Pair<Long?, Long?>?): List<RowManualDownload> {
        checkDbOpen()
        val query = manualDownloadDao.queryBuilder()

        // 根据会话id查询
        if (!dialogIds.isNullOrEmpty()) {
            query.where(RowManualDownloadDao.Properties.DialogId.`in`(dialogIds))
        }

        // 根据作者查询
        if (!senders.isNullOrEmpty()) {
            query.where(RowManualDownloadDao.Properties.SenderId.`in`(senders))
        }

        // 根据时间范围查询
        if (timeRange != null && timeRange.first != null && timeRange.second != null) {
            // Applied only when both bounds are present. The pair's second value is passed as the
            // lower bound of BETWEEN and the first as the upper.
            query.where(RowManualDownloadDao.Properties.UpdateTime.between(timeRange.second, timeRange.first))
        }

        // 根据文件名查询
        if (!TextUtils.isEmpty(name)) {
            // Substring match, so % or _ in the name act as SQL wildcards.
            query.where(RowManualDownloadDao.Properties.FileName.like("%$name%"))
        }
        return query.list()
    }

    fun queryByName(dialogIds: Collection<String>?, name: String): List<RowManualDownload> {
        checkDbOpen()
        // Unlike queryRows, the name filter is always applied. An empty name becomes "%%", which
        // matches any non-null file name.
        val q = manualDownloadDao.queryBuilder()
            .where(
                RowManualDownloadDao.Properties.FileName.like("%$name%")
            )

        // 根据会话id查询
        if (dialogIds != null) {
            // Any non-null collection is applied here, including an empty one, whereas queryRows
            // skips empty collections.
            q.where(RowManualDownloadDao.Properties.DialogId.`in`(dialogIds))
        }

        return q.list()
    }

    fun queryByDialogAndName(dialogId: String?, name: String): List<RowManualDownload> {
        checkDbOpen()
        val q = manualDownloadDao.queryBuilder()
            .where(
                RowManualDownloadDao.Properties.FileName.like("%$name%")
            )

        // 根据会话id查询
        if (dialogId != null) {
            // dialogId is matched by equality.
            q.where(RowManualDownloadDao.Properties.DialogId.eq(dialogId))
        }

        return q.list()
    }


    /**
     * Returns every row in the given state with no ordering, unlike getAllRows.
     */
    fun queryByState(state: Int): List<RowManualDownload> {
        checkDbOpen()
        return manualDownloadDao.queryBuilder()
            .where(RowManualDownloadDao.Properties.State.eq(state))
            .list()
    }


}
