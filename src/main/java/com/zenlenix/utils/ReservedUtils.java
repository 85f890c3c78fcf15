package com.zenlenix.utils;

/**
 * Declares no members and, being final, cannot be extended.
 */
public final class ReservedUtils {
}
