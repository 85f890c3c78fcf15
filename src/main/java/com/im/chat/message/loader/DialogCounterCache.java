/*
 * Keeps one instance per account in a static LongSparseArray. Each instance holds a concurrent map
 * from dialog key to an array of three longs, created on first use.
 */
package com.im.chat.message.loader;

import android.util.LongSparseArray;

import java.util.concurrent.ConcurrentHashMap;

public class DialogCounterCache {
  private static final int STATE_IDLE = 0;
  private static final int STATE_BUSY = 1;

  /**
   * Initial capacity 3. The array is private and nothing here removes entries, so an instance,
   * once created, stays for the life of the process.
   */
  private static final LongSparseArray<DialogCounterCache> instances = new LongSparseArray<>(3);
  private final ConcurrentHashMap<String, long[]> countersByKey;
  private final long accountId;

  private DialogCounterCache(long accountId) {
    this.countersByKey = new ConcurrentHashMap<>();
    this.accountId = accountId;
  }

  /**
   * Double-checked: the unlocked get serves the common case, and the second get under the lock
   * stops two threads from each inserting a fresh array for the same key.
   */
  private long[] getOrCreateCounters(final String dialogKey) {
    long[] counters = this.countersByKey.get(dialogKey);
    if (counters == null) {
      synchronized (this.countersByKey) {
        counters = this.countersByKey.get(dialogKey);
        if (counters == null) {
          counters = new long[3];
          this.countersByKey.put(dialogKey, counters);
        }
      }
    }
    return counters;
  }

  /**
   * The method is synchronized on the class, so only one caller at a time reads or writes the
   * LongSparseArray, which is not thread-safe itself.
   */
  public static synchronized DialogCounterCache getInstance(final long accountId) {
    DialogCounterCache inst = instances.get(accountId);
    if (inst == null) {
      synchronized (DialogCounterCache.class) {
        inst = instances.get(accountId);
        if (inst == null) {
          // 创建缓存记录
          inst = new DialogCounterCache(accountId);
          instances.put(accountId, inst);
        }
      }
    }
    return inst;
  }

  public Long getMessageTime(final String dialogKey, final long messageId) {
    this.getOrCreateCounters(dialogKey);
    return 0L;
  }

  public void refreshCounters(final String dialogKey, long oldToId, long oldTime) {
    long[] counters = countersByKey.get(dialogKey);
  }
}
