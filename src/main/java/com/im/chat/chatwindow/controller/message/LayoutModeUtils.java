/*
 * Derives layout widths from a LayoutModeAction: its maximum less a 16dp margin, and its text
 * maximum with a zero second argument.
 */
package com.im.chat.chatwindow.controller.message;

import com.im.chat.chatwindow.widgets.BaseLayout;

/**
 * LayoutMode 相关的工具方法集合。
 */
public final class LayoutModeUtils {

    public static int layoutMaxDelta(UiMode.LayoutModeAction action, boolean cache) {
        final int max = action.dpMax(cache);
        return max - BaseLayout.getDp16();
    }

    public static int layoutTextMax(UiMode.LayoutModeAction action, boolean cache) {
        return action.dpTextMax(cache, 0);
    }
}
