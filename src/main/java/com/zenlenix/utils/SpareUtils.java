/*
 * Declares an empty final utility class with no members or behaviour.
 */
package com.zenlenix.utils;

public final class SpareUtils {
}
