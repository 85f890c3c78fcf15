/*
 * Callback that the image browser uses to reach back into the brief media panel. Through it the
 * browser reads the gallery's selected beans and the listener's comments, reports selection
 * toggles made while browsing, and sends. A toggle updates the shared GalleryMediaManager first,
 * then refreshes the horizontal strip and notifies the panel listener. Sending applies the current
 * quality to every selected bean, converts the beans to send items and passes them to the
 * listener. The comment-panel and comments-loaded callbacks are empty.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.text.TextUtils;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.common.media.MediaEntity;
import com.im.common.media.MediaManager;
import app.item.Item;

import java.util.List;

class BriefMediaBrowseListener implements ImageBrowseActivity.MediaBrowseCallback {

    /**
     * Shared with the MediaPanelCallback that created this object. It gives access to the gallery,
     * the strip, the panel listener and the mode.
     */
    final MediaPanelCallback callback;

    BriefMediaBrowseListener(MediaPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCommentPanelVisibilityChanged(boolean visible) {
    }

    @Override
    public void onSendStateChanged(boolean enabled) {
        callback.listener.setMediaEnabled(enabled);
    }

    @Override
    public void onCommentsLoaded(MediaUnifiedCommentsBean comments) {
    }

    @Override
    public List<VideoImageBean> getMediaBeans() {
        return callback.panel.gallery.getSelectedBeans();
    }

    @Override
    public MediaUnifiedCommentsBean getCurrentComments() {
        return callback.listener.getComments();
    }

    @Override
    public void onCommentUpdated(String filePath, boolean added) {
        // An empty path, or a path that MediaManager does not know, is ignored and nothing is
        // refreshed.
        if (TextUtils.isEmpty(filePath)) return;
        MediaEntity entity = MediaManager.INSTANCE.getMediaByPath(filePath);
        if (entity == null) return;

        // Selection is toggled by the entity's name, while the position lookup below uses the
        // path. Nothing is refreshed unless the gallery reports a change.
        boolean changed = callback.panel.gallery.toggleSelection(entity.getName(), added);
        if (changed && callback.listener != null) {
            callback.panel.mediaView.refreshAdapter();
            callback.listener.onSelectionChanged();

            // The strip scrolls to index plus one. For example, if indexOfPath returns 3, it calls
            // scrollAndRefresh(4). An index of 0 or lower causes no scroll.
            int position = callback.panel.gallery.indexOfPath(filePath);
            if (position > 0) {
                callback.panel.mediaView.scrollAndRefresh(position + 1);
            }
        }
    }

    @Override
    public boolean checkCommentAction(VideoImageBean currentData, Item item) {
        if (callback.listener == null) {
            return false;
        }

        List<VideoImageBean> selected = callback.panel.gallery.getSelectedBeans();
        // Quality is set on the beans before conversion so the send items carry the level chosen
        // in the listener.
        ImageSizeEstimator.setQualityForAll(selected, callback.listener.getMediaQualityLevel());

        // Only these three gallery modes count as multi mode from the start.
        boolean isMultiMode = (callback.mode == GalleryMediaManager.MODE_MULTI_DIRECT ||
                callback.mode == GalleryMediaManager.MODE_PRIVATE ||
                callback.mode == GalleryMediaManager.MODE_GROUP);

        // outside these modes, the 0x10000 flag clears the flags and sends as in these modes
        if (!isMultiMode && (item.index & 0x10000) > 0) {
            // This changes the Item the caller passed in, so the caller also sees index 0
            // afterwards.
            item.index = 0;
            isMultiMode = true;
        }

        List<MessageSender.SendItem> outgoing = MediaItemConverter.toMediaItems(selected, isMultiMode, item);
        // If conversion gives nothing to send, the user sees a toast and the browser is told the
        // action failed.
        if (outgoing == null || outgoing.isEmpty()) {
            PopTipUtils.showShortToastRes(R.string.media_select_empty);
            return false;
        }

        // The listener's send result is returned unchanged as the outcome of the comment action.
        return callback.listener.sendMsgList(outgoing, 10);
    }

    @Override
    public void onMediaQualityChanged(int level) {
        callback.listener.setMediaQuality(level);
    }

}
