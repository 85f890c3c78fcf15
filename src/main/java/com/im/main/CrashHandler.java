/*
 * Crash reporting for the app, extending the settings module's crash handler as a lazily created
 * singleton. A crash shows a long toast from its own looper thread and logs the throwable.
 * uploadFile first sends the local log file and then the crash file. Each file goes through
 * FileTranslateHelper, and once that transfer succeeds its file id is registered with
 * RetrofitApi.uploadLog. The log file is deleted, or the crash file is removed and the caller told
 * of success, only after the server reports success.
 */
package com.im.main;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.retrofit.JsonRetrofitObserver;
import com.im.common.network.retrofit.RetrofitApi;
import com.im.model.ServerData.ServerData_common;
import com.im.setting.crash.CrashHandler.CrashCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler extends com.im.setting.crash.CrashHandler {
    private static CrashHandler instance;

    private CrashHandler() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads that both passed the first check from creating two instances.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }

        return instance;
    }

    @Override
    public void setup() {

    }

    @Override
    public void onCrash(Throwable ex) {
        // The toast is shown from a fresh thread that runs its own looper. Looper.loop() then
        // keeps that thread running, while onCrash itself returns right after logging.
        new Thread() {
            @Override
            public void run() {
                // 在子线程中显示Toast需要Looper
                Looper.prepare();
                Toast.makeText(context, context.getString(R.string.crash_out_tips), Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        LogUtils.logException(ex);
    }

    @Override
    public void uploadFile(File file, CrashCallback crashCallback) {
        //同时也上传log文件
        uploadLocalLog();
        // A null or empty crash file needs no upload, so the callback, if there is one, is told of
        // success at once. The log upload above runs either way and never reports to this
        // callback.
        if (file != null && file.length() > 0) {
            FileTranslateHelper.submitLegacyTask(CurrentUser.getUserId(), file.getAbsolutePath(), new CrashHandler.CrashUploadListener(this, crashCallback));
        } else if (crashCallback != null) {
            crashCallback.onSuccess();
        }
    }

    /**
     * Delegates to the parent's throttled handling and returns its answer.
     */
    public boolean handleException(Throwable ex) {
        return super.handleThrottled(ex);
    }

    /**
     * Skips the upload when no log path is set, or when the path is not an existing, non-empty
     * file.
     */
    public void uploadLocalLog() {
        final String logPath = LogUtils.getLogFilePath();
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        File file = new File(logPath);
        if (file.exists() && file.isFile() && file.length() > 0) {
            FileTranslateHelper.submitLegacyTask(CurrentUser.getUserId(), logPath, new CrashHandler.LogUploadListener(this, file));
        }
    }

    /**
     * Gives log uploads names of the form Log-<year>-<month>-<day>-<hh:mm:ss>.txt.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    /**
     * Second stage of a log upload: once the file transfer succeeds, the returned file id is sent
     * to uploadLog under a timestamped name. Transfer failures and progress are ignored, and the
     * file stays on disk.
     */
    class LogUploadListener extends FileDownloadListener {
        private final CrashHandler crashHandler;
        private final File file;

        LogUploadListener(CrashHandler crashHandler, File file) {
            this.crashHandler = crashHandler;
            this.file = file;
        }

        @Override
        public void onSuccess(DownloadTask task) {
            RetrofitApi.getInstance().uploadLog("Log-" + crashHandler.dateFormat2.format(new Date()) + ".txt", task.getFileId(), new CrashHandler.LogUploadListener.LogUploadCallback(this, false));
        }

        @Override
        public void onFail(DownloadTask task, int code, String message) {
        }

        @Override
        public void onProgress(DownloadTask task, long progress, long current, long total) {
        }

        class LogUploadCallback extends JsonRetrofitObserver<ServerData_common> {
            final LogUploadListener listener;

            LogUploadCallback(LogUploadListener listener, boolean showLoading, Object... args) {
                super(showLoading, args);
                this.listener = listener;
            }

            @Override
            public void handleResult(ServerData_common result) {
                // Only a non-null, successful result deletes the local log; in any other case the
                // file is kept.
                if (result != null) {
                    if (result.isSucc()) {
                        this.listener.file.delete();
                    }

                }
            }
        }
    }

    /**
     * Second stage of a crash-file upload. A failed transfer reports onFailure. After a successful
     * transfer, the caller hears only of server success, so a null or failed server result leaves
     * the callback uncalled.
     */
    class CrashUploadListener extends FileDownloadListener {
        private final CrashHandler crashHandler;
        private final CrashCallback callback;

        CrashUploadListener(CrashHandler crashHandler, CrashCallback callback) {
            this.crashHandler = crashHandler;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DownloadTask task) {
            // The server entry takes the transfer's own file name, unlike the timestamped name
            // used for log files.
            RetrofitApi.getInstance().uploadLog(task.getFileName(), task.getFileId(), new CrashHandler.CrashUploadListener.CrashUploadCallback(this, false));
        }

        @Override
        public void onFail(DownloadTask task, int code, String message) {
            if (this.callback != null) {
                this.callback.onFailure();
            }

        }

        @Override
        public void onProgress(DownloadTask task, long progress, long current, long total) {
        }

        class CrashUploadCallback extends JsonRetrofitObserver<ServerData_common> {
            final CrashUploadListener listener;

            CrashUploadCallback(CrashUploadListener listener, boolean showLoading, Object... args) {
                super(showLoading, args);
                this.listener = listener;
            }

            @Override
            public void handleResult(ServerData_common result) {
                if (result != null) {
                    if (result.isSucc()) {
                        // The crash file is deleted before the caller is told of success.
                        this.listener.crashHandler.deleteCrashFile();
                        if (this.listener.callback != null) {
                            this.listener.callback.onSuccess();
                        }
                    }

                }
            }
        }
    }
}
