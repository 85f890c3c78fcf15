/*
 * Uploads files for reminders and, when an upload ends, writes the uploaded file into the
 * reminder's stored content. uploadFile records a FileData under a fresh random id and starts the
 * transfer. Later calls can bind a reminder id, a listener or a newer last-updated snapshot to
 * that id. fileDataMap holds the in-flight uploads, and the success and failure callbacks first
 * remove their entry, so an entry already dropped by removeFileData or cancelAllFileUploads makes
 * a late callback do nothing. A finished upload is written only when the reminder's last_updated
 * still equals the snapshot, so edits made in the meantime are not overwritten.
 */
package com.im.setting.reminder;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileEventContent;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.TcpClient;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderDataUtils;
import com.im.setting.reminder.utils.ReminderUtils;

import im.content.Content;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReminderFileManager {
    /**
     * Includes the uid so that log lines from each account's instance can be told apart.
     */
    private final String logTag;

    private ReminderManager2 reminderManager;

    private final int uid;
    /**
     * Keyed by the messageUniqueId returned from uploadFile. As a ConcurrentHashMap it allows the
     * reminderId scans below to remove entries while iterating without a
     * ConcurrentModificationException.
     */
    private final Map<String, FileData> fileDataMap = new ConcurrentHashMap<>();

    protected ReminderFileManager(ReminderManager2 reminderManager2, int uid) {
        this.logTag = ReminderFileManager.class.getSimpleName() + "-" + uid;
        this.reminderManager = reminderManager2;
        this.uid = uid;
    }

    /**
     * Moves the snapshot forward after the caller has saved the reminder itself, but only for an
     * entry bound to the same reminderId. Example: the snapshot is 1000 and an edit saves the
     * reminder at 1500; after this call with 1500, canUpdateFile compares 1500 to 1500 and the
     * file is written. Without the call, 1000 differs from 1500 and the file is not applied.
     */
    protected void updateLastUpdate(@NonNull String reminderId, @NonNull String uuid, long updateTime) {
        if (TextUtils.isEmpty(uuid)) {
            LogUtils.error(logTag, "updateLastUpdate: TextUtils.isEmpty(uuid)");
            return;
        }

        FileData fileData = fileDataMap.get(uuid);
        if (fileData == null) {
            LogUtils.error(logTag, "updateLastUpdate: no data, uuid: " + uuid);
            return;
        }
        if (fileData.getReminderId() == null || !fileData.getReminderId().equals(reminderId)) {
            LogUtils.error(logTag, "updateLastUpdate: fileData.getReminderId() == null" +
                    " || !fileData.getReminderId().equals(reminderId)," +
                    " fileData.getMessageUniqueId(): " + fileData.getMessageUniqueId() +
                    ", uuid: " + uuid + ", reminderId: " + reminderId);
            return;
        }

        fileData.setLastUpdate(updateTime);
    }

    /**
     * A non-empty uuid takes precedence over reminderId. Matching by reminderId removes only the
     * first entry found. With both empty nothing happens. A removed entry also has its transfer
     * cancelled, and its callbacks then find no entry.
     */
    protected void removeFileData(String reminderId, String uuid) {
        if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(reminderId)) {
            return;
        }

        FileData fileData = null;

        if (!TextUtils.isEmpty(uuid)) {
            fileData = fileDataMap.remove(uuid);
        } else if (!TextUtils.isEmpty(reminderId)) {
            for (Map.Entry<String, FileData> entry : fileDataMap.entrySet()) {
                FileData fileDataT = entry.getValue();
                if (fileDataT.getReminderId() != null && fileDataT.getReminderId().equals(reminderId)) {
                    fileData = fileDataT;
                    fileDataMap.remove(entry.getKey());
                    break;
                }
            }
        }

        if (fileData != null && !TextUtils.isEmpty(fileData.getMessageUniqueId())) {
            FileTranslateHelper.cancel(fileData.getMessageUniqueId());
        }
    }

    /**
     * Uses the same lookup order as removeFileData but keeps the entry. The callbacks read the
     * listener only when they finish, so the new listener receives the result.
     */
    protected void updateListener(String reminderId, String uuid,
                                  UploadCallback listener) {
        FileData fileData = null;

        if (!TextUtils.isEmpty(uuid)) {
            fileData = fileDataMap.get(uuid);
        } else if (!TextUtils.isEmpty(reminderId)) {
            for (FileData value : fileDataMap.values()) {
                if (value.getReminderId() != null && value.getReminderId().equals(reminderId)) {
                    fileData = value;
                    break;
                }
            }
        }

        if (fileData == null) {
            LogUtils.error(logTag, "updateListener: fileData == null, reminderId: " + reminderId + ", uuid: " + uuid);
            return;
        }

        fileData.setListener(listener);
    }

    /**
     * Returns the first entry bound to reminderId, or null. The iteration order of the map is not
     * defined, so with several uploads for one reminder, which one is returned is not fixed.
     */
    protected FileData findFileDataByReminderId(@NonNull String reminderId) {
        if (TextUtils.isEmpty(reminderId)) {
            return null;
        }

        FileData targetData = null;

        for (FileData fileData : fileDataMap.values()) {
            if (fileData.getReminderId() != null && fileData.getReminderId().equals(reminderId)) {
                targetData = fileData;
                break;
            }
        }

        return targetData;
    }

    /**
     * Binds a reminder to an upload that started without one. Once an id is set it is never
     * replaced.
     */
    protected void updateReminderId(@NonNull String reminderId, @NonNull String uuid) {
        if (TextUtils.isEmpty(reminderId)) {
            LogUtils.error(logTag, "updateReminderId: TextUtils.isEmpty(reminderId)");
            return;
        }

        FileData fileData = fileDataMap.get(uuid);
        if (fileData == null) {
            LogUtils.error(logTag, "updateReminderId: fileData == null, uuid: " + uuid);
            return;
        }
        if (!TextUtils.isEmpty(fileData.getReminderId())) {
            LogUtils.error(logTag, "updateReminderId: !TextUtils.isEmpty(fileData.getReminderId())," +
                    " fileData.getReminderId(): " + fileData.getReminderId());
            return;
        }

        fileData.setReminderId(reminderId);
    }

    /**
     * Returns the new upload id, or null for an empty or unreadable path. In that case the
     * listener's onUploadFailed runs at once with canUpdate true and code -1. reminderData may be
     * null, which leaves the entry unbound with a snapshot of 0.
     */
    protected String uploadFile(ReminderData reminderData, int fileType, @NonNull String filepath, UploadCallback listener) {
        if (TextUtils.isEmpty(filepath)) {
            LogUtils.error(logTag,"uploadFile: error TextUtils.isEmpty(filePath)");
            if (listener != null) {
                listener.onUploadFailed(reminderData != null ? reminderData.getRemind_id() : null, true, -1,
                        MyApplication.getInstance4().getString(R.string.common_data_error));
            }
            return null;
        }

        File file = new File(filepath);
        if (!file.canRead() || !file.exists()) {
            LogUtils.error(logTag,"uploadFile: error !file.canRead() || !file.exists(), filepath " + filepath);
            if (listener != null) {
                listener.onUploadFailed(reminderData != null ? reminderData.getRemind_id() : null, true, -1,
                        MyApplication.getInstance4().getString(R.string.common_data_error));
            }
            return null;
        }

        // The same id is the map key, is passed to the transfer, and is later given to
        // FileTranslateHelper.cancel.
        String messageUniqueId = UUID.randomUUID().toString();

        // This snapshot is what canUpdateFile compares against the reminder's current
        // last_updated.
        long lastUpdated = reminderData != null ? reminderData.getLast_updated() : 0L;
        String reminderId = reminderData != null ? reminderData.getRemind_id() : null;
        FileData fileData = new FileData(
                reminderId,
                filepath, fileType,
                messageUniqueId,
                lastUpdated,
                listener);
        fileDataMap.put(messageUniqueId, fileData);

        FileTranslateHelper.submitLegacyTaskWithMode(
                this.uid,
                filepath,
                fileType, true,
                false,
                messageUniqueId,
                new FileDownloadListener() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        // Removing first claims the entry for this callback; if it was already
                        // removed or cancelled, nothing else runs.
                        FileData fileDataInner = fileDataMap.remove(messageUniqueId);
                        if (fileDataInner == null) {
                            LogUtils.error(logTag, "onSuccess: fileDataInner == null, messageUniqueId: " + messageUniqueId);
                            return;
                        }

                        String reminderIdInner = fileDataInner.getReminderId();
                        ReminderData reminderData = null;
                        if (reminderIdInner != null) {
                            reminderData = reminderManager.findReminderData(reminderIdInner);
                        }

                        // The bound reminder can no longer be found, so this returns without
                        // calling the listener.
                        if (reminderIdInner != null && reminderData == null) {
                            LogUtils.error(logTag, "onSuccess: reminderIdInner != null && reminderData == null," +
                                    " reminderIdInner: " + reminderIdInner);
                            return;
                        }
                        // A deleted reminder is not given the file, and the listener is not
                        // called.
                        if (reminderData != null && reminderData.isDeleted()) {
                            LogUtils.error(logTag, "onSuccess: reminderData != null" +
                                    " && reminderData.isDeleted(), reminderIdInner: " + reminderIdInner);
                            return;
                        }

                        UploadCallback listener = fileDataInner.getListener();

                        // The reminder changed since the snapshot, so it is left untouched and the
                        // listener gets canUpdate false.
                        if (reminderIdInner != null &&
                                !canUpdateFile(reminderIdInner, messageUniqueId, fileDataInner, filepath)) {
                            if (listener != null) {
                                listener.onUploadFinished(false, reminderIdInner, task, filepath);
                            }
                            return;
                        }

                        // With no bound reminder, applied stays true and the listener gets a null
                        // reminderId along with the task.
                        boolean applied = true;
                        if (reminderIdInner != null) {
                            // updateFileInReminder stamps last_updated only when the reminder is saved.
                            long lastUpdatedBefore = reminderData.getLast_updated();
                            // Any early return inside updateFileInReminder leaves last_updated
                            // unchanged, so applied reads false.
                            updateFileInReminder(reminderData, task, filepath);
                            applied = reminderData.getLast_updated() != lastUpdatedBefore;
                        }
                        if (listener != null) {
                            listener.onUploadFinished(applied, reminderIdInner, task, filepath);
                        }
                    }
        
                    @Override
                    public void onProgress(DownloadTask task, long progress, long total, long speed) {
                    }
        
                    @Override
                    public void onFail(DownloadTask task, int resultCode, String message) {
                        LogUtils.error(logTag,
                                "onFail: errorCode: " + resultCode + ", errorMsg: " + message +
                                        ", fileId: " + (task != null ? task.getFileId() : "none") +
                                        ", messageUniqueId: " + messageUniqueId + "\nfilePath: " + filepath);
                        
                        // Without an entry the listener is not called.
                        FileData fileData = fileDataMap.remove(messageUniqueId);
                        if (fileData == null) {
                            return;
                        }

                        String reminderIdInner = fileData.getReminderId();

                        UploadCallback listener = fileData.getListener();
                        if (listener != null) {
                            // canUpdate tells the listener whether the bound reminder still
                            // matches the snapshot.
                            listener.onUploadFailed(reminderIdInner,
                                    canUpdateFile(reminderIdInner, messageUniqueId, fileData, filepath),
                                    resultCode, message);
                        }
                    }
                });

        return messageUniqueId;
    }

    /**
     * Builds a media message from the uploaded task's file id, key, iv, name and size, and keeps
     * only the first message. It copies the reminder's existing text as the caption and wraps the
     * message in a new ImContentData. Then it converts that to protobuf, stores it in the
     * reminder, stamps the server time and saves.
     */
    private void updateFileInReminder(ReminderData reminderData, DownloadTask task, String filePath) {
        Pair<ImContentData, MusicInfo> pair = ReminderDataUtils.buildImContentFromFile(
                new FileEventContent(task.getFileId(), task.getKey(), task.getIv(),
                        task.getFileName(), task.getFileSize(), null), filePath);

        ImContentData imContentDataNet = pair.first;
        MusicInfo musicInfo = pair.second;

        // When nothing is built, the reminder is left unchanged and last_updated is not stamped.
        if (imContentDataNet == null ||
                imContentDataNet.getData() == null || imContentDataNet.getData().getContent() == null ||
                imContentDataNet.getData().getContent().isEmpty()) {
            LogUtils.error(logTag, "updateFileInReminder: imContentData == null" +
                    " || imContentData.getData() == null\n" +
                    " || imContentData.getData().getContent() == null " +
                    "|| imContentData.getData().getContent().isEmpty()\n" +
                    " reminderId: " + reminderData.getRemind_id());
            return;
        }

        ImContentData.DataBean.MessagesBean mediaMessage = imContentDataNet.getData().getContent().get(0);
        List<ImContentData.DataBean.MessagesBean> messageList = new ArrayList<>(1);
        messageList.add(mediaMessage);

        // Ensures a caption object exists before the text is copied into it and before conversion.
        if (mediaMessage.getCaptionBean() == null) {
            mediaMessage.setCaptionBean(new ImContentData.CaptionBean());
        }

        // Only TEXT content becomes the caption. Other content kinds, or a parse failure, leave
        // the caption empty, and the file is still applied.
        if (reminderData.getContent() != null && reminderData.getContent().length > 0) {
            try {
                Content pb_msg_content = Content.parseFrom(reminderData.getContent());
                if (pb_msg_content.getDataCase() == Content.DataCase.TEXT) {
                    if (pb_msg_content.getText() != null) {
                        mediaMessage.getCaptionBean().setContent(pb_msg_content.getText().getText());
                    } else {
                        LogUtils.error(logTag, "updateFileInReminder:" +
                                " Content.DataCase.TEXT but content.getText() == null, reminderId: " +
                                reminderData.getRemind_id());
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(logTag, "updateFileInReminder: Content.parseFrom reminderId: " +
                        reminderData.getRemind_id() + ", exception: " + e.getMessage());
            }
        }

        ImContentData.DataBean dataBean = new ImContentData.DataBean();
        ImContentData imContentDataLocal = new ImContentData();
        imContentDataLocal.setData(dataBean);
        dataBean.setContent(messageList);

        Content contentPb = ReminderUtils.convertToContent(imContentDataLocal);
        if (contentPb == null) {
            LogUtils.error(logTag, "updateFileInReminder: error MsgHandleUtils.imContentData2Pb(imContentDataLocal) == null");
            return;
        }

        // 更新本地 reminderData
        boolean encryptSucceed =  ReminderDataUtils.updateReminderContent(this.uid, reminderData, contentPb);
        // Returning before the timestamp is stamped makes the caller's applied check see false.
        if (!encryptSucceed) {
            LogUtils.error(logTag, "doSave: encrpt error updateReminderContent failed");
            return;
        }

        // 设置修改时间，便于后续修改校验
        reminderData.setLast_updated(TcpClient.getInstance(this.uid).getServerTime());
        // 更新本地数据，且标识已经加密
        reminderManager.updateReminder(reminderData, true, true, null);
    }

    /**
     * Returns false when the reminder is missing or its last_updated differs from the entry's
     * snapshot. For example, a snapshot of 1000 against a reminder at 1000 passes, and against
     * 1200 fails.
     */
    private boolean canUpdateFile(String reminderId, String uuid, FileData fileData, String filePath) {
        ReminderData reminderData = reminderManager.findReminderData(reminderId);
        if (reminderData == null) {
            LogUtils.error(logTag,"canUpdate: reminderData == null, reminderId: " +
                    reminderId + ", messageUniqueId: " + uuid + "\nfilePath: " + filePath);
            return false;
        }

        if (!fileData.getMessageUniqueId().equals(uuid)
                || reminderData.getLast_updated() != fileData.getLastUpdate()) {
            LogUtils.warn(logTag, "canUpdate:" +
                    " !fileDataInner.getMessageUniqueId().equals(messageUniqueId)" +
                    " || reminderData.getLast_updated() != fileDataInner.getLastUpdate()" +
                    " no need to upload\n" +
                    "fileDataInner.getMessageUniqueId(): " + fileData.getMessageUniqueId() +
                    ", messageUniqueId: " + uuid + "\n" +
                    "fileDataInner.getLastUpdate(): " + fileData.getLastUpdate() +
                    ", reminderData.getLast_updated(): " + reminderData.getLast_updated());
            return false;
        }

        LogUtils.debug(logTag, "canUpdate: ready to updateFileInReminder, reminderId: " + reminderId +
                ", filePath: " + filePath);
        return true;
    }

    /**
     * The map is copied and cleared before cancelling, so callbacks that arrive during the cancels
     * find no entry. The cancels run on a new thread, so the caller does not wait for them. The
     * local map shadows the field.
     */
    public void cancelAllFileUploads() {
        Map<String, FileData> fileDataMap = new HashMap<>();
        fileDataMap.putAll(this.fileDataMap);
        this.fileDataMap.clear();

        new Thread() {
            @Override
            public void run() {
                for (FileData data : fileDataMap.values()) {
                    if (!TextUtils.isEmpty(data.messageUniqueId)) {
                        FileTranslateHelper.cancel(data.messageUniqueId);
                    }
                }
            }
        }.start();
    }

    /**
     * In onUploadFinished, canUpdate is true when the file was written or no reminder was bound.
     * In onUploadFailed it is true when the reminder still matches the snapshot, or when the path
     * was rejected.
     */
    public interface UploadCallback {
        void onUploadFinished(boolean canUpdate, String reminderId, DownloadTask task, String filePath);

        void onUploadFailed(String reminderId, boolean canUpdate, int errorCode, String errorMsg);
    }

    /**
     * Holds the record for one upload. reminderId, lastUpdate and listener are volatile because
     * the update methods change them after the upload starts, while the callbacks read them. The
     * other fields are set only in the constructor.
     */
    public static class FileData {
        private volatile String reminderId;
        private String filePath;
        private int type;
        private String messageUniqueId;
        private volatile long lastUpdate;
        private volatile UploadCallback listener;

        public FileData(String reminderId, String filePath, int type, String messageUniqueId,
                        long lastUpdate, UploadCallback listener) {
            this.reminderId = reminderId;
            this.filePath = filePath;
            this.type = type;
            this.messageUniqueId = messageUniqueId;
            this.lastUpdate = lastUpdate;
            this.listener = listener;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getType() {
            return type;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public UploadCallback getListener() {
            return listener;
        }

        public String getMessageUniqueId() {
            return messageUniqueId;
        }

        public String getReminderId() {
            return reminderId;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public void setListener(UploadCallback listener) {
            this.listener = listener;
        }

        public void setReminderId(String reminderId) {
            this.reminderId = reminderId;
        }
    }
}
