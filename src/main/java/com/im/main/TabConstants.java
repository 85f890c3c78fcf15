/*
 * A final class with no members; nothing can be read from it yet.
 */
package com.im.main;

public final class TabConstants {
}
