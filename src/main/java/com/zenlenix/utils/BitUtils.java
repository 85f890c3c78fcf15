/*
 * Small static helpers for int bit flags: toggling, setting or clearing a flag, testing that every
 * bit of a mask is present, and reading one bit by index.
 */
package com.zenlenix.utils;

public class BitUtils {

    public static int toggleBits(int flags, int target) {
        return flags ^ target;
    }

    public static int applyFlag(int flags, int flag, boolean applied) {
        boolean b = containsFlags(flags, flag);
        if(b != applied) {
            flags = applied ? (flags | flag) : (flags & ~flag);
        }
        return flags;
    }

    public static boolean containsFlags(int flags, int target) {
        return (flags & target) == target;
    }

    public static boolean isBitSet(int target, int bitIndex) {
        return ((target >>> bitIndex) & 1) == 1;
    }

}
