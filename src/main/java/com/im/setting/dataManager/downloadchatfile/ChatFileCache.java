/*
 * Holds process-wide static state for chat files: a list of MsgFakeBean messages, a map from a
 * string key to per-message cache entries, and the time of the last refresh. Nothing here loads or
 * evicts data and access is not synchronized; callers fill and read these fields directly.
 */
package com.im.setting.dataManager.downloadchatfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFileCache {

    // Inner class to hold cache entry data
    public static class ChatFileCacheEntry {
        public MsgFakeBean message;
        public long createTime;
        public long updateTime;
        public long lastAccessTime;
        public long expireTime;
        public boolean isCached = false;
        public boolean isPinned = false;

        /**
         * isCached and isPinned are not constructor inputs; both start false.
         */
        public ChatFileCacheEntry(MsgFakeBean message, long createTime, long updateTime, long lastAccessTime, long expireTime) {
            this.message = message;
            this.createTime = createTime;
            this.updateTime = updateTime;
            this.lastAccessTime = lastAccessTime;
            this.expireTime = expireTime;
        }
    }

    // Cached list of fake messages
     public static List<MsgFakeBean> fakeMessages = new ArrayList<>();

    // Map to store cache entries with their associated data
     public static Map<String, ChatFileCacheEntry> entriesByKey = new HashMap<>();

    public static long lastRefreshTime = 0;
}
