// Stand-in for the modified libsignal the app was written against: the served 2.8.1 address
// (name, int device id) plus the fork's (user id, device id, identity key version) form.
package org.whispersystems.libsignal;

public class SignalProtocolAddress {
    private final String name;
    private final int deviceId;
    private final long uid;
    private final long iv;

    public SignalProtocolAddress(String name, int deviceId) {
        this.name = name;
        this.deviceId = deviceId;
        long parsed = 0;
        try {
            parsed = Long.parseLong(name);
        } catch (NumberFormatException ignored) {
        }
        this.uid = parsed;
        this.iv = 0;
    }

    public SignalProtocolAddress(long uid, long deviceId, long iv) {
        this.name = String.valueOf(uid);
        this.deviceId = (int) deviceId;
        this.uid = uid;
        this.iv = iv;
    }

    public String getName() {
        return name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public long getUid() {
        return uid;
    }

    /**
     * The version of the user's identity key.
     */
    public long getIv() {
        return iv;
    }

    /**
     * Identities belong to a user and key version, whatever the device.
     */
    @Override
    public String toString() {
        return name + "." + iv;
    }

    /**
     * Sessions belong to one device of a user and key version.
     */
    public String toSessionString() {
        return name + "." + deviceId + "." + iv;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SignalProtocolAddress)) return false;
        SignalProtocolAddress that = (SignalProtocolAddress) other;
        return name.equals(that.name) && deviceId == that.deviceId && iv == that.iv;
    }

    @Override
    public int hashCode() {
        return toSessionString().hashCode();
    }
}
