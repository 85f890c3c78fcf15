/*
 * Provides one process-wide TtlScheduler, built lazily on the first getInstance call through the
 * holder class. The instance owns a single-thread scheduled executor and a read-write lock, and
 * onTimeout takes a key and an expiry time.
 */
package com.im.chat.message.ttl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TtlScheduler {
    
    private static class SchedulerHolder {
        private static final TtlScheduler INSTANCE = new TtlScheduler();
    }
    
    public static TtlScheduler getInstance() {
        return SchedulerHolder.INSTANCE;
    }
    
    private ScheduledExecutorService executor = 
        Executors.newSingleThreadScheduledExecutor();
    
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    private TtlScheduler() {}
    
    public void onTimeout(String key, long expireTime) {

    }
}
