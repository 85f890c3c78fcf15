/*
 * Declares an empty public class that has no fields or methods.
 */
package com.zenlenix.utils;

public class EmptyUtils {
}
