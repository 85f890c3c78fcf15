/*
 * Holds a static setCustomName helper that takes a ChatUser and an optional name.
 */
package com.im.chat.chatwindow.user;

import androidx.annotation.Nullable;

public final class ChatUserUtils {

    public static void setCustomName(ChatUser chatUser, @Nullable CharSequence name) {

    }
}
