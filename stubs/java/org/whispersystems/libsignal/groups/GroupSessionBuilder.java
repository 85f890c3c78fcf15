// Stand-in for the modified libsignal the app was written against: the fork's sender key session
// builder base, whose subclasses reach the store. A new state signs with a fresh key pair.
package org.whispersystems.libsignal.groups;

import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyState;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;
import org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage;
import org.whispersystems.libsignal.util.KeyHelper;

public class GroupSessionBuilder {
    protected final SenderKeyStore senderKeyStore;

    public GroupSessionBuilder(SenderKeyStore senderKeyStore) {
        this.senderKeyStore = senderKeyStore;
    }

    /**
     * Runs without a lock, unlike libsignal, which wraps this load, add and store (and create's)
     * in synchronized GroupCipher.LOCK.
     */
    public void process(SenderKeyName senderKeyName, SenderKeyDistributionMessage message) {
        SenderKeyRecord record = senderKeyStore.loadSenderKey(senderKeyName);
        record.addSenderKeyState(message.getId(), message.getIteration(), message.getChainKey(), message.getSignatureKey());
        senderKeyStore.storeSenderKey(senderKeyName, record);
    }

    public SenderKeyDistributionMessage create(SenderKeyName senderKeyName) {
        try {
            SenderKeyRecord record = senderKeyStore.loadSenderKey(senderKeyName);
            if (record.isEmpty()) {
                // Key id is the name's version, not libsignal's random generateSenderKeyId.
                record.setSenderKeyState((int) senderKeyName.getVersion(), 0, KeyHelper.generateSenderKey(), KeyHelper.generateSenderSigningKey());
                senderKeyStore.storeSenderKey(senderKeyName, record);
            }
            SenderKeyState state = record.getSenderKeyState();
            return new SenderKeyDistributionMessage(state.getKeyId(), state.getSenderChainKey().getIteration(),
                    state.getSenderChainKey().getSeed(), state.getSigningKeyPublic());
        } catch (InvalidKeyIdException | org.whispersystems.libsignal.InvalidKeyException e) {
            throw new AssertionError(e);
        }
    }
}
