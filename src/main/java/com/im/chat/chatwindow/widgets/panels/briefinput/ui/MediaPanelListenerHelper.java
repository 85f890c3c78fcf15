/*
 * Static helpers that take a MediaPanelListener but do not read it. Multi-select is always false,
 * recent users are null, and onPanelHidden does nothing.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import java.util.List;

public final class MediaPanelListenerHelper {

    public static boolean isMultiSelectEnabled(BriefMediaPanel.MediaPanelListener listener) {
        return false;
    }

    public static List getRecentUsers(BriefMediaPanel.MediaPanelListener listener) {
        return null;
    }

    public static void onPanelHidden(BriefMediaPanel.MediaPanelListener listener) {
    }
}
