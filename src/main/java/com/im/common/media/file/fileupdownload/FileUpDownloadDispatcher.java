/*
 * Subscribes one shared callback to the download-start and upload start, pause and stop topics,
 * and turns upload starts into legacy upload tasks. The event's delay field carries the account
 * id. A download start only checks for a file id and posts a download-finish failure if it is
 * missing. An upload start reads the message from dataMap, caches upload info and submits the
 * upload; its listener fills the content with the result and reposts it as FILE_UPLOAD_FINISH
 * through dispatchEvent.
 */
package com.im.common.media.file.fileupdownload;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.user.uinfo.UserAccountManager2;

import app.connection.ManagerRegistry;

/**
 * 接收文件上传下载事件，进行处理
 */
public class FileUpDownloadDispatcher {

    private static final String TAG = "FileUpDownloadDispatcher";

    /**
     * All four topics are registered under one key built from this class; pause and stop events
     * are received but ignored.
     */
    public static void registerEventObservers(){
        final EventBus.EventCallback fileEventCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event fileEvent) throws InterruptedException {
                final FileEventContent content;
                try {
                    // Events without a positive account id, or for an account whose session is not
                    // online, are dropped.
                    if (fileEvent.delay <= 0 || !UserAccountManager2.getInstance().isSessionOnlineById(
                            fileEvent.delay)) {
                        return;
                    }
                    content = (FileEventContent) fileEvent.payload;
                    // target is compared as a string; every topic other than the two starts
                    // returns here, so only an upload start reaches the upload code below.
                    switch (String.valueOf(fileEvent.target)) {
                        case FileUpDownloadEvents.FILE_DOWNLOAD_START: {
                            // A download start that has a file id does nothing more here.
                            failIfNoFileId(fileEvent.delay, content);
                            return;
                        }
                        case FileUpDownloadEvents.FILE_UPLOAD_START: {
                            break;
                        }
                        case FileUpDownloadEvents.FILE_UPLOAD_PAUSE:
                        case FileUpDownloadEvents.FILE_UPLOAD_STOP:
                        default: {
                            return;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    return;
                }
                DefaultImplMessage imMessage = null;
                boolean isApp = false;
                try {
                    // The inner try lets a missing or wrong key_msg entry fall back to a non-music
                    // upload with no cached info; the outer try catches failures in the rest.
                    try {
                        //获取上传相关信息
                        imMessage = (DefaultImplMessage) content.dataMap.get("key_msg");
                        isApp = imMessage.isMusicFile();
                        if (isApp) {
                            // A music-file message switches the file type to 32 and is passed on
                            // as the isApp flag.
                            content.fileType = 32;
                        }
                    } catch (Exception e2) {
                        LogUtils.error(TAG, "FileUpDownloadDispatcher->onEvent: " + e2.getMessage());
                    }
                    // identifyMap must hold a Boolean under IS_THUMB_KEY; a missing entry throws
                    // on unboxing and the outer catch logs it, so nothing is uploaded.
                    boolean isThumb = (Boolean) content.identifyMap.get(FileEventContent.IS_THUMB_KEY);
                    // The source id is built from the dialog id, the message uuid and the
                    // thumbnail flag; String.valueOf turns a missing entry into the text null.
                    String srcId = FileTranslateHelper.buildMessageKey(String.valueOf(content.identifyMap.get
                            (FileEventContent.MSG_DIALOGID_KEY)), String.valueOf(content.identifyMap.get(FileEventContent.MSG_UUID_KEY)), isThumb);
                    //提前关联消息和文件上传信息
                    if (imMessage != null) {
                        ManagerRegistry.getFileAccessManager(fileEvent.delay).cacheUploadInfo(imMessage,
                                FileTranslateHelper.getMessageKeyPrefix(srcId), isThumb);
                    }
                    FileTranslateHelper.submitLegacyTaskWithMode(fileEvent.delay, content.filePath,
                            content.fileType, true, isApp, srcId, new FileDownloadListener() {
                        @Override
                        public void onSuccess(DownloadTask downloadTask) {
                            // Only FileInfo2 results are reported; key and iv bytes become Base64
                            // text in fileKey and fileMD5, and the task id is passed as
                            // dispatchEvent's uid argument.
                            if (downloadTask instanceof FileInfo2) {
                                FileInfo2 fileInfo = (FileInfo2) downloadTask;
                                content.isSuccess = true;
                                content.fileID = fileInfo.getFileId();
                                if (fileInfo.getKey() != null) {
                                    content.fileKey = Base64.encodeToString(fileInfo.getKey(), Base64.NO_WRAP);
                                }
                                if (fileInfo.getIv() != null) {
                                    content.fileMD5 = Base64.encodeToString(fileInfo.getIv(), Base64
                                            .NO_WRAP);
                                }
                                content.fileName = fileInfo.getFileName();
                                dispatchEvent(fileInfo.getTaskId(), FileUpDownloadEvents.FILE_UPLOAD_FINISH, content);
                            }
                        }

                        @Override
                        public void onProgress(DownloadTask downloadTask, long totalSize, long
                                currentSize, long speed) {

                        }

                        @Override
                        public void onFail(DownloadTask downloadTask, int errorCode, String e) {
                            // Only positive error codes produce a failed FILE_UPLOAD_FINISH; zero
                            // or negative codes post no event.
                            if (errorCode > 0) {
                                content.isSuccess = false;
                                content.error = e;
                                content.errorCode = errorCode;
                                dispatchEvent(downloadTask.getTaskId(), FileUpDownloadEvents.FILE_UPLOAD_FINISH, content);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onObserverException(String e) {
                PopTipUtils.showShortToast(e);
            }
        };
        String key = EventBus.makeKey(FileUpDownloadDispatcher.class, "registerEventObserver");
        //监听下载事件
        EventBus.getInstance().subscribe(FileUpDownloadEvents.FILE_DOWNLOAD_START, key, true, fileEventCallback);
        //监听上传事件
        EventBus.getInstance().subscribe(FileUpDownloadEvents.FILE_UPLOAD_START, key, true, fileEventCallback);
        EventBus.getInstance().subscribe(FileUpDownloadEvents.FILE_UPLOAD_PAUSE, key, true, fileEventCallback);
        EventBus.getInstance().subscribe(FileUpDownloadEvents.FILE_UPLOAD_STOP, key, true, fileEventCallback);
    }

    /**
     * 通过eventbus分发事件
     */
    public static void dispatchEvent(long uid, String action, Object content) {
        // The event carries the account id, a topic made of the current time and the payload class
        // name, and the action as target. It is posted only if the action has subscribers;
        // otherwise it is dropped with a debug log.
        EventBus.Event e = new EventBus.Event(uid);
        e.topic = System.currentTimeMillis() + content.getClass().getName();
        e.target = action;
        e.payload = content;
        if (EventBus.getInstance().hasSubscribers(action)) {
            EventBus.getInstance().post(e);
        } else {
            LogUtils.debug(TAG, "no observer");
        }
    }

    /**
     * 检查是否包含fileId，不包含则以失败结束下载
     */
    private static void failIfNoFileId(long uid, FileEventContent content) {
        // A null or empty fileID ends the download at once as failed, with error code 5 and its
        // message; a present id leaves the event untouched.
        if (TextUtils.isEmpty(content.fileID)) {
            content.isSuccess = false;
            content.errorCode = 5;
            content.error = FileError.getErrorMessage(5);
            dispatchEvent(uid, FileUpDownloadEvents.FILE_DOWNLOAD_FINISH, content);
        }
    }
}
