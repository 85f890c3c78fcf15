package com.lorrotor.utilities;

import java.util.Random;

/** A fast, not secure, random generator (xoroshiro128+) for animations and jitter. */
public class Xoroshiro128PlusRandom extends Random {
    private long s0;
    private long s1;

    public Xoroshiro128PlusRandom(long seed) {
        // splitmix64 spreads the seed over both state words.
        s0 = splitMix(seed);
        s1 = splitMix(s0);
    }

    private static long splitMix(long x) {
        long z = x + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    protected int next(int bits) {
        return (int) (nextLong() >>> (64 - bits));
    }

    @Override
    public long nextLong() {
        long a = s0;
        long b = s1;
        long result = a + b;
        b ^= a;
        s0 = Long.rotateLeft(a, 24) ^ b ^ (b << 16);
        s1 = Long.rotateLeft(b, 37);
        return result;
    }
}
