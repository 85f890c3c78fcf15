/*
 * Builds a bottom-sheet share dialog around a MediaShareView for a list of chat messages and
 * routes the user's choice to one of four actions: share to other apps, save to the gallery, copy
 * to the drive, or forward to contacts. showShareSheet stores the message list in a field, and
 * collectShareContent and collectMediaItems read that field, so they only ever see the list from
 * the latest call. The share, save and drive actions set a shared handled flag before dismissing;
 * the dismiss listener reads that flag to choose between hiding the keyboard and reporting a
 * cancel. shareFile wraps one local file into a message first, while shareMessages passes a ready
 * list with multi-select on.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.clouddrive.dialog.DriveTransferDialog;
import com.im.common.dialog.BottomDialog;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.util.ScreenUtils;
import com.im.common.util.ShareUtils;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.im.user.uinfo.UserAccountManager2;

import app.drive.DriveNodeConverter;
import app.drive.DriveUtilsKt;
import app.item.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片/视频/消息/文件 转发、分享助手类。
 * 统一封装分享弹窗和内容收集，支持多选和单条分享。
 */
public class MediaShareHelper {
    protected Context context;
    /**
     * The sheet currently shown; dismissDialog sets it to null after dismissing, so a second
     * dismiss does nothing.
     */
    protected BottomDialog dialog;

    /** 当前操作的消息列表 */
    private List<MsgManager.SendMsgData> messages = new ArrayList<>();

    /**
     * 构建分享弹窗并显示。
     *
     * @param messageData 要分享的消息列表
     * @param callback    分享完成回调
     * @param enableSave  是否启用保存到相册/下载
     */
    public void showShareSheet(Context context, boolean enableMultiSelect, List<MsgManager.SendMsgData> messageData, ShareCallback callback, boolean enableSave) {
        // Replaced on every call; the two collect helpers read this field rather than the
        // messageData parameter.
        this.messages = messageData;
        dialog = new BottomDialog(context);
        // A one-element array lets the anonymous listener and the dismiss lambda change a flag
        // that Java requires to be effectively final; while it stays false, any dismissal is
        // reported as a cancel.
        final boolean[] handled = {false};
        MediaShareView shareView = new MediaShareView(context, new MediaShareView.MediaShareListener() {

            @Override
            public int getMediaCount() {
                // A single entry whose msgs list is non-null counts its inner messages, so one
                // entry holding 5 messages gives 5; otherwise the entry count is used, so 3
                // entries give 3 even if each holds several messages.
                if (messageData == null) {
                    return 0;
                }
                if (messageData.size() == 1 && messageData.get(0).msgs != null) {
                    return messageData.get(0).msgs.size();
                }
                return messageData.size();
            }

            @Override
            public void onShareOther() {
                ShareContent multiShareContent = collectShareContent();
                // collectShareContent returns empty paths and text when any file is neither
                // downloaded nor local, so this falls through to the not-downloaded toast;
                // otherwise either files or URL text is enough to proceed.
                if (multiShareContent.paths != null && (!multiShareContent.paths.isEmpty() || !multiShareContent.text.isEmpty())) {
                    String mime = "*/*";
                    if (multiShareContent.typeFlags[0]) mime = "text/plain";
                    else if (multiShareContent.typeFlags[1]) mime = "image/*";
                    else if (multiShareContent.typeFlags[2]) mime = "video/*";

                    // The cast requires the caller's context to be a BaseActivity, or it throws
                    // ClassCastException.
                    ShareUtils.shareMultipleFiles((BaseActivity) context, multiShareContent.paths, multiShareContent.text, mime);
                    handled[0] = true;
                    dismissDialog();
                    if (callback != null) callback.onCompleted();
                } else {
                    PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.file_not_downloaded_for_share));
                }
            }
            @Override
            public boolean isDriveEnabled() {
                // The drive option is offered only for multi-select calls, and only when
                // allFilesUploaded accepts these messages.
                return enableMultiSelect && DriveUtilsKt.allFilesUploaded(messageData);
            }

            @Override
            public void onSaveAlbum() {
                // With saving disabled the action does nothing and the sheet stays open.
                if (!enableSave) return;
                List<ShareItem> shareItems = collectMediaItems();
                // Empty when no message yields a local image or video path.
                if (shareItems.size() == 0) {
                    PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.media_not_downloaded_for_save));
                    return;
                }
                for (ShareItem item : shareItems) {
                    // 1: 图片, 2: 视频
                    int type;
                    if (item.isImage) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                    BitmapUtils.saveToGallery(context, item.path, type, true, false, null);
                }
                // Must run before dismissDialog, which sets the dialog field to null and would
                // make this line throw a NullPointerException.
                dialog.getWindow().getDecorView().performHapticFeedback(16);
                PopTipUtils.showCurrentOptionDialog(true);
                handled[0] = true;
                dismissDialog();
                if (callback != null) callback.onCompleted();
            }

            @Override
            public void onDriveClick() {
                // Converts every selected message into drive nodes; the raw list is copied into a
                // new ArrayList for the transfer dialog.
                List nodes = DriveNodeConverter.INSTANCE.convertMessages(messageData);
                // This local variable hides the dialog field, so the dismissDialog call below
                // still closes the share sheet.
                DriveTransferDialog dialog = new DriveTransferDialog(context, new ArrayList<>(nodes));
                dialog.onTransferClicked();
                handled[0] = true;
                dismissDialog();
                if (callback != null) callback.onCompleted();
            }


            @Override
            public void onSend(List<SearchContactItem> selected, String comment, Item oType) {
                // The sheet closes before the checks, so an empty selection still dismisses it;
                // handled is never set on this path.
                dismissDialog();
                if (messageData == null || messageData.isEmpty()) return;
                if (selected == null || selected.isEmpty()) return;

                // The selected search items are passed on as IContact targets.
                ArrayList<IContact> targets = new ArrayList<>(selected);
                // When bit 0 of oType.index is set, every message in every entry is marked muted
                // before it is sent.
                if (oType != null && (oType.index & 1) > 0){
                    Iterator<MsgManager.SendMsgData> iterator = messageData.iterator();
                    while (iterator.hasNext()) {
                        for (DefaultImplMessage msg : iterator.next().msgs) {
                            msg.setMute(true);
                        }
                    }
                }
                ForwardMsgDialog.sendForwardWithComment(context, targets, messageData, comment, oType);

                // Runs right after the send call, whatever that call's outcome.
                if (callback != null) callback.onForwarded(targets);
            }

            @Override
            public void onDismiss() {
                dismissDialog();
            }
        }, enableSave);
        dialog.setContentView(shareView);
        dialog.show();

        // The behavior belongs to the container that wraps the content view; forcing it to
        // expanded shows the full sheet at once.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) shareView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet away goes through dismissDialog so the field is cleared too.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissDialog();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Any drag of the sheet hides the keyboard, which may be open for the forward
                // comment.
                ScreenUtils.hideKeyboard(shareView);
            }
        });
        // Every dismissDialog call fires this listener. onCancelled is skipped after a
        // completed share; a forward still gets it, and callers restore their screen there.
        dialog.setOnDismissListener(dialog -> {
            if (handled[0]) KeyboardUtils.hideSoftInput(shareView.getWindowToken());
            else onDialogCancel(shareView, callback, dialog);
        });
    }

    /**
     * 处理弹窗取消事件。
     */
    private static void onDialogCancel(MediaShareView shareView, ShareCallback callback, DialogInterface dialog) {
        // Hides the keyboard before notifying, so the caller resumes with no input method showing.
        KeyboardUtils.hideSoftInput(shareView.getWindowToken());
        if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * 关闭并清理弹窗。
     */
    public void dismissDialog() {
        Dialog current = dialog;
        // Only a showing dialog is dismissed, so repeated calls, such as from the hidden-state
        // callback and an action, are harmless.
        if (current != null && current.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 从消息列表中收集内容（文件路径和 URL 文本）。
     */
    private ShareContent collectShareContent() {
        // Walks every message in every entry and gathers local file paths and URL text, while
        // recording in typeFlags which content types appear.
        ShareContent result = new ShareContent();
        ArrayList<String> paths = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                List<DefaultImplMessage> msgArray = messages.get(i).msgs;
                for (int j = 0; j < msgArray.size(); j++) {
                    boolean needAddFile = false;
                    DefaultImplMessage message = msgArray.get(j);
                    boolean useFilePath = true;
                    String shareFilePath = "";
                    DownloadTask downloadTask = null;
                    String fileServerId = "";
                    Attachment attachment = message.getAttachment();
                    if (attachment instanceof ImageAttachment) {
                        result.typeFlags[1] = true;
                    } else if (attachment instanceof VideoAttachment) {
                        result.typeFlags[2] = true;
                    }

                    // A file with a server id is shared only from its finished download record and
                    // its local path is ignored; a file without one falls back to its local path.
                    if (attachment instanceof FileAttachment) {
                        FileAttachment file = (FileAttachment) attachment;
                        fileServerId = file.getServerId();
                        if (TextUtils.isEmpty(fileServerId)) {
                            shareFilePath = file.getPath();
                            useFilePath = true;
                        } else {
                            useFilePath = false;
                        }
                        if (!TextUtils.isEmpty(fileServerId)) {
                            downloadTask = FileTranslateHelper.getFileRecord(message.userId, message.getDialogId(), fileServerId);
                        }
                        // 3: 下载完成
                        if (downloadTask != null && downloadTask.getState() == 3) {
                            paths.add(downloadTask.getSavePath());
                        } else {
                            needAddFile = true;
                        }
                    } else {
                        if (message.isHasUrlLinkInfo()) {
                            // Each URL is appended to one shared text string, and the text flag
                            // makes the MIME type text/plain.
                            sb.append(message.getUrlLink());
                            result.typeFlags[0] = true;
                        }
                    }
                    // Reached when a file has no finished download; an image attachment with no
                    // thumbnail server id may fall back to its thumbnail path.
                    if (needAddFile) {
                        if (attachment instanceof ImageAttachment) {
                            ImageAttachment img = (ImageAttachment) attachment;
                            String imgThumbServerId = img.getThumbServerId();
                            if (TextUtils.isEmpty(imgThumbServerId)) {
                                if (TextUtils.isEmpty(shareFilePath)) {
                                    shareFilePath = img.getThumbPath();
                                }
                            } else {
                                useFilePath = false;
                            }
                        }
                        if (useFilePath && !TextUtils.isEmpty(shareFilePath)) {
                            paths.add(shareFilePath);
                        } else {
                            // One unavailable file aborts the whole collection and drops any paths
                            // and text gathered so far; with two files where only the first is
                            // downloaded, the result is empty.
                            return new ShareContent();
                        }
                    }
                }
            }
        }
        result.paths = paths;
        result.text = sb.toString();
        return result;
    }

    /**
     * 从消息列表中收集媒体项（图片/视频路径）。
     */
    private List<ShareItem> collectMediaItems() {
        // Unlike collectShareContent, an item that yields no path is skipped instead of aborting
        // the collection, so a partial save is possible.
        List<ShareItem> result = new ArrayList<>();
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                List<DefaultImplMessage> msgArray = messages.get(i).msgs;
                for (int j = 0; j < msgArray.size(); j++) {
                    ShareItem item = new ShareItem();
                    DefaultImplMessage message = msgArray.get(j);
                    boolean useFilePath = true;
                    String shareFilePath = "";
                    DownloadTask downloadTask = null;
                    String fileServerId = "";
                    Attachment attachment = message.getAttachment();

                    if (attachment instanceof ImageAttachment) {
                        ImageAttachment imageAttachment = (ImageAttachment) attachment;
                        fileServerId = imageAttachment.getServerId();
                        // An image with a server id uses only download records; one without a
                        // server id starts from its local path.
                        if (TextUtils.isEmpty(fileServerId)) {
                            shareFilePath = imageAttachment.getPath();
                            useFilePath = true;
                        } else {
                            useFilePath = false;
                        }
                        if (!TextUtils.isEmpty(fileServerId)) {
                            downloadTask = FileTranslateHelper.getFileRecord(message.userId, message.getDialogId(), fileServerId);
                        }
                        if (downloadTask != null && downloadTask.getState() == 3) {
                            item.path = downloadTask.getSavePath();
                        } else {
                            // Without a finished full-size download, the thumbnail is used: its
                            // local path when it has no server id, or its finished download when
                            // it does.
                            String thumbServerId = imageAttachment.getThumbServerId();
                            if (TextUtils.isEmpty(thumbServerId)) {
                                if (TextUtils.isEmpty(shareFilePath)) {
                                    shareFilePath = imageAttachment.getThumbPath();
                                }
                            } else {
                                useFilePath = false;
                            }
                            if (!TextUtils.isEmpty(thumbServerId)) {
                                downloadTask = FileTranslateHelper.getFileRecord(message.userId, message.getDialogId(), thumbServerId);
                            }
                            if (downloadTask != null && downloadTask.getState() == 3) {
                                item.path = downloadTask.getSavePath();
                            }
                        }
                        // useFilePath is still true only when neither the image nor its thumbnail
                        // has a server id, so the local path, or the thumbnail path if that was
                        // empty, is used.
                        if (useFilePath) item.path = shareFilePath;
                    } else if (attachment instanceof VideoAttachment) {
                        VideoAttachment videoAttachment = (VideoAttachment) attachment;
                        fileServerId = videoAttachment.getServerId();
                        if (!TextUtils.isEmpty(fileServerId)) {
                            downloadTask = FileTranslateHelper.getFileRecord(message.userId, message.getDialogId(), fileServerId);
                        }
                        // A video is saved only from a finished download; there is no local-path
                        // fallback.
                        if (downloadTask != null && downloadTask.getState() == 3) {
                            item.path = downloadTask.getSavePath();
                            item.isImage = false;
                        }
                    } else if (attachment instanceof FileAttachment) {
                        FileAttachment fileAttachment = (FileAttachment) attachment;
                        fileServerId = fileAttachment.getServerId();
                        if (!TextUtils.isEmpty(fileServerId)) {
                            downloadTask = FileTranslateHelper.getFileRecord(message.userId, message.getDialogId(), fileServerId);
                        }
                        if (downloadTask != null && downloadTask.getState() == 3) {
                            item.path = downloadTask.getSavePath();
                            String ext = FileUtil.getFileExtension(item.path);
                            // A generic file counts as an image unless its extension is a video
                            // one, so a downloaded document is also passed to the gallery save as
                            // type 1.
                            item.isImage = !FileOpenUtil.isVideo(ext);
                        }
                    }
                    // An empty path means nothing local was found for this message.
                    if (!TextUtils.isEmpty(item.path)) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 为本地文件构建消息并显示分享弹窗。
     */
    public void shareFile(Context context, String fileName, String filePath, ShareCallback callback) {
        // Null when the path is not a regular file or the message cannot be created; then no sheet
        // is shown and the callback is never called.
        DefaultImplMessage sendMessage = createFileMessage(fileName, filePath);
        if (sendMessage == null) return;
        // Single-file sharing turns off multi-select, which also hides the drive option, and turns
        // off saving.
        showShareSheet(context, false, MsgForwardHelper.toSendDataList(sendMessage), callback, false);
    }

    /**
     * 显示多选消息的分享弹窗。
     */
    public void shareMessages(Context context, List<MsgManager.SendMsgData> messageData, ShareCallback callback, boolean enableSave) {
        showShareSheet(context, true, messageData, callback, enableSave);
    }

    private DefaultImplMessage createFileMessage(String fileName, String filePath) {
        // Builds a P2P message addressed to the current user, then a local file message carrying
        // the given name and a MIME type derived from the path, with empty strings and zero or -1
        // for the remaining arguments.
        if (!AppFileUtils.isRegularFile(filePath)) return null;
        DefaultImplMessage localImplMessage = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).
                createMessage("", "" + CurrentUser.getUserId(), "", SessionTypeEnum.P2P, "Normal", true);
        if (localImplMessage == null) {
            return null;
        }
        File localFile = new File(filePath);
        return MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildLocalFileMessage(localImplMessage, localFile, "", -1L, "", "", fileName, FileOpenUtil.getMimeType(filePath, filePath), "", "", "", 0L, "", "", 0L);
    }


    /**
     * 分享回调接口。
     */
    public interface ShareCallback {
        /**
         * Called after a share to other apps, a gallery save or a drive transfer.
         */
        void onCompleted();
        /**
         * Called with the chosen contacts once the forward has been handed to ForwardMsgDialog.
         */
        void onForwarded(List<IContact> targets);
        /**
         * Called from the dismiss listener whenever handled is still false.
         */
        void onCancelled();
    }

    /**
     * 分享内容结构体。
     */
    class ShareContent {
        boolean[] typeFlags = new boolean[3]; // 0: text, 1: image, 2: video
        /**
         * Defaults to an empty list, never null, which is also what an aborted collection returns.
         */
        ArrayList<String> paths;
        String text;
        public ShareContent() {
            this.paths = new ArrayList<>();
            this.text = "";
        }
    }

    /**
     * 分享媒体项结构体。
     */
    class ShareItem {
        String path;
        /**
         * Defaults to true, so image branches never set it; only the video and generic file
         * branches assign it.
         */
        boolean isImage;
        public ShareItem() {
            this.path = "";
            this.isImage = true;
        }
    }
}
