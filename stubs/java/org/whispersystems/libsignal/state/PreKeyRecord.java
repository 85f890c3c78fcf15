// Stand-in for the modified libsignal the app was written against: the served 2.8.1 PreKeyRecord
// plus the fork's constructor taking a SignalProtos.KeyId (its version is the record's id).
package org.whispersystems.libsignal.state;

import com.google.protobuf.ByteString;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.protocol.SignalProtos;

import java.io.IOException;

public class PreKeyRecord {
    private final StorageProtos.PreKeyRecordStructure structure;

    public PreKeyRecord(int id, ECKeyPair keyPair) {
        structure = StorageProtos.PreKeyRecordStructure.newBuilder()
                .setId(id)
                .setPublicKey(ByteString.copyFrom(keyPair.getPublicKey().serialize()))
                .setPrivateKey(ByteString.copyFrom(keyPair.getPrivateKey().serialize()))
                .build();
    }

    public PreKeyRecord(SignalProtos.KeyId id, ECKeyPair keyPair) {
        this((int) id.getVersion(), keyPair);
    }

    public PreKeyRecord(byte[] serialized) throws IOException {
        structure = StorageProtos.PreKeyRecordStructure.parseFrom(serialized);
    }

    public int getId() {
        return structure.getId();
    }

    public ECKeyPair getKeyPair() {
        try {
            return new ECKeyPair(Curve.decodePoint(structure.getPublicKey().toByteArray(), 0),
                    Curve.decodePrivatePoint(structure.getPrivateKey().toByteArray()));
        } catch (InvalidKeyException e) {
            throw new AssertionError(e);
        }
    }

    public byte[] serialize() {
        return structure.toByteArray();
    }
}
