/*
 * Scrambles a single int or long so each input bit spreads across the output. Each step xor-folds
 * the high bits down and then multiplies, with the product wrapping around.
 */
package com.lorrotor.utilities;

// Finalization mixers of MurmurHash3 (fmix32 / fmix64).
final class MurmurHash3 {

    private MurmurHash3() {
    }

    public static int hash(int v) {
        int x = v;

        x = (x ^ (x >>> 16)) * -2048144789;
        x = (x ^ (x >>> 13)) * -1028477387;
        x = x ^ (x >>> 16);

        return x;
    }

    public static long hash(long v) {
        long x = v;

        x = (x ^ (x >>> 33)) * -0xae502812aa7333L;
        x = (x ^ (x >>> 33)) * -0x3b314601e57a13adL;
        x = x ^ (x >>> 33);

        return x;
    }
}
