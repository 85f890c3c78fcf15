/*
 * Creates this account's sender key state for a group and stores the sender key distribution data
 * received from others. Both operations hold a lock on the interned serialized key name. create
 * builds a new state only when none is stored, using the account's identity key pair as the
 * signing pair, then returns a distribution message from the current state. process adds a
 * received state when the stored record lacks it.
 */
package com.im.chat.signal.core;

import com.zenlenix.utils.LogUtils;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.groups.GroupSessionBuilder;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyState;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;
import org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage;
import org.whispersystems.libsignal.util.KeyHelper;

/**
 * @Description：SenderKey会话创建
 */
class  GroupSessionBuilderImpl extends GroupSessionBuilder {
    private final long accountId;

    /**
     * accountId selects which account's identity key pair signs newly created sender key states.
     */
    GroupSessionBuilderImpl(long accountId, SenderKeyStore senderKeyStore) {
        super(senderKeyStore);
        this.accountId = accountId;
    }

    @Override
    public SenderKeyDistributionMessage create(SenderKeyName senderKeyName) {
        SenderKeyDistributionMessage keyDistributionMessage;
        // Create and process lock on the interned serialized name, so they share a lock per name.
        synchronized (senderKeyName.serialize().intern()) {
            try {
                SenderKeyRecord state = senderKeyStore.loadSenderKey(senderKeyName);
                IdentityKeyPair identityKeyPair = SignalProtocolStoreImpl.getInstance(accountId).getOwnIdentityKeyPair();
                if (state.isEmpty()) {
                    // A new state takes the key name's version as its key id and starts at
                    // iteration 0. It reuses the identity key pair as its signing pair, so the
                    // distributed signature key equals the identity public key.
                    state.setSenderKeyState((int) senderKeyName.getVersion(), 0, KeyHelper.generateSenderKey(),
                            new ECKeyPair(identityKeyPair.getPublicKey().getPublicKey(), identityKeyPair.getPrivateKey()));
                    senderKeyStore.storeSenderKey(senderKeyName, state);
                }
                SenderKeyState senderKeyState = state.getSenderKeyState();

                // Iteration and seed come from the current chain key, so calling create on an
                // existing record reports wherever the chain stands now.
                keyDistributionMessage = new SenderKeyDistributionMessage(senderKeyState.getKeyId(),
                        senderKeyState.getSenderChainKey().getIteration(),
                        senderKeyState.getSenderChainKey().getSeed(),
                        identityKeyPair.getPublicKey().getPublicKey());
            } catch (InvalidKeyIdException e) {
                throw new AssertionError(e);
            }
        }

        return keyDistributionMessage;
    }

    /**
     * 本端存储远端消息分发密钥
     */
    @Override
    public void process(SenderKeyName senderKeyName, SenderKeyDistributionMessage message) {
        synchronized (senderKeyName.serialize().intern()) {
            SenderKeyRecord record = senderKeyStore.loadSenderKey(senderKeyName);
            try {
                // A received state is added when nothing is stored, when it starts at iteration 0,
                // or when the current state holds no message key for the preceding iteration. For
                // example, a message at iteration 10 is skipped if key 9 is already held. Failures
                // are only logged, so callers get no sign that storing failed.
                if (record.isEmpty() || message.getIteration() == 0 ||
                        !record.getSenderKeyState().hasSenderMessageKey(message.getIteration() - 1)) {
                    record.addSenderKeyState(message.getId(), message.getIteration(), message.getChainKey(), message.getSignatureKey());
                    senderKeyStore.storeSenderKey(senderKeyName, record);
                }
            } catch (Exception e) {
                LogUtils.error("signal--","MyGroupSessionBuilder->process: " + e.getMessage());
            }
        }
    }
}
