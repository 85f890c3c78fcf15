/*
 * Static check that, as written, never intercepts a bot panel.
 */
package com.im.chat.chatwindow.helper.input.bot;

public final class BotCommandUtils {
    public static boolean shouldIntercept(BotHelper.BotPanel panel) {
        return false;
    }
}
