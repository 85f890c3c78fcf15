/*
 * Holds side state for one chat window: per-group reaction flags, a message jump record, an anchor
 * message, read and unread ids, media-editing entries keyed by uuid, a cached failed jump index
 * and the latest locally loaded message. Only the two maps are concurrent maps. The other fields
 * are plain fields with no locking. The jump record stays until tryClearJumpRecord sees the
 * current position reach or pass it. The failed jump index is consumed the first time it is read.
 */
package com.im.chat.chatwindow.controller.message;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.chat.chatwindow.base.Triple2;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.lorrotor.utilities.Quadruple;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class AuxiliaryStorage {

    /**
     * 持久存放所有 群 是否开启心情表情的标记
     */
    private final Map<String, Boolean> groupReaction = new ConcurrentHashMap<>();

    /**
     * Holds timestamp, server id and count, in the order setJumpRecord(long, long, int) passes
     * them.
     */
    private Triple2<Long, Long, Integer> jumpRecord;

    /**
     * Holds model, time, id and type. The model is null when the anchor is set from time, id and
     * type alone. Setting it from a model alone stores zeros for the other three.
     */
    private Quadruple<MessageItemModel, Long, Long, Integer> anchor;

    private long maxReadId;

    private long ackMessageId;

    private long unreadMsgId;

    /**
     * Keyed by the uuid given to putEditInfo. A ConcurrentHashMap rejects null keys and null
     * values.
     */
    private final Map<String/*uuid*/, MediaEditingInfo>editInfos = new ConcurrentHashMap<>();

    /**
     * -1 means no failed jump index is cached.
     */
    private int failedJumpIndex = -1;

    // 本地查询到的最新的一条消息
    private DefaultImplMessage preLoadLocalLastMsg;

    /**
     * Resets the cached item model in place but keeps the anchor tuple, so its time, id and type
     * stay available.
     */
    public void clearAnchorModel() {
        Quadruple<MessageItemModel, Long, Long, Integer> anchor = getAnchor();
        if (anchor == null || anchor.first == null) {
            return;
        }
        anchor.first.resetAsNew();
    }

    public void clearMediaEditingInfo(@NonNull String uuid, boolean post) {
        // The entry is removed before the checks below, so it is dropped even when no event is
        // posted.
        final MediaEditingInfo info = removeEditInfo(uuid);
        if (info == null) return;
        if (info.mediaEditingMessage == null || TextUtils.isEmpty(info.mediaEditingMessage.editingRelatedLocalId)) {
            return;
        }
        // The edit event is posted only when the editing message has a non-empty
        // editingRelatedLocalId.
        if (post) {
            ChatMessageUtils.postEditEvent(info.mediaEditingMessage);
        }
    }

    /**
     * @return 当前会话在当前页面已确认读取哪条消息
     */
    public long getAckMessageId() {
        return ackMessageId;
    }

    /**
     * @return 锚点消息的ItemModel缓存
     */
    @Nullable
    public Quadruple<MessageItemModel, Long, Long, Integer> getAnchor() {
        return anchor;
    }

    @Nullable
    public MediaEditingInfo getEditInfo(@NonNull String uuid) {
        // Empty uuids return null without touching the map. A null key would make
        // ConcurrentHashMap.get throw.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        return editInfos.get(uuid);
    }

    /**
     * 获取缓存的跳转失败的index
     * @return 拿出来就不再缓存了
     */
    public int getFailedJumpIndex() {
        // Read-once: after setFailedJumpIndex(5), the first call returns 5 and the next returns
        // -1.
        int tempIndex = failedJumpIndex;
        setFailedJumpIndex(-1);
        return tempIndex;
    }

    /**
     * @return 当前的消息跳转记录
     */
    @Nullable
    public Triple2<Long, Long, Integer> getJumpRecord() {
        return jumpRecord;
    }

    /**
     * @return 最大已读消息id
     */
    public long getMaxReadId() {
        return maxReadId;
    }

    @Nullable
    public DefaultImplMessage getPreLoadLocalLastMsg() {
        return preLoadLocalLastMsg;
    }

    /**
     * @return 第一条未读消息ID
     */
    public long getUnreadMsgId() {
        return unreadMsgId;
    }

    /**
     * 群成员是否开启 心情表情
     * @param friendsKey 群 firendsKey
     * @return 是否开启了 心情表情
     */
    public boolean isGroupEnableReaction(String friendsKey) {
        Boolean b = groupReaction.get(friendsKey);
        return b == null ? false : b.booleanValue();
    }

    public void release() {

    }

    public void setAckMessageId(long ackMessageId) {
        this.ackMessageId = ackMessageId;
    }

    public void setAnchor(long anchorTime, long anchorId, int anchorType) {
        setAnchor(null, anchorTime, anchorId, anchorType);
    }

    /**
     * 缓存跳转失败的index
     */
    public void setFailedJumpIndex(int failedJumpIndex) {
        this.failedJumpIndex = failedJumpIndex;
    }

    /**
     * 记录群是否支持表情心情
     * @param friendsKey 群 firendsKey
     */
    public void setGroupReaction(String friendsKey, boolean enable) {
        // Keys without the "G-" prefix are ignored, so isGroupEnableReaction keeps returning false
        // for them.
        if (!TextUtils.isEmpty(friendsKey) && friendsKey.startsWith("G-")){
            groupReaction.put(friendsKey, enable);
        }
    }

    /**
     * 记录消息跳转的位置
     */
    public void setJumpRecord(long timestamp, long serverId, int count) {
        setJumpRecord(Triple2.of(timestamp, serverId, count));
    }

    public void setMaxReadId(long maxReadId) {
        this.maxReadId = maxReadId;
    }

    public void setPreLoadLocalLastMsg(@NonNull DefaultImplMessage message) {
        this.preLoadLocalLastMsg = message;
    }

    public void setUnreadMsgId(long unreadMsg) {
        this.unreadMsgId = unreadMsg;
    }

    /**
     * 尝试清除跳转记录
     */
    public void tryClearJumpRecord(long currentTimestamp, long currentServerId) {
        if (null == jumpRecord) {
            return;
        }
        // Clears once the current position is at or after the record, ordered by timestamp and
        // then server id. For a record of (1000, 50): current (1000, 50) clears it, (1001, 0)
        // clears it, and (1000, 49) keeps it.
        if (jumpRecord.first < currentTimestamp ||
                (jumpRecord.first == currentTimestamp && jumpRecord.second <= currentServerId)) {
            setJumpRecord(null);
        }
    }

    /**
     * 设置锚点消息
     */
    public void setAnchor(@Nullable MessageItemModel anchorModel, long anchorTime, long anchorId, int anchorType) {
        anchor = Quadruple.create(anchorModel, anchorTime, anchorId, anchorType);
    }

    /**
     * 记录消息跳转的位置
     */
    public void setJumpRecord(@Nullable Triple2<Long, Long, Integer> jumpRecord) {
        this.jumpRecord = jumpRecord;
    }

    // 设置锚点消息
    public void setAnchor(@Nullable MessageItemModel anchorModel) {
        // A null model clears the whole anchor, unlike clearAnchorModel, which keeps the tuple.
        if (anchorModel == null) {
            anchor = null;
            return;
        }
        setAnchor(anchorModel, 0, 0, 0);
    }

    public void putEditInfo(@NonNull String uuid, @NonNull MediaEditingInfo info) {
        editInfos.put(uuid, info);
    }

    @Nullable
    public MediaEditingInfo removeEditInfo(@NonNull String uuid) {
        return editInfos.remove(uuid);
    }

    public static class MediaEditingInfo {
        @Nullable
        public DefaultImplMessage mediaEditingMessage;
        @Nullable
        public DefaultImplMessage mediaEditOriginMessage;
        @Nullable
        private String uuid;
        /**
         * 构造一个媒体编辑信息
         */
        public MediaEditingInfo(@NonNull DefaultImplMessage mediaEditingMessage) {
            this.mediaEditingMessage = mediaEditingMessage;
            // The uuid is copied at construction, so equals keeps comparing the original uuid.
            this.uuid = mediaEditingMessage.getUuid();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            MediaEditingInfo that = (MediaEditingInfo) obj;
            // Two infos are equal when their uuids match, whatever messages they hold.
            return Objects.equals(uuid, that.uuid);
        }
    }

    /**
     * 按范围 清除媒体编辑消息的缓存
     * @param minId 开始 id
     * @param maxId 结束id
     * @param clearAll 是否清除全部
     */
    public void clearMediaEditingInfo(long minId, long maxId, boolean clearAll) {
        if (editInfos.isEmpty()) {
            return;
        }
        // clearAll drops every entry and ignores minId and maxId.
        if (clearAll) {
            editInfos.clear();
            return;
        }

        // Removing through this iterator works on a ConcurrentHashMap even while other threads
        // update it. Iteration is weakly consistent, so entries added meanwhile may be missed.
        final Iterator<Map.Entry<String, MediaEditingInfo>> iterator = editInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            final MediaEditingInfo value = iterator.next().getValue();
            if (value == null) continue;
            if (value.mediaEditingMessage == null) continue;
            long id = value.mediaEditingMessage.getMsgServerId();

            // The range is inclusive: with minId 10 and maxId 20, entries with server ids 10 and
            // 20 are removed. Entries with no editing message are kept, and no edit event is
            // posted.
            if (id >= minId && id <= maxId) {
                iterator.remove();
            }
        }
    }
}
