/*
 * Holds a single check that reports every host as not busy.
 */
package com.im.chat.chatwindow.helper.input.hashtag;

public final class HashTagUtilsKt {

    public static boolean isHostBusy(HashTagHelper.HashTagHost tagHost) {
        return false;
    }
}
