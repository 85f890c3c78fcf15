// Stand-in for the modified libsignal the app was written against: the fork's helpers for
// SignalProtos.KeyId, the (user id, device id, version) key ids that replace 2.8.1's int ids.
package org.whispersystems.libsignal.util;

import org.whispersystems.libsignal.protocol.SignalProtos;

public class KeyIdUtil {
    public static SignalProtos.KeyId createKeyId(long userId, long deviceId, long version) {
        return SignalProtos.KeyId.newBuilder().setUserId(userId).setDeviceId(deviceId).setVersion(version).build();
    }

    public static long getUserId(SignalProtos.KeyId id) {
        return id.getUserId();
    }

    public static long getDeviceId(SignalProtos.KeyId id) {
        return id.getDeviceId();
    }

    public static long getVersion(SignalProtos.KeyId id) {
        return id.getVersion();
    }

    public static boolean isEmpty(SignalProtos.KeyId id) {
        return id == null || (id.getUserId() == 0 && id.getDeviceId() == 0 && id.getVersion() == 0);
    }

    /**
     * "userId-deviceId-version", read back by keyIdFromString.
     */
    public static String keyIdToString(SignalProtos.KeyId id) {
        return id.getUserId() + "-" + id.getDeviceId() + "-" + id.getVersion();
    }

    public static SignalProtos.KeyId keyIdFromString(String text) {
        String[] parts = text.split("-");
        return createKeyId(Long.parseLong(parts[0]), Long.parseLong(parts[1]), Long.parseLong(parts[2]));
    }
}
