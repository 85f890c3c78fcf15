/*
 * Stores libsignal sender keys for one account, one per dialog and key version, reading through
 * the per-account SignalStore cache before the signal database and writing to both. A
 * SenderKeyName's group id is used as the dialog id and its version selects the row. The range and
 * multi-dialog queries read the database directly and skip the cache. Each database failure is
 * logged and becomes an empty result rather than an exception.
 */
package com.im.chat.signal.core;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.DialogKeyStore;
import com.zenlenix.greendaogen.RowDialogKeyStoreDao;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;

/**
 * Dialog (sender) keys in the uid's signal database, one row per dialog and key version, with the
 * loaded records cached in SignalStore.
 */
public class DialogKeyResolver implements SenderKeyStore {
    private final long uid;

    public DialogKeyResolver(long uid) {
        this.uid = uid;
    }

    private RowDialogKeyStoreDao dao() {
        return DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowDialogKeyStoreDao();
    }

    /**
     * An empty record when none is stored.
     */
    @Override
    public SenderKeyRecord loadSenderKey(SenderKeyName name) {
        // A cache hit skips the database, so a record stored here is what later loads return even
        // if its row was never written.
        SenderKeyRecord record = SignalStore.getInstance(uid).getSenderKeyRecord(name);
        if (record != null) {
            return record;
        }
        try {
            // A range of one version selects exactly that version's rows; if there are several,
            // the first in ascending order is used.
            List<DialogKeyStore> rows = listDialogKeysInRange(name.getGroupId(), name.getVersion(), name.getVersion());
            if (!rows.isEmpty()) {
                record = new SenderKeyRecord(rows.get(0).getKeyData());
                // Caches the parsed record so the next load of this name avoids the query.
                SignalStore.getInstance(uid).putSenderKeyRecord(name, record);
                return record;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Reached on a miss and on a query or parse failure; containsSenderKey reports this empty
        // record as absent.
        return new SenderKeyRecord();
    }

    @Override
    public void storeSenderKey(SenderKeyName name, SenderKeyRecord record) {
        // The cache is updated before the database, so loads in this process see the new record
        // even if the write below fails.
        SignalStore.getInstance(uid).putSenderKeyRecord(name, record);
        try {
            // Deleting the version's old rows before inserting keeps one row per dialog and
            // version; if the insert then fails, only the cached record remains.
            dao().deleteInTx(listDialogKeysInRange(name.getGroupId(), name.getVersion(), name.getVersion()));
            // A null id lets the DAO assign the primary key.
            dao().insert(new DialogKeyStore(null, name.getGroupId(), name.getVersion(), record.serialize()));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public boolean containsSenderKey(SenderKeyName name) {
        // Goes through loadSenderKey, so a database hit also fills the cache.
        return !loadSenderKey(name).isEmpty();
    }

    public List<DialogKeyStore> listDialogKeys(String dialogId, long keyVer) {
        return listDialogKeysInRange(dialogId, keyVer, keyVer);
    }

    public List<DialogKeyStore> listDialogKeysInRange(String dialogId, long firstVer, long lastVer) {
        try {
            // between is inclusive at both ends and rows come back by ascending version: firstVer
            // 2 and lastVer 4 give versions 2, 3 and 4 in that order.
            return dao().queryBuilder().where(RowDialogKeyStoreDao.Properties.Dialog_id.eq(dialogId),
                    RowDialogKeyStoreDao.Properties.Key_ver.between(firstVer, lastVer))
                    .orderAsc(RowDialogKeyStoreDao.Properties.Key_ver).list();
        } catch (Exception e) {
            LogUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * The keys of the dialogs from version fromVer on.
     */
    public List<DialogKeyStore> getDialogKeys(List<String> dialogIds, long fromVer) {
        try {
            // Matches fromVer itself and every later version across all listed dialogs, in no
            // stated order.
            return dao().queryBuilder().where(RowDialogKeyStoreDao.Properties.Dialog_id.in(dialogIds),
                    RowDialogKeyStoreDao.Properties.Key_ver.ge(fromVer)).list();
        } catch (Exception e) {
            LogUtils.logException(e);
            return new ArrayList<>();
        }
    }
}
