/*
 * Reads and writes signed pre-key records for one account's signal database, one row per key id,
 * matched on user id, device id and version. Every method holds a class-wide lock, so access from
 * all accounts' instances is serialized. Query errors are logged and treated as absent, except in
 * loadSignedPreKey, which reports the failure and throws InvalidKeyIdException.
 */
package com.im.chat.signal.core;

import android.util.Base64;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.SignedPreKeyRow;
import com.zenlenix.greendaogen.RowSignedPreKeyStoreDao;
import com.zenlenix.utils.LogUtils;
import com.im.common.util.ImLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyStore;
import org.whispersystems.libsignal.util.KeyIdUtil;

public class SignedPreKeyDbStore implements SignedPreKeyStore {
    private final long uid;
    /**
     * Static, so it serializes signed pre-key database access across every uid's instance, not
     * just this one.
     */
    private static final Object DB_LOCK = new Object();

    public SignedPreKeyDbStore(long uid) {
        this.uid = uid;
    }

    @Override
    public boolean containsSignedPreKey(SignalProtos.KeyId id) {
        SignedPreKeyRow record = null;
        synchronized (DB_LOCK) {
            try {
                record = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSignedPreKeyStoreDao().queryBuilder()
                        .where(RowSignedPreKeyStoreDao.Properties.User_id.eq(KeyIdUtil.getUserId(id)),
                                RowSignedPreKeyStoreDao.Properties.Device_id.eq(KeyIdUtil.getDeviceId(id)),
                                RowSignedPreKeyStoreDao.Properties.Version.eq(KeyIdUtil.getVersion(id)))
                        .unique();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // False when the query fails, finds no row, or finds a row with no key data.
        return record != null && record.getKeyData() != null;
    }

    @Override
    public SignedPreKeyRecord loadSignedPreKey(SignalProtos.KeyId id) throws InvalidKeyIdException {
        // Returns the parsed record when a row matches. A missing row, or any error including a
        // record that fails to parse, falls through to the report and throw below.
        synchronized (DB_LOCK) {
            // Stays empty when no row matched, so the message then carries only the uid and key
            // id.
            String msg = "";
            try {
                SignedPreKeyRow record = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSignedPreKeyStoreDao().queryBuilder()
                        .where(RowSignedPreKeyStoreDao.Properties.User_id.eq(id.getUserId()),
                                RowSignedPreKeyStoreDao.Properties.Device_id.eq(id.getDeviceId()),
                                RowSignedPreKeyStoreDao.Properties.Version.eq(id.getVersion()))
                        .unique();
                if (record != null) {
                    return new SignedPreKeyRecord(record.getKeyData());
                }
            } catch (Exception e) {
                msg = e.getMessage();
            }
            // This text is reported with a QE prefix and logged, both as Base64 without line
            // breaks, then thrown as the exception message unencoded.
            String s = " No such key: " + uid + "-11-22-" + KeyIdUtil.keyIdToString(id) + "--" + msg;
            ImLogger.report("QE" + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP), false);
            LogUtils.error("signal--", Base64.encodeToString(s.getBytes(), Base64.NO_WRAP));
            throw new InvalidKeyIdException(s);
        }
    }

    @Override
    public List<SignedPreKeyRecord> loadSignedPreKeys() {
        synchronized (DB_LOCK) {
            List<SignedPreKeyRecord> records = new ArrayList<>();
            List<SignedPreKeyRow> rows = null;
            try {
                rows = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSignedPreKeyStoreDao().queryBuilder()
                        .list();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Rows are parsed in order, and one record that fails to parse stops the loop, so the
            // list holds only the records before it. Example: rows A, B (bad), C return just A. A
            // failed query returns an empty list.
            if (rows != null) {
                try {
                    for (int i = 0; i < rows.size(); i++) {
                        records.add(new SignedPreKeyRecord(rows.get(i).getKeyData()));
                    }
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
            return records;
        }
    }

    @Override
    public void removeSignedPreKey(SignalProtos.KeyId id) {
        // Looks the row up first and deletes it only if found, so removing a missing key does
        // nothing. Errors are logged and swallowed.
        synchronized (DB_LOCK) {
            try {
                SignedPreKeyRow record = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSignedPreKeyStoreDao().queryBuilder()
                        .where(RowSignedPreKeyStoreDao.Properties.User_id.eq(KeyIdUtil.getUserId(id)),
                                RowSignedPreKeyStoreDao.Properties.Device_id.eq(KeyIdUtil.getDeviceId(id)),
                                RowSignedPreKeyStoreDao.Properties.Version.eq(KeyIdUtil.getVersion(id)))
                        .unique();
                if (record != null) {
                    DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSignedPreKeyStoreDao().delete(record);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void storeSignedPreKey(SignalProtos.KeyId id, SignedPreKeyRecord record) {
        synchronized (DB_LOCK) {
            // Row columns carry the key id: owner id from user id, created-at from device id and
            // updated-at from version.
            SignedPreKeyRow s = new SignedPreKeyRow();
            s.setOwnerId(KeyIdUtil.getUserId(id));
            s.setCreatedAt(KeyIdUtil.getDeviceId(id));
            s.setUpdatedAt(KeyIdUtil.getVersion(id));
            s.setKeyData(record.serialize());

            try {
                long tagId = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSignedPreKeyStoreDao().insertOrReplace(s);
                // A non-positive row id is treated as a failure. Failures are logged, and the
                // caller is not told.
                if (tagId <= 0) throw new Exception("" + tagId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
