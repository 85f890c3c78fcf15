/*
 * Declares an empty final class with no fields or methods.
 */
package com.im.chat.recent;

public final class RecentConstants {
}
