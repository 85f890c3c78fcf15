/*
 * Keeps libsignal one-time prekey records for one account in the signal database, each row keyed
 * by the string form of its KeyId. Load and contains share one lookup by that string. storePreKey
 * deletes any row of the id before inserting, so an id maps to at most one row. Failures are
 * logged; only loadPreKey turns them into an exception.
 */
package com.im.chat.signal.core;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.PreKeyRecord2;
import com.zenlenix.greendaogen.RowPreKeyDao;
import com.zenlenix.utils.LogUtils;

import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.util.KeyIdUtil;

/**
 * One-time prekeys in the uid's signal database, one row per key id (KeyIdUtil.keyIdToString).
 */
public class PreKeyDbStore {
    private final long uid;

    public PreKeyDbStore(long uid) {
        this.uid = uid;
    }

    private RowPreKeyDao dao() {
        return DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowPreKeyDao();
    }

    private PreKeyRecord2 find(SignalProtos.KeyId id) {
        // limit(1) before unique() stops unique() from failing when more than one row of the id
        // exists.
        return dao().queryBuilder().where(RowPreKeyDao.Properties.PreKeyId.eq(KeyIdUtil.keyIdToString(id))).limit(1).unique();
    }

    public PreKeyRecord loadPreKey(SignalProtos.KeyId id) throws InvalidKeyIdException {
        try {
            PreKeyRecord2 row = find(id);
            if (row != null) {
                return new PreKeyRecord(row.getData());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Thrown both when no row matches and when the query or parse failed; only the logged
        // exception tells the two apart.
        throw new InvalidKeyIdException("No such prekey: " + KeyIdUtil.keyIdToString(id));
    }

    public boolean containsPreKey(SignalProtos.KeyId id) {
        try {
            // A query failure is reported as absent.
            return find(id) != null;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public void storePreKey(SignalProtos.KeyId id, PreKeyRecord record) {
        try {
            // Removing first replaces an existing key instead of adding a second row; removePreKey
            // logs its own failures, so the insert still runs.
            removePreKey(id);
            dao().insert(new PreKeyRecord2(KeyIdUtil.keyIdToString(id), record.serialize()));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void removePreKey(SignalProtos.KeyId id) {
        try {
            // Deletes every row of the id in one statement; entities already loaded in the session
            // stay attached.
            dao().queryBuilder().where(RowPreKeyDao.Properties.PreKeyId.eq(KeyIdUtil.keyIdToString(id))).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
