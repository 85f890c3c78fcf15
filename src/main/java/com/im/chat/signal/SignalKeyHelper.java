/*
 * Converts key material between protobuf messages and database rows, builds per-device messages
 * encrypted with the Signal protocol, and saves a device's full key set. On the sending side,
 * every create*Messages method calls generateDeviceMessages. That method starts one background
 * task per user bundle, each running createSingleUserDeviceMessages to encrypt the payload for
 * each of that user's devices, and waits on a latch for all of them. On the storing side,
 * saveLinkData, storeDeviceSecrets and storeIdentityKeyBundle build the identity, registration and
 * signed-prekey rows and pass them to saveAllKeyRecords, which clears and rewrites each signal
 * table of the account. Key ids here always come from KeyIdUtil.createKeyId(owner, device,
 * version), so stored records are addressed by that triple.
 */
package com.im.chat.signal;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RegistrationId;
import com.zenlenix.database.RowIdentityKeyStore;
import com.zenlenix.database.RowSecureKey;
import com.zenlenix.database.KeyPairRow;
import com.zenlenix.database.SignedPreKeyRow;
import com.zenlenix.database.DialogKeyStore;
import com.zenlenix.database.util.DbManager;
import com.zenlenix.database.PreKeyRecord2;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import app.crypto.KeyBundle;
import app.crypto.KeyPairBundle;
import app.crypto.RegisteredIdentity;
import com.im.chat.signal.core.SessionCipherUtil;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.chat.signal.core.SignalStore;
import com.im.chat.signal.core.SignalPrefs;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserAccountManager2;

import im.DeviceMessage;
import im.DialogKey;
import im.Key;
import im.ReservedKeyBundles;
import im.SecureKey;
import im.UserKeyBundle;
import im.account.DeviceSecrets;
import im.account.PrepareLinkData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.protocol.CiphertextMessage;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyIdUtil;

public class SignalKeyHelper {

    private static final String LOG_TAG = "com.im.chat.signal.h0";
    public final static String CREATE_DEVICE_MESSAGE_TAG = "createDeviceMessage";

    static {
        // Sets up, at class load, the executor that the tasks in generateDeviceMessages reach
        // through the tag they carry.
        ExecutorsManager.preloadExecutor(CREATE_DEVICE_MESSAGE_TAG, 6);
    }

    /**
     * Holds the identity-key and signed-prekey versions that storeDeviceSecrets has just saved. It
     * lets the caller learn which versions are now current.
     */
    public static class KeyVersionPair {
        public final int identityKeyVersion;
        public final int signedPreKeyVersion;

        public KeyVersionPair(int identityKeyVersion, int signedPreKeyVersion) {
            this.identityKeyVersion = identityKeyVersion;
            this.signedPreKeyVersion = signedPreKeyVersion;
        }
    }

    /**
     * Maps each DialogKey to a row. The dialog id goes into the name, the key version into
     * updatedAt, and the serialized key into keyData. An empty list gives an empty list.
     */
    private static List<DialogKeyStore> toDialogKeyEntities(List<DialogKey> keys) {
        List<DialogKeyStore> rsList = new ArrayList<>(keys.size());
        for (DialogKey k : keys) {
            DialogKeyStore item = new DialogKeyStore();
            item.setName(k.getDialogId());
            item.setUpdatedAt(k.getKeyVer());
            item.setKeyData(k.getKey().toByteArray());
            rsList.add(item);
        }
        return rsList;
    }

    /**
     * Reverse of toDialogKeyEntities, with one extra field: keyIter is read by parsing the stored
     * bytes as a SenderKeyRecord and taking the iteration of its sender chain key.
     */
    static List<DialogKey> toDialogKeyProtos(List<DialogKeyStore> keys) {
        List<DialogKey> rsList = new ArrayList<>(keys.size());
        for (DialogKeyStore k : keys) {
            // keyIter stays 0 when the bytes do not parse, so a damaged row still yields a proto
            // rather than failing the whole list.
            int keyIter = 0;
            try {
                SenderKeyRecord skr = new SenderKeyRecord(k.getKeyData());
                keyIter = skr.getSenderKeyState().getSenderChainKey().getIteration();
            } catch (IOException | InvalidKeyIdException e) {
                // ignore
            }
            DialogKey item = DialogKey.newBuilder()
                    .setDialogId(k.getName())
                    .setKeyVer((int) k.getUpdatedAt())
                    .setKey(ByteString.copyFrom(k.getKeyData()))
                    .setKeyIter(keyIter)
                    .build();
            rsList.add(item);
        }
        return rsList;
    }

    /**
     * Field mapping: algorithm becomes the type value, alias becomes the id, and secret becomes
     * the key bytes. toSecureKeyEntities does the reverse.
     */
    static List<SecureKey> toSecureKeyProtos(List<RowSecureKey> keys) {
        List<SecureKey> rsList = new ArrayList<>(keys.size());
        for (RowSecureKey k : keys) {
            SecureKey item = SecureKey.newBuilder()
                    .setTypeValue(k.getAlgorithm())
                    .setId(k.getAlias())
                    .setKey(ByteString.copyFrom(k.getSecret()))
                    .build();
            rsList.add(item);
        }
        return rsList;
    }
    public static List<RowSecureKey> toSecureKeyEntities(List<SecureKey> keys) {
        List<RowSecureKey> rsList = new ArrayList<>(keys.size());
        for (SecureKey k : keys) {
            // The first constructor argument is left null. The remaining three fields mirror
            // toSecureKeyProtos in reverse.
            RowSecureKey item = new RowSecureKey(null, k.getTypeValue(), k.getId(),
                    k.getKey().toByteArray());
            rsList.add(item);
        }
        return rsList;
    }

    /**
     * Rebuilds a key pair from a proto Key: pk is decoded as a curve point starting at offset 0,
     * and sk as a private key. Malformed bytes raise InvalidKeyException, which the storing
     * callers catch and turn into a failed save.
     */
    private static ECKeyPair toEcKeyPair(Key key) throws InvalidKeyException {
        ECPublicKey ecPublicKey = Curve.decodePoint(key.getPk().toByteArray(), 0);
        ECPrivateKey privateKey = Curve.decodePrivatePoint(key.getSk().toByteArray());
        return new ECKeyPair(ecPublicKey, privateKey);
    }

    /**
     * Stores the public identity key for the account. The device id is written to the createTime
     * column and the key version to the expireTime column, so readers of this row must use those
     * columns in that sense.
     */
    private static RowIdentityKeyStore buildIdentityKeyRecord(long accountId, long deviceId, long keyVersion, IdentityKey identityKeyPublic) {
        RowIdentityKeyStore r2 = new RowIdentityKeyStore();
        r2.setOwnerId(accountId);
        r2.setCreateTime(deviceId);
        r2.setExpireTime(keyVersion);
        r2.setKeyData(identityKeyPublic.serialize());
        return r2;
    }

    /**
     * Same column use as buildIdentityKeyRecord, with the device id in createdAt and the version
     * in updatedAt. It holds the full serialized pair. The type column receives the hash code of
     * the public key.
     */
    private static KeyPairRow buildIdentityKeyPairRecord(long accountId, long deviceId, long keyVersion, IdentityKeyPair identityKeyPair) {
        KeyPairRow r2 = new KeyPairRow();
        r2.setOwnerId(accountId);
        r2.setCreatedAt(deviceId);
        r2.setUpdatedAt(keyVersion);
        r2.setKeyPair(identityKeyPair.serialize());
        r2.setType(identityKeyPair.getPublicKey().hashCode());
        return r2;
    }

    /**
     * Generates a fresh curve key pair and signs its serialized public key with the identity
     * private key, which is what lets a peer check the signed prekey against the identity. It
     * returns null after logging when any step throws, so callers must handle a null result;
     * saveLinkData, for one, returns false on it.
     */
    public static KeyPairBundle createSignedPreKey(RegisteredIdentity identityKeyHolder) {
        try {
            ECKeyPair ecKeyPair = Curve.generateKeyPair();
            byte[] signature = Curve.calculateSignature(identityKeyHolder.identityKeyPair.getPrivateKey(),
                    ecKeyPair.getPublicKey().serialize());
            KeyPairBundle res = new KeyPairBundle(signature, ecKeyPair);
            return res;
        } catch (Exception e) {
            LogUtils.error(LOG_TAG + "--", "createSignedPreKey: " + e.getMessage());
        }
        return null;
    }

    private static SignedPreKeyRow buildSignedPreKeyRecord(long accountId, long deviceId, long keyVersion,
                                                           ECKeyPair ecKeyPair, byte[] signature) {
        // The record id combines account, device and version. Later lookups, such as in
        // signUserDeviceInfo, rebuild the same triple to find this record.
        SignalProtos.KeyId keyId = KeyIdUtil.createKeyId(accountId, deviceId, keyVersion);
        // The record is stamped with the current wall-clock time in milliseconds.
        SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(keyId,
                System.currentTimeMillis(),
                ecKeyPair,
                signature);

        SignedPreKeyRow r1 = new SignedPreKeyRow();
        r1.setOwnerId(accountId);
        r1.setCreatedAt(deviceId);
        r1.setUpdatedAt(keyVersion);
        r1.setKeyData(signedPreKeyRecord.serialize());
        return r1;
    }

    /**
     * Runs createSingleUserDeviceMessages for every user bundle in parallel and gathers the
     * results into one list. Messages for one user stay together, but the order between users
     * depends on which task finishes first. With an empty bundle list the latch starts at zero,
     * await returns at once, and an empty list comes back.
     */
    private static List<DeviceMessage> generateDeviceMessages(long accountId, long userId, long deviceId,
                                                              long identityKeyVersion,
                                                              List<UserKeyBundle> keyBundles,
                                                              DeviceMessage.Type messageType, byte[] encrypt, DeviceMessage.MetaDialogKeyID metaDialogKeyId) throws Exception {
        // Only addAll is called from the worker threads. Making it synchronized keeps concurrent
        // appends from different tasks from corrupting the list.
        List<DeviceMessage> messages = new ArrayList<DeviceMessage>() {
            @Override
            public synchronized boolean addAll(@NonNull Collection c) {
                return super.addAll(c);
            }
        };
        CountDownLatch signal = new CountDownLatch(keyBundles.size());
        // A single shared exception is created in advance. The first failing task attaches its
        // error as the cause, and the waiting thread throws it after all tasks end.
        Exception ex = new Exception();
        AtomicBoolean hasEx = new AtomicBoolean();
        for (UserKeyBundle keyBundle : keyBundles) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        long t2 = System.currentTimeMillis();
                        // Once any task has failed, tasks that start later skip the encryption
                        // work, since the whole call will throw anyway.
                        if(!hasEx.get()) messages.addAll(createSingleUserDeviceMessages(accountId, userId, deviceId, identityKeyVersion, keyBundle, messageType,
                                encrypt, metaDialogKeyId));
                        LogUtils.debug("signal--", "createsecuremsg :"+keyBundle.getUserId()+" cost:"+(System.currentTimeMillis()-t2));
                    } catch (Exception e) {
                        // getAndSet makes only the first failure set the cause. initCause may be
                        // called only once, so a second call would throw inside the catch block.
                        if (!hasEx.getAndSet(true)) ex.initCause(e);
                        LogUtils.debug("signal--", "generateSingleUserDeviceMsg: error " + e.getMessage());
                    } finally {
                        // Counting down in finally means every task releases the latch even on
                        // failure. Without it, await would block forever after an exception.
                        signal.countDown();
                    }
                }
            }.setTag(CREATE_DEVICE_MESSAGE_TAG).start();
        }
        // Blocks the calling thread until every bundle's task has finished, so callers must not
        // invoke these methods on a thread that the tasks themselves need.
        signal.await();
        if (hasEx.get()) {
            throw ex;
        }
        return messages;
    }

    /**
     * Encrypts a dialog key for every device in the bundles. It is the only wrapper that passes a
     * MetaDialogKeyID through to the messages.
     */
    public static List<DeviceMessage> createDialogKeyMessages(long accountId, long userId, long deviceId,
                                                              long identityKeyVersion,
                                                              List<UserKeyBundle> keyBundles,
                                                              byte[] encrypt, DeviceMessage.MetaDialogKeyID m2) throws Exception {
        return generateDeviceMessages(accountId, userId, deviceId, identityKeyVersion,
                keyBundles, DeviceMessage.Type.DIALOG_KEY, encrypt, m2);

    }

    /**
     * Same fan-out as createDialogKeyMessages, but tagged KEY_PATCH and with no dialog key id.
     */
    public static List<DeviceMessage> createKeyPatchMessages(long accountId, long userId, long deviceId,
                                                             long identityKeyVersion,
                                                             List<UserKeyBundle> keyBundles,
                                                             byte[] encrypt) throws Exception {
        return generateDeviceMessages(accountId, userId, deviceId, identityKeyVersion,
                keyBundles, DeviceMessage.Type.KEY_PATCH, encrypt, null);
    }

    /**
     * Same fan-out, tagged SYNC_SECURE_KEY, with no dialog key id.
     */
    public static List<DeviceMessage> createSyncSecureKeyMessages(long accountId, long userId, long deviceId,
                                                                  long identityKeyVersion,
                                                                  List<UserKeyBundle> keyBundles,
                                                                  byte[] encrypt) throws Exception {
        return generateDeviceMessages(accountId, userId, deviceId, identityKeyVersion,
                keyBundles, DeviceMessage.Type.SYNC_SECURE_KEY, encrypt, null);
    }


    /**
     * For one user bundle, builds a PreKeyBundle for each device and encrypts the same payload to
     * each one. accountId selects the local protocol store, while fromAccountId, fromDeviceId and
     * fromIdentityKeyVersion form the sender address. For a user with three devices, the result is
     * three DeviceMessages, in bundle order.
     */
    private static List<DeviceMessage> createSingleUserDeviceMessages(long accountId,
                                                                      long fromAccountId,
                                                                      long fromDeviceId,
                                                                      long fromIdentityKeyVersion,
                                                                      UserKeyBundle keyBundle,
                                                                      DeviceMessage.Type messageType,
                                                                      byte[] encrypt,
                                                                      DeviceMessage.MetaDialogKeyID metaDialogKeyId) throws Exception {
        List<DeviceMessage> messages = new ArrayList<>();
        List<UserKeyBundle.DeviceKeyBundle> bundles = keyBundle.getDeviceBundlesList();
        for (int i = 0; i < bundles.size(); ++i) {
            UserKeyBundle.DeviceKeyBundle db = bundles.get(i);
            SignalProtocolStoreImpl protocolStore = SignalProtocolStoreImpl.getInstance(accountId);
            long keyBundleUserId = keyBundle.getUserId();
            // The identity key and its version come from the user-level bundle and are shared by
            // all of that user's devices. The signed prekey is read per device.
            long ikv = keyBundle.getIkey().getVer();
            IdentityKey identityKey = new IdentityKey(keyBundle.getIkey().getPk().toByteArray(), 0);
            int deviceId = db.getDeviceId();
            long spkv = db.getSkey().getVer();
            SignalProtocolAddress targetAddress = SignalStore.getInstance(accountId).getAddress(keyBundleUserId, deviceId, ikv);

            SignalProtos.KeyId oneTimePreKeyId = null;
            ECPublicKey oneTimePublicKey = null;
            // A one-time prekey is included only when its version is nonzero. With version 0, both
            // its id and public key stay null, and the PreKeyBundle is built without one.
            if (db.getOkey().getVer() != 0) {
                oneTimePreKeyId = KeyIdUtil.createKeyId(keyBundleUserId, deviceId, (long) db.getOkey().getVer());
                oneTimePublicKey = Curve.decodePoint(db.getOkey().getPk().toByteArray(), 0);
            }

            SignalProtos.KeyId identityKeyId = KeyIdUtil.createKeyId(keyBundleUserId, deviceId, ikv);
            SignalProtos.KeyId signedPreKeyId = KeyIdUtil.createKeyId(keyBundleUserId, deviceId, spkv);

            ECPublicKey signedPublicKey = Curve.decodePoint(db.getSkey().getPk().toByteArray(), 0);
            byte[] signature = db.getSkey().getSign().toByteArray();
            PreKeyBundle preKeyBundle = new PreKeyBundle(
                    identityKeyId, deviceId, oneTimePreKeyId, oneTimePublicKey,
                    signedPreKeyId, signedPublicKey, signature, identityKey);
            CiphertextMessage ciphertextMessage = SessionCipherUtil.encrypt2(
                    SignalStore.getInstance(accountId).getAddress(fromAccountId, fromDeviceId, fromIdentityKeyVersion),
                    targetAddress, preKeyBundle, protocolStore, encrypt);
            // The ids and versions are narrowed to int to fit the message fields. Values beyond
            // int range would be truncated.
            DeviceMessage.Builder dmBuilder = DeviceMessage.newBuilder()
                    .setSourceUser((int) fromAccountId)
                    .setSourceDevice((int) fromDeviceId)
                    .setSourceIv((int) fromIdentityKeyVersion)
                    .setTargetUser((int) keyBundleUserId)
                    .setTargetDevice(deviceId)
                    .setTargetIv((int) ikv)
                    .setType(messageType)
                    .setContent(ByteString.copyFrom(ciphertextMessage.serialize()));
            // Only dialog-key messages carry a MetaDialogKeyID. For the other types the field is
            // left unset.
            if (metaDialogKeyId != null) {
                dmBuilder.setMetaDialogKeyId(metaDialogKeyId);
            }
            messages.add(dmBuilder.build());
        }
        return messages;
    }

    /**
     * Fan-out tagged SYNC_RESERVED_KEY_BUNDLE that encrypts the given key bytes for every device.
     */
    static List<DeviceMessage> createSyncReservedKeyMessages(long accountId, long userId, long deviceId,
                                                             long identityKeyVersion,
                                                             List<UserKeyBundle> keyBundles,
                                                             byte[] keyBytes) throws Exception {
        return generateDeviceMessages(accountId, userId, deviceId, identityKeyVersion,
                keyBundles, DeviceMessage.Type.SYNC_RESERVED_KEY_BUNDLE, keyBytes, null);
    }

    /**
     * Fan-out tagged SYNC_ANONYMOUS_SECRETS, otherwise identical to createSyncReservedKeyMessages.
     */
    static List<DeviceMessage> createSyncAnonymousSecretMessages(long accountId, long userId, long deviceId,
                                                                 long identityKeyVersion,
                                                                 List<UserKeyBundle> keyBundles,
                                                                 byte[] keyBytes) throws Exception {
        return generateDeviceMessages(accountId, userId, deviceId, identityKeyVersion,
                keyBundles, DeviceMessage.Type.SYNC_ANONYMOUS_SECRETS, keyBytes, null);
    }

    /**
     * Signs the text "toSignUserId.device.signUserId" with the private key of toSignUserId's
     * current signed prekey and returns it as unwrapped Base64. For example, user 42 on device 3,
     * signed for user 7, signs the bytes of "42.3.7". The prekey is found by rebuilding the key id
     * from the user info's device and signed-prekey version.
     */
    public static String signUserDeviceInfo(long toSignUserId, long signUserId) throws Exception {
        UserInfo toSignUserInfo = UserAccountManager2.getInstance().getUserInfoById(toSignUserId);
        SignalProtos.KeyId signedPreKeyId = KeyIdUtil.createKeyId(toSignUserId, toSignUserInfo.getDevice(), toSignUserInfo.getSv());
        SignedPreKeyRecord signedPreKeyRecord = SignalProtocolStoreImpl.getInstance(toSignUserId).loadSignedPreKey(signedPreKeyId);
        byte[] signUserDeviceInfo = (toSignUserId+"."+toSignUserInfo.getDevice()+"."+signUserId).getBytes();
        byte[] signature = Curve.calculateSignature(signedPreKeyRecord.getKeyPair().getPrivateKey(), signUserDeviceInfo);
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    /**
     * Saves the keys received while linking a device. linkVersion takes the place of the device id
     * in every key id and row. No one-time prekeys are passed, so the prekey table ends up empty.
     * Null inputs and any thrown exception both give false.
     */
    public static boolean saveLinkData(RegisteredIdentity ih, KeyPairBundle signedPreKeyResult, PrepareLinkData linkData, long accountId, long linkVersion, long spkv, long ikv) {
        if(ih == null || signedPreKeyResult == null) return false;
        try {
            ReservedKeyBundles rkb = linkData.getReservedKeyBundles();

            List<DialogKeyStore> rdks = toDialogKeyEntities(linkData.getDialogKeysList());
            List<RowSecureKey> rsks = toSecureKeyEntities(linkData.getSecureKeysList());
            SignalProtos.KeyId keyId = KeyIdUtil.createKeyId(accountId, linkVersion, ikv);
            RegistrationId r2 = new RegistrationId(accountId, keyId.toByteArray());

            final RowIdentityKeyStore rik = buildIdentityKeyRecord(accountId, linkVersion, ikv, ih.identityKeyPair.getPublicKey());
            KeyPairRow rKeyPair = buildIdentityKeyPairRecord(accountId, linkVersion, ikv, ih.identityKeyPair);
            return saveAllKeyRecords(accountId, rKeyPair, r2, rik, buildSignedPreKeyRecord(accountId,
                    linkVersion, spkv, signedPreKeyResult.getEcKeyPair(),
                    signedPreKeyResult.getBytes()), rdks, rsks, rkb, null);
        } catch (Exception e) {
            LogUtils.error(LOG_TAG + "--", "AppUserDataUtil->saveBindInfo: " + e.getMessage());
        }
        return false;
    }

    /**
     * Rebuilds all of a device's keys from DeviceSecrets and saves them. It returns the saved
     * versions, or null if decoding fails or saveAllKeyRecords reports a failure.
     */
    public static KeyVersionPair storeDeviceSecrets(DeviceSecrets deviceSecrets) {
        try {
            Key identityKeyPair = deviceSecrets.getIkeyPair();
            Key signedPreKeyPair = deviceSecrets.getSkeyPair();
            List<SecureKey> secureKeys = deviceSecrets.getSecureKeysList();
            List<Key> oneTimePreKeys = deviceSecrets.getOkeyPairsList();
            List<DialogKey> dialogKeys = deviceSecrets.getDialogKeysList();

            long accountId = deviceSecrets.getUserId();
            int deviceId = deviceSecrets.getDeviceId();

            int identityKeyVersion = identityKeyPair.getVer();
            int signedPreKeyVersion = signedPreKeyPair.getVer();
            List<PreKeyRecord2> preKeyRecords = null;
            // Each one-time prekey is stored under the string form of its (account, device,
            // version) key id, with the serialized PreKeyRecord as data. With no one-time keys,
            // the list stays null and the prekey table is only cleared.
            if (oneTimePreKeys != null && oneTimePreKeys.size() > 0) {
                preKeyRecords = new ArrayList<>();
                for (Key key : oneTimePreKeys) {
                    SignalProtos.KeyId keyId = KeyIdUtil.createKeyId(accountId, deviceId, key.getVer());
                    ECKeyPair ecKeyPair = toEcKeyPair(key);
                    PreKeyRecord preKeyRecord = new PreKeyRecord(keyId, ecKeyPair);
                    preKeyRecords.add(new PreKeyRecord2(KeyIdUtil.keyIdToString(keyId), preKeyRecord.serialize()));
                }
            }

            IdentityKey identityKey = new IdentityKey(identityKeyPair.getPk().toByteArray(), 0);
            ECPrivateKey privateKey = Curve.decodePrivatePoint(identityKeyPair.getSk().toByteArray());
            IdentityKeyPair identityKeyPair2 = new IdentityKeyPair(identityKey, privateKey);

            final RowIdentityKeyStore rik = buildIdentityKeyRecord(accountId, deviceId, identityKeyVersion, identityKey);
            SignalProtos.KeyId keyId = KeyIdUtil.createKeyId(accountId, deviceId, identityKeyVersion);
            RegistrationId r2 = new RegistrationId(accountId, keyId.toByteArray());

            KeyPairRow rKeyPair = buildIdentityKeyPairRecord(accountId, deviceId, identityKeyVersion, identityKeyPair2);
            ECKeyPair ecKeyPair = toEcKeyPair(signedPreKeyPair);
            byte[] signedByteBuffer = signedPreKeyPair.getSign().toByteArray();
            // When no signature arrives with the signed prekey, it is signed here with the
            // identity private key, the same way as in createSignedPreKey, so the stored record
            // always carries a signature.
            if (signedByteBuffer == null || signedByteBuffer.length == 0) {
                signedByteBuffer = Curve.calculateSignature(identityKeyPair2.getPrivateKey(), ecKeyPair.getPublicKey().serialize());
            }
            SignedPreKeyRow signedPreKeyRecord = buildSignedPreKeyRecord(accountId,
                    deviceId,
                    signedPreKeyVersion,
                    ecKeyPair,
                    signedByteBuffer);
            ReservedKeyBundles rkb = deviceSecrets.getReservedKeyBundles();
            if(saveAllKeyRecords(accountId, rKeyPair, r2, rik, signedPreKeyRecord,
                    toDialogKeyEntities(dialogKeys), toSecureKeyEntities(secureKeys), rkb, preKeyRecords)) {
                return new KeyVersionPair(identityKeyVersion, signedPreKeyVersion);
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG + "--", "AppUserDataUtil->storeKeys: " + e.getMessage());
        }
        return null;
    }

    /**
     * Saves the identity and signed-prekey material from a KeyBundle. Dialog keys, secure keys,
     * reserved bundles and prekeys are all passed as null, so those tables are cleared and left
     * without rows.
     */
    public static boolean storeIdentityKeyBundle(KeyBundle km, long accountId, long linkVersion, long spkv, long ikv) {
        try {
            IdentityKey identityKey = new IdentityKey(km.getIdentityPublicKey(), 0);
            SignalProtos.KeyId keyId = KeyIdUtil.createKeyId(accountId, linkVersion, ikv);
            RegistrationId r2 = new RegistrationId(accountId, keyId.toByteArray());
            RowIdentityKeyStore rik = buildIdentityKeyRecord(accountId, linkVersion, ikv, identityKey);
            return saveAllKeyRecords(accountId, buildIdentityKeyPairRecord(accountId,
                            linkVersion, ikv, km.getIdentityKeyPair()),
                    r2, rik, buildSignedPreKeyRecord(accountId, linkVersion, spkv, km.getEcKeyPair(),
                            km.getExtraBytes()), null, null, null, null);
        } catch (Exception e) {
            LogUtils.debug("signal--", "storeKeys: " + e.getMessage());
        }
        return false;
    }

    /**
     * Replaces the account's stored signal keys table by table. Each table is cleared, then
     * written, then checked. An insert that returns a row id of 0 or less, or a count that differs
     * from the list size, is recorded in SignalPrefs and stops the save with false. The steps do
     * not share one transaction, so a failure part-way leaves the tables already rewritten in
     * their new state and the later ones as they were.
     */
    private static boolean saveAllKeyRecords(long accountId, KeyPairRow keyPair, RegistrationId registrationId,
                                             RowIdentityKeyStore identityKeyStore,
                                             SignedPreKeyRow spkr, List<DialogKeyStore> dialogKeyRecords,
                                             List<RowSecureKey> secureKeys,
                                             ReservedKeyBundles rkb, List<PreKeyRecord2> preKeyRecord) {
        // The session is opened per account in the signal database category. Without a session
        // nothing is deleted or written.
        DaoSession userDaoSession = DbManager.getInstance().getUserDaoSession("" + accountId, DatabaseHelper.DBCategory.signal.name());
        if (userDaoSession == null) return false;
        userDaoSession.getRowKeyPairDao().deleteAll();
        long r3 = userDaoSession.getRowKeyPairDao().insertOrReplace(keyPair);
        if (r3 <= 0) {
            SignalPrefs.saveKeyError(accountId, "RowKeyPair", "" + r3);
            return false;
        }
        userDaoSession.getRowRegistrationIdDao().deleteAll();
        r3 = userDaoSession.getRowRegistrationIdDao().insertOrReplace(registrationId);
        if (r3 <= 0) {
            SignalPrefs.saveKeyError(accountId, "registrationId", "" + r3);
            return false;
        }
        userDaoSession.getRowIdentityKeyStoreDao().deleteAll();
        r3 = userDaoSession.getRowIdentityKeyStoreDao().insertOrReplace(identityKeyStore);
        if (r3 <= 0) {
            SignalPrefs.saveKeyError(accountId, "RowKeyPair", "" + r3);
            return false;
        }
        userDaoSession.getRowSignedPreKeyStoreDao().deleteAll();
        r3 = userDaoSession.getRowSignedPreKeyStoreDao().insertOrReplace(spkr);
        if (r3 <= 0) {
            SignalPrefs.saveKeyError(accountId, "RowKeyPair", "" + r3);
            return false;
        }

        // The dialog-key table is cleared even when no records are given, so a null or empty list
        // leaves it empty. The count check compares the table's row count with the number of
        // entries supplied.
        userDaoSession.getRowDialogKeyStoreDao().deleteAll();
        if(dialogKeyRecords != null && dialogKeyRecords.size() > 0) {
            userDaoSession.getRowDialogKeyStoreDao().insertOrReplaceInTx(dialogKeyRecords);
            long dbRecordSize = userDaoSession.getRowDialogKeyStoreDao().count();
            if (dbRecordSize != dialogKeyRecords.size()) {
                SignalPrefs.saveKeyError(accountId, "DialogKey", "record size:" + dialogKeyRecords.size() + " db size:" + dbRecordSize);
                return false;
            }
        }

        // AnonymousKey
        AnonymousKeyManager.saveAnonymousKeyBundles(accountId, rkb, userDaoSession);

        // PreKey
        userDaoSession.getRowPreKeyDao().deleteAll();
        // Same clear, insert and count pattern as the dialog keys, applied to one-time prekeys.
        if(preKeyRecord != null && preKeyRecord.size() > 0) {
            userDaoSession.getRowPreKeyDao().insertOrReplaceInTx(preKeyRecord);
            long dbRecordSize = userDaoSession.getRowPreKeyDao().count();
            if (dbRecordSize != preKeyRecord.size()) {
                SignalPrefs.saveKeyError(accountId, "oneTimePreKeys", "record size:" + preKeyRecord.size() + " db size:" + dbRecordSize);
                return false;
            }
        }

        // SecureKey
        userDaoSession.getRowSecureKeyDao().deleteAll();
        // Same pattern for secure keys. Reaching the end means every table passed its check, and
        // the method returns true.
        if(secureKeys != null && secureKeys.size() > 0) {
            userDaoSession.getRowSecureKeyDao().insertOrReplaceInTx(secureKeys);
            long dbRecordSize = userDaoSession.getRowSecureKeyDao().count();
            if (dbRecordSize != secureKeys.size()) {
                SignalPrefs.saveKeyError(accountId, "rowSecureKeys", "record size:" + secureKeys.size() + " db size:" + dbRecordSize);
                return false;
            }
        }
        return true;

    }


}
