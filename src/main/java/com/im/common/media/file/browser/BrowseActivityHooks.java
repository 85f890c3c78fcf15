/*
 * Provides static hook points for a local file browse callback, and each of them does nothing: the
 * void hooks return at once, the enabled check reports false and the input panel lookup yields
 * null.
 */
package com.im.common.media.file.browser;

import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;

import java.util.List;

/**
 * 瀏覽頁面回調的空實現鉤子
 */
public final class BrowseActivityHooks {

    public static void onBrowseStart(LocalFileBrowseActivity.BrowseCallback browseCallback) {}

    /**
     * Always false, whatever callback is passed, so a caller that gates on this check takes its
     * disabled path.
     */
    public static boolean isBrowseEnabled(LocalFileBrowseActivity.BrowseCallback browseCallback) {
        return false;
    }

    /**
     * Always null, so a caller must handle a missing panel.
     */
    public static BrowserTab getInputPanel(LocalFileBrowseActivity.BrowseCallback browseCallback) {
        return null;
    }

    public static void onFilesSelected(LocalFileBrowseActivity.BrowseCallback browseCallback, List waitSend) {}

    public static void onSendMessage(LocalFileBrowseActivity.BrowseCallback browseCallback, MessageSender.SendItem sendItem) {}

    public static void onFilesAdded(LocalFileBrowseActivity.BrowseCallback browseCallback, List waitSend, int source) {}


}
