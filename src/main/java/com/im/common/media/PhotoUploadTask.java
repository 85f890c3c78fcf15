/*
 * Converts a local photo to a JPEG copy, derives its preview image, and submits the files through
 * FileTranslateHelper, reporting the outcome to an UploadCallback. upload() runs the conversion
 * steps in order. It then submits a single task when the preview path equals the JPEG path, or
 * otherwise two tasks whose listeners share the finished, highReady and thumbReady flags. With two
 * tasks, the listener that succeeds second reports onSuccess9 with both tasks, while the first
 * failure reports onFail2 and blocks any later report.
 */
package com.im.common.media;

import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;

import java.io.File;

/****************************************************************************
 *
 *
 * Description: 这是一个上传图片任务，同时将会上传两个图片，一个原图，一个缩略图
 * <p/>
 *
 *****************************************************************************/
public class PhotoUploadTask {

    private static final String TAG = "r";

    /**
     * Defaults to true, which the three-argument constructor keeps. It decides whether the preview
     * file, and in the single-file case the JPEG copy, is deleted after upload.
     */
    private boolean deleteSource = true;

    /**
     * When false, upload() deletes the file at the caller's original path once the JPEG copy
     * exists.
     */
    private boolean compressed;

    private long uid;
    /**
     * Set by whichever two-task listener reports first, so the callback fires at most once per
     * upload.
     */
    private boolean finished;

    /**
     * 保持发送的本地原图路径
     */
    private String highPath;
    /**
     * Each ready flag is set only after its own upload succeeds. The sibling listener reads it to
     * tell whether it finished second.
     */
    private boolean highReady;
    private DownloadTask highUpload;

    /**
     * 预览图缩略图路径
     */
    private String targetPath;
    private boolean thumbReady;
    private DownloadTask thumbUpload;

    private UploadCallback callback;

    public PhotoUploadTask(long uid, String highPath, UploadCallback callback) {
        this.uid = uid;
        this.highPath = highPath;
        this.callback = callback;
    }

    public PhotoUploadTask(long uid, String highPath, boolean compressed, boolean deleteSource, UploadCallback callback) {
        this.uid = uid;
        this.highPath = highPath;
        this.callback = callback;
        this.compressed = compressed;
        this.deleteSource = deleteSource;
    }

    /**
     * Steps run in order: validate highPath, copy it to JPEG, optionally delete the original,
     * point highPath at the copy, then derive the preview from that copy. Each early failure
     * reports the group_data_error string and returns before anything is submitted. The flags are
     * reset first so a repeated call starts without stale completion state.
     */
    public void upload() {
        finished = false;
        highReady = false;
        thumbReady = false;
        //处理原始图片的路径和格式转化
        if (TextUtils.isEmpty(highPath)) {
            LogUtils.error(TAG,"start: error TextUtils.isEmpty(highPath)");
            if (callback != null)
                callback.onFail2(BaseApplication.getInstance().getString(R.string.group_data_error));
            return;
        }
        final File highFile = ChatImageUtils.copyPhotoFileToJpeg(uid, highPath);
        if (highFile == null) {
            LogUtils.error(TAG,"start: error highFile == null");
            if (callback != null)
                callback.onFail2(BaseApplication.getInstance().getString(R.string.group_data_error));
            return;
        }
        // This must run before highPath is reassigned below, because afterwards highPath names the
        // copy rather than the original.
        if (!compressed)
            new File(highPath).delete();
        highPath = highFile.getAbsolutePath();

        //缩略图片，获取创建
        final File thumbFile = ChatImageUtils.getPreviewImageFile(uid, highPath);
        if (thumbFile == null || !thumbFile.exists() || !thumbFile.isFile()) {
            LogUtils.error(TAG,"uploadPhoto: error thumbFile == null || !thumbFile.exists() || !thumbFile.isFile()");
            if (callback != null)
                callback.onFail2(BaseApplication.getInstance().getString(R.string.group_data_error));
            return ;
        }

        targetPath = thumbFile.getAbsolutePath();
        // Equal paths mean one file serves as both the full image and the preview. In that case
        // one upload is submitted, and its task is reported as both high and thumb.
        if (targetPath.equals(highPath)) {
            FileTranslateHelper.submitLegacyFlagTask(uid, highPath, true, new FileDownloadListener(true) {

                @Override
                public void onFail(DownloadTask task, int retCode, String e) {
                    highFile.delete();
                    if (callback != null)
                        callback.onFail2(e);
                }

                @Override
                public void onProgress(DownloadTask task, long total, long uploadSize, long curSpeed) {

                }

                @Override
                public void onSuccess(DownloadTask task) {
                    if (deleteSource)
                        highFile.delete();
                    highUpload = thumbUpload = task;
                    if (callback != null)
                        callback.onSuccess9(task, task, highPath, targetPath);
                }
            });
        } else {
            FileTranslateHelper.submitLegacyFlagTask(uid, highPath, true, new FileDownloadListener(true) {

                @Override
                public void onFail(DownloadTask task, int retCode, String e) {
                    highFile.delete();
                    if (!finished) {
                        finished = true;
                        if (callback != null)
                            callback.onFail2(e);
                    }
                }

                @Override
                public void onProgress(DownloadTask task, long total, long uploadSize, long curSpeed) {

                }

                @Override
                public void onSuccess(DownloadTask task) {
                    // In this branch the JPEG copy is deleted after success regardless of
                    // deleteSource.
                    highFile.delete();
                    // thumbReady is read before highReady is set, so only the listener that
                    // completes second sees its sibling ready. That listener reports, passing the
                    // stored thumbUpload together with this task.
                    if (thumbReady && !finished) {
                        finished = true;
                        if (callback != null)
                            callback.onSuccess9(task, thumbUpload, highPath, targetPath);
                    }
                    highUpload = task;
                    highReady = true;
                }
            });

            FileTranslateHelper.submitLegacyFlagTask(uid, targetPath, true, new FileDownloadListener(true) {

                @Override
                public void onFail(DownloadTask task, int retCode, String e) {
                    if (deleteSource)
                        thumbFile.delete();
                    if (!finished) {
                        finished = true;
                        if (callback != null)
                            callback.onFail2(e);
                    }
                }

                @Override
                public void onProgress(DownloadTask task, long total, long uploadSize, long curSpeed) {

                }

                @Override
                public void onSuccess(DownloadTask task) {
                    if (deleteSource)
                        thumbFile.delete();
                    else {
                        // When the preview is kept, it is renamed by appending the uploaded file
                        // id to its name, e.g. thumb.jpg with id 42 becomes thumb.jpg42.
                        // targetPath is updated so the callback reports the new path.
                        File newFile = new File(thumbFile.getParentFile(), thumbFile.getName() + task.getFileId());
                        thumbFile.renameTo(newFile);
                        targetPath = newFile.getAbsolutePath();
                    }
                    if (highReady && !finished) {
                        finished = true;
                        if (callback != null)
                            callback.onSuccess9(highUpload, task, highPath, targetPath);
                    }
                    thumbUpload = task;
                    thumbReady = true;
                }
            });
        }
    }

    /**
     * In the two-task branch it receives at most one of onSuccess9 or onFail2 per upload. args
     * stays null unless the varargs constructor is used; subclasses read it to carry extra
     * context.
     */
    public static abstract class UploadCallback {

        protected Object[] args;

        public UploadCallback() {
        }

        public UploadCallback(Object... extraInfo) {
            args = extraInfo;
        }

        public abstract void onSuccess9(DownloadTask high, DownloadTask thumb, String highPath, String thumbPath);

        public abstract void onFail2(String e);
    }
}
