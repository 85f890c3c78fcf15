/*
 * ChatUser holding an id and an optional custom name, and naming the user by the id whenever no
 * custom name is set.
 */
package com.im.chat.chatwindow.user;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimpleChatUser implements ChatUser {
    int userId;
    CharSequence customName;

    public SimpleChatUser(int userId) {
        this.userId = userId;
    }

    @Override
    public void setCustomName(@Nullable CharSequence name) {
        this.customName = name;
    }

    @NonNull
    @Override
    public CharSequence getName() {
        // TextUtils.isEmpty treats null and zero-length names alike, so either one yields the id
        // as text; user 42 is named "42".
        return TextUtils.isEmpty(customName)? String.valueOf(userId) : customName;
    }

    @Override
    public int getUserId() {
        return userId;
    }
}
