/*
 * Keeps one SyncFileManager per account id and creates it on first request with a double-checked
 * lock on the map; release removes the instance and clears its syncing flag without cancelling
 * downloads.
 */
package com.im.setting.dataManager.syncfile;

import java.util.concurrent.ConcurrentHashMap;

public class SyncFileManagerRegistry {
    private static ConcurrentHashMap<Long, SyncFileManager> instances = new ConcurrentHashMap<>();

    public static SyncFileManager getOrCreate(long accountId) {
        SyncFileManager inst = instances.get(accountId);
        if (inst == null) {
            synchronized (instances) {
                inst = instances.get(accountId);
                if (inst == null) {
                    inst = new SyncFileManager(accountId);
                    instances.put(accountId, inst);
                }
            }
        }
        return inst;
    }

    public static void release(long accountId) {
        SyncFileManager expect = instances.remove(accountId);
        if (expect != null) {
            expect.stop();
        }
    }
}
