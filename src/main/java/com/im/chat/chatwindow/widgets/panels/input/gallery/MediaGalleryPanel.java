/*
 * Wires the gallery together. It first creates a GalleryMediaManager whose listener sends data and
 * selection changes to the MediaView, and readiness and edit events to the GalleryCallback. It
 * then creates the MediaView with a MediaClickHandler for taps. The manager must exist first
 * because the view's constructor receives it. The listener reaches mediaView only through the
 * field assigned afterwards, and during construction the manager calls only getCurrentBeans and
 * onMediaReady, neither of which touches mediaView. The GalleryCallback is the host side: it
 * supplies the initial beans, settings and send actions, and receives the state set in the
 * browser.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;

import java.util.List;

public class MediaGalleryPanel {
    /**
     * Public because MediaClickHandler, BrowseCallbackAdapter and ThumbnailViewFinder reach the
     * manager through the panel.
     */
    public GalleryMediaManager mediaManager;

    /**
     * Read by the handler and the finder for its context, its child views and check-mark
     * refreshes.
     */
    public MediaView mediaView;

    public MediaGalleryPanel(Context context, int mode, boolean sendOriginal, String dialogId, String sessionName, String sendSessionName, Pair2<Boolean, String> params, GalleryCallback callback) {
        mediaManager = new GalleryMediaManager(mode, sendOriginal, sessionName, params, new GalleryMediaManager.GalleryListener() {
            @Override
            public void onDataChanged() {
                mediaView.refresh();
            }

            @Override
            public void onSelectionChanged(int index, boolean checked) {
                // Any selection change refreshes every check mark; index and checked are not used.
                mediaView.notifyCheckChanged();
            }

            @Override
            public void onMediaReady() {
                // Readiness of the initial selection is reported to the host through the same
                // callback as a selection change.
                callback.onPreviewDismissed();
            }

            @Override
            public List<VideoImageBean> getCurrentBeans() {
                // The initial selection comes from the host's browse beans, so a reopened panel
                // keeps what was picked before.
                return callback.getBrowseBeans();
            }

            @Override
            public void updateEdit() {
                // The grid is redrawn before the host is told, so both show the edited image.
                mediaView.refresh();
                if (callback != null) {
                    callback.updateEdit();
                }
            }
        });

        mediaView = new MediaView(context, mediaManager, new MediaClickHandler(this, callback, mode, sendSessionName, dialogId), callback.isEditable());
    }

    /**
     * A null value is ignored by the manager; otherwise the new filter reloads the grid if
     * MediaManager is ready.
     */
    public void setResultListener(Pair2<Boolean, String> params) {
        if (mediaManager != null) {
            mediaManager.setResultListener(params);
        }
    }

    public interface GalleryCallback {
        /**
         * 获取媒体预览的bean
         */
        List<VideoImageBean> getBrowseBeans();

        /**
         * 设置是否发送原图
         */
        void setSendOriginal(boolean sendOriginal);

        /**
         * 设置是否为阅后即焚
         */
        void setBurnHidden(boolean isBurnHidden);

        /**
         * 获取媒体的评论
         */
        MediaUnifiedCommentsBean getComments();

        /*
         * 设置媒体评论
         */
        void setComments(MediaUnifiedCommentsBean mediaUnifiedCommentsBean);

        /**
         * 选中状态变化时回调
         */
        void onPreviewDismissed();

        /**
         * 更新编辑后的图片
         */
        void updateEdit();

        /**
         * 设置图片的质量等级
         *
         * @param qualityLevel 图片的质量等级
         */
        void setQualityLevel(int qualityLevel);

        /**
         * 获取图片的质量等级
         *
         * @return 图片的质量等级
         */
        int getQualityLevel();

        /**
         * 只展示图片
         */
        boolean isOnlyImage();

        /**
         * 是否群发媒体
         */
        boolean isSendGroupMedia();

        /**
         * 获取最近联系人
         */
        List<String> getRecentUsers();

        /**
         * 是否可以编辑
         */
        boolean isEditable();

        /**
         * 是否开启 spoiler
         */
        boolean isSpoilerEnabled();

        /**
         * 获取Input面板的设置信息
         *
         * @return Input面板的设置信息
         */
        BrowserTab getInputPanelConfig();

        /**
         * 是否开启发送按钮的长按选项
         *
         * @return true : 支持，false ：不支持
         */
        boolean isLongClickEnabled();

        void sendMsg(MessageSender.SendItem sendItem);

        /**
         * Its result is what checkCommentAction returns to the browser. after_action is 8 or 9 as
         * chosen there.
         */
        boolean sendMsgList(List<MessageSender.SendItem> messageList, int after_action);
    }
}
