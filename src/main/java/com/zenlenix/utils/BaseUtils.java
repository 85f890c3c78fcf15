/*
 * Empty final class with no members, so it cannot be subclassed.
 */
package com.zenlenix.utils;

public final class BaseUtils {
}
