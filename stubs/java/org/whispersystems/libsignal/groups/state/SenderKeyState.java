// Stand-in for the modified libsignal the app was written against: the served 2.8.1
// SenderKeyState, in the fork's form where the chain key is kept at the iteration the state
// started from (getFirstIteration) and message keys are derived from it on demand (long
// iterations). The served SenderKeyRecord builds and stores these states.
package org.whispersystems.libsignal.groups.state;

import com.google.protobuf.ByteString;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.groups.ratchet.SenderChainKey;
import org.whispersystems.libsignal.groups.ratchet.SenderMessageKey;
import org.whispersystems.libsignal.state.StorageProtos.SenderKeyStateStructure;

import java.util.List;

public class SenderKeyState {
    private final SenderKeyStateStructure structure;

    public SenderKeyState(int id, int iteration, byte[] chainKey, ECPublicKey signatureKeyPublic) {
        this(id, iteration, chainKey, SenderKeyStateStructure.SenderSigningKey.newBuilder()
                .setPublic(ByteString.copyFrom(signatureKeyPublic.serialize())).build());
    }

    public SenderKeyState(int id, int iteration, byte[] chainKey, ECKeyPair signatureKey) {
        this(id, iteration, chainKey, SenderKeyStateStructure.SenderSigningKey.newBuilder()
                .setPublic(ByteString.copyFrom(signatureKey.getPublicKey().serialize()))
                .setPrivate(ByteString.copyFrom(signatureKey.getPrivateKey().serialize())).build());
    }

    private SenderKeyState(int id, int iteration, byte[] chainKey, SenderKeyStateStructure.SenderSigningKey signingKey) {
        structure = SenderKeyStateStructure.newBuilder()
                .setSenderKeyId(id)
                .setSenderChainKey(SenderKeyStateStructure.SenderChainKey.newBuilder()
                        .setIteration(iteration)
                        .setSeed(ByteString.copyFrom(chainKey)))
                .setSenderSigningKey(signingKey)
                .build();
    }

    public SenderKeyState(SenderKeyStateStructure structure) {
        this.structure = structure;
    }

    public int getKeyId() {
        return structure.getSenderKeyId();
    }

    public SenderChainKey getSenderChainKey() {
        return new SenderChainKey(structure.getSenderChainKey().getIteration(),
                structure.getSenderChainKey().getSeed().toByteArray());
    }

    /**
     * The first iteration whose message key this state can derive.
     */
    public long getFirstIteration() {
        return structure.getSenderChainKey().getIteration();
    }

    public ECPublicKey getSigningKeyPublic() throws InvalidKeyException {
        return Curve.decodePoint(structure.getSenderSigningKey().getPublic().toByteArray(), 0);
    }

    public ECPrivateKey getSigningKeyPrivate() {
        return Curve.decodePrivatePoint(structure.getSenderSigningKey().getPrivate().toByteArray());
    }

    /**
     * True when a stored key exists for the iteration, or it can be derived from the chain key.
     */
    public boolean hasSenderMessageKey(long iteration) {
        return iteration >= getFirstIteration() || storedKeyIndex(iteration) >= 0;
    }

    /**
     * Takes the stored key for the iteration out of the state; when none is stored and derive is
     * set, the key is derived from the chain key instead. Null when neither gives one.
     */
    public SenderMessageKey removeSenderMessageKey(long iteration, boolean derive) {
        int index = storedKeyIndex(iteration);
        if (index >= 0) {
            SenderKeyStateStructure.SenderMessageKey stored = structure.getSenderMessageKeys(index);
            return new SenderMessageKey(stored.getIteration(), stored.getSeed().toByteArray());
        }
        if (!derive || iteration < getFirstIteration()) {
            return null;
        }
        SenderChainKey chainKey = getSenderChainKey();
        while (chainKey.getIteration() < iteration) {
            chainKey = chainKey.getNext();
        }
        return chainKey.getSenderMessageKey();
    }

    private int storedKeyIndex(long iteration) {
        List<SenderKeyStateStructure.SenderMessageKey> keys = structure.getSenderMessageKeysList();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getIteration() == iteration) {
                return i;
            }
        }
        return -1;
    }

    public SenderKeyStateStructure getStructure() {
        return structure;
    }
}
