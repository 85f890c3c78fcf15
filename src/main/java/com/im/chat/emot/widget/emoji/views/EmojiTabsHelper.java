/*
 * Static tab-selection hook for ScaleTabsLayout; its body takes no action.
 */
package com.im.chat.emot.widget.emoji.views;

public final class EmojiTabsHelper {

    public static void onTabSelected(
            ScaleTabsLayout.Listener tabListener,
            ScaleTabsLayout.Tab tab) {

    }
}
