/*
 * Static helpers for message loading that never read their Loadable parameter: they take typed
 * entries from argument arrays, return a fixed exemption flag and priority, log load time and
 * reset the list offset, match storage snapshots to a position, and build loader keys.
 */
package com.im.chat.chatwindow.controller.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrotor.utilities.Priority;
import com.lorrotor.utilities.Utilities;

import java.util.Locale;
import java.util.Objects;

public final class LoaderHelper {

  /**
   * Fails fast: a null array throws NullPointerException and an index past the end fails
   * checkArgument, where safeCast returns null. With two args, index 1 passes and index 2 fails.
   */
  public static Object checkedCast(LoaderManager.Loadable loadable, @Nullable Object[] args, Class<?> cls, int index) {
    Objects.requireNonNull(args);
    Utilities.checkArgument(args.length - 1 >= index, "invalid objects.");
    return cls.cast(args[index]);
  }

  public static Object safeCast(LoaderManager.Loadable loadable, @Nullable Object[] args, Class<?> cls, int index) {
    if (args == null) return null;
    if (args.length - 1 < index) {
      return null;
    }
    return cls.cast(args[index]);
  }

  public static boolean isExempt(LoaderManager.Loadable loadable) {
    return false;
  }

  public static Priority priority(LoaderManager.Loadable loadable) {
    return Priority.NORMAL;
  }

  public static void logResult(LoaderManager.Loadable loadable,
      @NonNull LoaderManager.Loader loader, int offset) {
    Utilities.d("load result", loader.toString(), " use time: ",
        System.currentTimeMillis() -loader.startTime, "ms");
    if (loader.list != null) {
      loader.list.resetOffset(offset);
    }
  }

  @Nullable
  public static MessageStorage.Snapshot findSnapshot(LoaderManager.Loadable loadable,
      @NonNull MessageStorage helper,
      int position, long start, long end) {
    MessageStorage.Snapshot ret = helper.snapshot(start, end);
    if (helper.valid(ret)) {
      // A valid snapshot is still rejected unless its offset equals the requested position.
      if (ret.offset == position) {
        return ret;
      }
    }
    return null;
  }

  public static String loaderKey(LoaderManager.Loadable loadable, @NonNull LoaderManager.Loader loader) {
    // %h writes the loader's hash code in hexadecimal after the loadable's string form.
    return String.format(Locale.US, "%s_%h", loadable, loader);
  }

}
