/*
 * Turns local files and text into outgoing chat messages, and hands content to the system share
 * sheet. Outbound sharing builds an ACTION_SEND or ACTION_SEND_MULTIPLE chooser intent, converting
 * paths into FileProvider content URIs on API 24 and above. Inbound sharing runs on a background
 * task that converts an incoming intent or a cloud file into SendMsgData batches. The user then
 * picks contacts in SelectContactsActivity and confirms in a ContactListDialog. The batches go
 * first to the slow-send check and otherwise to sendShareMsg, while getValidPath resolves each
 * incoming Uri to a readable local path, copying provider content when needed.
 */
package com.im.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.zenlenix.AppContext;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.BitmapLoader;
import com.im.common.media.GifUtils;
import com.im.common.media.MediaManager;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.storage.StoragePathUtils;
import com.im.contact.dialog.ContactListDialog;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareUtils {
    /**
     * Tag under which getValidPath writes a trace of each resolution step to the file log.
     */
    private static String logTag = "ShareUtils";

    /**
     * Does no work on the caller's thread: IntentShareTask reads the SUBJECT, TEXT and STREAM
     * extras on a background thread and opens the contact picker only if something usable is
     * found. isMultiple selects whether STREAM is read as a list or as a single Uri.
     */
    public static void handleShareIntent(final Activity activity, Intent intent, boolean isMultiple) {
        (new ShareUtils.IntentShareTask(intent, isMultiple, activity)).start();
    }

    /**
     * srcPath is a file path when isFile is true and the literal text to share otherwise; any
     * exception while building or launching the chooser is only logged.
     */
    public static void shareContent(final Activity activity, boolean isFile, String srcPath) {
        // Proceeds only with an activity, a non-empty srcPath and, for files, a regular file; an
        // empty text share is dropped silently, while a missing file shows a toast.
        if (activity != null && !TextUtils.isEmpty(srcPath) && (!isFile || AppFileUtils.isRegularFile(srcPath))) {
            try {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                if (isFile) {
                    String mimeType = FileOpenUtil.getFileMimeType(srcPath);
                    if (!TextUtils.isEmpty(mimeType)) {
                        if (mimeType.contains("audio")) {
                            shareIntent.setType("audio/*");
                        } else if (mimeType.contains("video")) {
                            shareIntent.setType("video/*");
                        } else if (mimeType.contains("image")) {
                            shareIntent.setType("image/*");
                        } else {
                            shareIntent.setType("*/*");
                        }
                    } else {
                        shareIntent.setType("*/*");
                    }

                    File file = new File(srcPath);
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        // The authority is the process name plus ".generic.file.provider". It must
                        // match a declared provider, or getUriForFile throws and the share is only
                        // logged.
                        String authority = activity.getApplicationInfo().processName + ".generic.file.provider";
                        fileUri = FileProvider.getUriForFile(activity, authority, file);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }

                    shareIntent.putExtra("android.intent.extra.STREAM", fileUri);
                } else {
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", srcPath);
                }

                // Wrapping the intent in a chooser makes the system show the app picker every
                // time, titled with the media_share string.
                Intent shareChooserIntent = Intent.createChooser(shareIntent, activity.getString(R.string.media_share));
                activity.startActivity(shareChooserIntent);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            // The toast is posted through runOnMain, so it is shown on the main thread whichever
            // thread called this method.
            if (isFile && activity != null) {
                ApplicationUtil.runOnMain(() -> {
                    showFileNotExistToast(activity);
                });
            }
        }
    }

    private static void showFileNotExistToast(Activity activity) {
        PopTipUtils.showShortToast(activity.getString(R.string.media_file_no_exist_forbidden_show));
    }

    /**
     * Sends every regular file in filePaths, plus optional text, in one ACTION_SEND_MULTIPLE
     * chooser. mimeType is applied unchanged to all of them.
     */
    public static void shareMultipleFiles(Activity activity, List<String> filePaths, String text, String mimeType) {
        if (activity != null) {
            // Nothing is shared when there are neither paths nor text; a text-only call still uses
            // SEND_MULTIPLE.
            if ((filePaths == null || filePaths.size() == 0) && TextUtils.isEmpty(text)) {
                return;
            }

            try {
                Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                if (filePaths != null && filePaths.size() > 0) {
                    ArrayList<Uri> uriList = new ArrayList();

                    for (int i = 0; i < filePaths.size(); ++i) {
                        String filePath = filePaths.get(i);
                        // Paths that are not regular files are skipped silently, so the STREAM
                        // list can be shorter than filePaths or even empty.
                        if (AppFileUtils.isRegularFile(filePath)) {
                            File file = new File(filePath);
                            Uri fileUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                String authority = activity.getApplicationInfo().processName + ".generic.file.provider";
                                fileUri = FileProvider.getUriForFile(activity, authority, file);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                fileUri = Uri.fromFile(file);
                            }

                            uriList.add(fileUri);
                        }
                    }

                    shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uriList);
                }

                if (!TextUtils.isEmpty(text)) {
                    shareIntent.putExtra("android.intent.extra.TEXT", text);
                }

                // setType is called after the extras; a null mimeType leaves the intent with no
                // type.
                shareIntent.setType(mimeType);
                Intent chooser = Intent.createChooser(shareIntent, activity.getString(R.string.media_share));
                activity.startActivity(chooser);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }
    }

    /**
     * Builds one file message per FileMsgInfoBean and sends them on a background thread. sendType
     * 10 puts all messages in one SendMsgData batch, and any other value gives each message its
     * own batch; every batch is marked cloudDiskSend2Chat.
     */
    public static void sendCloudFilesToContacts(final long userId, final Activity activity, final List<IContact> contacts, final List<MessageBuilder.FileMsgInfoBean> fileInfoList, int sendType) {
        // A non-positive userId, any null argument or any empty list makes the call a no-op with
        // no feedback.
        if (userId > 0L && activity != null && contacts != null && contacts.size() > 0 && fileInfoList != null && fileInfoList.size() > 0) {
            (new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    List<MsgManager.SendMsgData> msgsDataList = new ArrayList();
                    Iterator beanIterator = fileInfoList.iterator();

                    while (beanIterator.hasNext()) {
                        MessageBuilder.FileMsgInfoBean fileMsgInfo = (MessageBuilder.FileMsgInfoBean) beanIterator.next();
                        DefaultImplMessage msg = MessageBuilder.getInstance(userId).createMessage("", userId + "", "", SessionTypeEnum.P2P, "Normal", true);
                        MessageBuilder.getInstance(userId).buildFileMessage(msg, fileMsgInfo);
                        MsgManager.SendMsgData msgData;
                        // Example: three beans with sendType 10 give one SendMsgData holding three
                        // messages; with any other sendType they give three SendMsgData holding
                        // one message each.
                        if (10 == sendType) {
                            // all files go into a single batch
                            if (msgsDataList.size() > 0) {
                                msgData = msgsDataList.get(0);
                            } else {
                                msgData = new MsgManager.SendMsgData();
                                msgData.cloudDiskSend2Chat = true;
                                msgsDataList.add(msgData);
                            }

                            msgData.msgs.add(msg);
                        } else {
                            msgData = new MsgManager.SendMsgData();
                            msgData.cloudDiskSend2Chat = true;
                            msgData.msgs.add(msg);
                            msgsDataList.add(msgData);
                        }
                    }

                    // With exactly one contact the slow-send path is tried first, and sendShareMsg
                    // runs only if that path is not taken. With several contacts sendShareMsg
                    // always runs.
                    if (contacts.size() != 1 || !ShareUtils.sendToSlowSendContacts(msgsDataList, contacts, null)) {
                        Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(activity, msgsDataList, (CharSequence) null, contacts, true, null);
                    }
                }
            }).start();
        }
    }

    /**
     * Flattens the messages of all batches into one list and offers it, with recContent, to
     * SlowSendManager for each contact of type 3. Returns true at the first contact whose
     * canSendBatch accepts, and false if none does or the inputs are empty.
     */
    static boolean sendToSlowSendContacts(List<MsgManager.SendMsgData> msgsDataList, List<IContact> contacts, String recContent) {
        if (contacts != null && contacts.size() > 0 && msgsDataList != null && msgsDataList.size() > 0) {
            List<DefaultImplMessage> msgs = new ArrayList();
            Iterator iterator = msgsDataList.iterator();

            while (iterator.hasNext()) {
                MsgManager.SendMsgData sendMsgData = (MsgManager.SendMsgData) iterator.next();
                List<DefaultImplMessage> tempMsgs = sendMsgData.msgs;
                if (tempMsgs != null) {
                    msgs.addAll(tempMsgs);
                }
            }

            iterator = contacts.iterator();

            while (iterator.hasNext()) {
                IContact contact = (IContact) iterator.next();
                // getContactId is parsed as a long, so a non-numeric id on a type 3 contact throws
                // NumberFormatException.
                if (contact.getContactType() == 3 && SlowSendManager.getInstance(CurrentUser.getUserId()).canSendBatch(Long.parseLong(contact.getContactId()), "aaaa", msgs, recContent)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike sendToSlowSendContacts, each SendMsgData batch is offered to canSendBatch separately,
     * and true is returned at the first accepted batch. Only a list holding exactly one contact,
     * of type 3, is considered; contacts and msgsDataList must be non-null.
     */
    static boolean sendToSingleSlowSendContact(long userId, List<MsgManager.SendMsgData> msgsDataList, List<IContact> contacts, String recContent) {
        if (contacts.size() == 1 && contacts.get(0).getContactType() == 3) {
            long toId = Long.parseLong(contacts.get(0).getContactId());
            Iterator iterator = msgsDataList.iterator();

            while (iterator.hasNext()) {
                MsgManager.SendMsgData data = (MsgManager.SendMsgData) iterator.next();
                if (SlowSendManager.getInstance(userId).canSendBatch(toId, "aaaa", data.msgs, recContent)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shares a single local image file with chat contacts; a path that does not exist is ignored
     * without feedback. The listener's onDone fires only after the normal send path runs.
     */
    public static void shareCloudFile(Activity activity, String filePath, long userId, @NonNull ShareUtils.ShareCompleteListener shareCompleteListener) {
        if (AppFileUtils.pathExists(filePath)) {
            TaskRunner.execute(true, new CloudFileShareTask(filePath, userId, activity, shareCompleteListener));
        }
    }

    /**
     * Task that builds one image message for the file path passed as its parameter in run, then
     * opens the contact picker with it in onResult.
     */
    static class CloudFileShareTask extends TaskRunner.TaskCallback {
        final Activity activity;
        final long userId;
        final ShareUtils.ShareCompleteListener completeListener;

        CloudFileShareTask(Object param, long userId, Activity activity, ShareUtils.ShareCompleteListener completeListener) {
            super(param);
            this.userId = userId;
            this.activity = activity;
            this.completeListener = completeListener;
        }

        public Object run(Object param) throws InterruptedException {
            List<MsgManager.SendMsgData> msgsDataList = new ArrayList();
            String filePath = (String) param;
            File file = new File(filePath);

            DefaultImplMessage message = MessageBuilder.getInstance(this.userId).createMessage("", CurrentUser.getUserId() + "", "", SessionTypeEnum.P2P, "Normal", true);
            boolean isGif = GifUtils.isValidGif(filePath);
            // GIFs get no thumbnail; other images use the cached thumbnail for the current user,
            // which may be null.
            File thumbFile = isGif ? null : ChatImageUtils.getCachedThumbnail(CurrentUser.getUserId(), filePath);
            int[] wh = MediaManager.INSTANCE.getImageSize(filePath);
            int imgWidth = 0;
            int imgHeight = 0;
            // A null size leaves both dimensions at 0, and negative values are clamped to 0.
            if (wh != null) {
                imgWidth = Math.max(0, wh[0]);
                imgHeight = Math.max(0, wh[1]);
            }

            MessageBuilder.getInstance(message.userId).buildImageMessage(message, isGif, file, "", "", "", thumbFile, "", "", "", -1L, "", imgWidth, imgHeight, file.getName(), "", -1L);
            MsgManager.SendMsgData msgData = new MsgManager.SendMsgData();
            msgData.msgs.add(message);
            msgsDataList.add(msgData);
            return msgsDataList;
        }

        public void onResult(Object result) {
            List<MsgManager.SendMsgData> msgsDataList = (List) result;
            // An empty list shows the unknown_content toast instead of the picker.
            if (msgsDataList.isEmpty()) {
                PopTipUtils.showShortToast(StringUtils2.getStringResource(R.string.unknown_content));
            } else {
                SelectContactsActivity.launchWithTitle(this.activity, ApplicationUtil.getResources2().getString(R.string.share_to), new ShareUtils.CloudFileShareTask.CloudShareContactPickerCallback(msgsDataList), (c) -> {
                });
            }

        }

        public void onInterrupted(Object param) {
        }

        /**
         * Receives the contacts chosen in SelectContactsActivity, shows a ContactListDialog, and
         * sends only when the dialog's action fires.
         */
        class CloudShareContactPickerCallback implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
            ShareDialog dialog;
            final List<MsgManager.SendMsgData> messages;

            CloudShareContactPickerCallback(List<MsgManager.SendMsgData> messages) {
                this.messages = messages;
            }

            /**
             * The dialog is kept in a field so sendShareMessage can read the text typed into it
             * when the action fires.
             */
            public void accept(Context context, List<IContact> contacts, CallbackUtils.Callback2<Boolean> callback) {
                this.dialog = (new ContactListDialog(context, contacts)).setActionListener(() -> sendShareMessage(this.messages, contacts, CloudFileShareTask.this.activity, callback, CloudFileShareTask.this.completeListener));
                this.dialog.show();
            }

            void sendShareMessage(List<MsgManager.SendMsgData> messages, List<IContact> contacts, Activity activity, CallbackUtils.Callback2<Boolean> callback, ShareUtils.ShareCompleteListener completeListener) {
                CharSequence chars = null;
                // Typed text is attached only when non-empty; otherwise chars stays null and an
                // empty string is passed to the slow-send check.
                if (this.dialog != null && !TextUtils.isEmpty(this.dialog.getInputText())) {
                    chars = this.dialog.getInputChars();
                }

                // When the single slow-send contact accepts a batch, this method returns without
                // calling sendShareMsg, the picker callback or onDone.
                if (!ShareUtils.sendToSingleSlowSendContact(CurrentUser.getUserId(), messages, contacts, chars != null ? chars.toString() : "")) {
                    Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(activity, messages, chars, contacts, true, null);
                    callback.onCallBack(true);
                    completeListener.onDone();
                }

            }
        }
    }

    /**
     * Thread that converts an incoming share intent into SendMsgData batches: at most one text
     * message built from the subject and text, then one message per STREAM Uri. It then opens the
     * contact picker on the UI thread.
     */
    static class IntentShareTask extends TaskRunner.ThreadTask {
        final Intent intent;
        final boolean multiple;
        final Activity activity;

        IntentShareTask(Intent intent, boolean multiple, Activity activity) {
            this.intent = intent;
            this.multiple = multiple;
            this.activity = activity;
        }

        public void run() {
            List<MsgManager.SendMsgData> messages = new ArrayList();
            String desc = this.intent.getStringExtra("android.intent.extra.SUBJECT");
            String extraText = this.intent.getStringExtra("android.intent.extra.TEXT");
            // The TEXT extra may be a CharSequence rather than a String, in which case
            // getStringExtra returns nothing; the CharSequence read covers that case.
            if (TextUtils.isEmpty(extraText)) {
                CharSequence charSequence = this.intent.getCharSequenceExtra("android.intent.extra.TEXT");
                if (charSequence != null) {
                    extraText = charSequence.toString();
                }
            }

            if (!TextUtils.isEmpty(extraText)) {
                // a shared link keeps its subject as a title line
                if (!extraText.startsWith("http://") && !extraText.startsWith("https://") || TextUtils.isEmpty(desc)) {
                    desc = extraText;
                } else {
                    desc = desc + "\n" + extraText;
                }
            } else if (TextUtils.isEmpty(desc)) {
                desc = null;
            }

            // The text message is added before any file messages, so it is the first batch.
            if (!TextUtils.isEmpty(desc)) {
                DefaultImplMessage defaultImplMessage = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).createMessage("", CurrentUser.getUserId() + "", "", SessionTypeEnum.P2P, "Normal", true);
                MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildTextMessage(defaultImplMessage, desc);
                MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
                sendMsgData.msgs.add(defaultImplMessage);
                messages.add(sendMsgData);
            }

            ArrayList streamUris;
            // For multiple items the STREAM list may be null. For a single share the list holds
            // one entry, which may itself be null and is then skipped.
            if (this.multiple) {
                streamUris = this.intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            } else {
                streamUris = new ArrayList();
                streamUris.add(this.intent.getParcelableExtra("android.intent.extra.STREAM"));
            }

            if (streamUris != null) {
                for (Object streamUri : streamUris) {
                    if (streamUri != null) {
                        // Entries that are not Uri objects are reparsed from their string form.
                        if (!(streamUri instanceof Uri)) {
                            streamUri = Uri.parse(streamUri.toString());
                        }

                        Uri uri = (Uri) streamUri;

                        // getValidPath may copy provider content into local storage, so this step
                        // can take time in proportion to the file size.
                        String filePath = ShareUtils.getValidPath(uri);
                        if (uri != null && !TextUtils.isEmpty(filePath)) {
                            // A path that fails the writable check, or a file over the size limit,
                            // ends the whole task with a toast and discards every message
                            // collected so far, including the text message.
                            if (!AppFileUtils.isWritable(filePath)) {
                                PopTipUtils.showShortToast(this.activity.getString(R.string.chat_net_FORBIDDEN));
                                return;
                            }

                            if (FileUtil.isOverSizeLimit(AppFileUtils.getFileSize(filePath))) {
                                PopTipUtils.showShortToast(FileUtil.getFileSizeExceededMessage(this.activity));
                                return;
                            }

                            String mimeType = FileUtil.getMimeType(filePath);
                            // A file is sent as an image when its MIME type starts with "image/"
                            // or the Uri string ends in ".jpg" in any case; for example, a Uri
                            // ending ".JPG" with no known type still becomes an image message.
                            if ((mimeType == null || !mimeType.startsWith("image/")) && !uri.toString().toLowerCase().endsWith(".jpg")) {
                                File file;
                                if (filePath.startsWith("file:")) {
                                    filePath = filePath.replace("file://", "");
                                    file = new File(filePath);
                                } else {
                                    file = new File(filePath);
                                }

                                DefaultImplMessage fileMsg = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).createMessage("", CurrentUser.getUserId() + "", "", SessionTypeEnum.P2P, "Normal", true);
                                // Videos get clip info from getClipInfoForLevel, stored on the
                                // message as JSON. Metadata elements 0 and 1 are passed as ints
                                // and element 2 as a long; any other type becomes a local file
                                // message.
                                if (mimeType != null && mimeType.startsWith("video/")) {
                                    long[] videoBasicInfo = ChatImageUtils.getVideoMetadata(AppContext.getInstance(), file);
                                    VideoClipInfoBean videoClipInfoBean = VideoUtil.getClipInfoForLevel(file.getAbsolutePath(), (VideoClipInfoBean) null, 3);
                                    if (videoClipInfoBean != null) {
                                        fileMsg.setClipInfo(videoClipInfoBean.getJsonString());
                                    }

                                    MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildVideoMessage(fileMsg, file, videoClipInfoBean, videoBasicInfo[2], (int) videoBasicInfo[0], (int) videoBasicInfo[1], file.getName(), "", "", "", "", -1L, "", "", "", -1L);
                                } else {
                                    MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildLocalFileMessage(fileMsg, file, "", -1L, "", "", file.getName(), "", "", "", "", 0L, "", "", 0L);
                                }

                                MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
                                sendMsgData.msgs.add(fileMsg);
                                messages.add(sendMsgData);
                            } else {
                                File file = new File(filePath);
                                DefaultImplMessage defaultImplMessage = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).createMessage("", CurrentUser.getUserId() + "", "", SessionTypeEnum.P2P, "Normal", true);
                                boolean isGif = GifUtils.isValidGif(filePath);
                                File thumbFile = isGif ? null : ChatImageUtils.getCachedThumbnail(CurrentUser.getUserId(), filePath);
                                int[] wh = null;
                                // GIF sizes come from readImageSize. Other images try
                                // decodeImageSize first and fall back to readImageSize when it
                                // returns null or a non-positive width or height.
                                if (isGif) {
                                    wh = ChatImageUtils.readImageSize(filePath);
                                } else {
                                    wh = BitmapLoader.decodeImageSize(filePath);
                                    if (wh == null || wh.length >= 2 && (wh[0] <= 0 || wh[1] <= 0)) {
                                        wh = ChatImageUtils.readImageSize(filePath);
                                    }
                                }

                                int imgWidth = 0;
                                int imgHeight = 0;
                                // A null size gives 0 by 0, and negative values are clamped to 0.
                                if (wh != null) {
                                    imgWidth = Math.max(wh[0], 0);
                                    imgHeight = Math.max(wh[1], 0);
                                }

                                MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildImageMessage(defaultImplMessage, isGif, file, "", "", "", thumbFile, "", "", "", -1L, "", imgWidth, imgHeight, file.getName(), "", -1L);
                                MsgManager.SendMsgData msgData = new MsgManager.SendMsgData();
                                msgData.msgs.add(defaultImplMessage);
                                messages.add(msgData);
                            }
                        }
                    }
                }
            }

            // The picker is launched through runOnUiThread because run executes on the task's own
            // thread.
            if (messages.size() > 0) {
                BaseAndroidUtilities.runOnUiThread(() -> this.shareToContacts(this.activity, messages));
            } else {
                PopTipUtils.showShortToast(StringUtils2.getStringResource(R.string.unknown_content));
            }

        }

        private void shareToContacts(Activity activity, List<MsgManager.SendMsgData> messages) {
            SelectContactsActivity.launchWithTitle(activity, ApplicationUtil.getResources2().getString(R.string.share_to), new ShareUtils.IntentShareTask.ShareContactPickerCallback(messages, activity), (c) -> {
            });
        }

        /**
         * Same confirm-then-send flow as CloudShareContactPickerCallback, but without a completion
         * listener, and with the slow-send check made over all batches combined.
         */
        class ShareContactPickerCallback implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
            ShareDialog dialog;
            final List<MsgManager.SendMsgData> messages;
            final Activity activity;

            ShareContactPickerCallback(List<MsgManager.SendMsgData> messages, Activity activity) {
                this.messages = messages;
                this.activity = activity;
            }

            public void accept(Context context, List<IContact> contacts, CallbackUtils.Callback2<Boolean> callback) {
                this.dialog = (new ContactListDialog(context, contacts)).setActionListener(() -> sendShareMessage(contacts, this.messages, this.activity, callback));
                this.dialog.show();
            }

            void sendShareMessage(List<IContact> contacts, List<MsgManager.SendMsgData> messages, Activity activity, CallbackUtils.Callback2<Boolean> callback) {
                CharSequence chars = null;
                if (this.dialog != null && !TextUtils.isEmpty(this.dialog.getInputText())) {
                    chars = this.dialog.getInputChars();
                }

                // With one contact, sendToSlowSendContacts may take the whole share. Otherwise
                // sendShareMsg runs with false as its fifth argument, where the cloud-file path
                // passes true, and the picker callback receives true.
                if (contacts.size() != 1 || !ShareUtils.sendToSlowSendContacts(messages, contacts, chars != null ? chars.toString() : "")) {
                    Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(activity, messages, chars, contacts, false, null);
                    callback.onCallBack(true);
                }

            }
        }
    }

    /**
     * Notified by the cloud-file share once its messages have been handed to sendShareMsg.
     */
    public interface ShareCompleteListener {
        void onDone();
    }

    // Resolves a shared Uri to a local path, copying the content into the user's directory when it cannot be read directly.
    static String getValidPath(Uri uri) {
        // Each stage is logged so that a failed resolution can be traced in the file log.
        LogUtils.writeToFileAsync(logTag, "getValidPath: " + uri.toString());
        String filePath = uri.getPath();
        String authority = uri.getAuthority();
        // Example: under a matching authority, "/external_files/storage/emulated/0/a.pdf" loses
        // its first 15 characters and becomes "/storage/emulated/0/a.pdf".
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(authority) && authority.contains("com.dorlalor.im") && filePath.startsWith("/external_files/")) {
            filePath = filePath.substring(15);
        }

        // When the Uri path is empty or names no existing file, AppFileUtils.getPathFromUri
        // resolves the Uri instead.
        if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {
            filePath = AppFileUtils.getPathFromUri(uri);
        }

        LogUtils.writeToFileAsync(logTag, "getValidPath: getFilePathByUri filePath:" + filePath);
        String fileName = fileNameOrDefault(filePath, "");
        // A path that is empty, not writable, not a regular file or zero in size causes the Uri
        // content to be copied into the user's directory, and the returned path then points at the
        // copy.
        if (TextUtils.isEmpty(filePath) || !AppFileUtils.isWritable(filePath) || !AppFileUtils.isRegularFile(filePath) || AppFileUtils.getFileSize(filePath) <= 0L) {
            String realPath = AppFileUtils.getPathFromFileProvider(uri);
            LogUtils.writeToFileAsync(logTag, "getValidPath: reflectGetPathByUri filePath:" + realPath);
            // With no provider path, the name comes from the Uri's display name. "." and ".." are
            // rejected so that the copy cannot target the directory itself or its parent.
            if (TextUtils.isEmpty(realPath)) {
                fileName = fileNameOrDefault(AppFileUtils.getDisplayName(uri), "");
                if (".".equals(fileName) || "..".equals(fileName)) {
                    fileName = "";
                }
            } else {
                realPath = uri.getPath();
            }

            // If no name has been found yet, the name of realPath is used, or a millisecond
            // timestamp string when that is empty too.
            if (TextUtils.isEmpty(fileName)) {
                fileName = fileNameOrDefault(realPath, System.currentTimeMillis() + "");
            }

            // Type directory 9 for the current user is used, falling back to the default storage
            // directory when it cannot be made.
            String curUserDir = FilePathUtils.getOrCreateTypeDir(9, UserAccountManager2.getInstance().getUserId4());
            if (TextUtils.isEmpty(curUserDir)) {
                curUserDir = StoragePathUtils.getDefaultDir();
            }

            AppFileUtils.ProviderFileCopier providerFileCopier = new AppFileUtils.ProviderFileCopier(uri, curUserDir, fileName);
            providerFileCopier.copyToDir();
            // The path is built from the directory and name whether or not copyToDir succeeded;
            // the log line records whether that file exists and its size.
            filePath = (new File(curUserDir, fileName)).getPath();
            LogUtils.writeToFileAsync(logTag, "getValidPath: GetProviderFile filePath:" + filePath + "  exists:" + (new File(curUserDir, fileName)).exists() + "  size:" + (new File(curUserDir, fileName)).length());
        }

        return filePath;
    }

    /**
     * Returns the last path segment from File.getName, so "/a/b/c.png" gives "c.png"; an empty
     * path or any exception gives defaultName.
     */
    private static String fileNameOrDefault(String filePath, String defaultName) {
        String fileName = "";
        if (TextUtils.isEmpty(filePath)) {
            fileName = defaultName;
        } else {
            try {
                fileName = (new File(filePath)).getName();
            } catch (Exception e) {
                fileName = defaultName;
            }
        }

        return fileName;
    }
}
