/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a crash log file and
 * then ends the process. install saves the previous default handler, runs the subclass setup hook
 * and registers this object. On a crash, handleThrottled gathers package and Build fields, and
 * buildCrashLog formats them with the stack trace for saveCrashLog to write on a background
 * thread. A per-user last crash time kept by SettingManager skips a new log when crashes come
 * within five seconds of each other. Subclasses supply setup, onCrash and uploadFile, and
 * reportCrash uses uploadFile to send the saved file.
 */
package com.im.setting.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.common.activity.ActivityStack;
import com.im.common.audio.PlayerManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "a";
    protected Context context;
    /**
     * collectDeviceInfo fills this map and buildCrashLog reads it; entries persist across crashes,
     * and a later collection overwrites the same keys.
     */
    private final Map<String, String> crashInfos = new HashMap<String, String>();
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * This is the handler that was in place before install, and it is only called for a null
     * throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private final String crashFilePath;
    private final String crashDirPath;
    /**
     * This is reloaded from SettingManager on every crash, so the stored value, not this field,
     * decides throttling.
     */
    private long lastCrashTime;

    /**
     * Paths are fixed here from the current user id: user 42 gives Downloads/<package>/42ex.txt,
     * because the id and "ex.txt" are joined with no separator, so the file sits directly in the
     * package directory.
     */
    public CrashHandler() {
        this.context = ApplicationUtil.getContext();
        String pkgName = this.context.getPackageName();
        File dirOut = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pkgName);
        this.crashDirPath = dirOut.getAbsolutePath();
        long userId = UserAccountManager2.getInstance().getUserId4();
        File fileOut = new File(dirOut, userId + "");
        this.crashFilePath = fileOut.getAbsolutePath() + "ex.txt";
    }

    /**
     * Activities and the player are closed first, because nothing runs after the process is
     * killed.
     */
    public static void exitProcess() {
        ActivityStack.getInstance().finishAll();
        PlayerManager.getInstance().closePlayer();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    protected void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A found package adds four keys; if the lookup throws, only the Build fields below
            // are recorded.
            PackageInfo pii = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pii != null) {
                String versionName = pii.versionName == null ? "null" : pii.versionName;
                String versionCode = pii.versionCode + "";
                String key = pii.packageName;
                this.crashInfos.put("versionName", versionName);
                this.crashInfos.put("versionCode", versionCode);
                this.crashInfos.put("packageName", key);
                this.crashInfos.put("sdkVersion", Build.VERSION.RELEASE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("crash", "An error occured when collect package info, Error: " + e);
        }

        // Every declared Build field is stored under its own name; a null value makes toString
        // throw, and the catch logs that field and moves on.
        Field[] fields = Build.class.getDeclaredFields();
        Field[] allFields = fields;
        int fieldCount = fields.length;

        for (int index = 0; index < fieldCount; ++index) {
            Field field = allFields[index];

            try {
                field.setAccessible(true);
                this.crashInfos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e("crash", "An error occured when collect crash info, Error: " + e);
            }
        }

    }

    public void deleteCrashFile() {
        if (!TextUtils.isEmpty(this.getCrashFilePath())) {
            ByteCountFormatter.deleteFile(new File(this.getCrashFilePath()));
        }

    }

    public String getCrashFilePath() {
        return this.crashFilePath;
    }

    /**
     * Returns false only for a null throwable. Otherwise the crash time is stored even when
     * logging was skipped, and each crash is compared with the one just before it. For crashes at
     * 0 s, 3 s and 7 s, only the first writes a log, since each gap is 3 or 4 s and so not over
     * 5000 ms.
     */
    protected boolean handleThrottled(Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            long interval = 5000L;
            // only write a new log if the last crash is older than the interval
            this.lastCrashTime = SettingManager.getInstance(CurrentUser.getUserId()).getLastCrashTime();
            if (System.currentTimeMillis() - this.lastCrashTime > interval) {
                this.collectDeviceInfo(this.context);
                this.buildCrashLog(ex);
            }

            this.lastCrashTime = System.currentTimeMillis();
            SettingManager.getInstance(CurrentUser.getUserId()).setLastCrashTime(this.lastCrashTime);
            return true;
        }
    }

    public abstract void setup();

    /**
     * The previous handler is captured before setup runs and before this object replaces it.
     */
    public void install() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.setup();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public abstract void onCrash(Throwable ex);

    /**
     * The entry order follows HashMap iteration, so it is not fixed.
     */
    protected void buildCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        sb.append("\nDate: ").append(this.dateFormat.format(new Date())).append("\n");
        Iterator<Map.Entry<String, String>> iterator = this.crashInfos.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey().toLowerCase(Locale.ROOT);
            String value = entry.getValue();
            // Only these nine keys pass, compared in lower case, so Build's FINGERPRINT and the
            // stored versionName both appear, while other Build fields are dropped.
            if (!TextUtils.isEmpty(key) && (key.equals("fingerprint") || key.equals("versionname") || key.equals("versioncode") || key.equals("packagename") || key.equals("display") || key.equals("serial") || key.equals("manufacturer") || key.equals("release") || key.equals("sdkversion"))) {
                sb.append(key).append(": ").append(value).append("\n");
            }
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        printWriter.close();
        String result = writer.toString();
        sb.append("Exception:\n").append(result);
        this.saveCrashLog(sb.toString());
    }

    /**
     * The write runs on a TaskRunner thread, so this returns at once and the file may not be
     * complete yet; each failed step logs and stops the write.
     */
    public void saveCrashLog(final String s) {
        String path = this.getCrashFilePath();
        Log.d("crash", "CrashHandler is writing crash-info to CrashFile(" + path + ")! ");
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(CrashHandler.this.getCrashFilePath())) {
                        File dir = new File(CrashHandler.this.crashDirPath);
                        if (!dir.exists() && !dir.mkdirs()) {
                            LogUtils.error(CrashHandler.TAG, "saveToCrashFile !dir.mkdirs(), crashDirPath: " + CrashHandler.this.crashDirPath);
                            return;
                        }

                        File crashFile = new File(CrashHandler.this.getCrashFilePath());
                        // Any earlier file is deleted, so only the latest crash log is kept.
                        if (crashFile.exists() && !crashFile.delete()) {
                            LogUtils.error(CrashHandler.TAG, "saveToCrashFile !crashFile.delete(), crashFile: " + crashFile.getAbsolutePath());
                            return;
                        }

                        // The return value is ignored; the exists and canWrite check below decides
                        // whether to write.
                        crashFile.createNewFile();
                        if (crashFile.exists() && crashFile.canWrite()) {
                            ByteCountFormatter.writeToFile(crashFile, s);
                        }
                        else {
                            LogUtils.error(CrashHandler.TAG, "!crashFile.exists() || !crashFile.canWrite(), crashFile: " + crashFile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            }
        }).start();
    }

    /**
     * An empty path is treated as nothing to send and reports success at once; otherwise the
     * subclass upload decides when the callback fires.
     */
    public void reportCrash(final CrashCallback listener) {
        if (TextUtils.isEmpty(this.getCrashFilePath())) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            this.uploadFile(new File(this.getCrashFilePath()), listener);
        }

    }

    protected abstract void uploadFile(File file, CrashCallback callback);

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is always attempted first. A null throwable with a previous handler is the only
        // case passed on.
        if (!this.handleThrottled(ex) && this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        } else {
            this.onCrash(ex);

            // onCrash runs first, then a 3 s pause, then exitProcess; an interrupted sleep is
            // logged and the exit still happens.
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }

            exitProcess();
        }
    }

    public interface CrashCallback {
        void onSuccess();

        void onFailure();
    }
}
