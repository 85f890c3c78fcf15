package com.im.chat.signal.core;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.KeyPairRow;
import com.zenlenix.database.RegistrationId;
import com.zenlenix.database.RowIdentityKeyStore;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowIdentityKeyStoreDao;
import com.zenlenix.greendaogen.RowKeyPairDao;
import com.zenlenix.greendaogen.RowRegistrationIdDao;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.protocol.SignalProtos;

/**
 * Identity keys in the uid's signal database, in the columns SignalKeyHelper writes: own key pairs
 * (owner id, created at = device id, updated at = key version), other users' public identity keys
 * (owner id, create time = device id, expire time = key version) and registration ids (timestamp
 * = user id, data = the serialized KeyId).
 */
public class IdentityDbStore {
    private final long uid;

    public IdentityDbStore(long uid) {
        this.uid = uid;
    }

    private DaoSession session() {
        return DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name());
    }

    public List<KeyPairRow> loadKeyPairRows() {
        try {
            return session().getRowKeyPairDao().queryBuilder().list();
        } catch (Exception e) {
            LogUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * The newest own key pair of the address's user and device.
     */
    public IdentityKeyPair getIdentityKeyPair(SignalProtocolAddress address) {
        try {
            List<KeyPairRow> rows = session().getRowKeyPairDao().queryBuilder()
                    .where(RowKeyPairDao.Properties.OwnerId.eq(address.getUid()),
                            RowKeyPairDao.Properties.CreatedAt.eq(address.getDeviceId()))
                    .orderDesc(RowKeyPairDao.Properties.UpdatedAt).limit(1).list();
            if (!rows.isEmpty()) {
                return new IdentityKeyPair(rows.get(0).getKeyPair());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * The address's user's registration id; the empty KeyId when none is stored.
     */
    public SignalProtos.KeyId getLocalRegistrationId(SignalProtocolAddress address) {
        try {
            List<RegistrationId> rows = session().getRowRegistrationIdDao().queryBuilder()
                    .where(RowRegistrationIdDao.Properties.Timestamp.eq(address.getUid()))
                    .orderDesc(RowRegistrationIdDao.Properties.Id).limit(1).list();
            if (!rows.isEmpty()) {
                return SignalProtos.KeyId.parseFrom(rows.get(0).getData());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return SignalProtos.KeyId.getDefaultInstance();
    }

    /**
     * The newest public identity key of the address's user and key version.
     */
    public IdentityKey loadIdentityKey(SignalProtocolAddress address) {
        try {
            List<RowIdentityKeyStore> rows = session().getRowIdentityKeyStoreDao().queryBuilder()
                    .where(RowIdentityKeyStoreDao.Properties.OwnerId.eq(address.getUid()),
                            RowIdentityKeyStoreDao.Properties.ExpireTime.eq(address.getIv()))
                    .orderDesc(RowIdentityKeyStoreDao.Properties.KeyId).limit(1).list();
            if (!rows.isEmpty()) {
                return new IdentityKey(rows.get(0).getKeyData(), 0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * The newest public identity key row of the user, whatever its version.
     */
    public RowIdentityKeyStore findByUserId(long userId) {
        try {
            List<RowIdentityKeyStore> rows = session().getRowIdentityKeyStoreDao().queryBuilder()
                    .where(RowIdentityKeyStoreDao.Properties.OwnerId.eq(userId))
                    .orderDesc(RowIdentityKeyStoreDao.Properties.ExpireTime).limit(1).list();
            return rows.isEmpty() ? null : rows.get(0);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
