/*
 * Non-instantiable holder of two private static boolean flags; calling the constructor throws
 * AssertionError.
 */
package com.zenlenix.utils;

public class Constants {
    private static boolean enabled;
    private static boolean initialized;

    private Constants() {
        throw new AssertionError();
    }
}
