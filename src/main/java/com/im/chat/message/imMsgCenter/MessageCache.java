/*
 * Keeps an in-memory map of messages keyed by server id and sub id, guarded by a read-write lock,
 * and updates it from message-center events. cacheMessage adds entries on the caller's thread, and
 * getCachedMessage reads them under the read lock. Most event callbacks hand their work to a
 * TaskRunner pool named by threadTag, which the static block sizes to 1, and take the write lock
 * inside that task. Those callbacks only replace entries whose key is already present, or set the
 * deleted flag in place, so a message enters the map only through cacheMessage. Callbacks with
 * empty bodies leave the cache unchanged for their events.
 */
package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;

import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MessageCache extends MsgCenter.MsgCenterListener {
    /**
     * Tag of the TaskRunner pool that receives every background cache update below; the static
     * block sets that pool's size to 1.
     */
    static String threadTag = "CACHE_MSG_OPERATE_THREAD_POOL";

    static {
        TaskRunner.setPoolSize(threadTag, 1);
    }

    /**
     * Guards every read and write of messageMap, since the HashMap is touched both by callers of
     * cacheMessage and getCachedMessage and by pool tasks.
     */
    private ReentrantReadWriteLock cacheLock;
    /**
     * Keys come from buildKey, so an entry is found only with the same server id and sub id it was
     * stored under.
     */
    private HashMap<String, DefaultImplMessage> messageMap;

    public MessageCache() {
        super(null);
        messageMap = new HashMap<>();
        cacheLock = new ReentrantReadWriteLock();
    }

    /**
     * Message id ranges shrinking do not touch the cache; cached entries stay as they are.
     */
    @Override
    public void beginMsgIdReduce(String dialogId, long newStartId) {

    }

    @Override
    public void clearMsgs(String dialogId, long msgStartId, long msgEndId, boolean isDelete) {

    }

    /**
     * Scans every cached entry regardless of dialog and marks those whose uuid is in the list as
     * deleted; dialogId only takes part in the empty check. Entries stay in the map, so
     * getCachedMessage still returns them with the flag set.
     */
    @Override
    public void deleteMsgSucc(String dialogId, List<String> uuids, boolean isUserOperation) {
        if (TextUtils.isEmpty(dialogId) || uuids == null || uuids.isEmpty()) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // The lock is taken inside the task rather than by the caller, so the caller
                // returns before the flags change.
                cacheLock.writeLock().lock();
                try {
                    for (DefaultImplMessage message : messageMap.values()) {
                        if (uuids.contains(message.getUuid())) {
                            message.setDeleted(true);
                        }
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    @Override
    public void reachBottom(String dialogId, long msgStartId, long msgEndId) {

    }

    /**
     * Routes edit success through onMsgEdited so both events share one update path.
     */
    @Override
    public void editMsgSuccess(DefaultImplMessage message) {
        onMsgEdited(message);
    }

    /**
     * The only method that adds entries, and it runs synchronously on the caller's thread. A
     * message with the same server id and sub id as a cached one replaces it, e.g. two messages
     * with server id 42 and sub id 0 both map to "42,0".
     */
    public void cacheMessage(DefaultImplMessage message) {
        if (message == null) {
            return;
        }
        cacheLock.writeLock().lock();
        try {
            String key = buildKey(message.getMsgServerId(), message.getSubId());
            messageMap.put(key, message);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Joins the two numbers with a comma, e.g. (42, 3) gives "42,3"; since neither number's text
     * can contain a comma, distinct pairs give distinct keys.
     */
    public String buildKey(long msgId, long subId) {
        return msgId + "," + subId;
    }

    /**
     * Returns null for a non-positive server id or when nothing is cached under the key. A
     * negative sub id is read as 0, so (42, -1) looks up "42,0".
     */
    public DefaultImplMessage getCachedMessage(long msgId, long subId) {
        if (msgId <= 0) {
            return null;
        }
        if (subId < 0) {
            subId = 0;
        }
        // The read lock lets lookups run together but waits for any pool task holding the write
        // lock.
        cacheLock.readLock().lock();
        try {
            String key = buildKey(msgId, subId);
            return messageMap.get(key);
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Passes straight to the parent listener; the cache itself is not changed by id growth.
     */
    @Override
    public void lastMsgIdIncrease(String dialogId, long lastMsgId) {
        super.lastMsgIdIncrease(dialogId, lastMsgId);
    }

    /**
     * Replaces the cached entry with the edited message only when its key is already present, on
     * the pool thread.
     */
    @Override
    public void onMsgEdited(DefaultImplMessage message) {
        if (message == null) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    String key = buildKey(message.getMsgServerId(), message.getSubId());
                    // This check keeps event callbacks from adding messages that were never cached
                    // through cacheMessage.
                    if (messageMap.containsKey(key)) {
                        messageMap.put(key, message);
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }

            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    /**
     * Flags revoked messages as deleted, keeping them in the map.
     */
    @Override
    public void onMsgRevoked(String dialogId, List<Long> msgIds) {
        if (TextUtils.isEmpty(dialogId) || msgIds == null || msgIds.isEmpty()) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    for (Long msgId : msgIds) {
                        // Revoked ids are looked up with sub id 0 only, so an entry cached under
                        // another sub id, e.g. "42,2", is not flagged.
                        String key = buildKey(msgId, 0);
                        DefaultImplMessage message = messageMap.get(key);
                        if (message != null) {
                            message.setDeleted(true);
                        }
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    @Override
    public void onReadMediaMsgContent(String dialogId, long msgId) {

    }

    /**
     * Replaces cached copies of the given messages with these objects, skipping any message not
     * already cached; the whole batch runs under one write-lock hold.
     */
    @Override
    public void replyOriginMsgDeleted(String dialogId, final List<DefaultImplMessage> messages) {
        if (TextUtils.isEmpty(dialogId) || messages == null || messages.size() == 0) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    for (DefaultImplMessage message : messages) {
                        String key = buildKey(message.getMsgServerId(), message.getSubId());
                        if (messageMap.containsKey(key)) {
                            messageMap.put(key, message);
                        }
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    /**
     * A failed bundled send swaps in the given message objects for their cached copies; errorCode
     * and errMsg are not stored.
     */
    @Override
    public void sendBundledMsgsFail(final List<DefaultImplMessage> messages, int errorCode, String errMsg) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    for (DefaultImplMessage message : messages) {
                        String key = buildKey(message.getMsgServerId(), message.getSubId());
                        if (messageMap.containsKey(key)) {
                            messageMap.put(key, message);
                        }
                    }

                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    /**
     * Same replace-if-present update as the failure case, applied after a bundled send succeeds.
     */
    @Override
    public void sendBundledMsgsSuccess(final List<DefaultImplMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    for (DefaultImplMessage message : messages) {
                        String key = buildKey(message.getMsgServerId(), message.getSubId());
                        if (messageMap.containsKey(key)) {
                            messageMap.put(key, message);
                        }
                    }

                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    /**
     * Replaces the cached copy with the failed message object; the error details stay unused here.
     */
    @Override
    public void sendMsgFail(final DefaultImplMessage message, int errorCode, String errMsg) {
        if (message == null) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    String key = buildKey(message.getMsgServerId(), message.getSubId());
                    if (messageMap.containsKey(key)) {
                        messageMap.put(key, message);
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    /**
     * Replaces the cached copy with the sent message object once sending succeeds; uncached
     * messages are skipped.
     */
    @Override
    public void sendMsgSuccess(final DefaultImplMessage message) {
        if (message == null) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    String key = buildKey(message.getMsgServerId(), message.getSubId());
                    if (messageMap.containsKey(key)) {
                        messageMap.put(key, message);
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    /**
     * Unlike the send callbacks, this one also returns early on an empty dialogId before queuing
     * any work.
     */
    @Override
    public void systemPinContentUpdate(String dialogId, final DefaultImplMessage message) {
        if (TextUtils.isEmpty(dialogId) || message == null) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    String key = buildKey(message.getMsgServerId(), message.getSubId());
                    if (messageMap.containsKey(key)) {
                        messageMap.put(key, message);
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }

    /**
     * Self-destroy time updates leave the cache untouched.
     */
    @Override
    public void updateSelfDestroy(String dialogId, long start, long end, long outTime) {

    }

    /**
     * Same replace-if-present update for messages whose quoted original content changed.
     */
    @Override
    public void updatedMsgReplyOriginContent(String dialogId, final List<DefaultImplMessage> messages) {
        if (TextUtils.isEmpty(dialogId) || messages == null || messages.size() == 0) {
            return;
        }
        (new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                cacheLock.writeLock().lock();
                try {
                    for (DefaultImplMessage message : messages) {
                        String key = buildKey(message.getMsgServerId(), message.getSubId());
                        if (messageMap.containsKey(key)) {
                            messageMap.put(key, message);
                        }
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
        }).setTag(threadTag).setNeedCheckUser(true).start();
    }
}
