/*
 * Contract for a chat participant: a numeric id, a display name that is never null, and an
 * optional custom name.
 */
package com.im.chat.chatwindow.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ChatUser {

    void setCustomName(@Nullable CharSequence name);

    @NonNull
    CharSequence getName();

    int getUserId();

}
