/*
 * Static helpers for the emoji panel: a fixed padding computed in density-independent pixels, and
 * an item-event hook whose body takes no action.
 */
package com.im.chat.emot.widget.emoji.views;

import com.im.chat.emot.widget.emoji.Emoji;
import com.lorrotor.utilities.BaseAndroidUtilities;

public final class EmojiPanelPadding {

    public static int[] computePadding(AbsVPView.EmojiViewDelegate delegate) {
        // The array is {4dp, 0, 4dp, 8dp}, with each dp value converted to pixels for the current
        // screen density; the delegate argument does not affect the result.
        int dp = BaseAndroidUtilities.dp(4);
        return new int[]{dp, 0, dp, dp * 2};
    }

    public static void handleItemEvent(AbsVPView.EmojiViewDelegate delegate, Emoji emoji, long itemId, int itemType, String statsLabel) {
    }
}
