/*
 * Stores and queries, for one user, which labels are attached to which dialogs, in the user's
 * discussion database through a greenDAO DAO; the label list itself is kept as JSON in the user's
 * settings storage. The DAO and three compiled DELETE statements are created on first use and then
 * reused by every later call. Writes and asynchronous reads are handed to runWork under one shared
 * name. Each delete batch runs in one transaction, and the optional callback runs in a finally
 * block, so it fires even when the work throws.
 */
package com.im.chat.label

import com.zenlenix.CallbackUtils
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.LabelDialogRelation
import com.zenlenix.greendaogen.LabelDialogRelationDao
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.google.gson.reflect.TypeToken
import com.im.common.ktx.runWork
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import com.im.setting.bean.SPData
import com.im.setting.manager.SettingManager
import org.greenrobot.greendao.database.DatabaseStatement

class LabelDbHelper(val userId: Long) {
    /**
     * Created lazily, so constructing the helper does not open the database; the first access from
     * any method opens it.
     */
    private val dao: LabelDialogRelationDao by lazy {
        val database = DatabaseHelper.getDaoSession(userId, DatabaseHelper.DBCategory.discussion.name)
        database.getLabelDialogRelationDao()
    }
    /**
     * Compiled once and shared by every deleteByLabel call; each loop pass rebinds its single
     * placeholder before executing.
     */
    private val deleteByLabelStatement: DatabaseStatement by lazy {
        val deleteByLabelSql =
            "DELETE FROM label_dialog_relation WHERE ${LabelDialogRelationDao.Properties.LabelId.columnName}=?"
        dao.database.compileStatement(deleteByLabelSql)
    }
    private val deleteByDialogStatement: DatabaseStatement by lazy {
        val deleteByDialogSql =
            "DELETE FROM label_dialog_relation WHERE ${LabelDialogRelationDao.Properties.DialogId.columnName}=?"
        dao.database.compileStatement(deleteByDialogSql)
    }
    private val deleteByRelationStatement: DatabaseStatement by lazy {
        val deleteByRelationSql =
            "DELETE FROM label_dialog_relation WHERE ${LabelDialogRelationDao.Properties.LabelId.columnName}=? AND ${LabelDialogRelationDao.Properties.DialogId.columnName}=?"
        dao.database.compileStatement(deleteByRelationSql)
    }

    companion object {
        /**
         * All database work in this class is passed to runWork under this one name.
         */
        private val threadName: String
            get() = "${DatabaseHelper.DBCategory.discussion.name} + " + "_db_thread"
    }

    fun deleteByDialog(dialogIds: List<String>, callBack: CallbackUtils.VoidCallback? = null) {
        // With an inaccessible user or nothing to delete, the database is never touched, but the
        // callback still runs on the calling thread.
        if (!CurrentUser.isUserAccessible(userId) || dialogIds.isEmpty()) {
            callBack?.run2()
            return
        }
        LogUtils.debug("LABEL", "LabelDbHelper deleteByDialog: ${dialogIds}")
        threadName.runWork {
            try {
                // One transaction for the whole batch: if any execute throws,
                // setTransactionSuccessful is skipped and endTransaction rolls every delete back.
                dao.database.beginTransaction()
                for (dialogId in dialogIds) {
                    // Placeholder indexes start at 1, and each pass overwrites the previous dialog
                    // id, so the same statement deletes one dialog's rows per pass.
                    deleteByDialogStatement.bindString(1, dialogId)
                    deleteByDialogStatement.execute()
                }
                dao.database.setTransactionSuccessful()
            } finally {
                dao.database.endTransaction()
                // Runs after endTransaction, so the callback sees the batch already committed or
                // rolled back; it runs on the worker, not the caller's thread.
                callBack?.run2()
            }
        }
    }

    fun deleteByLabel(deleteLabels: List<String>, callBack: CallbackUtils.VoidCallback? = null) {
        if (!CurrentUser.isUserAccessible(userId) || deleteLabels.isEmpty()) {
            callBack?.run2()
            return
        }
        LogUtils.debug("LABEL", "LabelDbHelper deleteByLabel: ${deleteLabels}")
        threadName.runWork {
            try {
                dao.database.beginTransaction()
                for (label in deleteLabels) {
                    // Removes every relation row for this label id, whichever dialogs it is linked
                    // to.
                    deleteByLabelStatement.bindString(1, label)
                    deleteByLabelStatement.execute()
                }
                dao.database.setTransactionSuccessful()
            } finally {
                dao.database.endTransaction()
                callBack?.run2()
            }
        }
    }

    fun deleteRelation(
        relationList: List<LabelDialogRelation>,
        callBack: CallbackUtils.VoidCallback? = null
    ) {
        if (!CurrentUser.isUserAccessible(userId) || relationList.isEmpty()) {
            callBack?.run2()
            return
        }
        LogUtils.debug(
            "LABEL",
            "LabelDbHelper deleteRelation: ${relationList.map { "${it.labelId}_${it.dialogId}" }}"
        )
        threadName.runWork {
            try {
                dao.database.beginTransaction()
                for (relation in relationList) {
                    // Binding order matches the SQL: index 1 is the label and index 2 is the
                    // dialog. For example, a relation of label L1 and dialog D9 deletes only the
                    // row holding both.
                    deleteByRelationStatement.bindString(1, relation.labelId)
                    deleteByRelationStatement.bindString(2, relation.dialogId)
                    deleteByRelationStatement.execute()
                }
                dao.database.setTransactionSuccessful()
            } finally {
                dao.database.endTransaction()
                callBack?.run2()
            }
        }
    }

    /**
     * 通过标签ID获取对应的聊天List
     */
    fun getDialogByLabel(labelId: String, callBack: CallbackUtils.Callback2<List<String>>) {
        // The callback is invoked on the worker thread with dialog ids ordered newest first by
        // CreateTime.
        threadName.runWork {
            val result = dao.queryBuilder()
                .where(LabelDialogRelationDao.Properties.LabelId.eq(labelId))
                .orderDesc(LabelDialogRelationDao.Properties.CreateTime)
                .build()
                .list()
            LogUtils.debug("LABEL", "LabelDbHelper getDialogByLabel labelId: ${labelId} ,result:${result?.size}")
            // If the query result is null, null is passed to the callback rather than an empty
            // list.
            callBack.onCallBack(result?.map { it.dialogId })
        }
    }

    /**
     * 通过标签ID获取对应的聊天List
     */
    fun getDialogByLabelSync(labelId: String): List<String> {
        // Runs on the caller's thread, unlike getDialogByLabel, and returns an empty list instead
        // of null.
        val result = dao.queryBuilder()
            .where(LabelDialogRelationDao.Properties.LabelId.eq(labelId))
            .orderDesc(LabelDialogRelationDao.Properties.CreateTime)
            .build()
            .list()
        LogUtils.debug("LABEL", "LabelDbHelper getDialogByLabelSync labelId: ${labelId} ,result:${result?.size}")
        return result?.map { it.dialogId } ?: ArrayList()
    }

    /**
     * 通过多个标签ID获取对应的聊天List
     */
    fun getDialogByLabels(labelIds: List<String>, callBack: CallbackUtils.Callback2<List<LabelDialogRelation>>) {
        threadName.runWork {
            // Returns whole relation rows, so callers can tell which of the requested labels each
            // dialog matched.
            val result = dao.queryBuilder()
                .where(LabelDialogRelationDao.Properties.LabelId.`in`(labelIds))
                .orderDesc(LabelDialogRelationDao.Properties.CreateTime)
                .build()
                .list()
            callBack.onCallBack(result)
        }
    }

    /**
     * 通过聊天对象ID获取对应的标签List
     */
    fun getLabelByDialog(dialogId: String, callBack: CallbackUtils.Callback2<MutableSet<String>>) {
        threadName.runWork {
            val result = dao.queryBuilder()
                .where(LabelDialogRelationDao.Properties.DialogId.eq(dialogId))
                .build()
                .list()
            // Putting the ids into a HashSet collapses duplicate label ids and drops any ordering.
            // The callback runs before the debug log.
            callBack.onCallBack(HashSet(result?.map { it.labelId }))
            LogUtils.debug("LABEL", "LabelDbHelper getLabelByDialog labelId: ${dialogId} ,result:${result?.size}")
        }
    }

    fun getLabels(): ArrayList<Label> {
        // Returns the stored list only when the "label_list" entry exists and parses to an
        // ArrayList; in every other case it returns a new empty list.
        SettingManager.getInstance(userId).getSPData("label_list")?.let {
            val json = it.data
            var list: ArrayList<Label>? = null
            try {
                // The as? cast yields null if Gson returns something other than an ArrayList, and
                // a parse exception is logged, leaving list null.
                list = GsonUtils.fromJsonType<ArrayList<Label>>(json, LabelListTypeToken().type) as? ArrayList<Label>
            } catch (e: Exception) {
                LogUtils.error("BF109_JSON", "json to value failed,source json:$json, $e")
            }
            list?.let {
                LogUtils.debug("LABEL", "LabelDbHelper getLabels:${it.map { "(${it.id},${it.name})" }}")
                return it
            }
        }
        return ArrayList()
    }

    fun insertOrUpdate(dialogAddList: List<LabelDialogRelation>, callBack: CallbackUtils.VoidCallback? = null) {
        // This is the same guard as the delete methods, written the other way round.
        if (CurrentUser.isUserAccessible(userId) && !dialogAddList.isEmpty()) {
            LogUtils.debug("LABEL", "LabelDbHelper insertOrUpdate: ${dialogAddList.map { "(${it.labelId},${it.dialogId})" }}")
            threadName.runWork {
                try {
                    // greenDAO writes the whole list in one transaction and replaces any existing
                    // row that has the same key.
                    dao.insertOrReplaceInTx(dialogAddList)
                } finally {
                    callBack?.run2()
                }
            }
        } else {
            callBack?.run2()
        }
    }

    /**
     * Subclassing TypeToken keeps the ArrayList<Label> element type available to Gson at runtime.
     */
    private class LabelListTypeToken : TypeToken<ArrayList<Label>>()
    fun saveLabels(labels: List<Label>) {
        /**
         * Overwrites the entire list under "label_list", the key getLabels reads, stamped with the
         * server time from the user's TcpClient.
         */
        val label = SPData("label_list", 20, TcpClient.getInstance(userId).getServerTime(), GsonUtils.toJson(labels))
        SettingManager.getInstance(userId)
            .saveSPData(label, false)
    }
}
