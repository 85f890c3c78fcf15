// Stand-in for the modified libsignal the app was written against: the served 2.8.1 PreKeyBundle
// plus the fork's constructor with SignalProtos.KeyId ids. The served session builder reads the
// ids as ints: each is the key's version (-1 for no one-time prekey).
package org.whispersystems.libsignal.state;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.protocol.SignalProtos;

public class PreKeyBundle {
    private final int registrationId;
    private final int deviceId;
    private final int preKeyId;
    private final ECPublicKey preKeyPublic;
    private final int signedPreKeyId;
    private final ECPublicKey signedPreKeyPublic;
    private final byte[] signedPreKeySignature;
    private final IdentityKey identityKey;

    public PreKeyBundle(int registrationId, int deviceId, int preKeyId, ECPublicKey preKeyPublic,
                        int signedPreKeyId, ECPublicKey signedPreKeyPublic, byte[] signedPreKeySignature,
                        IdentityKey identityKey) {
        this.registrationId = registrationId;
        this.deviceId = deviceId;
        this.preKeyId = preKeyId;
        this.preKeyPublic = preKeyPublic;
        this.signedPreKeyId = signedPreKeyId;
        this.signedPreKeyPublic = signedPreKeyPublic;
        this.signedPreKeySignature = signedPreKeySignature;
        this.identityKey = identityKey;
    }

    public PreKeyBundle(SignalProtos.KeyId registrationId, int deviceId, SignalProtos.KeyId preKeyId, ECPublicKey preKeyPublic,
                        SignalProtos.KeyId signedPreKeyId, ECPublicKey signedPreKeyPublic, byte[] signedPreKeySignature,
                        IdentityKey identityKey) {
        this((int) registrationId.getVersion(), deviceId, preKeyId == null ? -1 : (int) preKeyId.getVersion(), preKeyPublic,
                (int) signedPreKeyId.getVersion(), signedPreKeyPublic, signedPreKeySignature, identityKey);
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getPreKeyId() {
        return preKeyId;
    }

    public ECPublicKey getPreKey() {
        return preKeyPublic;
    }

    public int getSignedPreKeyId() {
        return signedPreKeyId;
    }

    public ECPublicKey getSignedPreKey() {
        return signedPreKeyPublic;
    }

    public byte[] getSignedPreKeySignature() {
        return signedPreKeySignature;
    }

    public IdentityKey getIdentityKey() {
        return identityKey;
    }

    public int getRegistrationId() {
        return registrationId;
    }
}
