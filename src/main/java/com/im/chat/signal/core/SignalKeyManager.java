package com.im.chat.signal.core;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.DialogKeyStore;
import com.zenlenix.database.PreKeyRecord2;
import com.zenlenix.database.RowSecureKey;
import com.zenlenix.greendaogen.RowDialogKeyStoreDao;
import com.zenlenix.greendaogen.RowPreKeyDao;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.chat.signal.AnonymousKeyManager;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.CallbackHelper;
import com.im.chat.signal.SignalEvents;
import com.im.chat.signal.SignalException;
import com.im.chat.signal.SignalKeyHelper;
import com.im.chat.signal.SignalManager;
import com.im.clouddrive.SyncDataManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.AutoUploadLog;
import com.im.user.uinfo.UserInfo;
import app.crypto.KeyBundle;
import app.crypto.RegisteredIdentity;
import app.connection.ManagerRegistry;

import im.Device;
import im.DeviceMessage;
import im.DeviceMessageIncompleteErrorData;
import im.DialogKey;
import im.InvalidDeviceMessageErrorData;
import im.InvalidKeyErrorData;
import im.Key;
import im.MessageId;
import im.ReservedKeyBundles;
import im.SecureKey;
import im.SecureKeys;
import im.UserKeyBundle;
import im.account.PrepareLinkData;
import im.account.SendPatchReq;
import im.chat.GetKeyRangeResp;
import im.chat.ListDeviceMessagesResp;
import im.user.GetKeyBundleResp;
import im.user.GetOKeyRangeResp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.util.KeyIdUtil;

/**
 * SignalKeyManager - One-time prekey management and device message processing
 *
 * Handles:
 * - Uploading one-time prekeys to server
 * - Processing encrypted device messages (dialog keys, read receipts, etc.)
 * - Storing synchronized secure keys
 * - Anonymous identity binding and reserved key bundles
 */
public class SignalKeyManager
{
    private static final String TAG = "com.im.chat.signal.core.u";

    private final UserInfo userInfo;
    private final DialogKeyResolver dialogKeyResolver;
    private final SignalStore protocolStore;

    /**
     * Abstract callback that receives the DeviceMessageGroup built for a dialog key.
     */
    public static abstract class SessionCallback
    {
        /** Extra arguments passed from caller */
        public Object[] extraArgs;

        /**
         * Creates a callback with optional extra arguments.
         *
         * @param args Extra arguments for callback context
         */
        public SessionCallback(Object... args)
        {
            this.extraArgs = args;
        }

        /**
         * Called when DeviceMessageGroup is ready.
         *
         * @param group The generated device message group
         */
        public abstract void onMessageGroup(DeviceMessageGroup group);
    }

    public SignalKeyManager(UserInfo user)
    {
        this.userInfo = user;
        // The resolver and protocol store are bound to this user's id, so one manager never
        // touches another account's keys.
        dialogKeyResolver = new DialogKeyResolver(userInfo.getUserId());
        protocolStore = SignalStore.getInstance(userInfo.getUserId());
    }

    /**
     * Notifies callback of operation result.
     *
     * @param callback The callback to notify (may be null)
     * @param success True if operation succeeded
     * @param error Exception from failed operation (null if success)
     */
    private void notifyCallback(ResultCallback callback, boolean success, SignalException error)
    {
        // A null callback makes every result notification a no-op.
        if (callback != null)
        {
            callback.onResult(success, error);
        }
    }

    /**
     * Retrieves or creates a GroupMessageCodec for a sender key name.
     *
     * Creates the codec on first access and caches it in the protocol store.
     *
     * @param name SenderKeyName identifying the dialog and key version
     * @return GroupMessageCodec for encryption/decryption
     */
    private GroupMessageCodec getOrCreateSession(SenderKeyName name)
    {
        GroupMessageCodec cipher = protocolStore.getCipher(name);
        if (cipher == null)
        {
            // The second lookup inside the lock keeps two threads that both missed the cache from
            // creating separate codecs. Each SenderKeyName maps to exactly one cached
            // GroupMessageCodec.
            synchronized (protocolStore)
            {
                cipher = protocolStore.getCipher(name);
                if (cipher == null)
                {
                    cipher = new GroupMessageCodec(dialogKeyResolver, name);
                    protocolStore.putCipher(name, cipher);
                }
            }
        }
        return cipher;
    }

    /**
     * Generates new Signal protocol key bundle.
     *
     * Generates an identity key pair, a second key pair and the
     * identity key's signature over that key pair's public key.
     *
     * @return KeyBundle with all generated keys, or null on failure
     */
    public static KeyBundle generateSignalKeys()
    {
        // Any failure while generating or signing returns null, so callers must handle a null
        // bundle.
        try
        {
            ECKeyPair identityKey = Curve.generateKeyPair();
            IdentityKeyPair identityKeyPair = new IdentityKeyPair(new IdentityKey(identityKey.getPublicKey()), identityKey.getPrivateKey());
            ECKeyPair prekeyPair = Curve.generateKeyPair();
            // The identity private key signs the serialized public key of the second pair.
            byte[] signedKeySignature = Curve.calculateSignature(identityKeyPair.getPrivateKey(), prekeyPair.getPublicKey()
                                                                                                            .serialize());
            return new KeyBundle(identityKeyPair, prekeyPair, signedKeySignature);
        } catch (Exception e)
        {
            LogUtils.error(TAG + "--", "SignalTcpApiImp->getSignalKeys: " + e.getMessage());
            return null;
        }
    }

    /**
     * Checks if a sender key state contains a message key for an iteration.
     *
     * @param name SenderKeyName identifying the sender key
     * @param iteration Message iteration number
     * @return True if state has message key for this iteration
     * @throws InvalidKeyIdException if sender key state is invalid
     */
    private boolean hasSenderMessageKey(SenderKeyName name, long iteration) throws InvalidKeyIdException
    {
        SenderKeyRecord senderKeyRecord = dialogKeyResolver.loadSenderKey(name);

        // With no stored record, the method returns false without reading any state.
        if (senderKeyRecord == null)
        {
            return false;
        }

        return senderKeyRecord.getSenderKeyState()
                              .hasSenderMessageKey(iteration);
    }

    /**
     * Fetches the message range of a dialog key from the server and
     * posts a re-decrypt event for that range.
     *
     * @param dialogKey DialogKey containing dialog and version info
     */
    private void fetchMissingKeyRange(DialogKey dialogKey)
    {
        ReqManager.getInstance(userInfo.getUserId())
                  .getKeyRange(dialogKey.getDialogId(), dialogKey.getKeyVer(), -1, new TcpReqObserver<GetKeyRangeResp>(false, new Object[]{dialogKey})
                  {
                      @Override
                      public GetKeyRangeResp parseFromPB(Packet packet) throws InvalidProtocolBufferException
                      {
                          return GetKeyRangeResp.parseFrom(packet.getContent());
                      }

                      @Override
                      public void onSuccess(GetKeyRangeResp resultPb)
                      {
                          // extraDataArray[0] carries the DialogKey this request was made for. The
                          // event reports the start and end the server returned for that key
                          // version.
                          if (resultPb != null && extraDataArray.length > 0)
                          {
                              DialogKey dialogKey = (DialogKey) extraDataArray[0];
                              postEventToBus(userInfo.getUserId(), "signal_msg_re_decrypt", new SignalEvents.DialogKeyInfo(dialogKey.getDialogId(), resultPb.getStart(), resultPb.getEnd()));
                          }
                      }

                      @Override
                      public void onError(int errorCode, Packet packet)
                      {

                      }

                      @Override
                      public void onException(Throwable e, boolean isTimeout)
                      {

                      }
                  });
    }

    /**
     * Saves received dialog keys to local database.
     *
     * Converts DialogKey protobuf messages to DialogKeyStore entities
     * and persists them.
     *
     * @param dialogKeys List of DialogKey protobuf messages
     * @return Set of dialog IDs that were updated, or null if the list is empty
     */
    private Set<String> saveLocalDialogKeys(List<DialogKey> dialogKeys)
    {
        // An empty or null list returns null rather than an empty set, so callers must check for
        // both.
        if (dialogKeys == null || dialogKeys.size() == 0)
        {
            return null;
        }

        Set<String> dialogIds = new HashSet<>();
        List<DialogKeyStore> dialogKeyStores = new ArrayList<>(dialogKeys.size());

        for (DialogKey dialogKey : dialogKeys)
        {
            dialogIds.add(dialogKey.getDialogId());

            DialogKeyStore dialogKeyStore = new DialogKeyStore();
            dialogKeyStore.setName(dialogKey.getDialogId());
            // The updatedAt column holds the key version. Readers below cast it back to int as the
            // version.
            dialogKeyStore.setUpdatedAt(dialogKey.getKeyVer());
            dialogKeyStore.setKeyData(dialogKey.getKey()
                                               .toByteArray());
            dialogKeyStores.add(dialogKeyStore);
        }
        // All rows are written in one transaction. Rows with an existing key are replaced.
        DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                      .getRowDialogKeyStoreDao()
                      .insertOrReplaceInTx(dialogKeyStores);

        return dialogIds;
    }

    /**
     * Processes key patch message received from another device.
     *
     * Stores each patched dialog key unless a local key exists whose first
     * iteration is not higher, then fetches the key range of each key.
     *
     * @param deviceMessage DeviceMessage containing encrypted key patch
     */
    private void savePatchKeys(DeviceMessage deviceMessage)
    {
        try
        {
            // A decryption or parse failure aborts the whole patch and is only logged. Keys
            // handled before a failing entry stay stored.
            byte[] decrypted = SessionCipherUtil.decrypt(userInfo.getUserId(), deviceMessage);
            DeviceMessage.ContentKeyPatch patch = DeviceMessage.ContentKeyPatch.parseFrom(decrypted);

            for (DialogKey dialogKey : patch.getDialogKeysList())
            {
                SenderKeyName senderKeyName = buildSenderKeyName(dialogKey.getDialogId(), dialogKey.getKeyVer());

                SenderKeyRecord senderKeyRecord = new SenderKeyRecord(dialogKey.getKey()
                                                                               .toByteArray());
                SenderKeyRecord existRecord = dialogKeyResolver.loadSenderKey(senderKeyName);
                // A patched key replaces the local one only when no usable local record exists or
                // the patch starts at a lower first iteration. For example, local first iteration
                // 50 and patch 20 means the patch is stored and can decrypt the older messages. A
                // patch starting at 60 is ignored.
                boolean saved = existRecord == null || existRecord.isEmpty();
                if (!saved)
                {
                    saved = senderKeyRecord.getSenderKeyState()
                                           .getFirstIteration() < existRecord.getSenderKeyState()
                                                                             .getFirstIteration();
                }
                if (saved)
                {
                    dialogKeyResolver.storeSenderKey(senderKeyName, senderKeyRecord);
                }
                // The key range is fetched for every patched key, including ones that were not
                // stored, so a re-decrypt event is posted either way.
                fetchMissingKeyRange(dialogKey);
            }
        } catch (Exception e)
        {
            LogUtils.debug("signal--", "savePatchKeys: " + e.getMessage());
        }
    }

    /**
     * Posts event to app's event bus for local processing.
     *
     * The event is only posted when the topic has subscribers.
     *
     * @param uid User ID context for event
     * @param eventTopic Event topic name
     * @param payload Event data object
     */
    public static void postEventToBus(long uid, String eventTopic, Object payload)
    {
        EventBus.Event event = new EventBus.Event(uid);
        // The topic combines the current time and the payload class to distinguish events.
        // Subscribers are matched by target, which is also the name used in the hasSubscribers
        // check.
        event.topic = System.currentTimeMillis() + payload.getClass()
                                                          .getName();
        event.target = eventTopic;
        event.payload = payload;
        // With no subscriber for the topic, the event is dropped rather than queued.
        if (EventBus.getInstance()
                    .hasSubscribers(eventTopic))
        {
            EventBus.getInstance()
                    .post(event);
        }
    }

    /**
     * Handles key request patch from peer device.
     *
     * When a peer device sends a REQUEST_PATCH message, this handler:
     * 1. Retrieves requested keys from local database
     * 2. Fetches the peer device's key bundle from server
     * 3. Encrypts the keys for that bundle
     * 4. Sends the encrypted keys back to the peer device
     *
     * @param requestMsg DeviceMessage containing request patch details
     */
    private void handleRequestPatch(DeviceMessage requestMsg)
    {
        if (requestMsg == null)
        {
            return;
        }

        List<DeviceMessage.MetaRequestPatch.DialogKeyEntry> entries = requestMsg.getMetaRequestPatch()
                                                                                .getMissingDialogKeysList();

        // When none of the requested key versions exist locally, no bundle is requested and no
        // reply is sent.
        List<DialogKey> wantedKeys = getDialogKeysForRange(entries);
        if (wantedKeys == null || wantedKeys.size() == 0)
        {
            return;
        }
        final DeviceMessage.ContentKeyPatch patch = DeviceMessage.ContentKeyPatch.newBuilder()
                                                                                 .addAllDialogKeys(wantedKeys)
                                                                                 .build();

        ReqManager.getInstance(userInfo.getUserId())
                  .getDeviceBundle(requestMsg.getSourceDevice(), new TcpReqObserver<GetKeyBundleResp>(false)
                  {
                      @Override
                      public GetKeyBundleResp parseFromPB(Packet packet) throws InvalidProtocolBufferException
                      {
                          return GetKeyBundleResp.parseFrom(packet.getContent());
                      }

                      @Override
                      public void onSuccess(GetKeyBundleResp resultPb)
                      {
                          if (resultPb == null)
                          {
                              onException(new Throwable("getDeviceBundle pb error"), false);
                              return;
                          }

                          // The keys are sent only when the server returns exactly one user with
                          // exactly one device bundle. Any other shape is dropped without sending.
                          if (resultPb.getUserBundlesList() != null && resultPb.getUserBundlesList()
                                                                               .size() == 1)
                          {
                              UserKeyBundle userBundle = resultPb.getUserBundlesList()
                                                                 .get(0);
                              if (userBundle.getDeviceBundlesList() != null && userBundle.getDeviceBundlesCount() == 1)
                              {
                                  try
                                  {
                                      // Sender and target user are both this account, since the
                                      // patch goes to one of its own devices.
                                      List<DeviceMessage> deviceMessageList = SignalKeyHelper.createKeyPatchMessages(userInfo.getUserId(), userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv(), resultPb.getUserBundlesList(), patch.toByteArray());

                                      // Only the first built message is sent, which matches the
                                      // single device bundle checked above.
                                      SendPatchReq req = SendPatchReq.newBuilder()
                                                                     .setPatch(deviceMessageList.get(0))
                                                                     .setTargetDeviceId(requestMsg.getSourceDevice())
                                                                     .build();
                                      ReqManager.getInstance(userInfo.getUserId())
                                                .sendPatch(req, new TcpReqObserver(false)
                                                {
                                                    @Override
                                                    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException
                                                    {
                                                        return null;
                                                    }

                                                    @Override
                                                    public void onSuccess(Object resultPb)
                                                    {

                                                    }

                                                    @Override
                                                    public void onError(int errorCode, Packet packet)
                                                    {

                                                    }

                                                    @Override
                                                    public void onException(Throwable e, boolean isTimeout)
                                                    {

                                                    }
                                                });
                                  } catch (Exception e)
                                  {
                                      LogUtils.debug("signal--", "onSuccess: ");
                                  }
                              }
                          }
                      }

                      @Override
                      public void onError(int errorCode, Packet packet)
                      {

                      }

                      @Override
                      public void onException(Throwable e, boolean isTimeout)
                      {

                      }
                  });
    }

    /**
     * Builds the dialog key device messages for the given recipient
     * bundles and sends them.
     *
     * @param encryptData Original EncryptEvent context
     * @param dialogId Conversation dialog ID
     * @param keyVer Dialog key version
     * @param userKeyBundles Recipient user key bundles
     * @param taskEx Callback for send result
     */
    private void sendWithKeyBundles(SignalEvents.EncryptEvent encryptData, String dialogId, long keyVer, List<UserKeyBundle> userKeyBundles, ResultCallback taskEx)
    {
        try
        {
            buildDeviceMessage(encryptData, dialogId, keyVer, userKeyBundles, new SessionCallback()
            {
                @Override
                public void onMessageGroup(DeviceMessageGroup deviceMessageGroup)
                {
                    // A null group is reported as error 13. Exceptions thrown while building are
                    // reported through SignalException(e).
                    if (deviceMessageGroup == null)
                    {
                        notifyCallback(taskEx, false, new SignalException(13));
                        return;
                    }

                    sendEncryptedMessage(encryptData, userKeyBundles, taskEx, deviceMessageGroup);
                }
            });
        } catch (Exception e)
        {
            notifyCallback(taskEx, false, new SignalException(e));
        }
    }

    /**
     * Sends encrypted message to server.
     *
     * @param encryptData Original EncryptEvent
     * @param userKeyBundles Original recipient bundles
     * @param taskEx Result callback
     * @param deviceMessageGroup Encrypted message to send
     */
    private void sendEncryptedMessage(SignalEvents.EncryptEvent encryptData, List<UserKeyBundle> userKeyBundles, ResultCallback taskEx, DeviceMessageGroup deviceMessageGroup)
    {
        ReqManager.getInstance(SignalKeyManager.this.userInfo.getUserId())
                  .sendDialogKey(deviceMessageGroup.getUid(), deviceMessageGroup.getDeviceId(), deviceMessageGroup.getDeviceMessages(), new TcpReqObserver<Object>(false, new Object[]{deviceMessageGroup, taskEx, userKeyBundles})
                  {
                      @Override
                      public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException
                      {
                          return null;
                      }

                      @Override
                      public void onSuccess(Object resultPb)
                      {
                          // The key is marked received only after the server accepted the device
                          // messages.
                          markDialogKeyReceived(deviceMessageGroup.getUid(), deviceMessageGroup.getDeviceId(), deviceMessageGroup.getIv());
                          notifyCallback(taskEx, true, null);
                      }

                      @Override
                      public void onError(int errorCode, Packet packet)
                      {
                          handleSendError(encryptData, errorCode, packet, deviceMessageGroup, taskEx, userKeyBundles);
                      }

                      @Override
                      public void onException(Throwable e, boolean isTimeout)
                      {
                          // A timeout is reported as error 11. Any other exception is reported as
                          // error 13.
                          notifyCallback(taskEx, false, new SignalException(isTimeout ? 11 : 13));
                      }
                  });
    }

    /**
     * Checks if identity key pair exists for the message's target address.
     *
     * @param deviceMessage The message to check
     * @return True if identity key pair is available
     */
    private boolean hasIdentityKeyPair(DeviceMessage deviceMessage)
    {
        SignalProtocolAddress address = protocolStore.getAddress(deviceMessage.getTargetUser(), deviceMessage.getTargetDevice(), deviceMessage.getTargetIv());

        IdentityKeyPair identityKeyPair = SignalProtocolStoreImpl.getInstance(userInfo.getUserId())
                                                                 .getIdentityKeyPair(address);

        return identityKeyPair != null ? true : false;
    }

    /**
     * Removes specific sender message key from state.
     *
     * @param senderKeyName SenderKeyName identifying the key to remove
     * @param iteration Message iteration to remove
     * @return True if a sender key record exists, false otherwise
     * @throws InvalidKeyIdException if sender key state is invalid
     */
    private boolean removeSenderMessageKey2(SenderKeyName senderKeyName, long iteration) throws InvalidKeyIdException
    {
        SenderKeyRecord senderKeyRecord = dialogKeyResolver.loadSenderKey(senderKeyName);

        // With no stored record, false is returned. Otherwise true is returned, regardless of
        // whether a key existed at that iteration.
        if (senderKeyRecord == null)
        {
            return false;
        }

        senderKeyRecord.getSenderKeyState()
                       .removeSenderMessageKey(iteration, true);
        return true;
    }

    private SenderKeyName buildSenderKeyName(String dialogId, long keyVersion)
    {
        return protocolStore.getSenderKeyName(dialogId, keyVersion);
    }

    /**
     * Handles anonymous device message (RESERVED_KEY_BUNDLE or ANONYMOUS_SECRETS type).
     *
     * - Type 5: reserved key bundles
     * - Type 6: link data with dialog keys and reserved key bundles
     *
     * If identity key pair is missing, binds anonymous identities first
     * and handles the message again on success.
     *
     * @param deviceMessage DeviceMessage with anonymous secrets or bundles
     * @throws Exception if decryption or parsing fails
     */
    private void handleAnonymousDeviceMessage(DeviceMessage deviceMessage) throws Exception
    {
        final String dialogId = deviceMessage.getMetaDialogKeyId()
                                             .getDialogId();
        if (hasIdentityKeyPair(deviceMessage))
        {
            try
            {
                // The lock is an interned string built from the content's hash code, so two
                // deliveries of identical content are handled one after the other. Different
                // content with the same hash also shares this lock.
                synchronized (("" + deviceMessage.getContent()
                                                 .hashCode()).intern())
                {
                    byte[] decrypted = SessionCipherUtil.decrypt(userInfo.getUserId(), deviceMessage);
                    // Type 5 carries only reserved key bundles. Type 6 carries dialog keys plus
                    // reserved key bundles. Other types decrypt but store nothing.
                    if (deviceMessage.getTypeValue() == 5)
                    {
                        ReservedKeyBundles reservedKeyBundles = ReservedKeyBundles.parseFrom(decrypted);
                        AnonymousKeyManager.saveReservedKeys(userInfo.getUserId(), reservedKeyBundles);
                    } else if (deviceMessage.getTypeValue() == 6)
                    {
                        PrepareLinkData prepareLinkData = PrepareLinkData.parseFrom(decrypted);
                        Set<String> dialogSet = saveLocalDialogKeys(prepareLinkData.getDialogKeysList());
                        ReservedKeyBundles reservedKeyBundles = prepareLinkData.getReservedKeyBundles();
                        AnonymousKeyManager.saveReservedKeys(userInfo.getUserId(), reservedKeyBundles);
                        // Re-decryption is requested only for dialogs that actually received keys.
                        if (dialogSet != null && dialogSet.size() > 0)
                        {
                            SignalEvents.DialogSetEvent dialogSetEvent = new SignalEvents.DialogSetEvent(dialogSet);
                            postEventToBus(userInfo.getUserId(), "signal_re_decrypt_dialogs", dialogSetEvent);
                        }
                    }
                }
            } catch (Exception e)
            {
                throw e;
            }
        } else
        {
            // Without an identity key pair nothing is decrypted now. After a successful bind the
            // same message is handled again. Exceptions from that second attempt are only logged,
            // because this call has already returned.
            AnonymousKeyManager.bindAnonymousIdentities(userInfo.getUserId(), TeamUtils.parseGroupId(dialogId), 0L, new Callback2()
            {
                @Override
                public void onSuccess(Object resultPb)
                {
                    try
                    {
                        handleAnonymousDeviceMessage(deviceMessage);
                    } catch (Exception e)
                    {
                        LogUtils.error("signal--", "SignalTcpApiImp->dealAnonymousDeviceMsg: " + e.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode)
                {
                    CallbackHelper.notifyError(this, errorCode);
                }
            });
        }
    }

    /**
     * Handles sender key distribution message (DIALOG_KEY type).
     *
     * Extracts SenderKeyDistributionMessage from device message,
     * processes it to initialize sender state, and marks dialog key as received.
     * Failures are written to the upload log and rethrown.
     *
     * @param deviceMessage DeviceMessage with dialog key
     * @throws Exception if processing fails
     */
    private void handleSenderKeyDistribution(DeviceMessage deviceMessage) throws Exception
    {
        int keyVer = deviceMessage.getMetaDialogKeyId()
                                  .getKeyVer();
        String dialogId = deviceMessage.getMetaDialogKeyId()
                                       .getDialogId();
        try
        {
            // The interned "sssm" + dialogId + keyVer string serializes processing per dialog and
            // key version, so two copies of the same distribution never run process() at the same
            // time.
            synchronized (("sssm" + dialogId + keyVer).intern())
            {
                // The cached device message for this dialog key is removed before decryption, so
                // it is gone even if the steps below throw.
                SignalPrefs.removeDeviceMessage(userInfo.getUserId(), dialogId, keyVer);

                byte[] decrypted = SessionCipherUtil.decrypt(userInfo.getUserId(), deviceMessage);
                SenderKeyDistributionMessage senderKeyDistributionMessage = new SenderKeyDistributionMessage(decrypted);
                SenderKeyName senderKeyName = buildSenderKeyName(dialogId, keyVer);

                GroupSessionBuilderImpl groupSessionBuilder = new GroupSessionBuilderImpl(userInfo.getUserId(), dialogKeyResolver);

                groupSessionBuilder.process(senderKeyName, senderKeyDistributionMessage);

                markDialogKeyReceived(deviceMessage.getMetaDialogKeyId()
                                                   .getDialogId(), deviceMessage.getMetaDialogKeyId()
                                                                                .getKeyVer(), deviceMessage.getMetaDialogKeyId()
                                                                                                           .getKeyIter());
            }
        } catch (Exception e)
        {
            // The failure is written to the upload log and rethrown. processDeviceMessages then
            // reports onResult(false) for this message.
            AutoUploadLog.writeLog(("uid:" + userInfo.getUserId() + "  " + userInfo.getDevice() + "  " + dialogId + "  " + keyVer + "  " + deviceMessage.getTimestamp() + "  " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            throw e;
        }
    }

    /**
     * Processes list of incoming device messages from server.
     *
     * Dispatches by device message type:
     * - DIALOG_KEY
     * - SYNC_RESERVED_KEY_BUNDLE / SYNC_ANONYMOUS_SECRETS
     * - SYNC_SECURE_KEY
     * - REQUEST_PATCH
     * - KEY_PATCH
     * - DELETE_MSG
     * - NEW_DEVICE_LOGIN
     * - MESSAGE_CONTENT_READ
     * - RECEIPT_SENT
     * - LOTTERY_PARTICIPATED
     *
     * After processing, updates pagination offset and fetches next batch if more available.
     *
     * @param pb ListDeviceMessagesResp from server
     * @param callback Status callback
     */
    private void processDeviceMessages(ListDeviceMessagesResp pb, MessageCallback callback)
    {
        new TaskRunner.ThreadTask()
        {
            @Override
            public void run()
            {
                // A null response is reported as error 0 with an empty message, and the offset is
                // left unchanged.
                if (pb == null)
                {
                    if (callback != null)
                    {
                        callback.onError(new SignalException(0, ""));
                    }
                    return;
                }
                List<DeviceMessage> messageList = pb.getMessagesList();
                // An empty page ends paging through onStart without saving the offset.
                if (messageList == null || messageList.size() == 0)
                {
                    if (callback != null)
                    {
                        callback.onStart();
                    }
                    return;
                }

                List<Pair<String, Long>> deletedMessages = new ArrayList<>();
                List<MessageId> contentRead = new ArrayList<>();
                List<Device> newDevices = new ArrayList<>();
                Set<String> dialogIdSet = new HashSet<>();
                List<Pair<String, Long>> receiptMessages = new ArrayList<>();
                List<Pair<String, Long>> lotteryParticipants = new ArrayList<>();

                for (int i = 0; i < messageList.size(); i++)
                {
                    DeviceMessage message = messageList.get(i);
                    switch (message.getType())
                    {
                        case NEW_DEVICE_LOGIN:
                            newDevices.add(message.getMetaNewDeviceLogin()
                                                  .getDevice());
                            break;
                        case DIALOG_KEY:
                            try
                            {
                                // The dialog id is collected only when the key was handled without
                                // an exception, so failed keys trigger no resend.
                                handleDialogKeyMessage(message);
                                dialogIdSet.add(message.getMetaDialogKeyId()
                                                       .getDialogId());

                                if (callback != null)
                                {
                                    callback.onResult(true, message);
                                }
                            } catch (Exception e)
                            {
                                if (callback != null)
                                {
                                    callback.onResult(false, message);
                                }
                            }
                            break;
                        case DELETE_MSG:
                            DeviceMessage.MetaDeleteMsg metaDeleteMsg = message.getMetaDeleteMsg();
                            String dialogId = metaDeleteMsg.getDialogId();
                            List<Integer> messageIds = metaDeleteMsg.getMessageIdsList();
                            if (messageIds != null && messageIds.size() > 0)
                            {
                                for (Integer id : messageIds)
                                {
                                    deletedMessages.add(new Pair<>(dialogId, Long.valueOf(id)));
                                }
                            }
                            break;
                        case MESSAGE_CONTENT_READ:
                            List<MessageId> readMessages = message.getMetaContentRead()
                                                                  .getReadMessagesList();
                            if (readMessages != null && readMessages.size() > 0)
                            {
                                contentRead.addAll(readMessages);
                            }
                            break;
                        case KEY_PATCH:
                            savePatchKeys(message);
                            break;
                        case REQUEST_PATCH:
                            handleRequestPatch(message);
                            break;
                        case SYNC_ANONYMOUS_SECRETS:
                        case SYNC_RESERVED_KEY_BUNDLE:
                            try
                            {
                                handleAnonymousDeviceMessage(message);
                            } catch (Exception e)
                            {
                                LogUtils.error("signal--", "SignalTcpApiImp->dealSecureMessage: " + e.getMessage());
                            }
                            break;
                        case LOTTERY_PARTICIPATED:
                            DeviceMessage.MetaLotteryParticipated lotteryParticipated = message.getMetaLotteryParticipated();
                            lotteryParticipants.add(new Pair<>(lotteryParticipated.getDialogId(), Long.valueOf(lotteryParticipated.getMessageId())));
                            break;
                        case RECEIPT_SENT:
                            DeviceMessage.MetaReceiptSent receiptSent = message.getMetaReceiptSent();
                            // Receipts with an empty dialog id are dropped. Lottery entries are
                            // kept without such a check.
                            if (!TextUtils.isEmpty(receiptSent.getDialogId()))
                            {
                                receiptMessages.add(new Pair<>(receiptSent.getDialogId(), Long.valueOf(receiptSent.getMessageId())));
                            }
                            break;
                        case SYNC_SECURE_KEY:
                            handleSecureKeySync(message);
                            break;
                        default:

                            break;
                    }
                }

                // Each batch is saved to prefs before its event is posted, so subscribers reading
                // prefs already see the new entries.
                if (receiptMessages.size() > 0)
                {
                    SignalPrefs.addReceiptMessages(userInfo.getUserId(), receiptMessages);
                    AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.ReceiptSentBatch(receiptMessages));
                }

                if (lotteryParticipants.size() > 0)
                {
                    SignalPrefs.addLotteryParticipated(userInfo.getUserId(), lotteryParticipants);
                    AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.LotteryParticipatedBatch(lotteryParticipants));
                }

                if (deletedMessages.size() > 0)
                {
                    SignalPrefs.addDeletedMessages(userInfo.getUserId(), deletedMessages);
                    AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.DeletedMessageBatch(deletedMessages));
                }

                // The saved read list is loaded before this batch is added to it. The posted batch
                // therefore holds the new entries plus everything saved earlier, and the saved
                // list is not cleared here.
                List<MessageId> oldContentRead = SignalPrefs.getContentRead(userInfo.getUserId());
                if (contentRead.size() > 0)
                {
                    SignalPrefs.addContentRead(userInfo.getUserId(), contentRead);
                }

                if (oldContentRead != null)
                {
                    contentRead.addAll(oldContentRead);
                }
                if (contentRead.size() > 0)
                {
                    AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.MessageIdBatch(contentRead));
                }

                // Device notices are scheduled from the full list returned by the prefs store,
                // even when this batch brought no new device.
                List<Device> allDevices = SignalPrefs.addNewDevices(userInfo.getUserId(), newDevices);
                SignalManager.getInstance(userInfo.getUserId())
                             .scheduleDeviceNotice(allDevices);


                // The offset advances only after every message of the batch has been handled. A
                // batch interrupted before this point is fetched again from the old offset.
                SignalPrefs.setSecureOffset(userInfo.getUserId(), pb.getOffset());
                // Pages are fetched one after another. onStart marks the end only after the last
                // page, when hasRemaining is false.
                if (pb.getHasRemaining())
                {
                    fetchDeviceMessages(callback);
                } else if (callback != null)
                {
                    callback.onStart();
                }

                // Dialogs whose key was accepted in this batch get their scheduled messages
                // resent. fetchDeviceMessages above is asynchronous, so this can run before the
                // next page arrives.
                if (dialogIdSet.size() > 0)
                {
                    ScheduleMsgManager scheduleMsgManager = ScheduleMsgManager.getInstance(userInfo.getUserId());
                    if (scheduleMsgManager != null)
                    {
                        scheduleMsgManager.resendDialogs(dialogIdSet);
                    }
                }
            }
        }.start();
    }

    /**
     * Processes secure key synchronization (SYNC_SECURE_KEY type).
     *
     * This handler:
     * 1. Decrypts the device message
     * 2. Stores the keys in secure key table
     * 3. Hands note, notebook and drive keys to their managers
     *
     * @param deviceMessage DeviceMessage with encrypted key data
     */
    private void handleSecureKeySync(DeviceMessage deviceMessage)
    {
        // Decrypt and parse failures end the handler silently after logging, so nothing is stored
        // and no manager is called.
        try
        {
            byte[] data = SessionCipherUtil.decrypt(userInfo.getUserId(), deviceMessage);

            SecureKeys secureKeys = SecureKeys.parseFrom(data);
            List<RowSecureKey> rowKeys = new ArrayList<>(secureKeys.getKeysCount());
            for (SecureKey key : secureKeys.getKeysList())
            {
                rowKeys.add(new RowSecureKey(null, key.getTypeValue(), key.getId(), key.getKey()
                                                                                       .toByteArray()));
            }
            // Every synced key is stored first, whatever its type. The loop below additionally
            // passes note, notebook and drive keys to their managers.
            DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                          .getRowSecureKeyDao()
                          .insertOrReplaceInTx(rowKeys);

            Map<String, byte[]> drfiveKeys = new HashMap<>();
            for (SecureKey key : secureKeys.getKeysList())
            {
                // 笔记、笔记本密钥回写;  云密钥回写
                if (key.getType() == SecureKey.Type.NOTE)
                {
                    String note_id = key.getId();
                    byte[] note_encrypt_key = key.getKey()
                                                 .toByteArray();

                    ManagerRegistry.getNotebookManager(userInfo.getUserId())
                               .handleSecureKey(note_id, note_encrypt_key);
                } else if (key.getType() == SecureKey.Type.NOTE_BOOK)
                {
                    String nb_id = key.getId();
                    byte[] nb_encrypt_key = key.getKey()
                                               .toByteArray();

                    ManagerRegistry.getNotebookManager(userInfo.getUserId())
                               .updateSecureKey(nb_id, nb_encrypt_key);
                } else if (key.getType() == SecureKey.Type.DRIVE)
                {
                    // Drive keys are collected and handed over as one map. A later key with the
                    // same id overwrites an earlier one.
                    drfiveKeys.put(key.getId(), key.getKey()
                                                   .toByteArray());
                }
            }

            // handleDriveKeys is called even when the map is empty.
            SyncDataManager.getInstance(userInfo.getUserId())
                           .handleDriveKeys(drfiveKeys);
        } catch (Exception e)
        {
            LogUtils.debug("signal--", "dealNoteSecureKey Exception : " + e.getMessage());
        }
    }

    /**
     * Decrypts message using sender key state.
     *
     * Retrieves or creates GroupMessageCodec for the sender key,
     * then performs decryption with message iteration number.
     *
     * @param senderName Dialog ID of the sender key
     * @param senderKeyVer Key version
     * @param messageIteration Message iteration number for this sender
     * @param ciphertext Encrypted message data
     * @return Decrypted plaintext
     * @throws SignalException if decryption fails
     */
    public byte[] decryptMessage(String senderName, long senderKeyVer, int messageIteration, byte[] ciphertext) throws SignalException
    {
        SenderKeyName senderKeyName = buildSenderKeyName(senderName, senderKeyVer);
        GroupMessageCodec cipher = getOrCreateSession(senderKeyName);
        return cipher.decryptSenderMessage(messageIteration, ciphertext);
    }

    /**
     * Handles error response when sending encrypted message.
     *
     * - 403 / 6410: reported as error 15
     * - 6901: success if this user and device updated the key, otherwise error 18
     * - 6902: reported as error 13
     * - 6903: missing bundles are merged with the existing ones and sending is retried
     * - Others: reported as error 13
     *
     * @param encryptData Original EncryptEvent context
     * @param errorCode Server error code
     * @param errorPackage Packet containing error details
     * @param message DeviceMessageGroup being sent
     * @param taskEx Result callback
     * @param keyBundles Original recipient bundles for retry
     */
    private void handleSendError(SignalEvents.EncryptEvent encryptData, int errorCode, Packet errorPackage, DeviceMessageGroup message, ResultCallback taskEx, List<UserKeyBundle> keyBundles)
    {
        try
        {
            switch (errorCode)
            {
                case 6410:
                    notifyCallback(taskEx, false, new SignalException(15, "INVALID_USER_ID_VALUE"));
                    break;
                case 6901:
                    InvalidKeyErrorData invalidKeyErrorData = InvalidKeyErrorData.parseFrom(errorPackage.getContent());
                    // If this same user and device made the key update the server rejects, the key
                    // counts as delivered. It is marked received and reported as success.
                    if (invalidKeyErrorData.getUpdaterUid() == userInfo.getUserId() && invalidKeyErrorData.getUpdaterDid() == userInfo.getDevice())
                    {
                        markDialogKeyReceived(message.getUid(), message.getDeviceId(), message.getIv());
                        notifyCallback(taskEx, true, null);
                    } else
                    {
                        notifyCallback(taskEx, false, new SignalException(18, invalidKeyErrorData));
                    }
                    break;
                case 6902:
                    InvalidDeviceMessageErrorData invalidDeviceMessageErrorData = InvalidDeviceMessageErrorData.parseFrom(errorPackage.getContent());
                    notifyCallback(taskEx, false, new SignalException(13, "INVALID_DEVICE_MESSAGE_VALUE"));
                    break;
                case 6903:
                    DeviceMessageIncompleteErrorData deviceMessageIncompleteErrorData = DeviceMessageIncompleteErrorData.parseFrom(errorPackage.getContent());
                    List<UserKeyBundle> userKeyBundles = deviceMessageIncompleteErrorData.getMissingUserBundlesList();
                    if (userKeyBundles == null || userKeyBundles.size() <= 0)
                    {
                        notifyCallback(taskEx, false, new SignalException(13, "DEVICE_MESSAGE_INCOMPLETE_VALUE"));
                    } else
                    {
                        // The missing bundles are appended to the original ones without removing
                        // duplicates, and the whole set is built and sent again. Each further 6903
                        // answer repeats this with a larger list.
                        List<UserKeyBundle> allKeyBundles = new ArrayList<>(keyBundles);
                        allKeyBundles.addAll(userKeyBundles);
                        // The group's uid and device id are passed back as dialog id and key
                        // version, the same values given to markDialogKeyReceived.
                        sendWithKeyBundles(encryptData, message.getUid(), message.getDeviceId(), allKeyBundles, taskEx);
                    }
                    break;
                case 403:
                    notifyCallback(taskEx, false, new SignalException(15, "FORBIDDEN"));
                    break;
                default:
                    notifyCallback(taskEx, false, new SignalException(13));
                    break;
            }
        } catch (InvalidProtocolBufferException e)
        {
            notifyCallback(taskEx, false, new SignalException(12));
        }
    }

    /**
     * Hands a received message to the group codec of its dialog key.
     *
     * @param message SignalMessageHolder with ciphertext and metadata
     * @param listener Status callback for decryption completion
     */
    public void processSessionRequest(@NonNull SignalEvents.SignalMessageHolder message, SignalEventListener listener)
    {
        SenderKeyName senderKeyName = buildSenderKeyName(message.dialogId, message.keyVer);
        GroupMessageCodec cipher = getOrCreateSession(senderKeyName);
        cipher.decryptMessage(userInfo.getUserId(), message, listener);
    }

    /**
     * Encrypts message content for specific dialog.
     *
     * Looks up or creates the codec for the dialog's sender key,
     * then encrypts the event with it.
     *
     * @param encryptData EncryptEvent with plaintext and context
     * @param keyVersion Dialog key version for encryption
     * @return EncryptResult from the codec
     */
    public SignalEvents.EncryptResult encryptForDialog(SignalEvents.EncryptEvent encryptData, long keyVersion)
    {
        SenderKeyName senderKeyName = buildSenderKeyName(encryptData.dialogId, keyVersion);
        GroupMessageCodec cipher = getOrCreateSession(senderKeyName);
        return cipher.encryptMessages(userInfo.getUserId(), encryptData);
    }

    /**
     * Saves a message sequence range for a dialog.
     *
     * @param dialogId Dialog identifier
     * @param beginSeq Start sequence of message range
     * @param endSeq End sequence of message range
     */
    public void removeKeyRange(String dialogId, long beginSeq, long endSeq)
    {
        // This writes the given range unconditionally, while discardKeyRange writes only a newer
        // one.
        SignalPrefs.saveSequence(userInfo.getUserId(), dialogId, beginSeq, endSeq);
    }

    /**
     * Saves a message sequence range for a dialog if it is newer.
     *
     * @param dialogId Dialog identifier
     * @param beginExpired Start sequence of discarded range
     * @param endExpired End sequence of discarded range
     */
    public void discardKeyRange(String dialogId, long beginExpired, long endExpired)
    {
        SignalPrefs.saveSequenceIfNewer(userInfo.getUserId(), dialogId, beginExpired, endExpired);
    }

    /**
     * Gets the saved message sequence range for a dialog.
     *
     * @param dialogId Dialog identifier
     * @return Pair of (start sequence, end sequence)
     */
    public org.whispersystems.libsignal.util.Pair<Long, Long> getKeyRangeBounds(String dialogId)
    {
        return SignalPrefs.getSequencePair(userInfo.getUserId(), dialogId);
    }

    /**
     * Retrieves device identity information.
     *
     * Returns the user's identity key pair together with the current iv.
     *
     * @param userId User ID
     * @return RegisteredIdentity with keys and iv
     */
    public RegisteredIdentity getIdentityBundle(long userId)
    {
        SignalProtocolStoreImpl signalProtocolStoreImpl = SignalProtocolStoreImpl.getInstance(userId);
        IdentityKeyPair identityKeyPair = signalProtocolStoreImpl.getOwnIdentityKeyPair();
        RegisteredIdentity registeredIdentity = new RegisteredIdentity(identityKeyPair, userInfo.getIv());
        // The identity is read for the given userId, while the iv always comes from this manager's
        // user.
        return registeredIdentity;
    }

    /**
     * Lists local dialog keys for a given dialog.
     *
     * Retrieves dialog keys from database and converts them to DialogKey
     * protobuf format.
     *
     * @param dialogId Dialog identifier
     * @param keyVer Dialog key version
     * @return List of DialogKey protobuf messages
     */
    public List<DialogKey> getLocalDialogKeys(String dialogId, int keyVer)
    {
        List<DialogKey> dialogKeys = new ArrayList<>();
        List<DialogKeyStore> storeList = dialogKeyResolver.listDialogKeys(dialogId, keyVer);
        if (storeList != null)
        {
            for (DialogKeyStore dialogKeyStore : storeList)
            {
                // If the stored record cannot be read, the iteration stays 0 and the key is still
                // returned with its raw bytes.
                int keyIterator = 0;
                try
                {
                    SenderKeyRecord record = new SenderKeyRecord(dialogKeyStore.getKeyData());
                    keyIterator = record.getSenderKeyState()
                                        .getSenderChainKey()
                                        .getIteration();
                } catch (InvalidKeyIdException | IOException e)
                {
                    LogUtils.debug("signal--", "getLocalDialogKey: " + e.getMessage());
                }
                dialogKeys.add(DialogKey.newBuilder()
                                        .setDialogId(dialogKeyStore.getName())
                                        .setKeyVer((int) dialogKeyStore.getUpdatedAt())
                                        .setKey(ByteString.copyFrom(dialogKeyStore.getKeyData()))
                                        .setKeyIter(keyIterator)
                                        .build());
            }
        }
        return dialogKeys;
    }

    /**
     * Retrieves dialog keys for a key version range.
     *
     * Queries database for all dialog keys with version between
     * the first and last version of each request.
     *
     * @param keyRequests List of DialogKeyEntry requests specifying ranges
     * @return List of matching DialogKey protobuf messages
     */
    public List<DialogKey> getDialogKeysForRange(List<DeviceMessage.MetaRequestPatch.DialogKeyEntry> keyRequests)
    {
        List<DialogKey> dialogKeys = new ArrayList<>();
        for (DeviceMessage.MetaRequestPatch.DialogKeyEntry request : keyRequests)
        {
            List<DialogKeyStore> storeList = dialogKeyResolver.listDialogKeysInRange(request.getDialogId(), request.getFirstVer(), request.getLastVer());
            if (storeList != null)
            {
                for (DialogKeyStore dialogKeyStore : storeList)
                {
                    // Range results carry no key iteration, unlike getLocalDialogKey.
                    dialogKeys.add(DialogKey.newBuilder()
                                            .setDialogId(dialogKeyStore.getName())
                                            .setKeyVer((int) dialogKeyStore.getUpdatedAt())
                                            .setKey(ByteString.copyFrom(dialogKeyStore.getKeyData()))
                                            .build());
                }
            }
        }
        return dialogKeys;
    }

    /**
     * Retrieves single local dialog key.
     *
     * Returns the first stored key of the given version whose record can be read.
     *
     * @param dialogId Dialog identifier
     * @param keyVersion Specific dialog key version to retrieve
     * @return DialogKey protobuf, or null if not found
     */
    public DialogKey getLocalDialogKey(String dialogId, int keyVersion)
    {
        // The version is used as both bounds. Unreadable records are skipped, and the first
        // readable one is returned.
        List<DialogKeyStore> storeList = dialogKeyResolver.listDialogKeysInRange(dialogId, keyVersion, keyVersion);
        if (storeList != null)
        {
            for (DialogKeyStore dialogKeyStore : storeList)
            {
                try
                {
                    SenderKeyRecord record = new SenderKeyRecord(dialogKeyStore.getKeyData());
                    int keyIterator = record.getSenderKeyState()
                                            .getSenderChainKey()
                                            .getIteration();
                    return DialogKey.newBuilder()
                                    .setDialogId(dialogKeyStore.getName())
                                    .setKeyVer((int) dialogKeyStore.getUpdatedAt())
                                    .setKey(ByteString.copyFrom(dialogKeyStore.getKeyData()))
                                    .setKeyIter(keyIterator)
                                    .build();
                } catch (InvalidKeyIdException | IOException e)
                {
                    LogUtils.debug("signal--", "getLocalDialogKey: " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Gets user's private identity key.
     *
     * @param uid User ID
     * @return ECPrivateKey, or null if unavailable
     */
    public ECPrivateKey getMyPrivateKey(long uid)
    {
        try
        {
            IdentityKeyPair identityKeyPair = SignalProtocolStoreImpl.getInstance(uid)
                                                                     .getOwnIdentityKeyPair();
            // Both a missing key pair and any exception yield null.
            return identityKeyPair == null ? null : identityKeyPair.getPrivateKey();
        } catch (Exception e)
        {
            LogUtils.error(TAG + "--", "SignalTcpApiImp->getMyPrivateKey: " + e.getMessage());
        }
        return null;
    }

    /**
     * Fetches device messages from server with pagination.
     *
     * Retrieves queued device messages from server starting at saved offset.
     * If more messages exist (hasRemaining flag), the next batch is fetched
     * after processing.
     *
     * @param callback Status callback for message processing
     */
    public void fetchDeviceMessages(MessageCallback callback)
    {
        ReqManager.getInstance(userInfo.getUserId())
                  .listDeviceMessages(SignalPrefs.getSecureOffset(userInfo.getUserId()), new TcpReqObserver<ListDeviceMessagesResp>(false, new Object[]{callback})
                  {
                      @Override
                      public ListDeviceMessagesResp parseFromPB(Packet packet) throws InvalidProtocolBufferException
                      {
                          return ListDeviceMessagesResp.parseFrom(packet.getContent());
                      }

                      @Override
                      public void onSuccess(ListDeviceMessagesResp resultPb)
                      {
                          processDeviceMessages(resultPb, callback);
                      }

                      @Override
                      public void onError(int errorCode, Packet packet)
                      {
                          // The callback may be null, so errors are reported only when one was
                          // given.
                          if (extraDataArray[0] != null)
                          {
                              MessageCallback callback = (MessageCallback) extraDataArray[0];
                              callback.onError(new SignalException(errorCode, ""));
                          }
                      }

                      @Override
                      public void onException(Throwable e, boolean isTimeout)
                      {
                          if (extraDataArray[0] != null)
                          {
                              MessageCallback callback = (MessageCallback) extraDataArray[0];
                              callback.onError(new SignalException(0, e.getMessage()));
                          }
                      }
                  });
    }

    /**
     * Creates sender key distribution message for a dialog.
     *
     * @param senderId Dialog identifier
     * @param senderKeyVersion Dialog key version
     * @return SenderKeyDistributionMessage for device message delivery
     */
    public SenderKeyDistributionMessage createSenderKeyDistribution(String senderId, long senderKeyVersion)
    {
        SenderKeyName senderKeyName = buildSenderKeyName(senderId, senderKeyVersion);
        GroupSessionBuilderImpl groupSessionBuilder = new GroupSessionBuilderImpl(userInfo.getUserId(), dialogKeyResolver);
        return groupSessionBuilder.create(senderKeyName);
    }

    /**
     * Checks if a sequence entry exists for the dialog in preferences.
     *
     * @param dialogId Dialog identifier
     * @return True if an entry exists, false otherwise
     */
    public boolean hasDialogKey(String dialogId)
    {
        return SignalPrefs.hasSequence(userInfo.getUserId(), dialogId);
    }

    /**
     * Checks if message key exists at specific iteration.
     *
     * @param dialogId Dialog identifier
     * @param keyVer Dialog key version
     * @param iteration Message iteration number
     * @return True if message key exists, false otherwise or on invalid state
     */
    public boolean checkSenderMessageKey(String dialogId, long keyVer, long iteration)
    {
        SenderKeyName senderKeyName = buildSenderKeyName(dialogId, keyVer);
        try
        {
            return hasSenderMessageKey(senderKeyName, iteration);
        } catch (InvalidKeyIdException e)
        {
            // An invalid sender key state is treated the same as a missing message key.
            return false;
        }
    }

    /**
     * Checks if sender key exists.
     *
     * Uses the cached flag of the protocol store, else asks the dialog key store.
     *
     * @param dialogId Dialog identifier
     * @param keyVer Dialog key version
     * @return True if sender key stored locally
     */
    public boolean isSenderKeyStored(String dialogId, long keyVer)
    {
        SenderKeyName senderKeyName = buildSenderKeyName(dialogId, keyVer);
        // A cached flag in the protocol store is used when present. Otherwise the dialog key store
        // answers, and that answer is not put into the cache here.
        Boolean isVerified = protocolStore.isVerified(senderKeyName.serialize());
        if (isVerified == null)
        {
            synchronized (senderKeyName.serialize())
            {
                isVerified = protocolStore.isVerified(senderKeyName.serialize());
                if (isVerified == null)
                {
                    isVerified = dialogKeyResolver.containsSenderKey(senderKeyName);
                }
            }
        }
        return isVerified;
    }

    /**
     * Lists all stored dialog keys from database.
     *
     * @return List of DialogKeyStore entities, or null on error
     */
    public List<DialogKeyStore> listLocalDialogKeys()
    {
        try
        {
            return DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                                 .getRowDialogKeyStoreDao()
                                 .queryBuilder()
                                 .list();
        } catch (Exception e)
        {
            LogUtils.error("signal--", "SignalTcpApiImp->listLocalDialogKey: " + e.getMessage());
        }
        return null;
    }

    /**
     * Lists all stored secure keys from database.
     *
     * @return List of RowSecureKey entities, or null on error
     */
    public List<RowSecureKey> listLocalSecureKeys()
    {
        try
        {
            return DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                                 .getRowSecureKeyDao()
                                 .queryBuilder()
                                 .list();
        } catch (Exception e)
        {
            LogUtils.error("signal--", "SignalTcpApiImp->listLocalSecureKey: " + e.getMessage());
        }
        return null;
    }

    /**
     * Lists dialog keys for specific dialog.
     *
     * Filters stored keys to just those for given dialog ID.
     *
     * @param dialogId Dialog identifier
     * @return List of DialogKeyStore for dialog, or null on error
     */
    public List<DialogKeyStore> listLocalDialogKeysByDialog(String dialogId)
    {
        try
        {
            return DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                                 .getRowDialogKeyStoreDao()
                                 .queryBuilder()
                                 .where(RowDialogKeyStoreDao.Properties.Dialog_id.eq(dialogId))
                                 .list();
        } catch (Exception e)
        {
            LogUtils.error("signal--", "SignalTcpApiImp->listLocalDialogKey: " + e.getMessage());
        }
        return null;
    }

    /**
     * Marks dialog key as received.
     *
     * Saves the received key version and iteration in preferences.
     *
     * @param dialogId Dialog identifier
     * @param keyVer Dialog key version received
     * @param iteration Message iteration from dialog key
     */
    public void markDialogKeyReceived(String dialogId, long keyVer, long iteration)
    {
        // The received version and iteration are stored per dialog in prefs, not in the key
        // database.
        SignalPrefs.updateSequence(userInfo.getUserId(), dialogId, keyVer, iteration);
    }

    /**
     * Uploads new one-time prekeys to server.
     *
     * Generates 100 new prekeys starting after the highest of the server's
     * max version and the newest local prekey's version. Nothing is uploaded
     * when the force-update flag is set and the server already holds more
     * than 10 versions.
     *
     * Records are stored locally and uploaded to server in a single batch.
     */
    public void uploadOneTimePreKeys()
    {
        final UserInfo manager = userInfo;
        if (manager == null)
        {
            return;
        }
        // start() acts as a guard. When it returns false nothing is requested. Once it returns
        // true, every exit path below (null result, skip, error, exception, upload success or
        // failure) calls protocolStore.stop(), and any new branch must do the same.
        boolean start = protocolStore.start();
        if (!start)
        {
            return;
        }
        ReqManager.getInstance(manager.getUserId())
                  .fetchAllDeviceBundles(new TcpReqObserver<GetOKeyRangeResp>(false)
                  {
                      @Override
                      public GetOKeyRangeResp parseFromPB(Packet packet) throws InvalidProtocolBufferException
                      {
                          return GetOKeyRangeResp.parseFrom(packet.getContent());
                      }

                      @Override
                      public void onSuccess(GetOKeyRangeResp result)
                      {
                          if (result == null)
                          {
                              protocolStore.stop();
                              return;
                          }
                          new TaskRunner.ThreadTask()
                          {
                              @Override
                              public void run()
                              {
                                  try
                                  {
                                      int minVer = result.getMinVer();
                                      int maxVer = result.getMaxVer();
                                      // The upload is skipped only when the force-update flag is
                                      // set, the server holds at least one version (maxVer 0
                                      // counts as none), and the server's range covers more than
                                      // 10 versions. For example, min 5 and max 20 give 16
                                      // versions, so nothing is generated. Min 5 and max 12 give 8
                                      // versions, so a new batch is uploaded.
                                      if (SignalPrefs.needsForceUpdate(userInfo.getUserId()) && maxVer != 0 && (maxVer - minVer + 1) > 10)
                                      {
                                          protocolStore.stop();
                                          return;
                                      }
                                      List<Key> preKeyList = new ArrayList<>();
                                      List<PreKeyRecord2> recordList = new ArrayList<>();

                                      List<PreKeyRecord2> records = DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                                                                                  .getRowPreKeyDao()
                                                                                  .queryBuilder()
                                                                                  .orderDesc(RowPreKeyDao.Properties.Id)
                                                                                  .limit(1)
                                                                                  .list();
                                      // The local row with the highest Id can carry a version
                                      // above the server's max, for example keys stored locally
                                      // whose upload failed. Taking the larger of the two keeps
                                      // new versions from reusing one that already has a local
                                      // private key.
                                      if (records != null && records.size() > 0)
                                      {
                                          maxVer = Math.max(maxVer, (int) KeyIdUtil.keyIdFromString(records.get(0)
                                                                                                           .getName())
                                                                                   .getVersion());
                                      }
                                      // Worked example: server max 40 and newest local version 55
                                      // give nextVer 56 and endVer 156. The loop below then
                                      // creates versions 56 to 155, which is exactly 100 keys.
                                      int nextVer = maxVer + 1;
                                      int endVer = nextVer + 100;
                                      for (int i = nextVer; i < endVer; i++)
                                      {
                                          SignalProtos.KeyId keyId = KeyIdUtil.createKeyId(userInfo.getUserId(), userInfo.getDevice(), i);
                                          ECKeyPair ecKeyPair = Curve.generateKeyPair();
                                          PreKeyRecord preKeyRecord = new PreKeyRecord(keyId, ecKeyPair);
                                          recordList.add(new PreKeyRecord2(KeyIdUtil.keyIdToString(keyId), preKeyRecord.serialize()));
                                          preKeyList.add(Key.newBuilder()
                                                            .setVer(i)
                                                            .setPk(ByteString.copyFrom(ecKeyPair.getPublicKey()
                                                                                                .serialize()))
                                                            .build());
                                      }

                                      // The private halves are written locally before the public
                                      // halves go to the server. A prekey the server hands out can
                                      // then always be matched to a stored record. If the upload
                                      // fails, the stored rows stay and raise the starting version
                                      // of the next run.
                                      DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                                                    .getRowPreKeyDao()
                                                    .insertOrReplaceInTx(recordList);

                                      ReqManager.getInstance(userInfo.getUserId())
                                                .putOKeys(preKeyList, new TcpReqObserver<Object>(false)
                                                {
                                                    @Override
                                                    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException
                                                    {
                                                        return null;
                                                    }

                                                    @Override
                                                    public void onSuccess(Object result)
                                                    {
                                                        // The force-update flag is set only after the server
                                                        // accepted the keys, so a failed upload leaves it as
                                                        // it was.
                                                        SignalPrefs.setForceUpdateOkey(userInfo.getUserId());
                                                        protocolStore.stop();
                                                    }

                                                    @Override
                                                    public void onError(int errorCode, Packet packet)
                                                    {
                                                        super.onError(errorCode, packet);
                                                        protocolStore.stop();
                                                    }

                                                    @Override
                                                    public void onException(Throwable e, boolean isTimeout)
                                                    {
                                                        super.onException(e, isTimeout);
                                                        protocolStore.stop();
                                                    }
                                                });
                                  } catch (Exception e)
                                  {
                                      LogUtils.error(TAG, "SignalTcpApiImp->uploadOneTimePreKey: " + e.getMessage());
                                      protocolStore.stop();
                                  }
                              }
                          }.setName("uploadOneTimePreKey")
                                        .start();
                      }

                      @Override
                      public void onError(int errorCode, Packet packet)
                      {
                          protocolStore.stop();
                      }

                      @Override
                      public void onException(Throwable e, boolean isTimeout)
                      {
                          protocolStore.stop();
                      }
                  });
    }

    /**
     * Checks if sender key's first iteration is not above given value.
     *
     * @param senderId Dialog identifier
     * @param senderKeyVersion Dialog key version
     * @param sequence Sequence to check against
     * @return True if first iteration <= sequence
     */
    public boolean isFirstIterationBelow(String senderId, long senderKeyVersion, long sequence)
    {
        SenderKeyName senderKeyName = buildSenderKeyName(senderId, senderKeyVersion);
        SenderKeyRecord senderKeyRecord = dialogKeyResolver.loadSenderKey(senderKeyName);

        // A missing record or an unreadable state both yield false.
        if (senderKeyRecord == null)
        {
            return false;
        }
        try
        {
            return senderKeyRecord.getSenderKeyState()
                                  .getFirstIteration() <= sequence;
        } catch (InvalidKeyIdException e)
        {
        }
        return false;
    }

    /**
     * Clears all cached device message data from preferences.
     */
    public void clearCachedKeys()
    {
        SignalPrefs.clearDeviceData(userInfo.getUserId());
    }

    /**
     * Public wrapper for removing message key by sender key name.
     *
     * @param senderName Dialog ID
     * @param senderKeyVer Dialog key version
     * @param messageIteration Message iteration to remove
     * @return True if a sender key record exists, false otherwise
     */
    public boolean removeSenderMessageKeyByName(String senderName, long senderKeyVer, long messageIteration)
    {
        SenderKeyName senderKeyName = buildSenderKeyName(senderName, senderKeyVer);
        try
        {
            // Any exception, including an invalid key id, is reported as false.
            return removeSenderMessageKey2(senderKeyName, messageIteration);
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Fetches key bundles for the event's session.
     *
     * Retrieves keys from server and initiates encryption/sending process.
     *
     * @param encryptData Original EncryptEvent context
     * @param keyVer Dialog key version
     * @param taskEx Callback for operation result
     */
    public void fetchEncryptKeyBundle(SignalEvents.EncryptEvent encryptData, long keyVer, ResultCallback taskEx)
    {
        ReqManager.getInstance(userInfo.getUserId())
                  .getGroupKeyBundle((int) (encryptData.getSessionId()), false, new TcpReqObserver<GetKeyBundleResp>(false)
                  {
                      @Override
                      public GetKeyBundleResp parseFromPB(Packet packet) throws InvalidProtocolBufferException
                      {
                          return GetKeyBundleResp.parseFrom(packet.getContent());
                      }

                      @Override
                      public void onSuccess(GetKeyBundleResp resultPb)
                      {
                          // A null response is reported as error 12.
                          if (resultPb == null)
                          {
                              notifyCallback(taskEx, false, new SignalException(12));
                              return;
                          }
                          sendWithKeyBundles(encryptData, encryptData.dialogId, keyVer, resultPb.getUserBundlesList(), taskEx);
                      }

                      @Override
                      public void onError(int errorCode, Packet packet)
                      {
                          notifyCallback(taskEx, false, new SignalException(errorCode));
                      }

                      @Override
                      public void onException(Throwable e, boolean isTimeout)
                      {
                          notifyCallback(taskEx, false, new SignalException(e));
                      }
                  });
    }

    /**
     * Fetches key bundles by device for the event's session.
     *
     * Retrieves keys from server and initiates encryption/sending process.
     *
     * @param encryptData Original EncryptEvent context
     * @param keyVer Dialog key version
     * @param taskEx Callback for operation result
     */
    public void fetchKeyBundleByDevice(SignalEvents.EncryptEvent encryptData, long keyVer, ResultCallback taskEx)
    {
        ReqManager.getInstance(userInfo.getUserId())
                  .getKeyBundlesByDevice((int)(encryptData.getSessionId()), false, new TcpReqObserver<GetKeyBundleResp>(false)
                  {
                      @Override
                      public GetKeyBundleResp parseFromPB(Packet packet) throws InvalidProtocolBufferException
                      {
                          return GetKeyBundleResp.parseFrom(packet.getContent());
                      }

                      @Override
                      public void onSuccess(GetKeyBundleResp resultPb)
                      {
                          // A null response is reported as error 12.
                          if (resultPb == null)
                          {
                              notifyCallback(taskEx, false, new SignalException(12));
                              return;
                          }
                          sendWithKeyBundles(encryptData, encryptData.dialogId, keyVer, resultPb.getUserBundlesList(), taskEx);
                      }

                      @Override
                      public void onError(int errorCode, Packet packet)
                      {
                          notifyCallback(taskEx, false, new SignalException(errorCode));
                      }

                      @Override
                      public void onException(Throwable e, boolean isTimeout)
                      {
                          notifyCallback(taskEx, false, new SignalException(e));
                      }
                  });
    }

    /**
     * Builds device messages for sender key distribution.
     *
     * Creates sender key distribution for a dialog, wraps it in device messages
     * encrypted for the recipient key bundles.
     *
     * @param encryptData Original EncryptEvent context
     * @param senderId Dialog identifier
     * @param senderKeyVer Dialog key version
     * @param userKeyBundles Recipient user bundles
     * @param callback Session callback to receive encrypted message
     * @throws Exception If creation/encryption fails
     */
    public void buildDeviceMessage(SignalEvents.EncryptEvent encryptData, String senderId, long senderKeyVer, List<UserKeyBundle> userKeyBundles, SessionCallback callback) throws Exception
    {
        final SenderKeyDistributionMessage sendKeyMessage = createSenderKeyDistribution(senderId, senderKeyVer);
        // The distribution's iteration is used for both the group and the key id metadata, so
        // receivers and the later markDialogKeyReceived see the same starting iteration.
        final DeviceMessageGroup deviceMessageGroup = new DeviceMessageGroup(senderId, senderKeyVer, sendKeyMessage.getIteration());
        final DeviceMessage.MetaDialogKeyID dialogKeyId = DeviceMessage.MetaDialogKeyID.newBuilder()
                                                                                       .setDialogId(senderId)
                                                                                       .setKeyVer((int) senderKeyVer)
                                                                                       .setKeyIter(sendKeyMessage.getIteration())
                                                                                       .build();
        // The sender uid, device and iv come from the encrypt event, not from this manager's user.
        deviceMessageGroup.setDeviceMessages(SignalKeyHelper.createDialogKeyMessages(userInfo.getUserId(), encryptData.senderUid, encryptData.senderDeviceId, encryptData.senderKeyVer,
                userKeyBundles, sendKeyMessage.serialize(), dialogKeyId));
        // The callback runs synchronously on the calling thread before this method returns.
        if (callback != null)
        {
            callback.onMessageGroup(deviceMessageGroup);
        }
    }

    /**
     * Handles dialog key distribution message reception.
     *
     * If the identity key pair is missing, binds anonymous identities first
     * and waits for the result, then processes as sender key distribution.
     *
     * @param deviceMessage DeviceMessage with dialog key
     * @throws Exception If processing fails
     */
    public void handleDialogKeyMessage(DeviceMessage deviceMessage) throws Exception
    {
        final AtomicBoolean error = new AtomicBoolean(false);
        // The bind result arrives through a callback, so the latch turns that call into a blocking
        // wait on the current thread. The sender key distribution is processed afterwards whether
        // or not the bind worked.
        if (!hasIdentityKeyPair(deviceMessage))
        {
            final CountDownLatch latch = new CountDownLatch(1);
            String dialogId = deviceMessage.getMetaDialogKeyId()
                                           .getDialogId();
            AnonymousKeyManager.bindAnonymousIdentities(userInfo.getUserId(), TeamUtils.parseGroupId(dialogId), 0L, new Callback2()
            {
                @Override
                public void onSuccess(Object resultPb)
                {
                    latch.countDown();
                }

                @Override
                public void onError(int errorCode)
                {
                    error.set(true);
                    latch.countDown();
                }
            });
            // await() has no timeout. This thread stays blocked until the bind callback counts the
            // latch down on either success or error.
            latch.await();
            // The key pair is checked again after binding. A missing pair is only logged, and
            // processing continues below.
            boolean keyExist = hasIdentityKeyPair(deviceMessage);
            if (!keyExist)
            {
                LogUtils.debug("signal--", "dealDialogKeyDeviceMsg: checkKeyPairExists after anonymousIdUpdated is false !");
                if (error.get())
                {
                    LogUtils.error("signal--", "SignalTcpApiImp->dealDialogKeyDeviceMsg: ");
                }
            }
        }
        handleSenderKeyDistribution(deviceMessage);
    }
}
