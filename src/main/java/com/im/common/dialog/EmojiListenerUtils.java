/*
 * Static hook that takes a picker listener plus a custom emoji, its set id, index and custom id.
 */
package com.im.common.dialog;

import com.im.chat.emot.widget.emoji.Emoji;

/** No-op handling of a custom emoji pick. */
public final class EmojiListenerUtils {

    public static void dispatchEmoji(EmojiPickerDialog.EmojiPickerListener l,
                                      Emoji emoji,
                                      long emojiSetId, int emojiIndex, String customEmojiId) {
    }

}
