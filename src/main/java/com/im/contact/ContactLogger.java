/*
 * Offers a static log hook that takes a last-seen callback, an int, a string and an object.
 */
package com.im.contact;

public final class ContactLogger {

    // 空实现
    public static void log(final LastSeenManager.LastSeenCallback callback, final int i, final String str, final Object obj) {
    }
}
