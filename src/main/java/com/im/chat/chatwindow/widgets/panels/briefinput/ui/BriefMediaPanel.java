/*
 * Creates a GalleryMediaManager and the HoriMediaView that shows it, and wires the two together.
 * Gallery events either refresh the view or are forwarded to the MediaPanelListener. The view
 * receives a MediaPanelCallback that holds this panel, the listener, the mode and the session
 * details. The gallery's anonymous listener reads mediaView, so it relies on mediaView being
 * assigned before the gallery fires any event. Through the listener interface the host supplies
 * settings such as quality, spoiler and recent users, and receives selection, scroll, popup, click
 * and send requests.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.graphics.Point;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;

import java.util.List;

public class BriefMediaPanel {

    /**
     * Public because MediaPanelCallback, BriefMediaBrowseListener and MediaViewFinder reach the
     * gallery and the strip directly through these fields.
     */
    public GalleryMediaManager gallery;
    public HoriMediaView mediaView;

    /**
     * The listener pair becomes the gallery's result listener. itemType is passed to the callback
     * in its dialogId slot, and groupName goes only to the gallery.
     */
    public BriefMediaPanel(Context context, int mode, boolean needOpenTable,
                           String itemType, String groupName, String sessionName,
                           Pair2<Boolean, String> listener, MediaPanelListener panelListener) {

        gallery = new GalleryMediaManager(mode, needOpenTable, groupName, listener,
                new GalleryMediaManager.GalleryListener() {
                    @Override
                    public void onDataChanged() {
                        // A data change rebuilds the whole adapter. A selection change only
                        // refreshes check states and ignores position and checked.
                        mediaView.refreshAdapter();
                    }

                    @Override
                    public void onSelectionChanged(int position, boolean checked) {
                        mediaView.refreshSelectState();
                    }

                    @Override
                    public List<VideoImageBean> getCurrentBeans() {
                        return panelListener.getVideoItems();
                    }

                    @Override
                    public void onMediaReady() {
                        panelListener.onSelectionChanged();
                    }

                    @Override
                    public void updateEdit() {
                        mediaView.refreshAdapter();
                        // Only this callback checks panelListener for null. The others call it
                        // directly.
                        if (panelListener != null) {
                            panelListener.updateEdit();
                        }
                    }
                });

        mediaView = new HoriMediaView(context, gallery, new MediaPanelCallback(this, panelListener, mode, sessionName, itemType));
    }

    /**
     * Swaps the gallery's result listener. It does nothing when gallery is null.
     */
    public void updateFilter(Pair2 filter) {
        if (gallery != null) {
            gallery.setResultListener(filter);
        }
    }

    public interface MediaPanelListener {

        int getMediaQualityLevel();

        boolean isSendGroupMedia();

        boolean isLongClickOptionsEnabled();

        boolean isMultiSelectEnabled();

        List<String> getRecentUsers();

        boolean isOnlyImage();

        void setMediaQuality(int level);

        void setMediaEnabled(boolean enabled);

        void onShowPopup(Point screenPos, int gravity, int offset);

        void onSelectionChanged();

        BrowserTab getInputPanel();

        void onScrolled(int dx, int dy);

        /**
         * The boolean reports whether sending went ahead. BriefMediaBrowseListener hands it
         * straight back to the image browser.
         */
        boolean sendMsgList(List<MessageSender.SendItem> items, int mode);

        void sendMsg(MessageSender.SendItem item);

        boolean isMediaSpoiler();

        void onMediaClicked();

        void updateEdit();

        MediaUnifiedCommentsBean getComments();

        List<VideoImageBean> getVideoItems();
    }

}
