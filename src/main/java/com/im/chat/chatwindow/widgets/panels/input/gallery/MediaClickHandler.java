/*
 * Handles taps in the gallery grid by opening the image browser on the full display list at the
 * tapped position. Before launching, it installs a BrowseCallbackAdapter as the browser's callback
 * and sets the browse mode. It then passes session, dialog and callback-derived flags as intent
 * extras, along with a ThumbnailViewFinder so the browser can locate the tapped cell. Its
 * package-visible fields are what the adapter and the finder read to reach the panel, the callback
 * and the mode.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Intent;
import android.view.View;

import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chatwindow.helper.StateHolder;

import java.util.ArrayList;

class MediaClickHandler implements MediaView.MediaActionListener {
    final MediaGalleryPanel panel;
    final int mode;
    final String sendSessionName;
    final String dialogId;
    final MediaGalleryPanel.GalleryCallback callback;

    MediaClickHandler(MediaGalleryPanel mediaGalleryPanel, MediaGalleryPanel.GalleryCallback callback, int currentMode, String sendSessionName, String dialogId) {
        this.panel = mediaGalleryPanel;
        this.callback = callback;
        this.mode = currentMode;
        this.sendSessionName = sendSessionName;
        this.dialogId = dialogId;
    }

    /**
     * Tracks the host's spoiler setting, and is false when there is no callback.
     */
    @Override
    public boolean isSelectable() {
        return callback != null ? callback.isSpoilerEnabled() : false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // When StateHolder dispatches the tap to an active state, the tap is consumed and no
        // browser opens.
        if (StateHolder.getInstance().dispatchIfActive()) {
            return;
        }

        ImageBrowseActivity.setMediaCallback(new BrowseCallbackAdapter(MediaClickHandler.this));
        // Config type 3 marks a discussion and type 4 a schedule. A null config leaves both false.
        boolean inDiscussion = false;
        boolean inSchedule = false;
        if (callback.getInputPanelConfig() != null && callback.getInputPanelConfig().type == 3) {
            inDiscussion = true;
        }
        if (callback.getInputPanelConfig() != null && callback.getInputPanelConfig().type == 4) {
            inSchedule = true;
        }
        Intent extra = new Intent();
        // The browse mode is reset to 0 on each tap so a value set by an earlier tap does not
        // carry over. Multi-direct, private and group use 5.
        ImageBrowseState.getInstance().setCurrentMode(0);
        if (mode == GalleryMediaManager.MODE_MULTI_DIRECT || mode == GalleryMediaManager.MODE_PRIVATE || mode == GalleryMediaManager.MODE_GROUP) {
            ImageBrowseState.getInstance().setCurrentMode(5);
        }

        extra.putExtra("extra_send_to_session_name", sendSessionName);
        extra.putExtra("extra_send_to_dialog_id", dialogId);
        extra.putExtra("extra_is_in_discussion", inDiscussion);
        extra.putExtra("extra_is_in_schedule", inSchedule);
        extra.putExtra("extra_is_send_group_media", callback.isSendGroupMedia());
        extra.putExtra("extra_enable_send_long_click_options", callback.isLongClickEnabled());

        // The burn option is hidden for schedule input and for the schedule, capture and album
        // modes.
        boolean forceHideBurn = inSchedule || mode == GalleryMediaManager.MODE_SCHEDULE || mode == GalleryMediaManager.MODE_CAPTURE || mode == GalleryMediaManager.MODE_ALBUM;
        extra.putExtra("extra_force_hide_burn", forceHideBurn);
        // The cast requires getRecentUsers to return an ArrayList or null; any other List
        // implementation throws ClassCastException.
        extra.putExtra("extra_recent_users", (ArrayList<String>) callback.getRecentUsers());
        extra.putExtra("extra_media_quality_level", callback != null ? callback.getQualityLevel() : 1);
        extra.putExtra("extra_media_spoiler", callback != null ? callback.isSpoilerEnabled() : false);
        ImageBrowseActivity.startBrowse(panel.mediaView.getContext(), panel.mediaManager.getBeans(), position, view, extra, new ThumbnailViewFinder(this));

    }

    /**
     * Selection changes in the grid are reported to the host as onPreviewDismissed.
     */
    @Override
    public void onSelectionChanged() {
        if (callback != null) {
            callback.onPreviewDismissed();
        }
    }
}
