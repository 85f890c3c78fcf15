/*
 * Static lookups that take a BriefInputMoreDialog.Host, although none of them reads it. Each
 * returns a fixed result: null for the panel, media list and comments, false for both flags, and
 * an empty list for recent items.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;

import java.util.ArrayList;
import java.util.List;

public final class BriefInputMoreHelper {

    public static BrowserTab getInputPanel(BriefInputMoreDialog.Host host) {
        return null;
    }

    public static boolean isCommentsEnabled(BriefInputMoreDialog.Host host) {
        return false;
    }

    public static List getMediaList(BriefInputMoreDialog.Host host) {
        return null;
    }

    public static MediaUnifiedCommentsBean getComments(BriefInputMoreDialog.Host host) {
        return null;
    }

    /**
     * A new ArrayList is built on every call, so one caller's additions never appear in another
     * call's result.
     */
    public static List getRecentItems(BriefInputMoreDialog.Host host) {
        return new ArrayList<>();
    }

    public static boolean isMultiSelect(BriefInputMoreDialog.Host host) {
        return false;
    }
}
