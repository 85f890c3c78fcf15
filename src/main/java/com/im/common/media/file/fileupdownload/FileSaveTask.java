/*
 * Copies a local file into the Download folder of external storage with a progress dialog, then
 * posts a notice when done. run asks for write-storage permission; on grant, saveFile checks the
 * source, picks a free destination name and copies in 1 KB chunks. UI work is posted to the main
 * thread as Runnables sharing the task's fields: showDialogTask builds the dialog and starts a 500
 * ms timer comparing downloadedSize with totalSize, while dismissDialogTask and openFileTask close
 * it and show the notice. The volatile cancelled flag, set by cancel or by dismissing the dialog,
 * is polled between steps and chunks.
 */
package com.im.common.media.file.fileupdownload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.notice.NoticeManager3;
import com.im.permission.AndroidMPermissionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * 文件保存到下载目录
 */
public class FileSaveTask implements Runnable {

    private static final String TAG = "h";
    public static FileSaveTask instance;
    private final Context context;
    private final long targetId;
    private ProgressBar progressBar;
    private AlertDialog progressDialog;
    private Disposable progressTimer;
    private TextView progressText;
    private final String sourcePath;
    /**
     * Bytes copied so far; written by the copy loop and read by updateProgressTask on the main
     * thread.
     */
    private volatile float downloadedSize = 0;
    /**
     * Source size from checkSourceFile; zero makes the progress display jump to 100%.
     */
    private float totalSize;
    private String destPath;
    private String fileName;

    // 取消任务
    private volatile boolean cancelled = false;

    public FileSaveTask(Context context, long targetId, String sourcePath, String fileName) {
        this.context = context;
        this.targetId = targetId;
        this.sourcePath = sourcePath;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // saveFile runs only from the granted callback, without looking at isAllGrant; a denial
        // ends the task with nothing shown.
        AndroidMPermissionHelper.requestPermissions(context, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean isAllGrant) {
                saveFile();
            }

            @Override
            public void onDenied() {
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Creates the Download directory if missing, strips any directory part from fileName, then
     * adds (n) before the extension until the name is free, e.g. report.pdf, report(1).pdf,
     * report(2).pdf. Updates fileName and destPath, which openFileTask later uses.
     */
    public void resolveDestFile() {
        File destDir = new File(Environment.getExternalStorageDirectory() + "/Download");
        if (!destDir.exists()) {
            LogUtils.error(TAG, "download dir not exists");
            destDir.mkdirs();
        } else {
            LogUtils.error(TAG, "download dir exists");
        }
        String fileNameBase;
        String fileNameExt;
        fileName = new File(fileName).getName();
        // The extension starts at the last dot and keeps it, so a.tar.gz splits into a.tar and
        // .gz; a name with no dot gets an empty extension.
        int extIndex = fileName.lastIndexOf('.');
        if (extIndex == -1) {
            fileNameBase = fileName;
            fileNameExt = "";
        } else {
            fileNameBase = fileName.substring(0, extIndex);
            fileNameExt = fileName.substring(extIndex);
        }
        fileName = fileNameBase + fileNameExt;
        int index = 1;
        destPath = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
        File destFile = new File(destPath);
        while (destFile.exists()) {
            fileName = fileNameBase + "(" + index + ")" + fileNameExt;
            destPath = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
            destFile = new File(destPath);
            index++;
        }
    }

    /**
     * Returns false, with a log entry, when the source is missing, not a regular file, unreadable
     * or fails to open; on success it records totalSize.
     */
    public boolean checkSourceFile() {
        // 检查原文件
        File oldFile = new File(sourcePath);
        if (!oldFile.exists()) {
            LogUtils.error(TAG, "oldFile not exist.");
            return false;
        }
        if (!oldFile.isFile()) {
            LogUtils.error(TAG, "oldFile not file.");
            return false;
        }
        if (!oldFile.canRead()) {
            LogUtils.error(TAG, "oldFile cannot read.");
            return false;
        }

        try {
            // 检查文件是否可读并获取大小
            FileInputStream checkInStream = new FileInputStream(oldFile);
            // available() is taken as the file size; when it is 0 the progress display shows 100%.
            totalSize = checkInStream.available();
            checkInStream.close();
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Returns true only after the whole file is copied and the completion tasks are posted.
     * Cancellation is checked before each step and before writing each chunk.
     */
    public boolean saveFile() {
        FileInputStream instream = null;
        FileOutputStream outstream = null;
        try {
            if (cancelled) {
                return false;
            }

            // 检查原文件
            if (!checkSourceFile()) {
                // The same not-found toast is shown for every failure of checkSourceFile.
                PopTipUtils.showShortToast(context.getResources().getString(R.string.msg_op_save_file_not_found));
                return false;
            }

            if (cancelled) {
                return false;
            }
            // 找个合适的目标文件存放
            resolveDestFile();

            if (cancelled) {
                return false;
            }
            // 显示进度条
            AndroidSchedulers.mainThread().scheduleDirect(showDialogTask);
            //执行文件转存
            instream = new FileInputStream(sourcePath);
            outstream = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Copies in 1024-byte chunks, adding each chunk's length to downloadedSize for the
            // progress timer.
            while ((bytesRead = instream.read(buffer)) != -1) {
                // On cancel both streams are closed and the dialog dismissed here; the finally
                // block closes them again through closeQuietly.
                if (cancelled) {
                    instream.close();
                    outstream.close();
                    AndroidSchedulers.mainThread().scheduleDirect(dismissDialogTask);
                    return false;
                }
                downloadedSize += bytesRead;
                outstream.write(buffer, 0, bytesRead);
            }
            instream.close();
            outstream.flush();
            outstream.close();

            // 确保进度条隐藏
            AndroidSchedulers.mainThread().scheduleDirect(dismissDialogTask, 500, TimeUnit.MILLISECONDS);
            // 通知保存完成
            AndroidSchedulers.mainThread().scheduleDirect(openFileTask);
            return true;
        } catch (Exception e) {
            // Any exception, including an I/O failure mid-copy, is logged, the dialog dismissed
            // and false returned.
            LogUtils.logException(e);
            AndroidSchedulers.mainThread().scheduleDirect(dismissDialogTask);
            return false;
        } finally {
            closeQuietly(instream);
            closeQuietly(outstream);
        }
    }

    /**
     * Ignores null and logs close failures instead of throwing, so the finally block never
     * replaces the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs on the main thread: inflates file_save_progress, keeps its views for updateProgressTask
     * and starts the 500 ms update timer. A null context cancels the task.
     */
    Runnable showDialogTask = new Runnable() {
        /**
         * 处理取消对话框的释放
         */
        private void onDismiss(DialogInterface dialog) {
            // Any dismissal stops the timer and sets cancelled, which also stops the copy loop;
            // this includes the dismissal saveFile posts after a successful copy.
            Log.e(TAG, "stop update progress");
            if (progressTimer != null)
                progressTimer.dispose();
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (context == null) {
                cancelled = true;
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = View.inflate(context, R.layout.file_save_progress, null);
            progressText = (TextView) view.findViewById(R.id.progress_txt);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.setOnDismissListener(dialog -> onDismiss(dialog));
            // Checked again after building in case a cancel arrived meanwhile; the dialog is then
            // never shown and the timer never started.
            if (cancelled) {
                return;
            }
            progressDialog.show();
            // 启动定时更新进度的任务
            progressTimer = AndroidSchedulers.mainThread().schedulePeriodicallyDirect(updateProgressTask, 0, 500, TimeUnit.MILLISECONDS);
        }
    };

    Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // The views exist only after showDialogTask has run.
            if (progressText == null) {
                return;
            }
            // downloadedSize is clamped to totalSize so the percentage stays at or below 100; 3000
            // of 12000 bytes, for example, shows 25%.
            if (totalSize != 0) {
                float downloaded = downloadedSize;
                if (downloaded > totalSize) {
                    downloaded = totalSize;
                }
                int progress = (int) (downloaded / totalSize * 100);
                progressText.setText(progress + "%");
                progressBar.setProgress(progress);
            } else {// 如果文件大小获取不到，直接显示为100%
                progressText.setText("100%");
                progressBar.setProgress(100);
            }
        }
    };

    Runnable dismissDialogTask = new Runnable() {

        @Override
        public void run() {
            // Does nothing if the dialog was never created or is already closed, so the several
            // dismiss paths can overlap.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    Runnable openFileTask = new Runnable() {

        @Override
        public void run() {
            if (context == null)
                return;
            // Shows the final fileName and destPath chosen by resolveDestFile.
            NoticeManager3.getInstance(targetId).showSaveFileNotice(context, fileName, destPath);
        }
    };


}
