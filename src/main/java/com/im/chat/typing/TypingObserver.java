/*
 * Callback for typing changes keyed by dialog or user id.
 */
package com.im.chat.typing;

import androidx.annotation.Nullable;

import com.zenlenix.Marker2;

public interface TypingObserver extends Marker2 {
    void onTypingChanged(String didOrGid, @Nullable BaseTypingData data);
}
