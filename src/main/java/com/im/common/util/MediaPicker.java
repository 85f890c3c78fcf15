/*
 * Puts three pickers (the local file browser, the gallery screen and the note camera) behind two
 * small callback interfaces, so callers get plain path or VideoImageBean lists back. The file
 * browser and the camera first request a runtime permission through AndroidMPermissionHelper and
 * start their screen only inside onGranted, while a denial goes to onPermissionDenied. Each entry
 * point returns at once when the callback is null, so no prompt or screen appears. The anonymous
 * host objects pass most screen queries on to BrowseActivityHooks or GalleryCallbackHelper, and
 * turn the screen's result actions into onFileSelected or onVideosSelected on the caller's
 * callback.
 */
package com.im.common.util;

import android.content.Context;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryCallbackHelper;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.gallery.PPictureActivity;
import com.im.common.media.file.browser.BrowseActivityHooks;
import com.im.common.media.file.browser.LocalFileBrowseActivity;
import com.im.notebook.ui.NoteCameraActivity;
import com.im.permission.AndroidMPermissionHelper;

import java.util.List;

/**
 * 功能说明：媒体选择工具类，对各界面的 start 操作封装为统一的接口。
 */
public class MediaPicker {

    /**
     * 选择文件的回调接口。
     */
    public interface FileSelectCallback {
        /**
         * 权限被拒绝时的回调。
         */
        void onPermissionDenied();

        /**
         * 文件被选择时的回调。
         *
         * @param filePaths 文件路径列表
         */
        void onFileSelected(List<String> filePaths);
    }

    /**
     * 选择视频的回调接口。
     */
    public interface VideoSelectCallback {
        /**
         * 权限被拒绝时的回调。
         */
        void onPermissionDenied();

        /**
         * 视频被选择时的回调。
         *
         * @param videos 视频信息列表
         */
        void onVideosSelected(List<VideoImageBean> videos);

        /**
         * 用户取消选择时的回调（例如：对于"take photo"功能）。
         */
        void onCancelled();
    }

    /**
     * 打开文件浏览器以选择文件。
     * <p>
     * 自动处理写外部存储权限的申请，权限通过后调用 {@link LocalFileBrowseActivity#startWithMaxCount}。
     *
     * @param ctx      上下文
     * @param callback 文件选择结果回调
     */
    public static void browseFiles(Context ctx, FileSelectCallback callback) {
        // This is always single-select; callers that need multi-select use
        // browseFilesWithPermission directly.
        browseFilesWithPermission(ctx, false, callback);
    }

    /**
     * 打开文件浏览器以选择文件（带权限检查）。
     *
     * @param ctx        上下文
     * @param multiSelect 是否允许多选
     * @param callback    文件选择结果回调
     */
    public static void browseFilesWithPermission(Context ctx, boolean multiSelect, FileSelectCallback callback) {
        if (callback == null) return;
        // The browser receives this class's fully qualified name as its dialog id, while the
        // callback's own getDialogId below returns null.
        String dialogId = MediaPicker.class.getName();
        AndroidMPermissionHelper.requestPermissions(ctx, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean permanentlyDenied) {
                // The browser starts only after WRITE_EXTERNAL_STORAGE is granted, and the
                // multiSelect flag from the caller is passed through unchanged.
                LocalFileBrowseActivity.startWithMaxCount(ctx, multiSelect, dialogId, null, 4, null, new LocalFileBrowseActivity.BrowseCallback() {
                    @Override
                    public BrowserTab getBrowserTab() {
                        // Tab, edit and close queries are answered by BrowseActivityHooks with
                        // this callback as the argument, so their behavior lives there.
                        return BrowseActivityHooks.getInputPanel(this);
                    }

                    @Override
                    public boolean isEditable() {
                        return BrowseActivityHooks.isBrowseEnabled(this);
                    }

                    @Override
                    public void closeTab() {
                        BrowseActivityHooks.onBrowseStart(this);
                    }

                    @Override
                    public String getDialogId() {
                        return null;
                    }

                    @Override
                    public void onFileSelected(List<String> files) {
                        // Only the selected-file path reaches the caller. Single sends and list
                        // sends are routed to BrowseActivityHooks instead of the caller's
                        // callback.
                        callback.onFileSelected(files);
                    }

                    @Override
                    public void sendMsg(MessageSender.SendItem item) {
                        BrowseActivityHooks.onSendMessage(this, item);
                    }

                    @Override
                    public void sendMsgList(List files, int count) {
                        BrowseActivityHooks.onFilesAdded(this, files, count);
                    }
                });
            }

            @Override
            public void onDenied() {
                // On a denial the browser is not started, and the caller learns of it only through
                // onPermissionDenied.
                callback.onPermissionDenied();
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * 打开画廊选择媒体文件。
     *
     * @param ctx      上下文
     * @param useImage true 使用 MODE_ALBUM 启动类型，否则使用 MODE_CAPTURE
     * @param callback 视频选择结果回调
     */
    public static void pickMedia(Context ctx, boolean useImage, VideoSelectCallback callback) {
        // Works the same as openGallery with the only-image restriction turned off.
        openGallery(ctx, useImage, false, callback);
    }

    /**
     * 打开画廊选择媒体文件。
     *
     * @param ctx       上下文
     * @param useImage  true 使用 MODE_ALBUM 启动类型，否则使用 MODE_CAPTURE
     * @param onlyImage 是否仅图片
     * @param callback  视频选择结果回调
     */
    public static void openGallery(Context ctx, boolean useImage, boolean onlyImage, VideoSelectCallback callback) {
        if (callback == null) return;
        // The host supplies no conversation: target id, chat name and dialog id are null and
        // isGroup is false. The host's own state is read and written through
        // GalleryCallbackHelper.
        PPictureActivity.start(ctx, new PPictureActivity.GalleryHost() {
            @Override
            public BrowserTab getBubbleHandler() {
                return GalleryCallbackHelper.getBubbleHandler(this);
            }

            @Override
            public String getTargetId() {
                return null;
            }

            @Override
            public boolean isGroup() {
                return false;
            }

            @Override
            public String getChatName() {
                return null;
            }

            @Override
            public List getSelectedMedia() {
                return GalleryCallbackHelper.getSelectedMedia(this);
            }

            @Override
            public List getSelectedNames() {
                return GalleryCallbackHelper.getSelectedNames(this);
            }

            @Override
            public int getStartType() {
                return useImage ? GalleryMediaManager.MODE_ALBUM : GalleryMediaManager.MODE_CAPTURE;
            }

            @Override
            public boolean isOnlyImage() {
                return onlyImage;
            }

            @Override
            public void saveSelection(List saved) {
                GalleryCallbackHelper.saveSelection(this, saved);
            }

            @Override
            public int getSelectedQuality() {
                // Quality is fixed at 1, and onMediaQualityChanged has an empty body, so a quality
                // change made in the screen is not stored here.
                return 1;
            }

            @Override
            public boolean isEditable() {
                return GalleryCallbackHelper.isEditable(this);
            }

            @Override
            public void updateEdit() {
            }

            // Single-item sends do nothing here, so results reach the caller only through
            // sendMsgList.
            @Override
            public void sendMsg(MessageSender.SendItem item) {
            }

            @Override
            public boolean sendMsgList(List<MessageSender.SendItem> items, int count) {
                // Only items whose payload is a VideoImageBean are kept, and other payload types
                // are dropped. For example three items with one VideoImageBean payload give a
                // one-element list, and no match still delivers an empty list. The count argument
                // is not used.
                if (callback != null) {
                    List<VideoImageBean> videos = new java.util.ArrayList<>();
                    for (MessageSender.SendItem item : items) {
                        if (item.payload instanceof VideoImageBean) {
                            videos.add((VideoImageBean) item.payload);
                        }
                    }
                    callback.onVideosSelected(videos);
                }
                // Returns true whether or not any item matched.
                return true;
            }

            // Spoiler, original-quality, send-label and comment state are all passed through
            // GalleryCallbackHelper with this host as the argument.
            @Override
            public boolean isSpoilerEnabled() {
                return GalleryCallbackHelper.isSpoilerEnabled(this);
            }

            @Override
            public void setSpoilerEnabled(boolean spoiler) {
                GalleryCallbackHelper.setSpoilerEnabled(this, spoiler);
            }

            @Override
            public void updateGroup(boolean enabled) {
            }

            @Override
            public void closeTab() {
            }

            @Override
            public int getSendTextResId() {
                return GalleryCallbackHelper.getSendTextResId(this);
            }

            @Override
            public boolean isQualityVisible() {
                return GalleryCallbackHelper.isQualityVisible(this);
            }

            @Override
            public void onMediaQualityChanged(int quality) {
            }

            @Override
            public void setOriginalEnabled(boolean original) {
                GalleryCallbackHelper.setOriginalEnabled(this, original);
            }

            @Override
            public MediaUnifiedCommentsBean getMediaComments() {
                return GalleryCallbackHelper.getMediaComments(this);
            }

            @Override
            public void setMediaComments(MediaUnifiedCommentsBean bean) {
                GalleryCallbackHelper.setMediaComments(this, bean);
            }

            @Override
            public String getDialogId() {
                return null;
            }
        });
    }

    /**
     * 拍照（调用相机）。
     * <p>
     * 自动处理相机权限的申请，权限通过后调用 {@link com.im.notebook.ui.NoteCameraActivity#start}。
     *
     * @param ctx      上下文
     * @param callback 拍照结果回调
     */
    public static void takePhoto(Context ctx, VideoSelectCallback callback) {
        if (callback == null) return;
        AndroidMPermissionHelper.requestPermissions(ctx, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean permanentlyDenied) {
                // ctx must be an Activity. It is cast here, so a non-Activity context throws
                // ClassCastException once the permission is granted.
                NoteCameraActivity.start((android.app.Activity) ctx, new NoteCameraActivity.VideoSelectListener() {
                    @Override
                    public void onSelected(VideoImageBean bean) {
                        if (callback != null) {
                            List<VideoImageBean> beans = new java.util.ArrayList<>();
                            // A null bean still produces a callback, with an empty list, so
                            // callers must handle an empty result.
                            if (bean != null) {
                                beans.add(bean);
                            }
                            callback.onVideosSelected(beans);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling the camera maps to onCancelled, not to an empty
                        // onVideosSelected.
                        callback.onCancelled();
                    }
                });
            }

            @Override
            public void onDenied() {
                callback.onPermissionDenied();
            }
        }, "android.permission.CAMERA");
    }
}
