package app.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * AppLogger is a logging facility that can be used throughout
 * Projects.
 */
public class AppLogger {

  // Log levels, matching the values of android.util.Log.
  public static final int VERBOSE = 2;
  public static final int DEBUG = 3;
  public static final int INFO = 4;
  public static final int WARN = 5;
  public static final int ERROR = 6;
  public static final int ASSERT = 7;

  // Tag used on log messages.
  private static final String TAG = "Log";
  //Default file name
  private static String logFileName = "ApplicationLog.txt";

  //Default enabled state.
  private static boolean enabled;

  /**
   * Notified only after a line reached the file; a failed write skips it.
   */
  private static LogListener logListener;

  /**
   * Send a VERBOSE log message.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   */
  public static void verbose(String name, String msg) {
    // When disabled, logcat is skipped too; the file line is written only when Log.v reports more
    // than zero bytes written.
    if (enabled && Log.v(name, msg) > 0) writeToFile(name, msg);
  }

  /**
   * Send a VERBOSE log message and log the exception.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   * @param tr   An exception to log
   */
  public static void verbose(String name, String msg, Throwable tr) {
    // The stack trace goes on the lines after the message, separated by CRLF.
    if (enabled && Log.v(name, msg, tr) > 0)
      writeToFile(name, msg + "\r\n" + Log.getStackTraceString(tr));
  }

  /**
   * Send a DEBUG log message.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   */
  public static void debug(String name, String msg) {
    if (enabled && Log.d(name, msg) > 0) writeToFile(name, msg);
  }

  /**
   * Send a DEBUG log message and log the exception.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   * @param tr   An exception to log
   */
  public static void debug(String name, String msg, Throwable tr) {
    if (enabled && Log.d(name, msg, tr) > 0)
      writeToFile(name, msg + "\r\n" + Log.getStackTraceString(tr));
  }

  /**
   * Send an INFO log message.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   */
  public static void info(String name, String msg) {
    if (enabled && Log.i(name, msg) > 0) writeToFile(name, msg);
  }

  /**
   * Send a INFO log message and log the exception.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   * @param tr   An exception to log
   */
  public static void info(String name, String msg, Throwable tr) {
    if (enabled && Log.i(name, msg, tr) > 0)
      writeToFile(name, msg + "\r\n" + Log.getStackTraceString(tr));
  }


  /**
   * Reports whether the given log level is loggable; always true.
   *
   * @param level the log level
   * @return true
   */
  public static boolean isLoggable(String tag, int level) {
    // Ignores both tag and level.
    return true;
  }
  /**
   * Send a WARNING log message.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   */
  public static void warn(String name, String msg) {
    if (enabled && Log.w(name, msg) > 0) writeToFile(name, msg);
  }

  /**
   * Send a WARNING log message and log the exception.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   * @param tr   An exception to log
   */
  public static void warn(String name, String msg, Throwable tr) {
    if (enabled && Log.w(name, msg, tr) > 0)
      writeToFile(name, msg + "\r\n" + Log.getStackTraceString(tr));
  }

  /**
   * Send an ERROR log message.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   */
  public static void error(String name, String msg) {
    if (enabled && Log.e(name, msg) > 0) writeToFile(name, msg);
  }

  /**
   * Send a ERROR log message and log the exception.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   * @param tr   An exception to log
   */
  public static void error(String name, String msg, Throwable tr) {
    if (enabled && Log.e(name, msg, tr) > 0)
      writeToFile(name, msg + "\r\n" + Log.getStackTraceString(tr));
  }

  /**
   * Writes the specified class name and method name followed by the log message to the log file
   * on external storage.
   *
   * @param name The name of the class or method that is logging this message.
   * @param msg  The message you would like logged.
   */
  private static void writeToFile(String name, String msg) {
    try {
      // Resolved against the external storage root, so a name set with slashes places the file in
      // a subdirectory.
      File file = new File(Environment.getExternalStorageDirectory(), logFileName);
      if (!file.exists()) {
        // Creates any subdirectories in the name; if creation fails, opening the writer throws an
        // IOException, caught below.
        file.getParentFile().mkdirs();
        file.createNewFile();
      }
      // 2 MiB = 2,097,152 bytes. Beyond that the file is deleted and restarted, losing earlier
      // lines; the check runs before writing, so one entry can push it past the limit.
      long maxSize = 1024 * 1024 * 2; // 2 Meg
      if (file.length() > maxSize) {
        file.delete();
        file.createNewFile();
      }
      // Opened in append mode, so existing lines are kept.
      BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
      try {
        // %1s, %2s and %3s are minimum widths, not argument indexes: arguments fill in order, and a
        // one-character name "A" is written as " A".
        writer.write(String.format("%1s [%2s]:%3s\r\n", currentTimestamp(), name, msg));
      } finally {
        writer.close();
      }
      if(logListener != null){
        logListener.onLog(name, msg);
      }
    } catch (IOException io) {
      // Uses android.util.Log rather than this class, since calling error() here would call
      // writeToFile again.
      android.util.Log.e(TAG, //Use the real log here.
              "Unable to log exception to file.", io);
    }
  }

  /**
   * This sets the log file name.  If the name ends with a slash it is considered a directory name
   * and the default name will then be appended. If the name does not end with .txt then .txt
   * is appended. If the name does end with .txt it is used as the file name.
   *
   * @param name The name of the log file.
   */
  public static void setLogFileName(String name) {
    // "logs/" gives "logs/ApplicationLog.txt", "app" gives "app.txt", "app.txt" is kept; the check
    // is case-sensitive, so "app.TXT" becomes "app.TXT.txt". A null name throws
    // NullPointerException.
    if (name.endsWith("/")) logFileName = name + "ApplicationLog.txt";
    else if (!name.endsWith(".txt")) logFileName = name + ".txt";
    else logFileName = name;
  }

  /**
   * Returns a timestamp for the current time (when the method is called).
   *
   * @return The formatted timestamp (in the US locale) for the current date and time.
   */
  private static String currentTimestamp() {
    // US locale keeps the format the same on every device; the time zone is still the device
    // default.
    Calendar currentTime = Calendar.getInstance();
    Date date = currentTime.getTime();
    return DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT, Locale.US).format(date);
  }

  /**
   * Used to turn logging on and off.
   *
   * @param b True will cause log statements to be written to the log file.  False
   *          will suppress them.
   */
  public static void setEnabled(boolean b) {
    // Defaults to false, so nothing reaches logcat or the file until this is called with true.
    enabled = b;
  }

  /**
   * Passing null stops notifications.
   */
  public static void setLogListener(LogListener logListener) {
    AppLogger.logListener = logListener;
  }

}
