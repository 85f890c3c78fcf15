/*
 * Declares a final class with no members, so it holds no constants.
 */
package com.im.main;

public final class MenuConstants {
}
