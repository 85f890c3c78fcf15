// Stand-in for the modified libsignal the app was written against: the served 2.8.1
// SignedPreKeyRecord plus the fork's constructor taking a SignalProtos.KeyId (its version is the
// record's id).
package org.whispersystems.libsignal.state;

import com.google.protobuf.ByteString;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.protocol.SignalProtos;

import java.io.IOException;

public class SignedPreKeyRecord {
    private final StorageProtos.SignedPreKeyRecordStructure structure;

    public SignedPreKeyRecord(int id, long timestamp, ECKeyPair keyPair, byte[] signature) {
        structure = StorageProtos.SignedPreKeyRecordStructure.newBuilder()
                .setId(id)
                .setPublicKey(ByteString.copyFrom(keyPair.getPublicKey().serialize()))
                .setPrivateKey(ByteString.copyFrom(keyPair.getPrivateKey().serialize()))
                .setSignature(ByteString.copyFrom(signature))
                .setTimestamp(timestamp)
                .build();
    }

    public SignedPreKeyRecord(SignalProtos.KeyId id, long timestamp, ECKeyPair keyPair, byte[] signature) {
        this((int) id.getVersion(), timestamp, keyPair, signature);
    }

    public SignedPreKeyRecord(byte[] serialized) throws IOException {
        structure = StorageProtos.SignedPreKeyRecordStructure.parseFrom(serialized);
    }

    public int getId() {
        return structure.getId();
    }

    public long getTimestamp() {
        return structure.getTimestamp();
    }

    public ECKeyPair getKeyPair() {
        try {
            return new ECKeyPair(Curve.decodePoint(structure.getPublicKey().toByteArray(), 0),
                    Curve.decodePrivatePoint(structure.getPrivateKey().toByteArray()));
        } catch (InvalidKeyException e) {
            throw new AssertionError(e);
        }
    }

    public byte[] getSignature() {
        return structure.getSignature().toByteArray();
    }

    public byte[] serialize() {
        return structure.toByteArray();
    }
}
