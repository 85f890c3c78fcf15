/*
 * Bridges the image browser's media callback to the gallery panel. Settings changed in the browser
 * (original-image flag, burn visibility, comments, quality level) are forwarded to the panel's
 * GalleryCallback, and the browser reads the current selection from the panel's
 * GalleryMediaManager. Selection toggles coming back from the browser update that manager, refresh
 * the grid's check marks and notify the callback. The send action turns the selection into message
 * items and hands them to the callback. Everything is reached through the MediaClickHandler given
 * at construction; the adapter keeps no other state.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.text.TextUtils;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.common.media.MediaEntity;
import com.im.common.media.MediaManager;

import app.item.Item;

import java.util.List;

class BrowseCallbackAdapter implements ImageBrowseActivity.MediaBrowseCallback {

    private final MediaClickHandler handler;

    BrowseCallbackAdapter(MediaClickHandler mediaClickHandler) {
        this.handler = mediaClickHandler;
    }

    @Override
    public void onCommentPanelVisibilityChanged(boolean isVisible) {
        // The browser's comment-panel visibility is what drives the send-original flag on the host
        // callback.
        handler.callback.setSendOriginal(isVisible);
    }

    @Override
    public void onSendStateChanged(boolean isBurnHidden) {
        handler.callback.setBurnHidden(isBurnHidden);
    }

    @Override
    public void onCommentsLoaded(MediaUnifiedCommentsBean mediaUnifiedCommentsBean) {
        handler.callback.setComments(mediaUnifiedCommentsBean);
    }

    @Override
    public List<VideoImageBean> getMediaBeans() {
        // getSelectedBeans builds a new list each call, so the browser cannot change the manager's
        // selection by editing this list.
        return handler.panel.mediaManager.getSelectedBeans();
    }

    @Override
    public MediaUnifiedCommentsBean getCurrentComments() {
        return handler.callback.getComments();
    }

    /**
     * The path is resolved through MediaManager, and the entity's name is used as the key, the
     * same key the manager's bean cache uses. An empty path or an unknown entity does nothing. The
     * grid and the callback are refreshed whether or not the toggle was accepted.
     */
    @Override
    public void onCommentUpdated(String path, boolean addOrRemove) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaEntity entity = MediaManager.INSTANCE.getMediaByPath(path);
        if (entity == null) {
            return;
        }
        handler.panel.mediaManager.toggleSelection(entity.getName(), addOrRemove);
        handler.panel.mediaView.notifyCheckChanged();
        if (handler.callback != null) {
            handler.callback.onPreviewDismissed();
        }
    }

    /**
     * Returns false when there is no callback, or when the selection converts to no items; in the
     * second case a toast is shown. The quality level is applied to every selected bean before
     * conversion so the converted items carry it.
     */
    @Override
    public boolean checkCommentAction(final VideoImageBean bean, Item item) {
        if (handler.callback == null) {
            return false;
        }
        final List<VideoImageBean> beanList = handler.panel.mediaManager.getSelectedBeans();
        // 发送前统一将质量设置应用到所有选中的图片
        ImageSizeEstimator.setQualityForAll(beanList, handler.callback.getQualityLevel());
        // The flag given to the converter is true in multi-direct, private and group modes, or
        // when bit 0x10000 of item.index is set. For example, in MODE_SINGLE an index of 0x10003
        // gives true and 0x3 gives false.
        List<MessageSender.SendItem> messageList = MediaItemConverter.toMediaItems(beanList, handler.mode == GalleryMediaManager.MODE_MULTI_DIRECT || handler.mode == GalleryMediaManager.MODE_PRIVATE || handler.mode == GalleryMediaManager.MODE_GROUP || (item.index & 0x10000) > 0, item);
        if (messageList == null || messageList.isEmpty()) {
            PopTipUtils.showShortToastRes(R.string.media_select_empty);
            return false;
        }
        // The after-action code is 8 in multi-direct and group modes and 9 in every other mode, so
        // MODE_PRIVATE gives 9.
        int after_action = handler.mode != GalleryMediaManager.MODE_MULTI_DIRECT && handler.mode != GalleryMediaManager.MODE_GROUP ? 9 : 8;
        return handler.callback.sendMsgList(messageList, after_action);
    }

    @Override
    public void onMediaQualityChanged(int level) {
        handler.callback.setQualityLevel(level);
    }
}
