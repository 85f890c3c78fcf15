/*
 * Holds a map of pending entries persisted to preferences under propertyKey, plus an in-memory
 * syncing flag. A sync loads stored entries with initData, claims the flag with setSyncing, sends
 * a copy from getWaitMap, drops what was sent with removeWaitData and releases the flag with
 * finishSyncing. Map access is synchronized on the instance.
 */
package com.im.common.localdata;

import com.zenlenix.utils.PrefsUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WaitRequestData<K, V> implements Serializable {
  private Map<K, V> waitMap = new HashMap<>();
  private AtomicBoolean isSyncing = new AtomicBoolean();
  private String propertyKey;

  public WaitRequestData(String propertyKey) {
    this.propertyKey = propertyKey;
  }

  public synchronized void add(K k, V v) {
    waitMap.put(k, v);
  }

  /**
   * 同步完成
   */
  public void finishSyncing() {
    isSyncing.set(false);
  }

  public String getPropertyKey() {
    return propertyKey;
  }

  /**
   * Saves first, then returns a copy, so entries added while the copy is being sent stay out of
   * it.
   */
  public synchronized Map<K, V> getWaitMap() {
    save();
    return new HashMap<>(waitMap);
  }

  public WaitRequestData initData() {
    WaitRequestData info = PrefsUtils.getObject(propertyKey, this.getClass());
    if (info != null) {
      if (info.waitMap != null) {
        this.waitMap = info.waitMap;
      }
    }
    return this;
  }

  // Removes only the entries whose value is still the same instance as in the given map
  public synchronized void removeWaitData(Map<K, V> sendWaitMap) {
    Set<K> keys = sendWaitMap.keySet();
    for (K k : keys) {
      // A key re-added with a new value object after the snapshot was taken stays pending.
      if (waitMap.get(k) == sendWaitMap.get(k)) {
        waitMap.remove(k);
      }
    }
    save();
  }

  public synchronized void resetWaitData() {
    waitMap.clear();
    save();
  }

  public void save() {
    PrefsUtils.putObject(propertyKey, this);
  }

  public boolean setSyncing() {
    // True only for the caller that flips false to true, so a second sync cannot start before
    // finishSyncing.
    return isSyncing.compareAndSet(false, true);
  }
}
