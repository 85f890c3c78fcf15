package com.im.contact

import androidx.annotation.WorkerThread
import com.zenlenix.database.Contact2
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.greendaogen.DaoSession
import com.im.contact.model.ContactBean
import com.im.main.CurrentUser

/**
 * Provides utils to [DatabaseHelper.DBCategory.contact]
 * @see DatabaseHelper
 */
object ContactDbHelper {
    /**
     * Returns the database session which reads/writes/updates/deletes contact records.
     */
    @WorkerThread
    @JvmStatic
    @JvmOverloads
    fun getContactDb(uid: Long) = getDbByName(uid)


    /**
     * Returns the database session by [dbName].
     */
    @WorkerThread
    @JvmStatic
    @JvmOverloads
    fun getDbByName(
        uid: Long,
        dbName: String = DatabaseHelper.DBCategory.contact.name
    ): DaoSession? {
        // Returns null until the user's database is ready, so every caller must handle a null
        // session.
        return if (!DatabaseHelper.isUserReady(uid)) null else DatabaseHelper.getUserSession(
            uid,
            dbName
        )
    }

    /**
     * Deletes [removeIds] from the contact database and the sync store,
     * and puts [addIds] into the contact cache.
     */
    @WorkerThread
    @JvmStatic
    fun ContactManager.syncContactCache(
        removeIds: List<Contact2>?,
        addIds: List<ContactBean>?
    ) {
        // Nothing is removed or cached for an owner who is not accessible.
        if (!CurrentUser.isUserAccessible(ownerUserId)) {
            return
        }
        //remove contacts
        removeIds?.let { rowContacts ->
            if (rowContacts.isNotEmpty()) {
                // This lookup does not check isUserReady; a null session skips both the database
                // delete and the sync store removal.
                DatabaseHelper.getUserSession(ownerUserId, DatabaseHelper.DBCategory.contact.name)?.let { session ->
                    session.rowContactDao.deleteInTx(rowContacts)
                    // The sync store is updated only after the delete transaction, and each
                    // contactId is narrowed with toInt, which keeps only its low 32 bits.
                    syncStore.removeContacts(rowContacts.map {
                        it.seq.toInt()
                    })
                }
            }
        }

        //insert contacts into cache
        addIds?.let { addItems ->
            if (addItems.isNotEmpty()) {
                // The cache update runs even when the removal above was skipped; null or empty
                // lists do nothing.
                contactCache.addStrangerToDBAsync(addItems, true)
            }
        }
    }

}
