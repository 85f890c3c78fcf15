/*
 * Stores Serializable values in SharedPreferences for one owner, spreading keys over sixteen
 * preference files chosen by key hash. A value is Java-serialized, turned into uppercase hex text
 * by toHex and written with putRaw; getObject reverses this with fromHex and deserialization. The
 * segment files are opened lazily by prefsFor and cached in an array, which clearAll walks.
 */
package com.im.chat.message.loader.cacheload;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.im.main.MyApplication;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class PrefsCache {

    /**
     * Must stay a power of two, because prefsFor picks a segment by masking the hash with
     * segmentCount - 1.
     */
    private final int segmentCount = 16;

    private final String keyPrefix = "com.im.load.load_config_local.";
    private SharedPreferences[] prefsSegments = new SharedPreferences[segmentCount];
    private long ownerId;

    public PrefsCache(long ownerId) {
        this.ownerId = ownerId;
    }

    public interface SerializableValue extends Serializable {

    }

    public static String toHex(byte[] buf, int len) {

        StringBuffer result = new StringBuffer(len);

        for (int i = 0; i < len; i++) {

            // Masking with 0xFF reads the byte as unsigned, so -1 becomes 255 and prints as FF; a
            // one-digit result such as A gets a leading zero, giving 0A.
            String b = Integer.toHexString(buf[i] & 0xFF);

            if (b.length() < 2) {
                result.append(0);
            }

            result.append(b.toUpperCase());

        }

        return result.toString();

    }

    private static byte hexValue(char ch) {

        return (byte)"0123456789ABCDEF".indexOf(ch);

    }

    private SharedPreferences prefsFor(String key) {

        // The int hash is boxed to an Integer, whose hashCode is the same value, then its high
        // half is folded into the low half; a hash of 0x00010001 becomes 0x00010000, and the mask
        // below picks segment 0.
        int a = PrefsCache.spreadHash(key.hashCode());
        int index = a&(segmentCount-1);

        String prefsName = keyPrefix + ownerId + "." + index;
        // Each segment file is opened once per instance and reused afterwards.
        if (null == prefsSegments[index]) {
            prefsSegments[index] = MyApplication.getInstance4().getSharedPreferences(prefsName, 0);
        }

        return prefsSegments[index];
    }

    final static int spreadHash(Object key) {
        int h;
        return (key == null) ? 0 : (h = key.hashCode()) ^ (h >>> 16);
    }

    public static byte[] fromHex(String hexString) {

        // Two characters make one byte, so "0AFF" becomes the bytes 0x0A and 0xFF.
        byte[] result = new byte[hexString.length()/2];

        char[] bytes = hexString.toCharArray();

        for (int i = 0; i < result.length; ++i) {

            result[i] = (byte)(hexValue(bytes[i*2])<<4);

            result[i] |= hexValue(bytes[i*2 + 1]);

        }

        return result;

    }

    public void clearAll() {
        for (SharedPreferences pre : prefsSegments) {
            // Segments this instance never opened are skipped, so their stored values stay.
            if (null == pre) {
                continue;
            }

            SharedPreferences.Editor editor = pre.edit();
            editor.clear();
            editor.apply();
        }
    }

    public <T extends Serializable> T getObject(@NonNull String key) {

        SharedPreferences segPreference = prefsFor(key);
        String hex = readString(segPreference, key);

        if (TextUtils.isEmpty(hex)) {
            return null;
        }

        // Malformed hex or a failing deserialization is swallowed, and the caller sees null just
        // as for a missing key.
        try {
            byte[] then = fromHex(hex);
            if (then.length <= 0) {
                return null;
            }

            return SerializationUtils.deserialize(then);
        } catch (Exception e) {
        }

        return null;

    }

    public String readString(@NonNull SharedPreferences sharedPreferences, @NonNull String key) {
        return sharedPreferences.getString(key, "");
    }

    public <T extends Serializable> void putObject(@NonNull String key, T value) {
        byte[] exist = SerializationUtils.serialize(value);
        if (null == exist || exist.length <= 0) {
            return;
        }

        String hex;
        try {
            hex = toHex(exist, exist.length);
        } catch (Exception e) {
            return;
        }

        if (TextUtils.isEmpty(hex)) {
            return;
        }

        SharedPreferences sharedPreferences = prefsFor(key);
        // Writes through apply, so the value is visible in memory at once while the disk write
        // happens later.
        putRaw(sharedPreferences, key, hex);

    }

    public void putRaw(@NonNull SharedPreferences sharedPreferences, @NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void removeRaw(@NonNull SharedPreferences sharedPreferences, @NonNull String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public void remove(@NonNull String key) {
        SharedPreferences sharedPreferences = prefsFor(key);
        removeRaw(sharedPreferences, key);
    }

}
