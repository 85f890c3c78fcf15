/*
 * Converts between bytes and Base32 text using the A–Z, 2–7 alphabet, with no padding characters.
 * decode reads characters into five-bit groups and packs them into bytes. encode reads bytes in
 * five-bit steps and maps each group to one letter. In both methods, offset counts the bits
 * already used in the current byte.
 */
package com.util;

public class Base32 {

    /**
     * base32 编码，每8个字符表示原始内容5个字节
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    // 以 (字符 - '0') 为下标：
    // '2'~'7' 对应ALPHABET索引 26 ~ 31
    // 'A'~'Z' 与 'a'~'z' 对应ALPHABET索引 0 ~ 25
    // 255：无效字符，非法
    private final static int[] DECODE_TABLE = {255, 255, 26, 27, 28, 29, 30, 31, 255, 255, 255, 255, 255, 255, 255, 255,
            255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255,
            255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255
    };

    /**
     * 解码，跳过非法字符
     *
     * @param data base32 编码后的值
     * @return 解码后的原始值
     */
    public static byte[] decode(String data) {
        // The length rounds down, so trailing bits that don't fill a byte are dropped; for
        // example, 8 characters give 5 bytes and 10 characters give 6 bytes.
        byte[] result = new byte[data.length() * 5 / 8];
        int idx = 0;
        int offset = 0;
        int aval;
        for (int i = 0; i < data.length(); i++) {
            // The character minus '0' indexes the table, so upper and lower case decode alike;
            // '0', '1', '=' and anything outside the table are skipped rather than rejected.
            int offsetIndex = data.charAt(i) - 48;
            if (offsetIndex < 0 || offsetIndex >= DECODE_TABLE.length) continue;
            aval = DECODE_TABLE[offsetIndex];
            if (aval == 255) continue;
            // When at most 3 bits are used, the 5 new bits fit in the current byte; from offset 0
            // the offset becomes 5 and the value is shifted left 3, and from offset 3 it becomes 0
            // and fills the byte exactly.
            if (offset <= 3) {
                offset = (offset + 5) % 8;
                if (offset == 0) {
                    result[idx] |= aval;
                    idx++;
                    if (idx >= result.length) break;
                } else {
                    result[idx] |= aval << (8 - offset);
                }
            } else {
                // From offset 4 to 7 the bits straddle two bytes; for example, offset 5 becomes 2,
                // the top 3 bits go into this byte and the low 2 bits go into the next byte
                // shifted left 6, where the byte cast drops the excess high bits.
                offset = (offset + 5) % 8;
                result[idx] |= aval >>> offset;
                idx++;
                if (idx >= result.length) break;
                result[idx] |= aval << (8 - offset);
            }
        }
        return result;
    }

    /**
     * 编码
     *
     * @param data 输入原始值
     * @return 返回encode编码后的值
     */
    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer((data.length + 7) * 8 / 5);
        int offset = 0;
        int k = 0;
        while (k < data.length) {
            int aval;
            int i = data[k];
            // Turns the signed byte into 0..255 so that the right shifts bring in zeros.
            if (i < 0) i += 256;
            // With fewer than 5 bits left in this byte, its low bits are joined with the high bits
            // of the next byte; past the end, zero is used, so 1 byte encodes to 2 characters.
            if (offset > 3) {
                k++;
                int j = 0;
                if (k < data.length) {
                    j = data[k];
                    if (j < 0) j += 256;
                }
                aval = i & (255 >> offset);
                offset = (offset + 5) % 8;
                aval = (aval << offset) | (j >> (8 - offset));
            } else {
                offset = (offset + 5);
                aval = (i >> (8 - offset)) & 0x1F;
                offset %= 8;
                if (offset == 0) k++;
            }
            sb.append(ALPHABET.charAt(aval));
        }
        return sb.toString();
    }
}
