/*
 * Logs messages at several levels to two sinks. Most level methods first call writeToFile, which,
 * while BaseApplication.sLogEnabled is set, starts a ThreadTask tagged "writeLog" that appends a
 * timestamped, XOR-masked line to Log.txt under the app's external data directory. Only when
 * BuildConfig2.DEBUG_BOXED is set does the message also go to Logcat. Every file write runs in a
 * block synchronized on LOCK, where openLogFile lazily opens the shared append stream and reopens
 * it after a write error or a deleted file. Device and app details are computed on demand, cached
 * in static fields and joined by getLogHeader.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenlenix.BaseApplication;
import com.zenlenix.BuildConfig2;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtils {
  /**
   * SimpleDateFormat holds mutable state and is not thread-safe, so every use here sits inside a
   * block synchronized on LOCK.
   */
  public static final SimpleDateFormat DATE_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  public static String DEFAULT_TAG = "mylog";
  /**
   * Shared append stream to the log file. Only the background tasks write or replace it, and only
   * while holding LOCK. It is null until openLogFile first succeeds and again after a write error.
   */
  private static volatile FileOutputStream logStream;
  private static String logFilePath;
  private static File logFile;
  private static String brand;
  private static String model;
  private static String sdkVersion;
  private static String appVersion;
  private static String utcOffset;
  private static final Object LOCK = new Object();

  static {
    // Registers an executor under the "writeLog" tag as soon as the class loads; that is the same
    // tag writeToFile and writeToFileAsync give their tasks.
    ExecutorsManager.preloadExecutor("writeLog", 1);
  }

  /**
   * Builds "[AppVer<version>_UTC<offset>_SDK<level>_<brand>_<model>]<timestamp>:". A null app
   * version prints as "null", and any exception from the getters turns the whole header into "".
   */
  public static String getLogHeader() {
    try {
      return "["
          + "AppVer"
          + getAppVersion()
          + "_UTC"
          + getUtcOffset()
          + "_"
          + "SDK"
          + getSdkVersion()
          + "_"
          + getBrand()
          + "_"
          + getModel()
          + "]"
          + formatNow()
          + ":";
    } catch (Exception e) {
      return "";
    }
  }

  private static String formatNow() {
    // Locks because DATE_FORMAT is shared with the background writers.
    synchronized (getLock()) {
      return DATE_FORMAT.format(new Date());
    }
  }

  public static String getModel() {
    if (TextUtils.isEmpty(model)) {
      model = android.os.Build.MODEL;
    }
    return model;
  }

  public static String getSdkVersion() {
    if (TextUtils.isEmpty(sdkVersion)) {
      sdkVersion = Build.VERSION.SDK_INT + "";
    }
    return sdkVersion;
  }

  public static String getUtcOffset() {
    if (TextUtils.isEmpty(utcOffset)) {
      // getOffset includes any daylight-saving shift in effect now, and dividing by 60000 gives
      // minutes, e.g. 19800000 ms becomes 330. The result is cached after the first call, so a
      // later zone or DST change is not reflected.
      int offsetMinutes =
          Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / (1000 * 60);
      int zoneOffset = offsetMinutes / 60;
      int minutes = Math.abs(offsetMinutes % 60);

      // Integer division keeps the sign in zoneOffset, so only a negative offset under one hour
      // needs an explicit "-". For example, -30 minutes gives zoneOffset 0 and "-0:30", -210 gives
      // "-3:30", +330 gives "+5:30", and zero gives "0".
      utcOffset = (offsetMinutes > 0 ? "+" : (offsetMinutes < 0 && zoneOffset == 0 ? "-" : ""))
          + zoneOffset + (minutes != 0 ? ":" + minutes : "");
    }
    return utcOffset;
  }

  public static void info(Object msg) {
    info(DEFAULT_TAG, msg);
  }

  public static void info(String tag, Object msg) {
    // String.valueOf turns a null msg into "null". The file write comes before the DEBUG_BOXED
    // check, so file logging works whatever that flag is. Any exception thrown by the Logcat call
    // is discarded.
    String msgStr = String.valueOf(msg);
    writeToFile(tag, msgStr);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.i(tag, msgStr);
    } catch (Exception e) {

    }
  }

  public static String getCurrentStackTrace() {
    return getStackTrace3(Thread.currentThread());
  }

  public static String getStackTrace3(@NonNull Thread thread) {
    if (thread == null) {
      return null;
    }

    // Frames are appended in the order Thread.getStackTrace returns them, each followed by "\n". A
    // thread that is no longer alive yields an empty array and so "".
    StackTraceElement[] stackTrace = thread.getStackTrace();
    StringBuilder buf = new StringBuilder();
    for (StackTraceElement se : stackTrace) {
      buf.append(se.toString());
      buf.append("\n");
    }
    return buf.toString();
  }

  /**
   * Logs an error
   *
   * @param msg The message you would like logged
   */
  public static void error(String msg) {
    errorWithTag(DEFAULT_TAG, msg);
  }

  /**
   * Logs an error
   *
   * @param tag The tag to associate with the error message
   * @param msg The message you would like logged
   */
  public static void errorWithTag(String tag, String msg) {
    // The file gets msg as given, so null prints as "null"; the null-to-"" swap below only affects
    // Logcat.
    writeToFile(tag, msg);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      if (msg == null) {
        msg = "";
      }
      // The new Throwable captures the stack of this call, so Logcat shows where the error was
      // logged.
      Log.e(tag, msg + "\n" + Log.getStackTraceString(new Throwable()));
    } catch (Exception e) {

    }
  }

  public static void printStackTrace(Throwable e) {
    // Prints only in debug builds, and to standard error rather than to the log file.
    if (!BuildConfig2.DEBUG_BOXED || e == null) {
      return;
    }
    e.printStackTrace();
  }

  public static void verbose(Object msg) {
    verbose(DEFAULT_TAG, msg);
  }

  public static void verbose(String tag, Object msg) {
    String msgStr = String.valueOf(msg);
    writeToFile(tag, msgStr);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.v(tag, msgStr);
    } catch (Exception e) {

    }
  }

  public static void warn(String tag, String msg) {
    writeToFile(tag, msg);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.w(tag, msg);
    } catch (Exception e) {

    }
  }

  /**
   * Logs a warning with a Throwable
   *
   * @param tag The tag to associate with the message
   * @param msg The message you would like logged
   */
  public static void warnWithException(String tag, String msg) {
    writeToFile(tag, msg);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      // The Exception named after the tag carries no error; it only makes Logcat print the stack
      // of this call.
      Log.w(tag, msg, new Exception(tag));
    } catch (Exception e) {

    }
  }

  /**
   * Appends the message, XOR-obfuscated, to the log file when file logging is enabled.
   *
   * @param d The message you would like logged
   * @param tag The identifier for the message
   */
  private static void writeToFile(final String tag, final String d) {
    // Checked on the calling thread before any task starts, so disabled logging starts no task.
    // openLogFile clears this flag when the file can't be opened.
    if (!BaseApplication.sLogEnabled) {
      return;
    }
    new ThreadUtils.ThreadTask() {
      @Override
      public void run() {
        // Holding LOCK serialises the tasks, so lines from different tasks can't interleave and
        // DATE_FORMAT and logStream are never used concurrently.
        synchronized (getLock()) {
          try {
            ensureLogFileOpen();
            // The timestamp is taken when the task runs, not when the caller logged, so it can lag
            // behind the call.
            String content =
                DATE_FORMAT.format(System.currentTimeMillis()) + "  " + "TAG:" + tag + "  "
                    + d + "\n";
            // getBytes uses the platform default charset. xorBytes changes this fresh array in
            // place, and reading the file back means applying xorBytes again.
            byte[] buffer = xorBytes(content.getBytes());
            logStream.write(buffer);
            logStream.flush();
          } catch (Exception e) {
            // After a failed write, the stream is dropped and reopened for the next message; the
            // failed line is not retried and is lost.
            Log.e("logU->writeToFile", "error: " + e.getMessage());
            closeQuietly(logStream);
            logStream = null;
            ensureLogFileOpen();
          }
        }
      }
    }.setTag("writeLog").start();
  }

  public static void writeToFileAsync(String tag, String msg) {
    // Unlike writeToFile, this method is gated by DEBUG_BOXED rather than sLogEnabled, writes
    // plain bytes without xorBytes, and omits the "TAG:" prefix. The same file can therefore hold
    // both masked and readable lines.
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    // The caller's thread name is captured here, before the write moves to another thread, where
    // currentThread would report the worker instead.
    final String threadName = Thread.currentThread().getName();
    final String msg2 = threadName + "__" + msg;
    new ThreadUtils.ThreadTask() {
      @Override
      public void run() {
        synchronized (getLock()) {
          try {
            ensureLogFileOpen();
            String content =
                DATE_FORMAT.format(new Date()) + "  " + tag + "  " + msg2
                    + "\n";
            logStream.write(content.getBytes());
            logStream.flush();
          } catch (Exception e) {
            Log.e("logU->writeToFile", "error: " + e.getMessage());
            closeQuietly(logStream);
            logStream = null;
            ensureLogFileOpen();
          }
        }
      }
    }.setTag("writeLog").start();
  }

  static Object getLock() {
    return LOCK;
  }

  static void ensureLogFileOpen() {
    openLogFile();
  }

  public static void recordLaunch() {
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    SharedPreferences preferences =
        BaseApplication.getInstance().getSharedPreferences("launchTime",
            Context.MODE_PRIVATE);
    int times = preferences.getInt("launchTimes", 0);
    long days = preferences.getLong("launchDuration", 0);
    long now = System.currentTimeMillis();
    // Integer division turns milliseconds into whole days since the epoch.
    now = now / 24 / 3600 / 1000;
    // The first launch always takes the else branch because the stored day defaults to 0. After
    // that, with stored day D, launches on day D or D+1 raise the count while it is at most 10.
    // The twelfth launch after a reset, or any launch from D+2 on, resets the count, stores the
    // current day and deletes the log file.
    if ((now - days) < 2 && times <= 10) {
      preferences.edit().putInt("launchTimes", ++times).apply();
    } else {
      preferences.edit().putInt("launchTimes", 0).putLong("launchDuration", now).apply();
      //recreate log file
      File file = getLogFile();
      if (file != null) {
        // Deleted without taking LOCK; openLogFile notices the missing file on the next write and
        // creates a new one.
        file.delete();
      }
    }
  }

  public static void logOnChange(String msg, boolean uiThread) {
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    // Fires only when the caller's uiThread claim does not match the actual thread, showing a
    // toast and a debug line with the call stack.
    if (uiThread != ApplicationUtil.isMainThread()) {
      PopTipUtils.showShortToast(msg);
      debugWithException(LogUtils.DEFAULT_TAG, msg);
    }
  }

  /**
   * Close errors are ignored because the stream is discarded either way.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Logs a debug statement
   *
   * @param msg The message you would like logged
   */
  public static void debug(Object msg) {
    debug(DEFAULT_TAG, msg);
  }

  /**
   * Logs a debug statement
   *
   * @param tag The tag to associate with the message
   * @param msg The message you would like logged
   */
  public static void debug(String tag, Object msg) {
    String msgStr = String.valueOf(msg);
    writeToFile(tag, msgStr);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.d(tag, msgStr);
    } catch (Exception e) {

    }
  }

  /**
   * Logs a debug statement with a Throwable
   *
   * @param tag The tag to associate with the message
   * @param msg The message you would like logged
   */
  public static void debugWithException(String tag, String msg) {
    writeToFile(tag, msg);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.d(tag, msg, new Exception(tag));
    } catch (Exception e) {

    }
  }

  /**
   * Logs an error
   *
   * @param tag The tag to associate with the message
   * @param msg The message you would like logged
   */
  public static void error(String tag, String msg) {
    writeToFile(tag, msg);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.e(tag, msg);
    } catch (Exception e) {

    }
  }

  /**
   * Logs an error with a Throwable
   *
   * @param tag The tag to associate with the message
   * @param msg The message you would like logged
   * @param th The Throwable you would like logged
   */
  public static void errorWithThrowable(String tag, String msg, Throwable th) {
    // Unlike the other level methods, this one never writes to the file, only to Logcat in debug
    // builds.
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // th must be non-null, because printStackTrace runs outside the try.
    th.printStackTrace(pw);
    try {
      Log.e(tag, msg + "\n" + sw);
    } catch (Exception e) {

    }
  }

  /**
   * Logs an error with a Throwable
   *
   * @param tag The tag to associate with the message
   * @param msg The message you would like logged
   */
  public static void errorWithStack(String tag, String msg) {
    writeToFile(tag, msg);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.e(tag, msg, new Exception(tag));
    } catch (Exception e) {

    }
  }

  // simplest encryption method
  public static byte[] xorBytes(byte[] bytes) {
    // Null and empty arrays are returned unchanged.
    if (bytes == null || bytes.length == 0) {
      return bytes;
    }
    int length = bytes.length;
    byte keyByte = 31;
    byte keyByte2 = 100;
    for (int i = 0; i < length; i++) {
      // XOR with 31 and then 100 equals a single XOR with 123, so applying the method twice
      // restores the input; for example, 'A' (65) becomes 58 and then 65 again. The caller's array
      // is changed in place and returned.
      bytes[i] = (byte) ((bytes[i] ^ keyByte) ^ keyByte2);
    }
    return bytes;
  }

  private static void openLogFile() {
    // The open stream is reused only while the file still exists, so a file deleted by
    // recordLaunch or from outside is recreated on the next write.
    if (logStream != null && getLogFile().exists()) {
      return;
    }
    closeQuietly(logStream);
    try {
      if (!getLogFile().exists()) {
        File parentFile = getLogFile().getParentFile();
        // The result of mkdirs is not checked; if the directories can't be made, the failure shows
        // up as an IOException from createNewFile.
        if (parentFile != null && (!parentFile.exists() || parentFile.isFile())) {
          parentFile.mkdirs();
        }
        getLogFile().createNewFile();
      }
      // Passing true opens the file in append mode, so earlier lines survive restarts.
      logStream = new FileOutputStream(getLogFile(), true);
    } catch (IOException e) {
      // The flag turns file logging off for later calls, so writeToFile stops starting tasks. The
      // current task's write then fails and is caught by its handler.
      BaseApplication.sLogEnabled = false;
    }
  }

  /**
   * Logs an error
   *
   * @param msg The message you would like logged
   */
  public static void error2(String msg) {
    error2(DEFAULT_TAG, msg);
  }

  /**
   * Logs an error
   *
   * @param tag The tag to associate with the message
   * @param msg The message you would like logged
   */
  public static void error2(String tag, String msg) {
    writeToFile(tag, msg);
    if (!BuildConfig2.DEBUG_BOXED) {
      return;
    }
    try {
      Log.e(tag, msg);
    } catch (Exception e) {

    }
  }

  public static void logException(String tag, Throwable ex) {
    // Returns early only when both flags are off. writeToFile still checks sLogEnabled itself, and
    // Logcat gets the trace only in debug builds. ex must be non-null, because printStackTrace
    // runs outside the try.
    if (!BuildConfig2.DEBUG_BOXED && !BaseApplication.sLogEnabled) {
      return;
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    ex.printStackTrace(pw);
    try {
      writeToFile(tag, sw.toString());
      if (BuildConfig2.DEBUG_BOXED) {
        Log.e(tag, sw.toString());
      }
    } catch (Exception e) {

    }
  }

  public static void logException(Throwable ex) {
    logException(DEFAULT_TAG, ex);
  }

  public static String getAppVersion() {
    if (TextUtils.isEmpty(appVersion)) {
      PackageManager manager = ApplicationUtil.getContext().getPackageManager();
      try {
        PackageInfo info =
            manager.getPackageInfo(ApplicationUtil.getContext().getPackageName(), 0);

        // versionName can be null, which leaves appVersion empty so the lookup repeats on the next
        // call; a swallowed lookup failure has the same effect.
        appVersion = info.versionName;
      } catch (Exception e) {
      }
    }
    return appVersion;
  }

  public static String getBrand() {
    if (TextUtils.isEmpty(brand)) {
      brand = android.os.Build.BRAND;
    }
    return brand;
  }

  public static String getCurrentStackTrace2() {
    return getStackTrace2(null);
  }

  public static String getStackTrace2(Exception e) {
    StackTraceElement[] stackTrace;
    StringBuffer buf = new StringBuffer();
    // Without an exception, the current thread's stack is used; the output format matches
    // getStackTrace3.
    if (e == null) {
      stackTrace = Thread.currentThread().getStackTrace();
    } else {
      stackTrace = e.getStackTrace();
    }
    for (StackTraceElement se : stackTrace) {
      buf.append(se.toString());
      buf.append("\n");
    }

    return buf.toString();
  }

  public static File getLogFile() {
    // Cached on first use, so the path stays fixed for the rest of the process.
    if (logFile == null) {
      logFile = new File(getLogFilePath());
    }
    return logFile;
  }

  public static String getLogFilePath() {
    if (TextUtils.isEmpty(logFilePath)) {
      try {
        // getParent of the external files directory puts Log.txt one level above "files", e.g.
        // ".../Android/data/<package>/Log.txt".
        logFilePath =
            ApplicationUtil.getContext()
                    .getExternalFilesDir(null)
                    .getParent()
                + File.separator
                + "Log.txt";
      } catch (Exception e) {
        // Reached when getExternalFilesDir returns null and the getParent call throws, or on any
        // other failure. It rebuilds a path of the same shape from the external storage root.
        logFilePath =
            Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                + "/Android/data/"
                + ApplicationUtil.getContext().getPackageName()
                + File.separator
                + "Log.txt";
      }
    }
    return logFilePath;
  }

  // The same logging under the shorter names that some callers use.
  public static void e(String tag, String msg) {
    error(tag, msg);
  }

  public static void w(String tag, String msg) {
    warn(tag, msg);
  }

  /**
   * log, trace and d all go to debug, so they share its file write and its Log.d output.
   */
  public static void log(String tag, String msg) {
    debug(tag, msg);
  }

  public static void trace(String tag, String msg) {
    debug(tag, msg);
  }

  public static void d(String tag, String msg) {
    debug(tag, msg);
  }

  public static String currentStackTrace() {
    return getCurrentStackTrace();
  }

  public static void printException(Throwable ex) {
    logException(ex);
  }

  public static void logTaggedException(String tag, Throwable ex) {
    logException(tag, ex);
  }

  public static void logMessage(String msg) {
    info(msg);
  }

  public static void logError(String tag, String msg) {
    error(tag, msg);
  }

  public static void logError(Throwable ex) {
    logException(ex);
  }

  /**
   * t maps to logException, not to a trace level.
   */
  public static void t(Throwable ex) {
    logException(ex);
  }

  public static String getStackTraceString(Throwable ex) {
    return Log.getStackTraceString(ex);
  }
}
