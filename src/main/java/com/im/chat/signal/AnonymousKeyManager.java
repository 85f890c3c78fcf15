/*
 * Creates, binds, stores and syncs anonymous identity key pairs kept in the signal database of
 * account uid. generateReservedKeys makes fresh identity and signed prekey pairs, returns public
 * seed bundles plus device messages built from the private local bundles, and inserts the
 * KeyPairRow records; bindIdentityKey later stamps the row whose hash matches a server identity
 * key with the bound user, while deleteKeyRecords removes the generated rows again.
 * saveReservedKeys and saveAnonymousKeyBundles take the reverse path, turning received bundles
 * back into key-pair, registration-id and signed-prekey rows, and buildReservedKeyBundles rebuilds
 * bundles from stored rows for syncAnonymousKeyToOtherDevices. Results go through Callback2 with
 * numeric error codes, and successful binding and saving end with refreshIdentitiesLocked so the
 * protocol store reloads its identities.
 */
package com.im.chat.signal;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.KeyPairRow;
import com.zenlenix.database.RegistrationId;
import com.zenlenix.database.RowSecureKey;
import com.zenlenix.database.SignedPreKeyRow;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowKeyPairDao;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.signal.core.DialogKeyResolver;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.AnonymousIdentity;
import im.DeviceMessage;
import im.DialogKey;
import im.Key;
import im.ReservedKeyBundles;
import im.UserKeyBundle;
import im.account.PrepareLinkData;
import im.group.ListAnonymousIdentitiesResp;
import im.user.GetKeyBundleResp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyIdUtil;

public class AnonymousKeyManager {

    /**
     * KEY_VERSION and SIGNED_KEY_VERSION both resolve to this value, 1, so identity keys and
     * signed prekeys carry the same version number.
     */
    private static final int DEFAULT_VERSION = 1;
    public static final int KEY_VERSION = DEFAULT_VERSION;
    public static final int SIGNED_KEY_VERSION = DEFAULT_VERSION;
    static final int PREKEY_COUNT = 6;
    /**
     * Device id written into the bundles and key ids built here, and into the createdAt column of
     * bound key-pair rows.
     */
    static final int DEVICE_TYPE = 1;
    static final int MESSAGE_TYPE = 11;

    /**
     * Outcome of generateReservedKeys: public seed bundles, the device messages built from the
     * private copies, and the rows already inserted, which bindIdentityKey and deleteKeyRecords
     * later act on.
     */
    public static class ReservedKeyResult {
        public final ReservedKeyBundles reservedBundles;
        public final List<DeviceMessage> deviceMessages;
        /**
         * Private, so only code in this file reaches the exact rows that were generated.
         */
        private final List<KeyPairRow> records;

        private ReservedKeyResult(List<KeyPairRow> records, ReservedKeyBundles reservedBundles, List<DeviceMessage> deviceMessages) {
            this.records = records;
            this.reservedBundles = reservedBundles;
            this.deviceMessages = deviceMessages;
        }
    }

    /**
     * Asks the server for the anonymous identities of appId and binds each of them; a null
     * response reports error 107 and binds nothing.
     */
    public static void bindAnonymousIdentities(final long uid, final long appId, final long fromDeviceId, final Callback2<Void> callback) {
        ReqManager.getInstance(uid).listAnonymousIdentities(appId, new TcpReqObserver<ListAnonymousIdentitiesResp>(false) {
            @Override
            public ListAnonymousIdentitiesResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return ListAnonymousIdentitiesResp.parseFrom(packet.getContent());
            }

            @Override
            public void onSuccess(ListAnonymousIdentitiesResp response) {
                if (response == null) {
                    if (callback != null) callback.onError(107);
                } else {
                    bindAllIdentities(uid, appId, response.getIdentitiesList(), callback);
                }
            }
        });
    }

    /**
     * Hands the callback the secure keys stored for uid, as protos. deviceId and iv name the
     * device that asks.
     */
    public static void fetchSecureKeys(final long uid, final long deviceId, final long iv, final Callback2 callback) {
        // Reads every secure key row with no filter; deviceId and iv only reach the debug log.
        List<RowSecureKey> rows = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSecureKeyDao().queryBuilder().list();
        LogUtils.debug("signal--", "fetchSecureKeys: device-" + deviceId + " iv-" + iv + " count-" + rows.size());
        if (callback != null) callback.onSuccess(SignalKeyHelper.toSecureKeyProtos(rows));
    }

    /**
     * bindIdentityKey reports through its callback before it returns, on every path, so both
     * counters are final once the loop ends.
     */
    private static void bindAllIdentities(final long uid, final long appId, List<AnonymousIdentity> identities, Callback2<Void> callback) {
        final AtomicInteger errorCount = new AtomicInteger();
        final AtomicInteger lastErrorCode = new AtomicInteger();
        for (AnonymousIdentity identity : identities) {
            bindIdentityKey(uid, null, appId, identity.getUserId(), identity.getIpk(), new Callback2<Void>() {
                @Override
                public void onError(int code) {
                    errorCount.incrementAndGet();
                    lastErrorCode.set(code);
                }

                @Override
                public void onSuccess(Void result) {
                    CallbackHelper.notifySuccess(this, result);
                }
            });
        }
        if (callback != null) {
            LogUtils.debug("signal--", "bindAllIdentity: errorCount-" + errorCount.get());
            // Fails only when every identity failed, reporting the last code seen; a partial
            // failure or an empty list counts as success. Example: three identities failing with
            // 101, 100, 100 report 100, while two failures out of three report success.
            if (!identities.isEmpty() && errorCount.get() == identities.size()) {
                callback.onError(lastErrorCode.get());
            } else {
                callback.onSuccess(null);
            }
        }

        // Reloads identities even when no callback was given, so the store sees the new owners.
        SignalProtocolStoreImpl.getInstance(uid).refreshIdentitiesLocked();
    }

    static void deleteKeyRecords(long uid, ReservedKeyResult reservedKeyResult, Callback2<Void> callback) {
        DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowKeyPairDao().deleteInTx(reservedKeyResult.records);
        if (callback != null) callback.onSuccess(null);
    }

    /**
     * With no reserved result, the rows come from a database query on the key's hash; with one,
     * its own records are used and a null ikey may fall back to the key of its single bundle.
     */
    static void bindIdentityKey(long uid, ReservedKeyResult reservedKeyResult, long appId, final long bindUserId, final Key ikey, final Callback2<Void> callback) {
        Key localKey = ikey;
        // A null ikey needs a reserved result holding exactly one bundle; no result, no bundle or
        // several bundles report 100.
        if (ikey == null) {
            if (reservedKeyResult != null && reservedKeyResult.reservedBundles.getKeyBundlesCount() == 1) {
                localKey = reservedKeyResult.reservedBundles.getKeyBundles(0).getIkey();
            } else {
                if (callback != null)
                    callback.onError(100);
                return;
            }
        }

        IdentityKey identityKey;
        try {
            // Offset 0 reads the serialized key from its first byte; a malformed key reports 101
            // before any row is changed.
            identityKey = new IdentityKey(localKey.getPk().toByteArray(), 0);
        } catch (InvalidKeyException e) {
            if (callback != null)
                callback.onError(101);
            return;
        }
        // This hash is the lookup key: rows store the same IdentityKey.hashCode in their type
        // field, set both at generation and when bundles are saved.
        final int pkHashCode = identityKey.hashCode();
        List<KeyPairRow> keyPairRows;
        if (reservedKeyResult == null) {
            keyPairRows = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowKeyPairDao().queryBuilder()
                    .where(RowKeyPairDao.Properties.PkHashcode.eq(pkHashCode)).list();
        } else {
            keyPairRows = reservedKeyResult.records;
        }
        // Every row gets the device id, key version and appId, but only a row whose type equals
        // the hash also gets the owner and the key records below; other rows in a reserved batch
        // stay unowned.
        for (KeyPairRow keyPairRow : keyPairRows) {
            keyPairRow.setCreatedAt((long) DEVICE_TYPE);
            keyPairRow.setUpdatedAt((long) KEY_VERSION);
            if (pkHashCode == keyPairRow.type) {
                keyPairRow.setOwnerId(bindUserId);
            }
            keyPairRow.setVersion(appId);
            if (keyPairRow.getType() == pkHashCode) {
                try {
                    // The registration id pairs bindUserId with a key id for device 1, version 1;
                    // insertOrReplace lets a later bind overwrite it.
                    AbstractMessageLite keyId = KeyIdUtil.createKeyId(bindUserId, DEVICE_TYPE, KEY_VERSION);
                    RegistrationId registrationId = new RegistrationId(bindUserId, keyId.toByteArray());
                    DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowRegistrationIdDao().insertOrReplace(registrationId);
                    // The row's publicKey column holds a serialized SignedPreKeyRecord whose key
                    // id names the placeholder user 0; it is rebuilt with a key id for bindUserId
                    // while keeping its timestamp, key pair and signature.
                    SignedPreKeyRecord localSignedRecord = new SignedPreKeyRecord(keyPairRow.getPublicKey());
                    SignalProtos.KeyId newKeyId = SignalProtos.KeyId.newBuilder()
                            .setUserId(bindUserId)
                            .setDeviceId(DEVICE_TYPE)
                            .setVersion(SIGNED_KEY_VERSION)
                            .build();
                    SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(newKeyId, localSignedRecord.getTimestamp(), localSignedRecord.getKeyPair(), localSignedRecord.getSignature());
                    keyPairRow.setPublicKey(signedPreKeyRecord.serialize());

                    SignedPreKeyRow signedPreKeyRow = new SignedPreKeyRow();
                    signedPreKeyRow.setOwnerId(bindUserId);
                    signedPreKeyRow.setCreatedAt((long) DEVICE_TYPE);
                    signedPreKeyRow.setUpdatedAt((long) KEY_VERSION);
                    signedPreKeyRow.setKeyData(signedPreKeyRecord.serialize());
                    DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSignedPreKeyStoreDao().insertOrReplaceInTx(signedPreKeyRow);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    if (callback != null)
                        callback.onError(100);
                    return;
                }
            }
        }
        // One transaction writes all edited rows, including those whose hash did not match.
        DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowKeyPairDao().updateInTx(keyPairRows);

        SignalProtocolStoreImpl.getInstance(uid).refreshIdentitiesLocked();

        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Public-only bundle: the identity public key, and for device 1 the signed prekey public key
     * with its signature; no private bytes go in.
     */
    private static UserKeyBundle buildDeviceKeyBundle(IdentityKey identityKey, byte[] pk, byte[] sign) {
        return UserKeyBundle.newBuilder()
                .setIkey(Key.newBuilder().setVer(KEY_VERSION).setPk(ByteString.copyFrom(identityKey.serialize())))
                .addDeviceBundles(
                        UserKeyBundle.DeviceKeyBundle.newBuilder()
                                .setDeviceId(DEVICE_TYPE)
                                .setSkey(Key.newBuilder().setVer(SIGNED_KEY_VERSION)
                                        .setPk(ByteString.copyFrom(pk))
                                        .setSign(ByteString.copyFrom(sign)))
                ).build();
    }

    /**
     * Full bundle including private keys. Two fields are reused: the identity key's sign holds
     * appId as decimal text, and the signed key's sk holds the whole serialized
     * SignedPreKeyRecord; saveAnonymousKeyBundles reads both back.
     */
    private static UserKeyBundle buildLocalKeyBundle(IdentityKeyPair identityKeyPair, SignedPreKeyRecord signedPreKeyRecord, long bindUserId, long appId) {
        byte[] versionBytes;
        // appId 0 becomes empty bytes, which saveAnonymousKeyBundles fails to parse and turns back
        // into 0; appId 42 becomes the bytes of the text 42, parsed back to 42.
        if (appId == 0) {
            versionBytes = new byte[0];
        } else {
            versionBytes = ("" + appId).getBytes();
        }
        // bindUserId is cast to int here, so only ids that fit in 32 bits come back unchanged.
        return UserKeyBundle.newBuilder()
                .setUserId((int) bindUserId)
                .setIkey(Key.newBuilder().setVer(KEY_VERSION)
                        .setPk(ByteString.copyFrom(identityKeyPair.getPublicKey().serialize()))
                        .setSk(ByteString.copyFrom(identityKeyPair.getPrivateKey().serialize()))
                        .setSign(ByteString.copyFrom(versionBytes))
                ).addDeviceBundles(
                        UserKeyBundle.DeviceKeyBundle.newBuilder()
                                .setDeviceId(DEVICE_TYPE)
                                .setSkey(
                                        Key.newBuilder().setVer(SIGNED_KEY_VERSION)
                                                .setPk(ByteString.copyFrom(signedPreKeyRecord.getKeyPair().getPublicKey().serialize()))
                                                .setSk(ByteString.copyFrom(signedPreKeyRecord.serialize()))
                                )
                ).build();
    }

    /**
     * Rebuilds a local bundle, with owner and appId, from every reloaded row not owned by uid; a
     * row whose key pair or record fails to parse is left out. An empty result makes
     * syncAnonymousKeyToOtherDevices stop with 108.
     */
    public static ReservedKeyBundles buildReservedKeyBundles(long uid){
        List<KeyPairRow> keyPairRows = SignalProtocolStoreImpl.getInstance(uid).reloadIdentities();
        List<UserKeyBundle> keyBundles = new ArrayList<>();
        for (KeyPairRow row : keyPairRows) {
            // Rows owned by uid itself are skipped, matching saveAnonymousKeyBundles, which skips
            // bundles for uid.
            if (row.getOwnerId() == uid) continue;
            try {
                IdentityKeyPair kayPair = new IdentityKeyPair(row.keyPair);
                SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(row.publicKey);
                // The row's version column holds the appId stored at generation, binding or
                // saving.
                UserKeyBundle bundle = buildLocalKeyBundle(kayPair, signedPreKeyRecord, row.getOwnerId(), row.getVersion());
                keyBundles.add(bundle);
            } catch (Exception ignore) {
            }
        }
        return ReservedKeyBundles.newBuilder()
                .addAllKeyBundles(keyBundles)
                .build();
    }


    /**
     * Makes bundleCount identity and signed prekey pairs, fetches the account's own key bundles,
     * and builds device messages from the serialized local bundles; only after that succeeds are
     * the rows inserted and the result delivered. static synchronized means two calls never
     * generate at the same time.
     */
    static synchronized void generateReservedKeys(final long uid, final long bindUserId, final long fromDeviceId, long appId, final int bundleCount, final Callback2<ReservedKeyResult> callback) {
        try {
            // A zero or negative count reports 103 with nothing generated.
            if (bundleCount <= 0) {
                if (callback != null)
                    callback.onError(103);
                return;
            }
            final List<KeyPairRow> keyPairRows = new ArrayList<>();
            ReservedKeyBundles.Builder seedBundles = ReservedKeyBundles.newBuilder();
            ReservedKeyBundles.Builder localBundles = ReservedKeyBundles.newBuilder();

            for (int i = 0; i < bundleCount; i++) {
                ECKeyPair keyPair = Curve.generateKeyPair();
                IdentityKey identityKey = new IdentityKey(keyPair.getPublicKey());
                int pkHashCode = identityKey.hashCode();
                List<KeyPairRow> list = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowKeyPairDao().queryBuilder()
                        .where(RowKeyPairDao.Properties.PkHashcode.eq(pkHashCode)).list();
                // A new key whose hash already exists in a stored row is discarded and the index
                // stepped back, so the loop ends only after bundleCount keys with unused hashes.
                if (list != null && list.size() > 0) {
                    i--;
                    continue;
                }

                IdentityKeyPair identityKeyPair = new IdentityKeyPair(new IdentityKey(keyPair.getPublicKey()), keyPair.getPrivateKey());
                ECKeyPair signalSignedKeyPair = Curve.generateKeyPair();
                // The signed prekey's public key is signed with the new identity private key, and
                // this signature goes out with the seed bundle.
                byte[] signature = Curve.calculateSignature(identityKeyPair.getPrivateKey(), signalSignedKeyPair.getPublicKey().serialize());
                // Placeholder key id of user 0, device 1, version 1; bindIdentityKey later
                // rewrites it for the bound user.
                SignalProtos.KeyId keyId = SignalProtos.KeyId.newBuilder().setUserId(0).setDeviceId(1).setVersion(1).build();
                SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(keyId, System.currentTimeMillis(), signalSignedKeyPair, signature);

                // Both lists get the same keys: the seed list only the public halves and the
                // signature, the local list also the private halves, with owner 0.
                seedBundles.addKeyBundles(buildDeviceKeyBundle(identityKey, signalSignedKeyPair.getPublicKey().serialize(), signature));
                localBundles.addKeyBundles(buildLocalKeyBundle(identityKeyPair, signedPreKeyRecord, 0, appId));
                KeyPairRow keyPairRow = new KeyPairRow();
                keyPairRow.setKeyPair(identityKeyPair.serialize());
                keyPairRow.setPublicKey(signedPreKeyRecord.serialize());

                keyPairRow.setVersion(appId);
                // type stores the identity key hash that bindIdentityKey looks rows up by.
                keyPairRow.setType(pkHashCode);

                keyPairRows.add(keyPairRow);
            }
            final ReservedKeyBundles reservedKeyBundles = seedBundles.build();
            final ReservedKeyBundles reservedKeyBundles$Local = localBundles.build();
            // get Reserved user keys Bundles to build deviceMessages
            final List<Integer> uids = new ArrayList<>();
            // Asks for the bundles of the account's own uid, which createSyncReservedKeyMessages
            // uses with the serialized local bundles.
            uids.add((int) uid);
            ReqManager.getInstance(uid).getKeyBundle(uids, false, new TcpReqObserver<GetKeyBundleResp>(false) {
                @Override
                public GetKeyBundleResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                    return GetKeyBundleResp.parseFrom(packet.getContent());
                }

                @Override
                public void onSuccess(GetKeyBundleResp response) {
                    if (response == null) {
                        // A null response goes through onException and so reports 105.
                        onException(new Throwable("response form server is empty!"), false);
                        return;
                    }
                    List<UserKeyBundle> keyBundles = response.getUserBundlesList();
                    try {
                        List<DeviceMessage> deviceMessages = SignalKeyHelper.createSyncReservedKeyMessages(uid, uid, bindUserId, fromDeviceId, keyBundles, reservedKeyBundles$Local.toByteArray());
                        if (callback != null) {
                            // Rows are inserted only once the device messages exist, so a failed
                            // request or message build leaves the table unchanged.
                            DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowKeyPairDao().insertInTx(keyPairRows);
                            callback.onSuccess(new ReservedKeyResult(keyPairRows, reservedKeyBundles, deviceMessages));
                        }
                    } catch (Exception e) {
                        // A failure while building the messages reports 106 and inserts nothing.
                        LogUtils.logException(e);
                        if (callback != null)
                            callback.onError(106);
                    }
                }

                @Override
                public void onError(int errCode, Packet packet) {
                    onException(new Throwable("sever error code!" + errCode), false);
                }

                @Override
                public void onException(Throwable error, boolean isTimeoutOrBusy) {
                    if (callback != null) {
                        // Timeout or busy reports 1; any other failure, server error codes and
                        // null responses included, reports 105.
                        if (isTimeoutOrBusy) {
                            callback.onError(1);
                        } else {
                            LogUtils.logException(error);
                            callback.onError(105);
                        }
                    }
                }

            });
        } catch (Throwable e) {
            // A throwable raised in this method's own body, such as during key generation, reports
            // 100.
            if (callback != null) {
                LogUtils.logException(e);
                callback.onError(100);
            }
        }
    }

    /**
     * Stores the bundles in the signal session, then reloads identities so the protocol store sees
     * the new rows.
     */
    public static void saveReservedKeys(long uid, ReservedKeyBundles keyBundles) {
        DaoSession signalSession = DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name());
        saveAnonymousKeyBundles(uid, keyBundles, signalSession);
        SignalProtocolStoreImpl.getInstance(uid).refreshIdentitiesLocked();
    }

    /**
     * For each bundle not for uid, builds a key-pair row, and for a positive user id also a
     * registration id and a signed prekey row. A bundle throwing InvalidKeyException or
     * IOException is logged and skipped, and the others are still saved.
     */
    public static void saveAnonymousKeyBundles(long uid, ReservedKeyBundles keyBundles, DaoSession signalDaoSession) {
        // A null or empty set returns without writing anything.
        if (keyBundles == null || keyBundles.getKeyBundlesCount() == 0) return;
        List<UserKeyBundle> userBundles = keyBundles.getKeyBundlesList();
        List<KeyPairRow> keyPairRows = new ArrayList<>();
        List<SignedPreKeyRow> signedPreKeyRows = new ArrayList<>();
        List<RegistrationId> registrationIds = new ArrayList<>();
        for (UserKeyBundle bundle : userBundles) {
            try {
                long bindUserId = bundle.getUserId();
                if (bindUserId == uid) continue;
                int version = bundle.getIkey().getVer();
                long identityKeyVersion = 0L;
                try {
                    // sign carries appId as decimal text: the text 42 gives 42, while empty or
                    // non-numeric bytes leave 0.
                    identityKeyVersion = Long.parseLong(new String(bundle.getIkey().getSign().toByteArray()));
                } catch (Exception ignore) {
                   }
                IdentityKey identityKey = new IdentityKey(bundle.getIkey().getPk().toByteArray(), 0);
                ECPrivateKey privateKey = Curve.decodePrivatePoint(bundle.getIkey().getSk().toByteArray());
                IdentityKeyPair keyPair = new IdentityKeyPair(identityKey, privateKey);
                // Only the first device bundle is read; buildLocalKeyBundle writes exactly one.
                UserKeyBundle.DeviceKeyBundle deviceKeyBundle = bundle.getDeviceBundles(0);
                int deviceId = deviceKeyBundle.getDeviceId();
                // The signed key's version, stored in the updatedAt column of the signed prekey
                // row.
                int keyId = deviceKeyBundle.getSkey().getVer();
                // sk holds the whole serialized record, as buildLocalKeyBundle wrote it, not a
                // bare private key.
                SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(deviceKeyBundle.getSkey().getSk().toByteArray());

                KeyPairRow keyPairRow = new KeyPairRow();
                keyPairRow.setKeyPair(keyPair.serialize());
                keyPairRow.setPublicKey(signedPreKeyRecord.serialize());
                keyPairRow.setOwnerId(bindUserId);
                keyPairRow.setCreatedAt((long) deviceId);
                keyPairRow.setUpdatedAt((long) version);
                keyPairRow.setVersion(identityKeyVersion);
                keyPairRow.setType(identityKey.hashCode());
                keyPairRows.add(keyPairRow);
                // A bundle with user id 0 or less, such as an unbound reserved key built with
                // owner 0, keeps only its key-pair row.
                if (bindUserId <= 0) continue;

                AbstractMessageLite keyId$new = KeyIdUtil.createKeyId(bindUserId, deviceId, version);
                registrationIds.add(new RegistrationId(bindUserId, keyId$new.toByteArray()));

                SignedPreKeyRow signedPreKeyRow = new SignedPreKeyRow();
                signedPreKeyRow.setOwnerId(bindUserId);
                signedPreKeyRow.setCreatedAt((long) deviceId);
                signedPreKeyRow.setUpdatedAt((long) keyId);
                signedPreKeyRow.setKeyData(signedPreKeyRecord.serialize());
                signedPreKeyRows.add(signedPreKeyRow);
            } catch (InvalidKeyException | IOException e) {
                LogUtils.error("signal--", "saveAnonymousKeyBundle: " + e.getMessage());
            }
        }
        // The three tables are written in separate transactions, registration ids first.
        signalDaoSession.getRowRegistrationIdDao().insertOrReplaceInTx(registrationIds);
        signalDaoSession.getRowKeyPairDao().insertOrReplaceInTx(keyPairRows);
        signalDaoSession.getRowSignedPreKeyStoreDao().insertOrReplaceInTx(signedPreKeyRows);
    }

    /**
     * Sends the anonymous key bundles, plus the dialog keys of the account's anonymous groups, to
     * its other devices as device messages. Reports 108 when there are no bundles, 105 on request
     * failure or when no other device exists, and 106 when building the messages throws.
     */
    static void syncAnonymousKeyToOtherDevices(final long uid, final long fromDeviceId, final long appId, final Callback2<List<DeviceMessage>> callback) {
        ReservedKeyBundles reservedKeyBundles = AnonymousKeyManager.buildReservedKeyBundles(uid);
        int bundleCount = reservedKeyBundles.getKeyBundlesCount();
        if (bundleCount == 0) {
            if (callback != null) callback.onError(108);
            return;
        }
        ReqManager.getInstance(uid).getKeyBundleFor((int) uid, false, new TcpReqObserver<GetKeyBundleResp>(false) {
            @Override
            public GetKeyBundleResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return GetKeyBundleResp.parseFrom(packet.getContent());
            }

            @Override
            public void onSuccess(GetKeyBundleResp response) {
                if (response == null) {
                    onException(new Throwable("response form server is empty!"), false);
                    return;
                }
                List<UserKeyBundle> keyBundles = response.getUserBundlesList();
                // No other device exists when there is no bundle, when a single bundle has no
                // devices, or when the first bundle holds only fromDeviceId. Example: devices [3]
                // with fromDeviceId 3 stop with 105, while devices [3, 5] go on.
                if (keyBundles.size() == 0 || (keyBundles.size() == 1 && keyBundles.get(0).getDeviceBundlesCount() == 0) || (keyBundles.get(0).getDeviceBundlesCount() == 1 && keyBundles.get(0).getDeviceBundles(0).getDeviceId() == fromDeviceId)) {
                    onException(new Throwable("have no other devices !"), false);
                    return;
                }
                PrepareLinkData.Builder preLoadData = PrepareLinkData.newBuilder();
                try {
                    preLoadData.setReservedKeyBundles(AnonymousKeyManager.buildReservedKeyBundles(userId));
                    GroupPermissionManager.getInstance().obtainAllAnonyGroupIds(uid, new GroupPermissionManager.AnonyGroupIdsCallback() {
                        @Override
                        public void onError(int msgId, String msg) {
                            //do nothing
                        }

                        @Override
                        public void onSuccess(List<Integer> list) {
                            // Each group id becomes a group dialog id, and the dialog keys
                            // resolved for them are added to the link data; the error branch adds
                            // nothing.
                            List<String > dialogIds = new ArrayList<>(list.size());
                            for (int id : list) {
                                dialogIds.add(TeamUtils.buildGroupDialogId(id));
                            }
                            List<DialogKey> dialogKeyProtos = SignalKeyHelper.toDialogKeyProtos(new DialogKeyResolver(uid).getDialogKeys(dialogIds, 0));
                            preLoadData.addAllDialogKeys(dialogKeyProtos);
                        }
                    });
                    // Serializes the link data, with the reserved bundles and any dialog keys
                    // added by then, and passes it with the device bundles to SignalKeyHelper.
                    final List<DeviceMessage> deviceMessages = SignalKeyHelper.createSyncAnonymousSecretMessages(uid, uid, fromDeviceId, appId, keyBundles, preLoadData.build().toByteArray());
                    callback.onSuccess(deviceMessages);
                } catch (Exception e) {
                    if (callback != null)
                        callback.onError(106);
                }
            }

            @Override
            public void onError(int errCode, Packet packet) {
                onException(new Throwable("sever error code!" + errCode), false);
            }

            @Override
            public void onException(Throwable error, boolean isTimeoutOrBusy) {
                LogUtils.debug("signal--", "syncAnonymousKeyToOtherDevices onException: " + error.getMessage());
                if (callback != null) {
                    callback.onError(105);
                }
            }
        });
    }
}
