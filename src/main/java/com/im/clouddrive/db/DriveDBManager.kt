/*
 * Keeps one manager per user id and runs the cloud drive's node-tree and sync-record queries
 * against that user's greenDAO session. Work on whole trees uses recursive SQL built as strings:
 * child_find walks down from parent ids, and parent_find walks up from node ids. The bulk flag
 * writers first reset a column on every row and then set it on the rows a recursive query returns.
 * Every raw write ends with detachAll, so entities cached by the DAO do not keep values the SQL
 * changed. Readers turn raw cursors into RowDriveNodeBean with readEntity at offset 0, so their
 * selects return the table's columns in table order, as select * does.
 */
package com.im.clouddrive.db

import android.database.Cursor
import app.drive.getRecycledNodeId
import app.drive.getRootNodeId
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.DriveSyncBean
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.greendaogen.DaoSession
import com.zenlenix.greendaogen.RowDriveNodeBeanDao
import com.zenlenix.greendaogen.RowDriveSyncBeanDao
import com.zenlenix.utils.LogUtils
import java.util.LinkedList

/**
 * The constructor is private, so instances come only from getInstance, one per ownerUid.
 */
class DriveDBManager private constructor(ownerUid: Long) {

    companion object {
        /**
         * Managers keyed by user id. The map is read and written only inside synchronized(this),
         * so the plain HashMap is guarded by the companion's monitor.
         */
        private val instances = HashMap<Long, DriveDBManager>()

        /**
         * The check and the put are done inside the lock so two threads racing on a new uid do not
         * both build a manager.
         */
        fun getInstance(uid: Long): DriveDBManager {
            return synchronized(this) {
                if (instances[uid] == null) {
                    instances[uid] = DriveDBManager(uid)
                }
                // The !! cannot fail, because a missing entry was put just above under the same
                // lock.
                instances[uid]!!
            }
        }

        /**
         * A later getInstance for this uid builds a new manager with a new lazy session. Callers
         * still holding the removed manager keep using it.
         */
        fun removeInstance(uid: Long) {
            synchronized(this) {
                instances.remove(uid)
            }
        }
    }

    /**
     * The session opens on first DAO access, not at construction, so getInstance stays cheap.
     * Kotlin's default lazy is synchronized, so concurrent first calls share one session.
     */
    private val driveDaoSession: DaoSession by lazy {
        DatabaseHelper.getUserSession(ownerUid, DatabaseHelper.DBCategory.cloudDrive.name)
    }

    fun getDriveDao(): RowDriveNodeBeanDao {
        return driveDaoSession.rowDriveNodeBeanDao
    }

    fun getSyncDao(): RowDriveSyncBeanDao {
        return driveDaoSession.rowDriveSyncBeanDao
    }

    /**
     * Recomputes the trash flag for the whole table. It clears the flag everywhere, then sets it
     * on every descendant of the recycle node that is not force-deleted. Example: a file moved
     * under the recycle bin gets recycledTime T on the first run and keeps T on later runs. Once
     * it is restored, the final update sets it back to 0.
     */
    fun updateNodeTreeIsTrash() {
        val beginTime = System.currentTimeMillis()

        val recycledId = getRecycledNodeId()
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName
        val pidColumn = RowDriveNodeBeanDao.Properties.Pid.columnName
        val isTrashColumn = RowDriveNodeBeanDao.Properties.IsTrash.columnName
        val recycledTimeColumn = RowDriveNodeBeanDao.Properties.RecycledTime.columnName
        val forceDeleteColumn = RowDriveNodeBeanDao.Properties.ForceDelete.columnName

        //把所有is_trash等于1的节点设置为0
        driveNodeBeanDao.database.execSQL("update $tableName set $isTrashColumn = 0 where $isTrashColumn = 1")

        // 定义 child_find 的递归 SQL
        val trashList = StringBuilder()
        // The seed rows are the direct children of the recycle node, and each union all step adds
        // the children of the rows found so far. Because both parts require forceDelete = 0, a
        // force-deleted row and everything below it are never marked.
        trashList.append("with recursive ").append("child_find").append(" as\n") // 定义递归查询
            .append("(\n")
            // 初始查询
            .append("select $tableName.$nodeIdColumn from $tableName where $pidColumn = '$recycledId' ")
            .append("and $tableName.$forceDeleteColumn = 0\n")
            // 开始递归
            .append("union all\n")
            .append("select $tableName.$nodeIdColumn from child_find join $tableName ")
            .append("on $tableName.$pidColumn = child_find.$nodeIdColumn ")
            .append("where $tableName.$forceDeleteColumn = 0\n")
            .append(")\n")
            .append("select $nodeIdColumn from child_find") // 查询所有子节点的 ID

        // 当前时间（毫秒）作为回收时间
        val currentTime = System.currentTimeMillis()

        // 設置為 1
        val updateIsTrashStatement = StringBuilder()
        // currentTime is read once, so every row newly marked in this pass gets the same stamp. A
        // row already carrying a nonzero recycledTime keeps it.
        updateIsTrashStatement.append("update $tableName set $isTrashColumn = 1")
            .append(", $recycledTimeColumn = case when $recycledTimeColumn = 0 then $currentTime else $recycledTimeColumn end")// 只有旧值为 0 则更新，否则保持原值
            .append(" where $nodeIdColumn in ($trashList)") // 根据条件更新 IsTrash 字段
        // This has to run before the reset below, which relies on isTrash already matching the new
        // tree. Rows left at 0 that still hold a recycledTime are exactly the ones no longer under
        // the recycle node.
        driveNodeBeanDao.database.execSQL(updateIsTrashStatement.toString())
        // 覆盖所有非updateIsTrashStatement中更新的值，只有旧值不为0就更新
        driveNodeBeanDao.database.execSQL("update $tableName set $recycledTimeColumn = 0 where $isTrashColumn != 1 and $recycledTimeColumn != 0")

        // 这个方法是 DAO 用于清除对象缓存的方法
        driveNodeBeanDao.detachAll()
        LogUtils.error("DRIVE_LOG_TAG", "updateTreeNodeIsTrash time=${System.currentTimeMillis() - beginTime}ms")
    }

    /**
     * 设置当前节点及其祖先节点的上传状态。
     *
     * 此方法首先将所有节点的上传状态重置为默认值（0），然后根据传入的节点 ID 列表设置相应的上传状态。
     *
     * @param stopList 停止上传的节点 ID 列表，其本身及所有祖先节点设置为 2
     * @param inList 正在上传的节点 ID 列表，其本身及所有祖先节点设置为 1
     */
    fun updateNodeTreeUpLoad(stopList: List<String>, inList: List<String>) {
        // Upload status is rebuilt from scratch on each call: everything goes to 0, then the stop
        // pass runs, then the in-progress pass.
        val beginTime = System.currentTimeMillis()

        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename

        // 动态获取列名
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName
        val pidColumn = RowDriveNodeBeanDao.Properties.Pid.columnName
        val uploadStatusColumn = RowDriveNodeBeanDao.Properties.UploadStatus.columnName

        // 首先将全部上传状态都设置为0
        driveNodeBeanDao.database.execSQL("update $tableName set $uploadStatusColumn = 0 where $uploadStatusColumn != 0")
        // When the list is empty, this pass is skipped and those rows stay at the 0 set above.
        if (stopList.isNotEmpty()) {
            // 构建一个父节点的递归查询
            val inStr = stopList.joinToString(",") { "'${it.replace("'", "''")}'" }
            val runBox = StringBuilder()
            // Walks upward. The seed rows are the listed nodes, and each step joins the row whose
            // node_id equals the current pid. union drops repeated (node_id, pid) rows, so an
            // ancestor shared by several listed nodes is visited once.
            runBox.append("with recursive ").append("parent_find").append(" as\n")
                .append(
                    "(\n" +
                            "select $tableName.$nodeIdColumn,$tableName.$pidColumn from $tableName where $nodeIdColumn in ($inStr)" +
                            "union\n" +
                            "select $tableName.$nodeIdColumn,$tableName.$pidColumn from parent_find join $tableName on $tableName.$nodeIdColumn = parent_find.$pidColumn\n" +
                            ")\n" +
                            "select $nodeIdColumn from parent_find"
                )
            // 將查到的所有節點設置為停止上傳(2)
            val sql = "update $tableName set $uploadStatusColumn = 2 where $nodeIdColumn in ($runBox)"
            driveNodeBeanDao.database.execSQL(sql)
        }
        // This runs after the stop pass, so an ancestor shared by both kinds ends at 1. Example:
        // folder A holds stopped file x and uploading file y. The first pass sets A to 2, and this
        // pass sets it to 1.
        if (inList.isNotEmpty()) {
            // 构建一个父节点的递归查询
            val inStr = inList.joinToString(",") { "'${it.replace("'", "''")}'" }
            val runBox = StringBuilder()
            runBox.append("with recursive ").append("parent_find").append(" as\n")
                .append(
                    "(\n" +
                            "select $tableName.$nodeIdColumn,$tableName.$pidColumn from $tableName where $nodeIdColumn in ($inStr)" +
                            "union\n" +
                            "select $tableName.$nodeIdColumn,$tableName.$pidColumn from parent_find join $tableName on $tableName.$nodeIdColumn = parent_find.$pidColumn\n" +
                            ")\n" +
                            "select $nodeIdColumn from parent_find"
                )
            // 将查到的所有节点设置为正在上传(1)
            val sql = "update $tableName set $uploadStatusColumn = 1 where $nodeIdColumn in ($runBox)"
            driveNodeBeanDao.database.execSQL(sql)
        }


        // 这个方法是 DAO 用于清除对象缓存的方法
        driveNodeBeanDao.detachAll()
        LogUtils.error("DRIVE_LOG_TAG", "updateTreeNodeIsUpLoading time=${System.currentTimeMillis() - beginTime}ms")
    }


    /**
     * A null nodeId leaves the list empty, and getCursorForChildTree then searches under the root
     * node.
     */
    fun searchNodes(nodeId: String? = null, containTrash: Boolean = false, whereSql: String): LinkedList<RowDriveNodeBean> {
        // node集合
        val nodeIds = mutableListOf<String>()
        if (nodeId != null) {
            nodeIds.add(nodeId)
        }
        return searchData(nodeIds, containTrash, whereSql)
    }


    /**
     * Returns the descendants of the given parent ids that are not force-deleted and are
     * decrypted, filtered by whereSql. getCursorForChildTree may append the root and recycle ids
     * to nodeIds, so the caller's list is changed.
     */
    fun searchData(nodeIds: MutableList<String>, containTrash: Boolean = false, whereSql: String): LinkedList<RowDriveNodeBean> {
        val beginTime = System.currentTimeMillis()

        // 查询
        val dataList = LinkedList<RowDriveNodeBean>() // 使用LinkedList开辟查询结果空间
        val cursor: Cursor = getCursorForChildTree(nodeIds, containTrash, whereSql)

        // 自己映射数据
        while (cursor.moveToNext()) {
            // readEntity at offset 0 works because the cursor comes from select * over rows of
            // this table.
            dataList.add(getDriveDao().readEntity(cursor, 0))
        }
        cursor.close()
        LogUtils.error("DRIVE_LOG_TAG", "searchData time=${System.currentTimeMillis() - beginTime}ms size=${dataList.size}")
        return dataList
    }

    /**
     * Returns every ancestor of the given nodes keyed by node_id, starting at each node's parent.
     * A listed node appears only if it is also an ancestor of another listed node. Null or empty
     * input gives an empty map, not null. A null pid is interpolated as the text 'null'.
     */
    fun getAllParentNodesMap(nodeList: List<RowDriveNodeBean>?): HashMap<String, RowDriveNodeBean>? {
        if (nodeList.isNullOrEmpty()) {
            return hashMapOf()
        }
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName
        val pidColumn = RowDriveNodeBeanDao.Properties.Pid.columnName
        val nodeArr = arrayListOf<RowDriveNodeBean>()
        // 遍历输入的数据列表
        val pidStr = nodeList.joinToString(",") { "'${it.pid?.replace("'", "''")}'" }
        // 构建一个父节点的递归查询
        val runBox = StringBuilder()
        runBox.append("with recursive ").append("parent_find").append(" as\n")
        // Unlike child_find, this walk does not filter on forceDelete or decrypted, so deleted or
        // undecrypted ancestors are returned too. union removes identical rows reached from
        // several starting nodes.
        runBox.append(
            "(\n" +
                    "select $tableName.* from $tableName where $nodeIdColumn in ($pidStr)\n" +
                    "union\n" +
                    "select $tableName.* from parent_find join $tableName on $tableName.$nodeIdColumn = parent_find.$pidColumn\n" +
                    ")\n"
        )
        runBox.append("select * from ").append("parent_find")

        val cursor2: Cursor = driveNodeBeanDao.database.rawQuery(runBox.toString(), null)
        while (cursor2.moveToNext()) {
            nodeArr.add(driveNodeBeanDao.readEntity(cursor2, 0))
        }
        cursor2.close()


        val nodeMap = mutableMapOf<String, RowDriveNodeBean>()
        nodeArr.forEach {
            // Duplicate node_ids collapse to one entry, and the last row read wins.
            nodeMap[it.node_id] = it
        }
        // The cast holds because mutableMapOf returns a LinkedHashMap, which is a subclass of
        // HashMap.
        return nodeMap as HashMap<String, RowDriveNodeBean>
    }

    /**
     * Records are read newest syncCreateTime first. When two share a fileId, the older one is put
     * later and replaces the value, while the key keeps its first position.
     */
    fun getSyncNodeMap(): HashMap<String, DriveSyncBean>? {
        val driveSyncBeanDao = getSyncDao()
        val orderBy = RowDriveSyncBeanDao.Properties.SyncCreateTime
        val list = driveSyncBeanDao.queryBuilder().orderDesc(orderBy).list()
        LogUtils.error("DRIVE_LOG_TAG", "syncList size ${list.size}")
        val map = linkedMapOf<String, DriveSyncBean>()
        list.forEach {
            map[it.fileId] = it
        }
        return map
    }

    /**
     * Counts the direct children per parent that are not force-deleted and are decrypted. countMap
     * counts all of them and folderCountMap counts only folders. Example: under A, one file and
     * two folders give countMap[A]=3 and folderCountMap[A]=2. If the list holds no folders, call
     * is never invoked. Otherwise it runs synchronously once the cursor is closed. Parents with no
     * matching children are absent from both maps rather than 0.
     */
    fun getChildCountGroupMap(list: List<RowDriveNodeBean>, call: (HashMap<String, Long>, HashMap<String, Long>) -> Unit) {
        val folderList = arrayListOf<RowDriveNodeBean>()
        list.forEach {
            if (it.isFolder) {
                folderList.add(it)
            }
        }
        if (folderList.isEmpty()) {
            return
        }
        val nodeIdStr = list.joinToString(",") { "'${it.node_id?.replace("'", "''")}'" }
        val countMap = hashMapOf<String, Long>()
        val folderCountMap = hashMapOf<String, Long>()

        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val pidColumn = RowDriveNodeBeanDao.Properties.Pid.columnName
        val isFolderColumn = RowDriveNodeBeanDao.Properties.IsFolder.columnName
        val forceDeleteColumn = RowDriveNodeBeanDao.Properties.ForceDelete.columnName
        val decryptedColumn = RowDriveNodeBeanDao.Properties.Decrypted.columnName

        // 構建 SQL 字符串
        val sqlBuilder = StringBuilder()
            .append("select $pidColumn,$isFolderColumn from $tableName ")
            .append("where $pidColumn in ($nodeIdStr) ")
            .append("and $forceDeleteColumn = 0 ")//未暫時刪除
            .append("and $decryptedColumn = 1")//已解密

        val query = sqlBuilder.toString()
        val cursor: Cursor = driveNodeBeanDao.database.rawQuery(query, null)

        // The indexes are looked up by name, because this select returns only these two columns.
        val pidIndex = cursor.getColumnIndex(pidColumn)
        val isFolderIndex = cursor.getColumnIndex(isFolderColumn)

        while (cursor.moveToNext()) {
            val pid = cursor.getString(pidIndex)

            val pidChildNumber = countMap[pid] ?: 0L
            countMap[pid] = pidChildNumber + 1

            val isFolder = cursor.getInt(isFolderIndex)
            if (isFolder == 1) {
                val childFolderNumber = folderCountMap[pid] ?: 0L
                folderCountMap[pid] = childFolderNumber + 1
            }
        }
        cursor.close()
        call.invoke(countMap, folderCountMap)
    }


    //获取未删除的目录树节点
    fun getUndeletedNodes(): List<RowDriveNodeBean> {
        // greenDAO combines the three conditions with AND.
        return getDriveDao()
            .queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.Created.eq(false),
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
            )
            .list()
    }


    /**
     * Same filter as getUndeletedNodes, narrowed to rows that are not folders.
     */
    fun getUndeletedFileNodes(): List<RowDriveNodeBean> {
        return getDriveDao()
            .queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.Created.eq(false),
                RowDriveNodeBeanDao.Properties.IsFolder.eq(false),
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
            )
            .list()
    }


    /**
     * greenDAO's unique() returns null when nothing matches and throws when more than one row
     * matches.
     */
    fun getSyncByNodeId(nodeId: String): DriveSyncBean? {
        return getSyncDao().queryBuilder().where(
            RowDriveSyncBeanDao.Properties.Node_id.eq(nodeId)
        ).unique()
    }

    /**
     * A null pid returns null, not an empty map. Children are keyed by name in query order, so two
     * children with the same name, such as a file and a folder, collapse to the last one read.
     */
    fun getChildrenByPid(pid: String?): Map<String, RowDriveNodeBean>? {
        if (pid == null) {
            return null
        }
        val nodeLot = getDriveDao()
            .queryBuilder()
            .where(
                RowDriveNodeBeanDao.Properties.Pid.eq(pid),
                RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
                RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
            )
            .list()
        val map = linkedMapOf<String, RowDriveNodeBean>()
        nodeLot.forEach {
            map[it.name] = it
        }
        return map
    }

    /**
     * The folder flag is part of the match, so a file and a folder with the same name under one
     * parent are found separately.
     */
    fun findNode(name: String, pid: String, isFolder: Boolean): RowDriveNodeBean? {
        return getDriveDao().queryBuilder().where(
            RowDriveNodeBeanDao.Properties.Name.eq(name),
            RowDriveNodeBeanDao.Properties.Pid.eq(pid),
            RowDriveNodeBeanDao.Properties.IsFolder.eq(isFolder),
            RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
            RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
        ).unique()
    }

    /**
     * Returns null for nodes that are force-deleted or not decrypted, even though the row exists.
     */
    fun getNodeById(nodeId: String): RowDriveNodeBean? {
        return getDriveDao().queryBuilder().where(
            RowDriveNodeBeanDao.Properties.Node_id.eq(nodeId),
            RowDriveNodeBeanDao.Properties.ForceDelete.eq(false),
            RowDriveNodeBeanDao.Properties.Decrypted.eq(true)
        ).unique()
    }

    /**
     * Null or empty input returns null. Rows are returned without the forceDelete or decrypted
     * filters, in database order rather than input order. Ids with no row are simply absent.
     */
    fun getNodesForNodeIds(nodeIds: List<String>?): List<RowDriveNodeBean>? {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return null
        }
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName
        // node集合
        val nodeArr = arrayListOf<RowDriveNodeBean>()
        val dataStr = nodeIds.joinToString(",") { "'${it.replace("'", "''")}'" }
        val cursor: Cursor = driveNodeBeanDao.database.rawQuery(
            "select * from " +
                    "$tableName where $nodeIdColumn in ($dataStr)", null
        )
        // 自己映射数据
        while (cursor.moveToNext()) {
            nodeArr.add(driveNodeBeanDao.readEntity(cursor, 0))
        }
        cursor.close()
        return nodeArr
    }


    /**
     * Builds child_find seeded with rows whose pid is in uuidList, so the starting ids are not
     * returned, only their descendants. Both the seed and the recursion require forceDelete 0 and
     * decrypted 1, so a row that fails either check hides its whole subtree. The caller must close
     * the returned cursor.
     */
    private fun getCursorForChildTree(uuidList: MutableList<String>, containTrash: Boolean, whereSql: String): Cursor {
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName
        val pidColumn = RowDriveNodeBeanDao.Properties.Pid.columnName
        val parentForceColumn = RowDriveNodeBeanDao.Properties.ForceDelete.columnName
        val parentDecryptedColumn = RowDriveNodeBeanDao.Properties.Decrypted.columnName

        // An empty list means the root's tree. With containTrash also true, the seeds become the
        // root and recycle ids.
        if (uuidList.isEmpty()) {
            val rootId = getRootNodeId()
            uuidList.add(rootId)
        }
        if (containTrash) {
            val recycleId = getRecycledNodeId()
            uuidList.add(recycleId)
        }
        // pid的uid列表
        val pidStr = uuidList.joinToString(",") { "'${it.replace("'", "''")}'" }
        // 第一部分：非递归查询
        val trashBox = StringBuilder()
        trashBox.append("with recursive ").append("child_find").append(" as\n")
        // 基础查询
        trashBox.append("(\n")
        trashBox.append(
            "select $tableName.* from $tableName where $pidColumn in ($pidStr) "
        )
        trashBox.append("and $tableName.$parentForceColumn = 0 and $tableName.$parentDecryptedColumn = 1\n")
        // 递归查询
        trashBox.append("union\n")
        trashBox.append(
            "select $tableName.* from child_find join $tableName " +
                    "on $tableName.$pidColumn = child_find.$nodeIdColumn "
        )
        trashBox.append("where $tableName.$parentForceColumn = 0 and $tableName.$parentDecryptedColumn = 1\n")
        // 最終疊加查詢(不過濾decrypted)
        trashBox.append(")\n")
        // whereSql is appended verbatim after the CTE name, so it has to be empty or start with a
        // clause such as where or order by.
        trashBox.append("select * from child_find $whereSql")

        return driveNodeBeanDao.database.rawQuery(trashBox.toString(), null)
    }


    /**
     * Changes only the row's own id. Children still point at oldNodeId through pid until updatePid
     * runs with the same pair.
     */
    fun updateNodeId(oldNodeId: String, newNodeId: String) {
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName
        val updateSql = "update $tableName set $nodeIdColumn = ? where $nodeIdColumn = ?"
        driveNodeBeanDao.database.execSQL(updateSql, arrayOf<Any>(newNodeId, oldNodeId))
        // Raw SQL bypasses greenDAO's entity cache, so detachAll drops cached beans that would
        // still show the old id.
        driveNodeBeanDao.detachAll()
    }

    /**
     * Re-parents every child of oldPid in one statement, using bound arguments instead of quoted
     * literals.
     */
    fun updatePid(oldPid: String, newPid: String) {
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val pidColumn = RowDriveNodeBeanDao.Properties.Pid.columnName
        val sql = "update $tableName set $pidColumn = ? where $pidColumn = ?"
        driveNodeBeanDao.database.execSQL(sql, arrayOf<Any>(newPid, oldPid))
        driveNodeBeanDao.detachAll()
    }

    /**
     * Deletes only the listed rows. Their children stay in the table with a pid that no longer
     * matches any node.
     */
    fun deleteNodes(list: List<String>) {
        if (list.isEmpty()) {
            return
        }
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName

        val idStr = list.joinToString(",") { "'${it.replace("'", "''")}'" }
        val updateSql = "delete from $tableName where $nodeIdColumn in ($idStr)"
        driveNodeBeanDao.database.execSQL(updateSql)
        driveNodeBeanDao.detachAll()
    }


    /**
     * Applies the same id change to sync records. It is separate from updateNodeId, which touches
     * only the node table.
     */
    fun updateSyncNodeId(oldNodeId: String, newNodeId: String) {
        val driveSyncBeanDao = getSyncDao()
        val tableName = driveSyncBeanDao.tablename
        val nodeIdColumn = RowDriveSyncBeanDao.Properties.Node_id.columnName
        val updateSql = "update $tableName set $nodeIdColumn = ? where $nodeIdColumn = ?"
        driveSyncBeanDao.database.execSQL(updateSql, arrayOf<Any>(newNodeId, oldNodeId))
        driveSyncBeanDao.detachAll()
    }

    /**
     * An empty list returns early without touching the table. Otherwise every sync row whose node
     * id is listed is removed.
     */
    fun deleteSyncDatas(list: List<String>) {
        if (list.isEmpty()) {
            return
        }
        val driveSyncBeanDao = getSyncDao()
        val tableName = driveSyncBeanDao.tablename
        val nodeIdColumn = RowDriveSyncBeanDao.Properties.Node_id.columnName

        val idStr = list.joinToString(",") { "'${it.replace("'", "''")}'" }
        val updateSql = "delete from $tableName where $nodeIdColumn in ($idStr)"
        driveSyncBeanDao.database.execSQL(updateSql)
        driveSyncBeanDao.detachAll()
    }

    /**
     * Clears isDownload only for the listed ids and leaves every other row unchanged. An empty
     * list does nothing.
     */
    fun resetDownloadStatus(list: List<String>) {
        if (list.isEmpty()) {
            return
        }
        val driveNodeBeanDao = getDriveDao()
        val tableName = driveNodeBeanDao.tablename
        val nodeIdColumn = RowDriveNodeBeanDao.Properties.Node_id.columnName
        val isDownloadColumn = RowDriveNodeBeanDao.Properties.IsDownload.columnName

        val idStr = list.joinToString(",") { "'${it.replace("'", "''")}'" }
        val updateSql = "update $tableName set $isDownloadColumn = 0 where $nodeIdColumn in ($idStr)"
        driveNodeBeanDao.database.execSQL(updateSql)
        driveNodeBeanDao.detachAll()
    }
}
