/*
 * A LinkedHashMap whose clear, get, put, putAll and both remove methods lock on the map itself. In
 * access order, get also reorders the entries, so even readers must hold the lock.
 */
package com.im.chat.group.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个线程安全的LruMap。LruMap中获取数据的时候可能会修改map结构，导致其他线程数据读取异常
 */
public class SynchronizedLruMap<K, V> extends LinkedHashMap<K, V> {


    /**
     * Passing lru as true orders entries by access, and false by insertion.
     */
    public SynchronizedLruMap(int capacity, float load, boolean lru) {
        super(capacity, load, lru);
    }

    @Override
    public void clear() {
        synchronized (this) {
            super.clear();
        }
    }

    @Override
    public V get(Object k) {
        synchronized (this) {
            return super.get(k);
        }
    }

    @Override
    public V put(K k, V v) {
        synchronized (this) {
            return super.put(k, v);
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        synchronized (this) {
            super.putAll(m);
        }
    }

    @Override
    public V remove(Object k) {
        synchronized (this) {
            return super.remove(k);
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        synchronized (this) {
            return super.removeEldestEntry(eldest);
        }
    }

    @Override
    public boolean remove(Object key, Object value) {
        synchronized (this) {
            return super.remove(key, value);
        }
    }

}
