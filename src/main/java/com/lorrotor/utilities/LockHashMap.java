/*
 * A HashMap whose get, put and containsKey calls are guarded by one read-write lock. get holds the
 * shared read lock, so several readers can look up entries at once, while put and containsKey hold
 * the exclusive write lock. Each method releases its lock in a finally block, so an exception from
 * the map still frees it.
 */
package com.lorrotor.utilities;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

public class LockHashMap<K, V> extends HashMap<K, V> {

    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock wl = readWriteLock.writeLock();
    private final ReentrantReadWriteLock.ReadLock rl = readWriteLock.readLock();

    @Override
    public boolean containsKey(@Nullable @androidx.annotation.Nullable Object key) {
        wl.lock();
        try {
            return super.containsKey(key);
        } finally {
            wl.unlock();
        }
    }

    @androidx.annotation.Nullable
    @Override
    public V get(@androidx.annotation.Nullable Object key) {
        rl.lock();
        try {
            return super.get(key);
        } finally {
            rl.unlock();
        }
    }

    @androidx.annotation.Nullable
    @Override
    public V put(@NonNull K key, @NonNull V value) {
        wl.lock();
        try {
            return super.put(key, value);
        } finally {
            wl.unlock();
        }
    }
}
