/*
 * Computes MD5 digests as lower-case hex: hash digests a text's UTF-8 bytes, getFileMd5 streams a
 * file through the digest in 8 KB chunks, and both pass the 16-byte result to toHex.
 */
package com.im.common.string;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests in lower-case hex, of a text or of a file's bytes.
 */
public class PathHasher {

    public static String hash(String text) {
        // A null text gives null, but a failure inside the try gives an empty string, so callers
        // can tell the two apart.
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The file's MD5, or null when it cannot be read.
     */
    public static String getFileMd5(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            return toHex(md5.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * %02x prints a byte as unsigned, so -1 becomes "ff" and 5 becomes "05"; a 16-byte digest
     * gives 32 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
