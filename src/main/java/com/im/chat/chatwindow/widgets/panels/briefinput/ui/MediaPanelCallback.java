/*
 * Receives HoriMediaView events and forwards most of them unchanged to the MediaPanelListener. Its
 * main work is in onImageClick, which opens ImageBrowseActivity on the gallery's beans at the
 * tapped position. Before opening, it registers a BriefMediaBrowseListener as the browser's static
 * callback, sets the shared browse mode, and packs session, mode and listener settings into intent
 * extras. It also gives the browser a MediaViewFinder so the browser can locate the strip
 * thumbnail for a bean.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chatwindow.helper.StateHolder;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;

import java.util.ArrayList;

class MediaPanelCallback implements HoriMediaView.Callback2 {

    final BriefMediaPanel panel;

    final BriefMediaPanel.MediaPanelListener listener;

    final int mode;
    final String sessionName;
    /**
     * Holds the itemType that BriefMediaPanel passes in this position.
     */
    final String dialogId;

    MediaPanelCallback(final BriefMediaPanel panel, BriefMediaPanel.MediaPanelListener panelListener, int mode, String sessionName, String dialogId) {
        this.panel = panel;
        this.listener = panelListener;
        this.mode = mode;
        this.sessionName = sessionName;
        this.dialogId = dialogId;
    }

    @Override
    public void onImageClick(View v, int position) {
        // If StateHolder takes the click, the browser does not open.
        if (StateHolder.getInstance().dispatchIfActive()) {
            return;
        }
        // The static callback is set before startBrowse so the new browser can use it. Each click
        // replaces the previous callback.
        ImageBrowseActivity.setMediaCallback(new BriefMediaBrowseListener(this));

        // input panel type 3: discussion, 4: schedule
        BrowserTab browserTab = listener.getInputPanel();
        boolean isDiscussion = browserTab != null && listener.getInputPanel().type == 3;
        boolean isSchedule = listener.getInputPanel() != null && listener.getInputPanel().type == 4;

        Intent intent = new Intent();
        // The mode is reset to 0 on every click so an earlier 5 does not carry over. It becomes 5
        // only for the three multi modes.
        ImageBrowseState.getInstance().setCurrentMode(0);
        if (mode == GalleryMediaManager.MODE_MULTI_DIRECT ||
                mode == GalleryMediaManager.MODE_PRIVATE ||
                mode == GalleryMediaManager.MODE_GROUP) {
            ImageBrowseState.getInstance().setCurrentMode(5);
        }
        intent.putExtra("extra_send_to_session_name", sessionName);
        intent.putExtra("extra_send_to_dialog_id", dialogId);
        intent.putExtra("extra_is_in_discussion", isDiscussion);
        intent.putExtra("extra_is_in_schedule", isSchedule);
        intent.putExtra("extra_is_send_group_media", listener.isSendGroupMedia());
        intent.putExtra("extra_enable_send_long_click_options", listener.isLongClickOptionsEnabled());

        // The flag is true in a schedule panel or in schedule, capture or album mode. For example,
        // MODE_ALBUM sets it even outside a schedule.
        boolean forceHideBurn = isSchedule || mode == GalleryMediaManager.MODE_SCHEDULE ||
                mode == GalleryMediaManager.MODE_CAPTURE || mode == GalleryMediaManager.MODE_ALBUM;
        intent.putExtra("extra_force_hide_burn", forceHideBurn);
        // This cast requires getRecentUsers to return an ArrayList or null. Any other List type
        // throws ClassCastException here.
        intent.putExtra("extra_recent_users", (ArrayList<String>) listener.getRecentUsers());
        intent.putExtra("extra_media_quality_level", listener != null ? listener.getMediaQualityLevel() : 1);
        intent.putExtra("extra_media_spoiler", listener != null ? listener.isMediaSpoiler() : false);
        // The tapped view and the MediaViewFinder are passed along with the beans and position.
        ImageBrowseActivity.startBrowse(panel.mediaView.getContext(), panel.gallery.getBeans(), position, v, intent, new MediaViewFinder(this));

    }

    @Override
    public void onScrolled2(int dx, int dy) {
        listener.onScrolled(dx, dy);
    }

    @Override
    public void onSelectionChanged() {
        // Only this forwarder checks listener for null before using it.
        if (listener == null) return;
        listener.onSelectionChanged();
    }

    @Override
    public void onViewLocated(Point out, int gravity, int offset) {
        this.listener.onShowPopup(out, gravity, offset);
    }

    @Override
    public void onCameraClicked() {
        listener.onMediaClicked();
    }

    @Override
    public boolean isSpoilerEnabled() {
        return listener.isMediaSpoiler();
    }

}
