package com.im.chat.signal.core;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.SessionKeyRow;
import com.zenlenix.greendaogen.RowSessionKeyStoreDao;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.SessionRecord;

/**
 * Sessions in the uid's signal database. A row's address is kept in reused columns, as the store's
 * flusher writes it: owner id = user id, created at = device id, updated at = identity version.
 * The newest row of an address is its session.
 */
public class SessionDbStore {
    private final long uid;

    public SessionDbStore(long uid) {
        this.uid = uid;
    }

    private RowSessionKeyStoreDao dao() {
        return DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSessionKeyStoreDao();
    }

    private List<SessionKeyRow> rows(SignalProtocolAddress address) {
        return dao().queryBuilder().where(RowSessionKeyStoreDao.Properties.OwnerId.eq(address.getUid()),
                        RowSessionKeyStoreDao.Properties.CreatedAt.eq(address.getDeviceId()),
                        RowSessionKeyStoreDao.Properties.UpdatedAt.eq(address.getIv()))
                .orderDesc(RowSessionKeyStoreDao.Properties.Id).list();
    }

    /**
     * Null when the address has no stored session.
     */
    public SessionRecord loadSession(SignalProtocolAddress address) {
        try {
            List<SessionKeyRow> rows = rows(address);
            if (!rows.isEmpty()) {
                return new SessionRecord(rows.get(0).getSessionKey());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public boolean containsSession(SignalProtocolAddress address) {
        SessionRecord record = loadSession(address);
        return record != null && record.getSessionState().hasSenderChain();
    }

    public void deleteSession(SignalProtocolAddress address) {
        try {
            dao().deleteInTx(rows(address));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * name is the user id.
     */
    public void deleteAllSessions(String name) {
        try {
            dao().queryBuilder().where(RowSessionKeyStoreDao.Properties.OwnerId.eq(Long.parseLong(name)))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The device ids other than 1 (the primary device) that the user has sessions with.
     */
    public List<Integer> getSubDeviceSessions(String name) {
        List<Integer> devices = new ArrayList<>();
        try {
            for (SessionKeyRow row : dao().queryBuilder().where(RowSessionKeyStoreDao.Properties.OwnerId.eq(Long.parseLong(name))).list()) {
                int deviceId = (int) row.getCreatedAt();
                if (deviceId != 1 && !devices.contains(deviceId)) {
                    devices.add(deviceId);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return devices;
    }
}
