/*
 * Builds strings of a fixed length by picking each character independently from an alphabet with
 * Random.nextInt, so every symbol is equally likely. The shorter constructors chain down to the
 * three-argument one. The default is 21 characters drawn from the 22 symbols of HEX_ALPHANUMERIC,
 * using SecureRandom.
 */
package com.zenlenix.database;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * Builds random strings of a fixed length from the given alphabet.
 * By default the alphabet is {@link #HEX_ALPHANUMERIC} and the source is a {@link SecureRandom}.
 */
public class RandomStringGenerator {

	public static final String HEX_UPPER = "ABCDEF";
	public static final String HEX_LOWER = HEX_UPPER.toLowerCase(Locale.ROOT);
	public static final String DIGITS = "0123456789";
	public static final String HEX_ALPHANUMERIC = HEX_UPPER + HEX_LOWER + DIGITS;

	private final Random random;

	private final char[] symbols;

	private final char[] buffer;

	/**
	 * A length below 1 or an alphabet under 2 characters throws IllegalArgumentException. A null
	 * random throws NullPointerException.
	 */
	public RandomStringGenerator(int length, Random random, String alphabet) {
		if (length < 1) throw new IllegalArgumentException();
		if (alphabet.length() < 2) throw new IllegalArgumentException();

		this.random = Objects.requireNonNull(random);
		this.symbols = alphabet.toCharArray();
		this.buffer = new char[length];
	}

	public RandomStringGenerator(int length, Random random) {
		this(length, random, HEX_ALPHANUMERIC);
	}

	public RandomStringGenerator(int length) {
		this(length, new SecureRandom());
	}

	public RandomStringGenerator() {
		this(21);
	}

	public String nextString() {
		// One buffer is refilled on every call, so calls on a shared instance write into the same
		// array.
		for (int idx = 0; idx < this.buffer.length; ++idx)
			this.buffer[idx] = this.symbols[this.random.nextInt(this.symbols.length)];
		return new String(this.buffer);
	}
}
