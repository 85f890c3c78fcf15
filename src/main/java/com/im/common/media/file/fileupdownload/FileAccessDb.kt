/*
 * Stores and reads one user's attachment rows in the user_attachment table of that user's file
 * database. The greenDAO DAO handles typed queries, inserts, updates and bulk deletes. Raw SQL on
 * the same session's database is used for queries that return bare sets of file and thumbnail IDs.
 * Deletes by file ID and lookups by file ID split their input into batches of up to 300 IDs per IN
 * clause. deleteByDialogIdsAndCollectFileIds reads the file and thumbnail IDs before it deletes
 * the rows, because they can no longer be read once the rows are gone.
 */
package com.im.common.media.file.fileupdownload

import android.database.Cursor
import android.text.TextUtils
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.UserAttachment
import com.zenlenix.greendaogen.RowUserAttachmentDao
import com.zenlenix.greendaogen.RowUserAttachmentDao.Properties
import com.zenlenix.utils.LogUtils
import org.greenrobot.greendao.database.Database

class FileAccessDb(private val userId: Long) {
    /**
     * Upper limit on IDs per IN clause in deleteByFileIds. queryByFileIds repeats 300 as a
     * literal, so changing this value does not change that method.
     */
    private val batchSize = 300
    private val tag = "FileAccessDb"

    /**
     * Resolved on first access, not at construction, so creating an instance opens no session;
     * later accesses reuse the same DAO.
     */
    private val lazyDao: Lazy<RowUserAttachmentDao> = lazy {
        DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.file.name).rowUserAttachmentDao
    }
    private val dao: RowUserAttachmentDao
        get() = lazyDao.value


    /**
     * Uses the same user and category as lazyDao, so raw SQL and DAO calls hit the same database.
     */
    private val lazyDatabase: Lazy<Database> = lazy {
        DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.file.name).database
    }

    private val database: Database
        get() = lazyDatabase.value

    /**
     * The raw queries below hard-code this name, so it has to match the table the DAO maps.
     */
    private val tableName = "user_attachment"
    private val dialogIdColumn = RowUserAttachmentDao.Properties.DialogId.columnName
    private val fileIdColumn = RowUserAttachmentDao.Properties.FileID.columnName
    private val thumbFileIdColumn = RowUserAttachmentDao.Properties.ThumbFileID.columnName
    private val typeColumn = RowUserAttachmentDao.Properties.Type.columnName


    /**
     * 插入单个附件记录
     */
    fun insertAttachment(attachment: UserAttachment): Long {
        // Returns the row ID from greenDAO's insert.
        return dao.insert(attachment)
    }

    /**
     * 删除附件记录
     */
    fun deleteAttachments(attachments: List<UserAttachment>) {
        if (attachments.isNullOrEmpty()) {
            return
        }
        // Deletes every given entity inside one transaction.
        dao.deleteInTx(attachments)
    }

    /**
     * 空实现。
     */
    fun discardFileIds(fileIds: Collection<String>) {
    }

    /**
     * 删除指定对话ID的所有附件（硬删除）。
     */
    fun deleteByDialogId(dialogId: String) {
        // Deleting without detaching leaves any already loaded entities in greenDAO's identity
        // scope, so cached objects for the deleted rows can still be returned afterwards.
        dao.queryBuilder().where(
                Properties.DialogId.eq(dialogId)
        ).buildDelete().executeDeleteWithoutDetachingEntities()
    }

    /**
     * 按文件ID列删除指定缩略图文件ID的附件记录。
     */
    fun deleteByThumbFileId(thumbFileId: String) {
        dao.queryBuilder().where(
                Properties.FileID.eq(thumbFileId)
        ).buildDelete().executeDeleteWithoutDetachingEntities()
    }

    /**
     * 分批删除指定文件ID的附件记录。
     */
    fun deleteByFileIds(fileIdList: Collection<String>) {
        if (fileIdList.isEmpty()) {
            return
        }
        // Works on a copy so that removeAt below does not consume the caller's collection.
        val removeList = ArrayList(fileIdList)
        while (removeList.isNotEmpty()) {
            val sizeTmp = removeList.size
            // Batches are taken from the front; for example, 650 IDs give batches of 300, 300 and
            // 50, which means three DELETE statements.
            val size = if (sizeTmp > batchSize) {
                batchSize
            } else {
                sizeTmp
            }
            val fileList: MutableList<String> = mutableListOf()
            repeat(size) { _ ->
                fileList.add(removeList.removeAt(0))
            }
            dao.queryBuilder().where(
                    Properties.FileID.`in`(fileList)
            ).buildDelete().executeDeleteWithoutDetachingEntities()
        }
    }


    /**
     * 删除指定对话ID集合的附件记录，并返回其文件ID与缩略图文件ID。
     */
    fun deleteByDialogIdsAndCollectFileIds(dialogIdList: Collection<String>): List<String> {
        val databaseKeys = StringBuilder()
        // Builds one placeholder per dialog ID, so three IDs give "?,?,?". The IDs are then bound
        // as parameters, not spliced into the SQL.
        dialogIdList.forEachIndexed { index: Int, _: String ->
            databaseKeys.append("?")
            if (index < dialogIdList.size - 1) {
                databaseKeys.append(",")
            }
        }
        val sql =
            "SELECT $fileIdColumn,$thumbFileIdColumn FROM $tableName WHERE $dialogIdColumn in ($databaseKeys) GROUP BY $fileIdColumn"
        val resultBeans: MutableList<String> = ArrayList(dialogIdList.size * 4)
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(sql, dialogIdList.toTypedArray())
            while (cursor.moveToNext()) {
                val fileId = cursor.getString(0)
                val thumbFileId = cursor.getString(1)
                // Each row adds up to two entries, its file ID and then its thumbnail ID, and null
                // or empty values are skipped. Thumbnail IDs are not deduplicated across rows.
                if (!TextUtils.isEmpty(fileId)) {
                    resultBeans.add(fileId)
                }

                if (!TextUtils.isEmpty(thumbFileId)) {
                    resultBeans.add(thumbFileId)
                }
            }
        } catch (e: Exception) {
            LogUtils.errorWithTag(tag, "deleteByDialogId: ${e.message}")
        } finally {
            cursor?.close()
        }
        // Runs after the cursor is closed, so the IDs have already been collected from the rows
        // this removes.
        dao.queryBuilder().where(
                Properties.DialogId.`in`(dialogIdList)
        ).buildDelete().executeDeleteWithoutDetachingEntities()

        return resultBeans;
    }


    /**
     * 查询指定文件ID的附件记录。
     */
    fun queryByFileId(fileId: String): List<UserAttachment> {
        return dao.queryBuilder().where(
                Properties.FileID.eq(fileId)
        ).list()
    }


    /**
     * 分批查询指定文件ID的附件记录。
     */
    fun queryByFileIds(fileIds: Collection<String>): List<UserAttachment> {
        val documentAttachments: MutableList<UserAttachment> = ArrayList(fileIds.size)
        val fileIdList = ArrayList(fileIds)
        while (fileIdList.isNotEmpty()) {
            val sizeTmp = fileIdList.size
            // Same front-first batching as deleteByFileIds, so 301 IDs give one query of 300 and
            // one of 1.
            val size = if (sizeTmp > 300) {
                300
            } else {
                sizeTmp
            }
            val fileList: MutableList<String> = ArrayList(size)
            repeat(size) { _ ->
                fileList.add(fileIdList.removeAt(0))
            }
            val list = dao.queryBuilder().where(
                    Properties.FileID.`in`(fileList)
            ).list()
            // Results are appended batch by batch, so their order follows the batch order.
            documentAttachments.addAll(list)
        }
        return documentAttachments
    }


    /**
     * 根据对话ID和消息UUID查询附件。
     */
    fun queryByDialogAndMsg(dialogId: String, msgUuid: String, fileId: String? = null): List<UserAttachment> {
        val queryBuilder = dao.queryBuilder().where(
                Properties.DialogId.eq(dialogId),
                Properties.MsgUuid.eq(msgUuid),
        )
        // TextUtils.isEmpty is true for both null and "", so either skips the file filter. A
        // second where call is ANDed with the dialog and message conditions.
        if (!TextUtils.isEmpty(fileId)) {
            queryBuilder.where(
                    Properties.FileID.eq(fileId)
            )
        }

        return queryBuilder.list()
    }

    /**
     * 根据对话ID查询附件。
     */
    fun queryByDialogId(dialogId: String): List<UserAttachment> {
        val queryBuilder = dao.queryBuilder().where(
                Properties.DialogId.eq(dialogId)
        )
        return queryBuilder.list()
    }

    /**
     * 根据对话ID和消息UUID查询附件。
     */
    fun findByDialogAndMsg(dialogId: String, msgUuid: String): UserAttachment? {
        val queryBuilder = dao.queryBuilder().where(
                Properties.DialogId.eq(dialogId),
                Properties.MsgUuid.eq(msgUuid),
        )
        val list = queryBuilder.list()
        // When several rows match, the first one returned is used; no ordering is set, so the
        // database decides which one that is.
        if (list.size > 0) {
            return list[0]
        }
        return null
    }


    /**
     * 按类型和更新时间降序查询所有附件。
     */
    fun queryAllOrdered(): List<UserAttachment> {
        // Sorts by Type descending first, then by UpdateTime descending among rows of the same
        // Type.
        return dao.queryBuilder()
                .orderDesc(Properties.Type, Properties.UpdateTime)
                .list()
    }


    /**
     * 查询仅属于指定对话的文件ID及缩略图文件ID。
     */
    fun getFileIdsOnlyInDialog(dialogId: String): HashSet<String> {
        // The subquery removes any file ID that appears under another dialog, and dialogId is
        // bound to both placeholders. For example, if file A is in d1 and d2 and file B is only in
        // d1, querying d1 returns B and B's thumbnail. Thumbnail IDs are not checked against other
        // dialogs.
        val sql = "SELECT $fileIdColumn,$thumbFileIdColumn FROM $tableName " +
                "WHERE $dialogIdColumn=? " +
                "AND $fileIdColumn NOT IN (SELECT DISTINCT $fileIdColumn FROM $tableName WHERE $dialogIdColumn!=?) " +
                "GROUP BY $fileIdColumn"
        val cacheResult: HashSet<String> = HashSet()
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(sql, arrayOf(dialogId, dialogId))
            while (cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    cacheResult.add(cursor.getString(0))
                }
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    cacheResult.add(cursor.getString(1))
                }
            }
        } catch (e: Exception) {
            LogUtils.errorWithTag(tag, "getFileIdOnlyBelongDialog: ${e.message}")
        } finally {
            cursor?.close()
        }
        return cacheResult
    }

    /**
     * 查询文件ID到缩略图文件ID的映射。
     */
    fun getFileIdToThumbMap(): HashMap<String, String> {
        // One row per distinct file ID gives one map entry per file.
        val sql = "SELECT $fileIdColumn,$thumbFileIdColumn FROM $tableName GROUP BY $fileIdColumn"
        val cacheResult: HashMap<String, String> = HashMap(64)
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(sql, arrayOf())
            while (cursor.moveToNext()) {
                val fileId = cursor.getString(0)
                val thumbFileId = cursor.getString(1)
                if (!TextUtils.isEmpty(fileId)) {
                    // Only non-empty file IDs become keys. The thumbnail ID is stored as read and
                    // can be null or empty.
                    cacheResult.put(fileId, thumbFileId)
                }
            }
        } catch (e: Exception) {
            LogUtils.errorWithTag(tag, "queryAllDownload: ${e.message}")
        } finally {
            cursor?.close()
        }
        return cacheResult
    }


    /**
     * 查询指定会话中更新时间早于给定时间的附件。
     */
    fun queryByDialogIdBefore(dialogId: String, time: Long): List<UserAttachment> {
        // The comparison is strict, so rows whose UpdateTime equals time are excluded.
        return dao.queryBuilder()
                .where(Properties.DialogId.eq(dialogId), Properties.UpdateTime.lt(time))
                .list()
    }

    /**
     * 查询指定类型、更新时间早于给定时间、且不在排除会话ID集合中的附件。
     */
    fun queryOutsideDialogsBefore(skipDialogId: Collection<String>, time: Long, dialogType: Int): List<UserAttachment> {
        val qb = dao.queryBuilder()
                .where(Properties.DialogType.eq(dialogType), Properties.UpdateTime.lt(time))

        // With an empty skip collection no dialog filter is added, so rows from every dialog of
        // that type and age match.
        if (!skipDialogId.isEmpty()) {
            qb.where(Properties.DialogId.notIn(skipDialogId))
        }
        return qb.list()
    }

    fun updateAttachments(attachments: Collection<UserAttachment>) {
        // All updates run in a single transaction.
        dao.updateInTx(attachments)
    }

    /**
     * Changes the caller's set in place: each record matched by file ID removes its url value from
     * the set when that value is non-empty. queryByFileIds copies the set before batching, so the
     * set is only changed in this loop.
     */
    fun removeExistingFileIds(fileIdSet: HashSet<String>) {
        queryByFileIds(fileIdSet).forEach {
            if (!TextUtils.isEmpty(it.url)) {
                fileIdSet.remove(it.url)
            }
        }
    }

}
