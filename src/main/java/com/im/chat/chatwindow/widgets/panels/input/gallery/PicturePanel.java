/*
 * Builds the picture input panel from a MediaGalleryPanel that lists media and a PPictureView
 * built around the gallery's media view. It bridges both of them, and the PPictureActivity opened
 * from the album button, to a replaceable PanelCallback. Comments, send-original and input panel
 * config pass through to the callback, while quality, group and spoiler state are read from and
 * written to the PPictureView. Sends go through the callback; when one succeeds, resetAndClose
 * resets the gallery selection, restores the group toggle and closes the tab. The gallery panel is
 * built first because the picture view needs its media view.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.common.media.MediaManager;

import java.util.Collections;
import java.util.List;

public class PicturePanel {

    public MediaGalleryPanel galleryPanel;
    public PPictureView pictureView;
    /**
     * Read afresh by every bridge method, so a callback swapped in by setCallback serves later
     * calls. Most bridges treat null as no callback and fall back to a default.
     */
    private PanelCallback callback;
    /**
     * True unless startType is MODE_MULTI_DIRECT. resetAndClose restores the group toggle to this
     * value, and the same condition is passed to the PPictureView.
     */
    private final boolean groupToggleShown;

    /**
     * Implemented by the panel's owner; sends, comments and closing requests from the gallery and
     * the album end up here.
     */
    public interface PanelCallback {
        void refreshItems();

        boolean sendMsgList(List<MessageSender.SendItem> selectedBeans, int quality);

        MediaUnifiedCommentsBean getComments();

        void setComments(MediaUnifiedCommentsBean comments);

        void setSendOriginal(boolean original);

        BrowserTab getInputPanelConfig();

        List<String> getRecentUsers();

        boolean isLongClickEnabled();

        void closeTab();

        void sendMsg(MessageSender.SendItem sendItem);
    }

    public PicturePanel(Context context, final int startType, final String dialogId, final String targetId, final String chatName, final PanelCallback initialCallback) {
        this.callback = initialCallback;
        this.groupToggleShown = startType != GalleryMediaManager.MODE_MULTI_DIRECT;
        // The camera entry is enabled, and the Pair2 pairs FALSE with the all-media title.
        galleryPanel = new MediaGalleryPanel(context, startType, true, dialogId, targetId, chatName, new Pair2<>(Boolean.FALSE, MediaManager.INSTANCE.getAllMediaTitle()), new MediaGalleryPanel.GalleryCallback() {
            @Override
            public BrowserTab getInputPanelConfig() {
                // Copies the field once, so the null check and the call use the same callback even
                // if setCallback runs in between.
                PanelCallback panelCallback = callback;
                return panelCallback != null ? panelCallback.getInputPanelConfig() : null;
            }

            @Override
            public List<String> getRecentUsers() {
                PanelCallback panelCallback = callback;
                return panelCallback != null ? panelCallback.getRecentUsers() : Collections.emptyList();
            }

            @Override
            public boolean isLongClickEnabled() {
                PanelCallback panelCallback = callback;
                // Long clicks stay enabled when no callback is set, whereas the album host's
                // isEditable below falls back to false.
                return panelCallback != null ? panelCallback.isLongClickEnabled() : true;
            }

            @Override
            public void setSendOriginal(boolean isSendOriginal) {
                PanelCallback panelCallback = callback;
                if (panelCallback != null) {
                    panelCallback.setSendOriginal(isSendOriginal);
                }
            }

            // Refreshes the owner's items first, then tells the media view to update its spoiler
            // marks.
            @Override
            public void onPreviewDismissed() {
                PanelCallback panelCallback = callback;
                if (panelCallback != null) {
                    panelCallback.refreshItems();
                }
                PicturePanel.this.galleryPanel.mediaView.notifySpoilerChanged();
            }

            @Override
            public boolean isEditable() {
                return false;
            }

            @Override
            public void setBurnHidden(boolean isSpoiler) {
                // Uses pictureView without a null check, so it needs the picture view constructed
                // below to exist before the gallery calls it; the same holds for the quality
                // methods.
                PicturePanel.this.pictureView.mSpoiler.setSelected(isSpoiler);
            }

            @Override
            public boolean isOnlyImage() {
                return GalleryDefaults.isDefaultOnlyImage(this);
            }

            @Override
            public List getBrowseBeans() {
                return null;
            }

            @Override
            public int getQualityLevel() {
                return PicturePanel.this.pictureView.getSelectedQuality();
            }

            @Override
            public void setQualityLevel(int quality) {
                PicturePanel.this.pictureView.setSelectedQuality(quality);
            }

            @Override
            public boolean isSendGroupMedia() {
                // Unlike the quality methods, reports false when the picture view is not yet
                // built.
                PPictureView pPictureView = PicturePanel.this.pictureView;
                return pPictureView != null ? pPictureView.isGroupSelected() : false;
            }

            @Override
            public void sendMsg(MessageSender.SendItem item) {
                PanelCallback panelCallback = callback;
                if (panelCallback == null) {
                    return;
                }
                panelCallback.sendMsg(item);
                // The panel is reset only after the item has been handed to the callback.
                PicturePanel.this.resetAndClose(callback);
            }

            @Override
            public boolean sendMsgList(List<MessageSender.SendItem> list, int selectedQuality) {
                if (callback == null) {
                    return false;
                }
                // grouped sends always use quality 10
                if (PicturePanel.this.pictureView.isGroupSelected()) {
                    selectedQuality = 10;
                }
                // Example: with group selected and quality 3 chosen, the callback receives 10. A
                // false return from the callback keeps the selection and leaves the tab open.
                if (callback.sendMsgList(list, selectedQuality)) {
                    PicturePanel.this.resetAndClose(callback);
                    return true;
                }
                return false;
            }

            @Override
            public void updateEdit() {
            }

            @Override
            public void setComments(MediaUnifiedCommentsBean commentsBean) {
                PanelCallback panelCallback = callback;
                if (panelCallback != null) {
                    panelCallback.setComments(commentsBean);
                }
            }

            @Override
            public MediaUnifiedCommentsBean getComments() {
                PanelCallback panelCallback = callback;
                return panelCallback != null ? panelCallback.getComments() : null;
            }

            @Override
            public boolean isSpoilerEnabled() {
                PPictureView pPictureView = PicturePanel.this.pictureView;
                return pPictureView != null ? pPictureView.isSpoilerSelected() : false;
            }
        });
        // Built after the gallery panel because it wraps galleryPanel.mediaView. The third
        // argument is the same not-MODE_MULTI_DIRECT condition that is stored in groupToggleShown.
        pictureView = new PPictureView(context, galleryPanel.mediaView, startType != GalleryMediaManager.MODE_MULTI_DIRECT, new PPictureView.PickerCallback() {
            @Override
            public void onAlbumClick() {
                // Opens the album screen with a host that bridges back into this panel, so
                // selection, quality, group and spoiler changes made there land in the same
                // manager and picture view.
                PPictureActivity.start(context, new PPictureActivity.GalleryHost() {
                    @Override
                    public void updateGroup(boolean isGroup) {
                        PicturePanel.this.pictureView.setGroup(isGroup);
                    }

                    @Override
                    public boolean isQualityVisible() {
                        return GalleryCallbackHelper.isQualityVisible(this);
                    }

                    @Override
                    public List getSelectedNames() {
                        return GalleryCallbackHelper.getSelectedNames(this);
                    }

                    @Override
                    public int getSendTextResId() {
                        return GalleryCallbackHelper.getSendTextResId(this);
                    }

                    @Override
                    public int getSelectedQuality() {
                        return PicturePanel.this.pictureView.getSelectedQuality();
                    }

                    @Override
                    public boolean isEditable() {
                        PanelCallback panelCallback = callback;
                        // Maps the album's editable flag to the owner's long-click setting,
                        // defaulting to false when no callback is set.
                        return panelCallback != null ? panelCallback.isLongClickEnabled() : false;
                    }

                    @Override
                    public void closeTab() {
                        PicturePanel.this.resetAndClose(callback);
                    }

                    @Override
                    public void onMediaQualityChanged(int which) {
                        PicturePanel.this.pictureView.setSelectedQuality(which);
                    }

                    @Override
                    public BrowserTab getBubbleHandler() {
                        PanelCallback panelCallback = callback;
                        // Reports the owner's input panel config as the bubble handler, so both
                        // entry points share it.
                        return panelCallback != null ? panelCallback.getInputPanelConfig() : null;
                    }

                    @Override
                    public void setOriginalEnabled(boolean isSendOriginal) {
                        PanelCallback panelCallback = callback;
                        if (panelCallback != null) {
                            panelCallback.setSendOriginal(isSendOriginal);
                        }
                    }

                    @Override
                    public List<VideoImageBean> getSelectedMedia() {
                        return PicturePanel.this.galleryPanel.mediaManager.getSelectedBeans();
                    }

                    // Replaces the gallery's selection with the album's, redraws the check marks,
                    // then refreshes the owner's items. refreshItems is called here without a null
                    // check, so a callback must be set when the album saves.
                    @Override
                    public void saveSelection(List<VideoImageBean> selectedBeans) {
                        PicturePanel.this.galleryPanel.mediaManager.setSelectableList(selectedBeans);
                        PicturePanel.this.galleryPanel.mediaView.notifyCheckChanged();
                        PanelCallback panelCallback = callback;
                        panelCallback.refreshItems();
                    }

                    @Override
                    public void setSpoilerEnabled(boolean isSpoilerEnabled) {
                        PicturePanel.this.pictureView.setSpoilerEnable(isSpoilerEnabled);
                    }

                    @Override
                    public void setMediaComments(MediaUnifiedCommentsBean comments) {
                        PanelCallback panelCallback = callback;
                        if (panelCallback != null) {
                            panelCallback.setComments(comments);
                        }
                    }

                    @Override
                    public MediaUnifiedCommentsBean getMediaComments() {
                        PanelCallback panelCallback = callback;
                        return panelCallback != null ? panelCallback.getComments() : null;
                    }

                    @Override
                    public boolean isSpoilerEnabled() {
                        return PicturePanel.this.pictureView.isSpoilerSelected();
                    }

                    @Override
                    public String getTargetId() {
                        return targetId;
                    }

                    @Override
                    public String getDialogId() {
                        return dialogId;
                    }

                    @Override
                    public void sendMsg(MessageSender.SendItem item) {
                        PanelCallback panelCallback = callback;
                        if (panelCallback == null) {
                            return;
                        }
                        panelCallback.sendMsg(item);
                        PicturePanel.this.resetAndClose(callback);
                    }

                    @Override
                    public boolean sendMsgList(List<MessageSender.SendItem> list, int selectedQuality) {
                        PanelCallback panelCallback = callback;
                        if (panelCallback == null) {
                            return false;
                        }
                        // Passes selectedQuality through unchanged; unlike the gallery path, a
                        // selected group does not force quality 10 here.
                        if (panelCallback.sendMsgList(list, selectedQuality)) {
                            PicturePanel.this.resetAndClose(callback);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public String getChatName() {
                        return chatName;
                    }

                    @Override
                    public boolean isGroup() {
                        return PicturePanel.this.pictureView.isGroupSelected();
                    }

                    @Override
                    public int getStartType() {
                        return startType;
                    }

                    // Album edits are reflected by redrawing the gallery's media view.
                    @Override
                    public void updateEdit() {
                        PicturePanel.this.galleryPanel.mediaView.refresh();
                    }

                    @Override
                    public boolean isOnlyImage() {
                        return false;
                    }
                });
            }

            @Override
            public void close() {
                PicturePanel.this.resetAndClose(callback);
            }

            @Override
            public void onSpoilerToggled(boolean isSpoilerEnabled) {
                // Only redraws the spoiler marks; the flag itself is not stored here.
                PicturePanel.this.galleryPanel.mediaView.notifySpoilerChanged();
            }

            @Override
            public List<VideoImageBean> getMedia() {
                return PicturePanel.this.galleryPanel.mediaManager.getSelectedBeans();
            }
        });
    }

    /**
     * Order matters: the selection is reset and the group toggle restored before the owner
     * refreshes, so the owner refreshes against the reset state. Example: a startType of
     * MODE_MULTI_DIRECT gives groupToggleShown false, so setGroup(false) runs. Without a callback
     * nothing else happens and the tab stays open.
     */
    public void resetAndClose(PanelCallback callback) {
        galleryPanel.mediaManager.reset(true);
        pictureView.setGroup(groupToggleShown);
        if (callback == null) {
            return;
        }
        callback.refreshItems();
        callback.closeTab();
    }

    /**
     * Takes effect for all later bridge calls, including those from an album screen that is
     * already open, because every bridge reads the field when it runs.
     */
    public void setCallback(PanelCallback callback) {
        this.callback = callback;
    }

    /**
     * Reloads the gallery's media each time the panel resumes.
     */
    public void onResume() {
        galleryPanel.mediaManager.reloadMedia();
    }

    /**
     * Redraws the check marks without changing the selection.
     */
    public void notifyCheckChanged() {
        galleryPanel.mediaView.notifyCheckChanged();
    }
}
