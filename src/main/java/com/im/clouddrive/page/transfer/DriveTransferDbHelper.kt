/*
 * Reads and writes one user's cloud drive transfer records through greenDAO. The DaoSession for
 * the given uid opens lazily on first use, so construction touches no database; batch deletes and
 * updates each run in one transaction.
 */
package com.im.clouddrive.page.transfer

import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.DriveTransferBean
import com.zenlenix.greendaogen.DaoSession
import com.zenlenix.greendaogen.RowDriveTransferDao

class DriveTransferDbHelper(mUid: Long) {

    private val driveDaoSessionLazy = lazy {
        DatabaseHelper.getUserSession(mUid, DatabaseHelper.DBCategory.cloudDrive.name)
    }

    private val driveDaoSession: DaoSession by driveDaoSessionLazy

    fun deleteTransfers(rowTransferList: Collection<DriveTransferBean>) {
        driveDaoSession.rowDriveTransferDao.deleteInTx(rowTransferList)
    }

    fun clearTransfers() {
        driveDaoSession.rowDriveTransferDao.deleteAll()
    }

    fun deleteByNodeIds(nodeIdList: MutableList<String>) {
        // Deletes matching rows directly in the database; entities already loaded stay in
        // greenDAO's identity scope.
        driveDaoSession.rowDriveTransferDao.queryBuilder().where(RowDriveTransferDao.Properties.NodeId.`in`(nodeIdList)).buildDelete().executeDeleteWithoutDetachingEntities()
    }

    fun insertTransfer(drive: DriveTransferBean) {
        driveDaoSession.rowDriveTransferDao.insert(drive)
    }

    fun getAllTransfers(): MutableList<DriveTransferBean> {
        return driveDaoSession.rowDriveTransferDao.queryBuilder().list();
    }

    /**
     * Returns the first row matching both node id and type, or null when none does.
     */
    fun findTransfer(nodeId: String, type: Int): DriveTransferBean? {
        val list = driveDaoSession.rowDriveTransferDao.queryBuilder().
                where(RowDriveTransferDao.Properties.NodeId.eq(nodeId),
                RowDriveTransferDao.Properties.Type.eq(type)).list()
        return if (list.size > 0) {
            list[0]
        } else null
    }

    fun refreshTransfer(drive: DriveTransferBean) {
        // Relies on the entity's own update, so the bean must be attached to a DAO session, such
        // as one from insert or a query here.
        drive.update()
    }

    fun updateTransfers(rowTransferList: Collection<DriveTransferBean>) {
        driveDaoSession.rowDriveTransferDao.updateInTx(rowTransferList)
    }
}
