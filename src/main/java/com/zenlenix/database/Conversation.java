/*
 * A greenDAO entity for one dialog of an account. Many accessors have names that differ from the
 * fields they read; for example, getStatus returns dialogKeyIter and getReadTime returns targetId.
 * Any change must therefore be checked against the field, not the method name. Stored columns
 * arrive through the all-arguments constructor or the setters. The transient fields start empty,
 * and setUserId and attachDaoSession must fill them before the owner checks or update, refresh and
 * delete work. setAll and clone copy references, so collections end up shared between instances.
 */
package com.zenlenix.database;

import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One dialog of an account (table dialog_info_store, see ConversationDao). The columns keep their
 * greenDAO property names as fields; the accessors carry the names that the callers use. The
 * owner account (userId) and the display helpers (customData, extras, group/chat detail) are not
 * stored.
 */
public class Conversation implements Cloneable {
    /** Text shown for a draft that holds only a reply header and no text. */
    public static final String DRAFT_ONLY_HEAD_MARKER = " ";

    /** dialog id: "G-<groupId>" for groups, "C-..." for one-to-one and system dialogs */
    private String dialogId;
    /** the peer user id, or the group id of a group dialog */
    private long targetId;
    /**
     * Read by getDisplayName, getConversationName and getDialogName; setDisplayNameIfAllowed and
     * setDisplayName both assign it.
     */
    private String conversationName;
    private long created;
    private long updated;
    /**
     * Read and written only through getConversationType and setConversationType.
     */
    private int dialogKeyVer;
    /**
     * Read and written only through getStatus and setStatus.
     */
    private int dialogKeyIter;
    /**
     * Returned by getLastReadOutMessageId and getReadOutMessageId, and written by
     * updateLastReadOutMessageId.
     */
    private long lastReadMessageId;
    /**
     * Returned by getLastSendTime and getKeyExpireTime, and written by setLastSendTime.
     */
    private long keyExpire;
    /**
     * isValid returns it, while isUnavailable and isInactive return its negation. isForbidden is
     * true only for a group whose value is false.
     */
    private boolean valid;
    /**
     * Returned by both isSecureCheck and isSecured.
     */
    private boolean secured;
    /**
     * Returned by getLastMessageIdMax, getMaxSequence, getMaxMsgId and getLastMsgServerId, and
     * compared with beginMsgId in isCleared.
     */
    private long lastMessageId;
    private boolean trusted;
    /**
     * A user id kept as text. getRemark returns it raw, getCreatorUid parses it, and isTeamOwner
     * compares the parsed value with userId.
     */
    private String creator;
    /**
     * Returned by isGroupFlag, isGroup, isGroupChat and isTeam. isTeamOwner, isForbidden,
     * isNotInGroup and isTopicCategoryDialog require it true, and isSelfChat requires it false.
     */
    private boolean group;
    /**
     * Exposed only as getLastReadTimeStamp and setLastReadTimeStamp.
     */
    private long lastVerUpdated;
    /** first message id that is still visible (history before it was cleared) */
    private long beginMsgId;
    private boolean pin;
    /**
     * isMuted, isMute and isMutedState return it alone; only isMutedEffective also looks at
     * muteUntil.
     */
    private boolean mute;
    /** read receipts and typing are shown (not in incognito mode) */
    private boolean display;
    /**
     * Returned by isLeft and isGroupInteractive. isNotInGroup adds the group check, and
     * isSyncDisabled ors it with isServerDelete.
     */
    private boolean left;
    /**
     * Exposed only as getInMessageCursor and setInMessageCursor.
     */
    private long userReadMsgId;
    /** server flags: 512 forwarding restricted, 1024 flagged */
    private int flags;
    /** the dialog was deleted (on the server or another device) */
    private boolean isServerDelete;
    /**
     * Exposed only as getNameOverride and setNameOverride.
     */
    private String refId;
    /**
     * Exposed only as getAlias and setAlias.
     */
    private String refType;
    /**
     * Exposed only as getRemarkName and setRemarkName.
     */
    private String refName;
    /**
     * Returned by getSummary, getContent and getDigest, and written by setSummary.
     */
    private String content;
    /**
     * Exposed only as getLastSendTimeHint and setLastSendTimeHint.
     */
    private long lastMsgSenderId;
    /**
     * Exposed only as getPreviewText and setPreviewText.
     */
    private String lastMsgSenderName;
    private int lastMsgStatus;
    /**
     * Exposed only as getSyncState and setSyncState.
     */
    private int lastMsgType;
    /**
     * hasUnreadMessages and hasUnread test it above 0; hasUnreadState also counts unread mentions.
     */
    private int unreadCount;
    private long lastReadInMessageId;
    /**
     * Exposed only as getLastReadCursor and setLastReadCursor.
     */
    private long lastReceiveAt;
    /**
     * Exposed only as getLastDeliveredId and setLastDeliveredId.
     */
    private long lastSendAt;
    /**
     * Exposed only as getStatusUpdateTime and setStatusUpdateTime.
     */
    private long sendCount;
    /**
     * Exposed only as getLastReadOutTime and setLastReadOutTime.
     */
    private long receiveCount;
    /**
     * Returned by getLastMessageTime and getSortTime, and weighed against draftUpdateTime in
     * getLastActivityTime.
     */
    private long lastMessageTime;
    /**
     * Returned by getLegacyTimeA and getFirstUnreadId; setLegacyTimeA and setFirstUnreadId both
     * write it.
     */
    private long lastFirstUnreadMessageId;
    /**
     * Exposed only as getLegacyTimeB and setLegacyTimeB.
     */
    private long lastVisibleAnchorMessageId;
    /**
     * Exposed only as getLegacyTimeC and setLegacyTimeC.
     */
    private long lastVisibleAnchorMessageSubId;
    /** deleted on this device */
    private boolean isDelete;
    /**
     * Exposed as getDraftText and setDraft; its save time is kept separately in draftUpdateTime.
     */
    private String draft;
    /**
     * When a draft is saved after the last message, getLastActivityTime returns this value.
     */
    private long draftUpdateTime;
    /**
     * Exposed only as getVisibleStartId and setStartMsgId.
     */
    private long firstLoadLastMessageId;
    /**
     * Exposed only as getTypeTag and setTypeTag.
     */
    private int type;
    /** 1 for an official account */
    private int official;
    /**
     * Exposed only as getRetryCount and setRetryCount.
     */
    private int serverUnreadCount;
    /** archived */
    private boolean isArchive;
    /** self-destruct time of new messages, in seconds; 0 is off */
    private int selfDestructTime;
    /** ids of unread messages that mention this account */
    private ConcurrentHashMap<Integer, Boolean> mentionedMsgIdMap;
    /** ids of unread messages that are not shown in the list */
    private Set<Integer> unreadInvisibleMessageIds;
    private long localLastMessageId;
    private long localLastSubId;
    /**
     * Compared in isMutedEffective with System.currentTimeMillis, so it is in milliseconds; 0 or
     * less means no end.
     */
    private long muteUntil;
    /**
     * Returned by getSubscribeState and getChatType.
     */
    private int groupType;
    /**
     * Exposed only as isTopReacted and setTopReacted.
     */
    private boolean nsfw;
    /**
     * Scanned by hasSendFailMessage, which treats null as an empty list.
     */
    private List<SendFailMessage> sendFailMessageList;
    /**
     * Returned by getTimestamp, getLastMsgSubId and getLastSubId.
     */
    private long lastMsgSubId;
    /**
     * Exposed only as getFirstMessageTime and setFirstMessageTime.
     */
    private long showMessageId;
    /**
     * Exposed only as getLastMessageTimeLocal and setLastMessageTimeLocal.
     */
    private long showMessageSubId;
    /**
     * Exposed only as getSendingCount and setSendingCount.
     */
    private int firstMessageKeyVer;
    /**
     * Returned by both hasMention and isReadOnly; setHasMention is its only setter.
     */
    private boolean isReadOnly;
    private List<Thumbnail> thumbnailList;
    /**
     * Exposed only as getReplyCount and updateReplyCount.
     */
    private int maxAckMessageId;
    /**
     * resetSpoilers replaces it with a new empty list.
     */
    private List<Spoiler> spoilerList;
    private List<Spoiler> draftSpoilerList;
    /**
     * resetCustomEmojis replaces it with a new empty list.
     */
    private List<CustomEmoji> customEmojiList;
    private List<CustomEmoji> draftCustomEmojiList;
    /** ids of own messages with unseen reactions */
    private Set<Integer> reactedMsgSet;
    /**
     * Exposed only as getRangeEnd and setRangeEnd.
     */
    private long nextSendMessageTime;
    /**
     * Returned by getSkipCount and getMsgLengthLimit.
     */
    private int messageLengthLimit;
    /**
     * Returned by getTopicCount, and getMaxMsgCount returns it widened to long.
     */
    private int messageDaysLimit;
    /**
     * Non-null in a group, it makes isTopicCategoryDialog, isForum and hasTopics true.
     */
    private TopicCategoryInfo topicCategoryInfo;
    /**
     * 0 for an ordinary dialog. Any other value makes isTopic, isTopicConversation, isSquareAvatar
     * and isSquareHead true; getThreadType and getSpecialType return it.
     */
    private int topicType;
    /** for a topic, the dialog id of the group that holds it */
    private String generalDialogId;
    /**
     * Exposed as getLastMsgPreview and setLastMsgPreview; getCategoryId reads generalDialogId
     * instead.
     */
    private String categoryId;
    /**
     * Exposed only as getLastNotifyTime and setLastNotifyTime.
     */
    private long categoryOrder;
    /** a closed topic */
    private boolean close;
    /**
     * Exposed only as getSubtype and setSubtype.
     */
    private int topicOwner;
    /** when the dialog was marked for later; 0 is not marked */
    private long markedTime;
    private LocalData localData;

    /**
     * Java serialization skips the transient fields, and the constructor does not set them. setAll
     * still copies them, because it filters out only static fields and the two DAO types.
     */
    private transient long userId;
    /**
     * Returned by getLastReadTime, separate from getReadTime, which returns targetId.
     */
    private transient long lastReadTime;
    /**
     * isAnonymous reads its allowSpeak flag, so without a detail that method gives false.
     */
    private transient GroupDetail groupDetail;
    private transient ChatDetail chatDetail;
    private transient Object customData;
    private transient Map<String, Object> extras;
    /**
     * Both are set by attachDaoSession. clone copies them, so a clone's update writes through the
     * same DAO.
     */
    private transient AbstractDaoSession daoSession;
    private transient AbstractDao<Conversation, String> myDao;

    public Conversation() {
    }

    public Conversation(String dialogId, long targetId, String conversationName, long created, long updated, int dialogKeyVer, int dialogKeyIter, long lastReadMessageId, long keyExpire, boolean valid, boolean secured, long lastMessageId, boolean trusted, String creator, boolean group, long lastVerUpdated, long beginMsgId, boolean pin, boolean mute, boolean display, boolean left, long userReadMsgId, int flags, boolean isServerDelete, String refId, String refType, String refName, String content, long lastMsgSenderId, String lastMsgSenderName, int lastMsgStatus, int lastMsgType, int unreadCount, long lastReadInMessageId, long lastReceiveAt, long lastSendAt, long sendCount, long receiveCount, long lastMessageTime, long lastFirstUnreadMessageId, long lastVisibleAnchorMessageId, long lastVisibleAnchorMessageSubId, boolean isDelete, String draft, long draftUpdateTime, long firstLoadLastMessageId, int type, int official, int serverUnreadCount, boolean isArchive, int selfDestructTime, ConcurrentHashMap<Integer, Boolean> mentionedMsgIdMap, Set<Integer> unreadInvisibleMessageIds, long localLastMessageId, long localLastSubId, long muteUntil, int groupType, boolean nsfw, List<SendFailMessage> sendFailMessageList, long lastMsgSubId, long showMessageId, long showMessageSubId, int firstMessageKeyVer, boolean isReadOnly, List<Thumbnail> thumbnailList, int maxAckMessageId, List<Spoiler> spoilerList, List<Spoiler> draftSpoilerList, List<CustomEmoji> customEmojiList, List<CustomEmoji> draftCustomEmojiList, Set<Integer> reactedMsgSet, long nextSendMessageTime, int messageLengthLimit, int messageDaysLimit, TopicCategoryInfo topicCategoryInfo, int topicType, String generalDialogId, String categoryId, long categoryOrder, boolean close, int topicOwner, long markedTime, LocalData localData) {
        // Stores every argument by reference, including the lists, maps and sets, so the caller's
        // collections become this entity's; transient fields keep their defaults.
        this.dialogId = dialogId;
        this.targetId = targetId;
        this.conversationName = conversationName;
        this.created = created;
        this.updated = updated;
        this.dialogKeyVer = dialogKeyVer;
        this.dialogKeyIter = dialogKeyIter;
        this.lastReadMessageId = lastReadMessageId;
        this.keyExpire = keyExpire;
        this.valid = valid;
        this.secured = secured;
        this.lastMessageId = lastMessageId;
        this.trusted = trusted;
        this.creator = creator;
        this.group = group;
        this.lastVerUpdated = lastVerUpdated;
        this.beginMsgId = beginMsgId;
        this.pin = pin;
        this.mute = mute;
        this.display = display;
        this.left = left;
        this.userReadMsgId = userReadMsgId;
        this.flags = flags;
        this.isServerDelete = isServerDelete;
        this.refId = refId;
        this.refType = refType;
        this.refName = refName;
        this.content = content;
        this.lastMsgSenderId = lastMsgSenderId;
        this.lastMsgSenderName = lastMsgSenderName;
        this.lastMsgStatus = lastMsgStatus;
        this.lastMsgType = lastMsgType;
        this.unreadCount = unreadCount;
        this.lastReadInMessageId = lastReadInMessageId;
        this.lastReceiveAt = lastReceiveAt;
        this.lastSendAt = lastSendAt;
        this.sendCount = sendCount;
        this.receiveCount = receiveCount;
        this.lastMessageTime = lastMessageTime;
        this.lastFirstUnreadMessageId = lastFirstUnreadMessageId;
        this.lastVisibleAnchorMessageId = lastVisibleAnchorMessageId;
        this.lastVisibleAnchorMessageSubId = lastVisibleAnchorMessageSubId;
        this.isDelete = isDelete;
        this.draft = draft;
        this.draftUpdateTime = draftUpdateTime;
        this.firstLoadLastMessageId = firstLoadLastMessageId;
        this.type = type;
        this.official = official;
        this.serverUnreadCount = serverUnreadCount;
        this.isArchive = isArchive;
        this.selfDestructTime = selfDestructTime;
        this.mentionedMsgIdMap = mentionedMsgIdMap;
        this.unreadInvisibleMessageIds = unreadInvisibleMessageIds;
        this.localLastMessageId = localLastMessageId;
        this.localLastSubId = localLastSubId;
        this.muteUntil = muteUntil;
        this.groupType = groupType;
        this.nsfw = nsfw;
        this.sendFailMessageList = sendFailMessageList;
        this.lastMsgSubId = lastMsgSubId;
        this.showMessageId = showMessageId;
        this.showMessageSubId = showMessageSubId;
        this.firstMessageKeyVer = firstMessageKeyVer;
        this.isReadOnly = isReadOnly;
        this.thumbnailList = thumbnailList;
        this.maxAckMessageId = maxAckMessageId;
        this.spoilerList = spoilerList;
        this.draftSpoilerList = draftSpoilerList;
        this.customEmojiList = customEmojiList;
        this.draftCustomEmojiList = draftCustomEmojiList;
        this.reactedMsgSet = reactedMsgSet;
        this.nextSendMessageTime = nextSendMessageTime;
        this.messageLengthLimit = messageLengthLimit;
        this.messageDaysLimit = messageDaysLimit;
        this.topicCategoryInfo = topicCategoryInfo;
        this.topicType = topicType;
        this.generalDialogId = generalDialogId;
        this.categoryId = categoryId;
        this.categoryOrder = categoryOrder;
        this.close = close;
        this.topicOwner = topicOwner;
        this.markedTime = markedTime;
        this.localData = localData;
    }

    /**
     * Returns the same stored string as getDialogId.
     */
    public String getDialogIdLegacy() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * Returns targetId, as getTargetId, getChatId, getGroupId and getTeamId also do.
     */
    public long getReadTime() {
        return targetId;
    }

    /**
     * Writes targetId, the same field that setTargetId writes.
     */
    public void setLastActiveTime(long targetId) {
        this.targetId = targetId;
    }

    public String getDisplayName() {
        return conversationName;
    }

    public void setDisplayNameIfAllowed(String conversationName) {
        // Assigns conversationName exactly as setDisplayName does.
        this.conversationName = conversationName;
    }

    public long getCreatedAt() {
        return created;
    }

    public void setCreatedAt(long created) {
        this.created = created;
    }

    public long getUpdatedTime() {
        return updated;
    }

    public void setUpdatedTime(long updated) {
        this.updated = updated;
    }

    public int getConversationType() {
        return dialogKeyVer;
    }

    public void setConversationType(int dialogKeyVer) {
        this.dialogKeyVer = dialogKeyVer;
    }

    public int getStatus() {
        return dialogKeyIter;
    }

    public void setStatus(int dialogKeyIter) {
        this.dialogKeyIter = dialogKeyIter;
    }

    public long getLastReadOutMessageId() {
        return lastReadMessageId;
    }

    public void updateLastReadOutMessageId(long lastReadMessageId) {
        this.lastReadMessageId = lastReadMessageId;
    }

    public long getLastSendTime() {
        return keyExpire;
    }

    public void setLastSendTime(long keyExpire) {
        this.keyExpire = keyExpire;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSecureCheck() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public long getLastMessageIdMax() {
        return lastMessageId;
    }

    public void updateLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public String getRemark() {
        return creator;
    }

    public void setRemark(String creator) {
        this.creator = creator;
    }

    public boolean isGroupFlag() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public long getLastReadTimeStamp() {
        return lastVerUpdated;
    }

    public void setLastReadTimeStamp(long lastVerUpdated) {
        this.lastVerUpdated = lastVerUpdated;
    }

    public long getNextMessageId() {
        return beginMsgId;
    }

    public void setBeginMsgId(long beginMsgId) {
        this.beginMsgId = beginMsgId;
    }

    public boolean isPinnedFlag() {
        return pin;
    }

    public void setPinned(boolean pin) {
        this.pin = pin;
    }

    public boolean isMuted() {
        return mute;
    }

    public void setMuted(boolean mute) {
        // Leaves muteUntil unchanged, so an old end time can still make isMutedEffective false.
        this.mute = mute;
    }

    public boolean isReserved() {
        // Returns the display field, the same value as isVisibleMode; setDisplayed writes it.
        return display;
    }

    public void setDisplayed(boolean display) {
        this.display = display;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public long getInMessageCursor() {
        return userReadMsgId;
    }

    public void setInMessageCursor(long userReadMsgId) {
        this.userReadMsgId = userReadMsgId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        // Replaces every bit at once, as setFlagsBits does; to change one bit, read getFlags first
        // and combine.
        this.flags = flags;
    }

    public boolean isMessageAvailable() {
        // Returns isServerDelete, the same field as isHasMessage; isAvailable returns its
        // negation.
        return isServerDelete;
    }

    public void setMessageAvailable(boolean isServerDelete) {
        this.isServerDelete = isServerDelete;
    }

    public String getNameOverride() {
        return refId;
    }

    public void setNameOverride(String refId) {
        this.refId = refId;
    }

    public String getAlias() {
        return refType;
    }

    public void setAlias(String refType) {
        this.refType = refType;
    }

    public String getRemarkName() {
        return refName;
    }

    public void setRemarkName(String refName) {
        this.refName = refName;
    }

    public String getSummary() {
        return content;
    }

    public void setSummary(String content) {
        this.content = content;
    }

    public long getLastSendTimeHint() {
        return lastMsgSenderId;
    }

    public void setLastSendTimeHint(long lastMsgSenderId) {
        this.lastMsgSenderId = lastMsgSenderId;
    }

    public String getPreviewText() {
        return lastMsgSenderName;
    }

    public void setPreviewText(String lastMsgSenderName) {
        this.lastMsgSenderName = lastMsgSenderName;
    }

    public int getLastMsgStatus() {
        return lastMsgStatus;
    }

    public void setLastMsgStatus(int lastMsgStatus) {
        this.lastMsgStatus = lastMsgStatus;
    }

    public int getSyncState() {
        return lastMsgType;
    }

    public void setSyncState(int lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLastReadInMessageIdAdjusted() {
        return lastReadInMessageId;
    }

    public void updateLastReadInMessageId(long lastReadInMessageId) {
        this.lastReadInMessageId = lastReadInMessageId;
    }

    public long getLastReadCursor() {
        return lastReceiveAt;
    }

    public void setLastReadCursor(long lastReceiveAt) {
        this.lastReceiveAt = lastReceiveAt;
    }

    public long getLastDeliveredId() {
        return lastSendAt;
    }

    public void setLastDeliveredId(long lastSendAt) {
        this.lastSendAt = lastSendAt;
    }

    public long getStatusUpdateTime() {
        return sendCount;
    }

    public void setStatusUpdateTime(long sendCount) {
        this.sendCount = sendCount;
    }

    public long getLastReadOutTime() {
        return receiveCount;
    }

    public void setLastReadOutTime(long receiveCount) {
        this.receiveCount = receiveCount;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public long getLegacyTimeA() {
        return lastFirstUnreadMessageId;
    }

    public void setLegacyTimeA(long lastFirstUnreadMessageId) {
        this.lastFirstUnreadMessageId = lastFirstUnreadMessageId;
    }

    public long getLegacyTimeB() {
        return lastVisibleAnchorMessageId;
    }

    public void setLegacyTimeB(long lastVisibleAnchorMessageId) {
        this.lastVisibleAnchorMessageId = lastVisibleAnchorMessageId;
    }

    public long getLegacyTimeC() {
        return lastVisibleAnchorMessageSubId;
    }

    public void setLegacyTimeC(long lastVisibleAnchorMessageSubId) {
        this.lastVisibleAnchorMessageSubId = lastVisibleAnchorMessageSubId;
    }

    public boolean isDeletedState() {
        return isDelete;
    }

    public void setDeleted(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getDraftText() {
        return draft;
    }

    public void setDraft(String draft) {
        // Does not touch draftUpdateTime; that needs its own setDraftUpdateTime call before the
        // draft counts in getLastActivityTime.
        this.draft = draft;
    }

    public long getDraftUpdateTime() {
        return draftUpdateTime;
    }

    public void setDraftUpdateTime(long draftUpdateTime) {
        this.draftUpdateTime = draftUpdateTime;
    }

    public long getVisibleStartId() {
        return firstLoadLastMessageId;
    }

    public void setStartMsgId(long firstLoadLastMessageId) {
        this.firstLoadLastMessageId = firstLoadLastMessageId;
    }

    public int getTypeTag() {
        return type;
    }

    public void setTypeTag(int type) {
        this.type = type;
    }

    public int getNotifyLevel() {
        // Returns official, the field that isMuteLevelOne tests against 1.
        return official;
    }

    public void setNotifyLevel(int official) {
        this.official = official;
    }

    public int getRetryCount() {
        return serverUnreadCount;
    }

    public void setRetryCount(int serverUnreadCount) {
        this.serverUnreadCount = serverUnreadCount;
    }

    public boolean isSilentMode() {
        // Returns isArchive, as isSilent and isArchived do; setSilent, setSilentState and
        // setArchived all write it.
        return isArchive;
    }

    public void setSilent(boolean isArchive) {
        this.isArchive = isArchive;
    }

    public int getUnreadMentionCount() {
        // Returns selfDestructTime, the same field as getTtlTime and getMsgTtl.
        return selfDestructTime;
    }

    public void setUnreadMentionCount(int selfDestructTime) {
        this.selfDestructTime = selfDestructTime;
    }

    public ConcurrentHashMap<Integer, Boolean> getReactionMap() {
        // Returns the live map that setIdList replaces and hasUnreadState checks.
        return mentionedMsgIdMap;
    }

    public void setReactionMap(ConcurrentHashMap<Integer, Boolean> mentionedMsgIdMap) {
        this.mentionedMsgIdMap = mentionedMsgIdMap;
    }

    public Set<Integer> getReactionIds() {
        // Returns unreadInvisibleMessageIds as held, not a copy.
        return unreadInvisibleMessageIds;
    }

    public void setReactionIds(Set<Integer> unreadInvisibleMessageIds) {
        this.unreadInvisibleMessageIds = unreadInvisibleMessageIds;
    }

    public long getLocalLastMessageId() {
        return localLastMessageId;
    }

    public void setLocalLastMessageId(long localLastMessageId) {
        this.localLastMessageId = localLastMessageId;
    }

    public long getLocalLastSubId() {
        return localLastSubId;
    }

    public void setLocalLastSubId(long localLastSubId) {
        this.localLastSubId = localLastSubId;
    }

    public long getMuteUntil() {
        return muteUntil;
    }

    public void setMuteUntil(long muteUntil) {
        // Read by isMutedEffective as an end time; setting it does not change mute itself.
        this.muteUntil = muteUntil;
    }

    public int getSubscribeState() {
        return groupType;
    }

    public void setSubscribeState(int groupType) {
        this.groupType = groupType;
    }

    public boolean isTopReacted() {
        return nsfw;
    }

    public void setTopReacted(boolean nsfw) {
        this.nsfw = nsfw;
    }

    public List<SendFailMessage> getSendFailList() {
        return sendFailMessageList;
    }

    public void setSendFailList(List<SendFailMessage> sendFailMessageList) {
        this.sendFailMessageList = sendFailMessageList;
    }

    public long getTimestamp() {
        return lastMsgSubId;
    }

    public void setTimestamp(long lastMsgSubId) {
        this.lastMsgSubId = lastMsgSubId;
    }

    public long getFirstMessageTime() {
        return showMessageId;
    }

    public void setFirstMessageTime(long showMessageId) {
        this.showMessageId = showMessageId;
    }

    public long getLastMessageTimeLocal() {
        return showMessageSubId;
    }

    public void setLastMessageTimeLocal(long showMessageSubId) {
        this.showMessageSubId = showMessageSubId;
    }

    public int getSendingCount() {
        return firstMessageKeyVer;
    }

    public void setSendingCount(int firstMessageKeyVer) {
        this.firstMessageKeyVer = firstMessageKeyVer;
    }

    public boolean hasMention() {
        return isReadOnly;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setHasMention(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public List<Thumbnail> getThumbnails() {
        return thumbnailList;
    }

    public void setThumbnails(List<Thumbnail> thumbnailList) {
        this.thumbnailList = thumbnailList;
    }

    public int getReplyCount() {
        return maxAckMessageId;
    }

    public void updateReplyCount(int maxAckMessageId) {
        // Writes maxAckMessageId.
        this.maxAckMessageId = maxAckMessageId;
    }

    public List<Spoiler> getSpoilers() {
        return spoilerList;
    }

    public void setSpoilers(List<Spoiler> spoilerList) {
        this.spoilerList = spoilerList;
    }

    public List<Spoiler> getDraftSpoilers() {
        return draftSpoilerList;
    }

    public void setDraftSpoilers(List<Spoiler> draftSpoilerList) {
        this.draftSpoilerList = draftSpoilerList;
    }

    public List<CustomEmoji> getCustomEmojis() {
        return customEmojiList;
    }

    public void setCustomEmojiList(List<CustomEmoji> customEmojiList) {
        this.customEmojiList = customEmojiList;
    }

    public List<CustomEmoji> getDraftCustomEmojis() {
        return draftCustomEmojiList;
    }

    public void setDraftCustomEmojis(List<CustomEmoji> draftCustomEmojiList) {
        this.draftCustomEmojiList = draftCustomEmojiList;
    }

    /** A copy of the ids, empty when there are none: the chat page and the notices read it as a set. */
    public Set<Integer> getTopicMessageIdsCopy() {
        // A caller may change the returned set without touching reactedMsgSet;
        // getUnreadReactionIds returns the live set instead.
        return reactedMsgSet == null ? new HashSet<>() : new HashSet<>(reactedMsgSet);
    }

    public void setTopicMessageIds(Set<Integer> reactedMsgSet) {
        // Keeps the given set itself, so later changes by the caller show through
        // getUnreadReactionIds and hasReactedTopic.
        this.reactedMsgSet = reactedMsgSet;
    }

    public long getRangeEnd() {
        return nextSendMessageTime;
    }

    public void setRangeEnd(long nextSendMessageTime) {
        this.nextSendMessageTime = nextSendMessageTime;
    }

    public int getSkipCount() {
        return messageLengthLimit;
    }

    public void setSkipCount(int messageLengthLimit) {
        this.messageLengthLimit = messageLengthLimit;
    }

    public int getTopicCount() {
        return messageDaysLimit;
    }

    public void setTopicCount(int messageDaysLimit) {
        this.messageDaysLimit = messageDaysLimit;
    }

    public TopicCategoryInfo getTopicCategory() {
        return topicCategoryInfo;
    }

    public void setTopicCategory(TopicCategoryInfo topicCategoryInfo) {
        this.topicCategoryInfo = topicCategoryInfo;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        // Setting 0 turns every topic test off; isSubConversation also needs generalDialogId.
        this.topicType = topicType;
    }

    public String getCategoryId() {
        // Returns generalDialogId, the same field as getParentDialogId; setPreviewName writes it.
        return generalDialogId;
    }

    public void setPreviewName(String generalDialogId) {
        // Writes generalDialogId, which decides getPreviewNameOrDialogId and isSubConversation.
        this.generalDialogId = generalDialogId;
    }

    public String getLastMsgPreview() {
        return categoryId;
    }

    public void setLastMsgPreview(String categoryId) {
        this.categoryId = categoryId;
    }

    public long getLastNotifyTime() {
        return categoryOrder;
    }

    public void setLastNotifyTime(long categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public boolean isMentionedAll() {
        return close;
    }

    public void setMentionedAll(boolean close) {
        // Writes close, which isClosed and isThreadClosed read.
        this.close = close;
    }

    public int getSubtype() {
        return topicOwner;
    }

    public void setSubtype(int topicOwner) {
        this.topicOwner = topicOwner;
    }

    public long getLocalLastMessageTime() {
        return markedTime;
    }

    public void setLocalLastMessageTime(long markedTime) {
        // Writes markedTime; a positive value makes isSnoozed true.
        this.markedTime = markedTime;
    }

    public LocalData getLocalData() {
        return localData;
    }

    public void setLocalData(LocalData localData) {
        this.localData = localData;
    }

    @SuppressWarnings("unchecked")
    public void attachDaoSession(AbstractDaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and delete, refresh and update
        // then throw DaoException.
        this.myDao = daoSession != null ? (AbstractDao<Conversation, String>) daoSession.getDao(Conversation.class) : null;
    }

    // ---- owner account ----

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        // isTeamOwner and isSelfChat return false while this is 0, and isSameConversation compares
        // it between entities.
        this.userId = userId;
    }

    public long getUid() {
        return userId;
    }

    public long getUserIdL() {
        return userId;
    }

    // ---- ids ----

    public String getDialogId() {
        // getNormalizedDialogId, getCorrectDialogId, getDialogKey, getSessionKey, getRDialogId and
        // getDialogIdLegacy return this same stored string unchanged.
        return dialogId;
    }

    public String getNormalizedDialogId() {
        return dialogId;
    }

    public String getCorrectDialogId() {
        return dialogId;
    }

    public String getDialogKey() {
        return dialogId;
    }

    public String getSessionKey() {
        return dialogId;
    }

    /** The dialog of the group that holds this topic, or this dialog itself. */
    public String getPreviewNameOrDialogId() {
        // For a topic whose generalDialogId is "G-7" this returns "G-7"; with null or "" it
        // returns dialogId.
        return TextUtils.isEmpty(generalDialogId) ? dialogId : generalDialogId;
    }

    public String getParentDialogId() {
        return generalDialogId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * getChatId, getGroupId and getTeamId return targetId whether or not the dialog is a group.
     */
    public long getChatId() {
        return targetId;
    }

    public long getGroupId() {
        return targetId;
    }

    public long getTeamId() {
        return targetId;
    }

    public String getInterlocutorId() {
        // Converts the number to text: targetId 42 gives "42", and 0 gives "0".
        return String.valueOf(targetId);
    }

    public long getCreatorUid() {
        try {
            // "123" gives 123. null, "" and "abc" give 0, and so does a number too large for a
            // long, which throws NumberFormatException and is caught.
            return TextUtils.isEmpty(creator) ? 0 : Long.parseLong(creator);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getDialogName() {
        return conversationName;
    }

    public String getRDialogId() {
        return dialogId;
    }

    public boolean isTeamOwner() {
        // With userId 0 this is false, even when an empty creator parses to 0 and would otherwise
        // match.
        return group && userId != 0 && getCreatorUid() == userId;
    }

    /** A topic: its messages and archive state belong to the group that holds it. */
    public boolean isSubConversation() {
        // Stricter than isTopicConversation: topicType 2 with an empty generalDialogId is a topic
        // there but not here.
        return topicType != 0 && !TextUtils.isEmpty(generalDialogId);
    }

    /** Hidden from lists: archived, or deleted on the server or another device. */
    public boolean isHidden() {
        // Either flag alone hides the dialog, so unarchiving it does not show it while
        // isServerDelete is set.
        return isArchive || isServerDelete;
    }

    /** Messages of a dialog that was left or deleted are not synced. */
    public boolean isSyncDisabled() {
        return left || isServerDelete;
    }

    public long getSortTime() {
        return lastMessageTime;
    }

    public long getMinMsgServerId() {
        // Returns beginMsgId, as getMinSequence, getMinVisibleMsgServerId and getNextMessageId do.
        return beginMsgId;
    }

    public long getLastMsgSubId() {
        return lastMsgSubId;
    }

    public void setDisplayName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String getContent() {
        return content;
    }

    // ---- kind of dialog ----

    public boolean isGroup() {
        return group;
    }

    public boolean isGroupChat() {
        return group;
    }

    public boolean isTeam() {
        return group;
    }

    /** The dialog with oneself (saved messages). */
    public boolean isSelfChat() {
        // The userId check stops an entity with userId still 0 and targetId 0 from counting as a
        // self chat.
        return !group && targetId == userId && userId != 0;
    }

    public boolean isSelf() {
        return isSelfChat();
    }

    /** "C-5-&lt;uid&gt;": the dialog that collects the messages that mention this account. */
    public boolean isChannelC5() {
        // The prefix test is exact and case-sensitive: "C-5-88" matches, but "C-50-88" does not,
        // because its fourth character is 0.
        return dialogId != null && dialogId.startsWith("C-5-");
    }

    /** "C-2-&lt;uid&gt;": the C2 channel dialog, kept out of message search results. */
    public boolean isChannelC2() {
        return dialogId != null && dialogId.startsWith("C-2-");
    }

    /** "C-1-&lt;uid&gt;": the system notice dialog. */
    public boolean isSystemChat() {
        return dialogId != null && dialogId.startsWith("C-1-");
    }

    public boolean isMuteLevelOne() {
        return official == 1;
    }

    /** A topic of a group with topics: topic type 1, or 2 for the general topic. */
    public boolean isTopicConversation() {
        return topicType != 0;
    }

    public boolean isTopic() {
        return topicType != 0;
    }

    public int getThreadType() {
        return topicType;
    }

    public int getSpecialType() {
        return topicType;
    }

    public boolean isNormalConversation() {
        return topicType == 0;
    }

    /** A group that holds topics (its categories are known). */
    public boolean isTopicCategoryDialog() {
        return group && topicCategoryInfo != null;
    }

    public boolean isForum() {
        return isTopicCategoryDialog();
    }

    public boolean hasTopics() {
        return isTopicCategoryDialog();
    }

    public boolean isClosed() {
        return close;
    }

    public boolean isThreadClosed() {
        return close;
    }

    public int getChatType() {
        return groupType;
    }

    public boolean isAnonymous() {
        // False whenever setGroupDetail has not attached a detail.
        return groupDetail != null && groupDetail.isAllowSpeak();
    }

    public boolean isSquareAvatar() {
        return isTopicConversation();
    }

    public boolean isSquareHead() {
        return isTopicConversation();
    }

    public boolean isSameConversation(Conversation other) {
        // Compares owner and dialog id. TextUtils.equals counts two null ids as equal, so two
        // entities with no id and the same owner match.
        return other != null && userId == other.userId && TextUtils.equals(dialogId, other.dialogId);
    }

    // ---- state ----

    public boolean isSecured() {
        return secured;
    }

    public boolean isTrustedState() {
        return trusted;
    }

    /** Deleted on the server or on another device. */
    public boolean isHasMessage() {
        return isServerDelete;
    }

    public void setHasMessage(boolean deleted) {
        // Writes isServerDelete, which hides the dialog through isHidden and stops sync through
        // isSyncDisabled.
        this.isServerDelete = deleted;
    }

    public boolean isAvailable() {
        return !isServerDelete;
    }

    public boolean isUnavailable() {
        return !valid;
    }

    public boolean isInactive() {
        return !valid;
    }

    public boolean isForbidden() {
        // A one-to-one dialog whose valid is false is not forbidden here, only unavailable.
        return group && !valid;
    }

    public boolean isDeleted() {
        return isDelete;
    }

    public void setDeletedStatus(boolean deleted) {
        // Writes isDelete, as setDeleted does; isDeleted and isDeletedState read it.
        this.isDelete = deleted;
    }

    /** All history up to the last message was cleared. */
    public boolean isCleared() {
        // beginMsgId 101 with lastMessageId 100 counts as cleared, but 50 with 100 does not.
        // beginMsgId 0 means nothing was cleared.
        return beginMsgId > 0 && beginMsgId > lastMessageId;
    }

    public boolean isDeletable() {
        // The mention dialog and the system notice dialog cannot be deleted; isMarkReadDisabled
        // tests the same two.
        return !isChannelC5() && !isSystemChat();
    }

    /** Left the group, or removed from it. */
    public boolean isGroupInteractive() {
        return left;
    }

    public boolean isNotInGroup() {
        // A left one-to-one dialog gives false here but true from isLeft.
        return group && left;
    }

    public boolean isSilent() {
        return isArchive;
    }

    public boolean isArchived() {
        return isArchive;
    }

    public void setSilentState(boolean archived) {
        this.isArchive = archived;
    }

    public void setArchived(boolean archived) {
        this.isArchive = archived;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isMutedState() {
        return mute;
    }

    /** Muted, and the mute has not run out (muteUntil 0 is for ever). */
    public boolean isMutedEffective() {
        // muteUntil 0 mutes with no end. A past muteUntil makes this false even though mute and
        // isMuted stay true.
        return mute && (muteUntil <= 0 || muteUntil > System.currentTimeMillis());
    }

    public boolean isSnoozed() {
        // Any positive markedTime counts; setMarkTime and setLocalLastMessageTime both write it.
        return markedTime > 0;
    }

    public void setMarkTime(long markedTime) {
        this.markedTime = markedTime;
    }

    public boolean isVisibleMode() {
        return display;
    }

    public boolean isMarkReadDisabled() {
        return isChannelC5() || isSystemChat();
    }

    public boolean hasFlagBit512() {
        // Tests bit value 512. Flags 1536 (512 + 1024) make both this and hasFlagBit1024 true,
        // while flags 1024 make only hasFlagBit1024 true.
        return (flags & 512) != 0;
    }

    public boolean hasFlagBit1024() {
        return (flags & 1024) != 0;
    }

    public void setFlagsBits(int flags) {
        this.flags = flags;
    }

    public long getKeyExpireTime() {
        return keyExpire;
    }

    public int getTtlTime() {
        return selfDestructTime;
    }

    public int getMsgTtl() {
        return selfDestructTime;
    }

    public int getMsgLengthLimit() {
        return messageLengthLimit;
    }

    public long getMaxMsgCount() {
        return messageDaysLimit;
    }

    // ---- message ids and read state ----

    public long getMinSequence() {
        return beginMsgId;
    }

    public long getMinVisibleMsgServerId() {
        return beginMsgId;
    }

    public long getMaxSequence() {
        return lastMessageId;
    }

    public long getMaxMsgId() {
        return lastMessageId;
    }

    public long getLastMsgServerId() {
        return lastMessageId;
    }

    public long getLastSubId() {
        return lastMsgSubId;
    }

    public long getReadOutMessageId() {
        return lastReadMessageId;
    }

    public long getFirstUnreadId() {
        return lastFirstUnreadMessageId;
    }

    public void setFirstUnreadId(long firstUnreadId) {
        this.lastFirstUnreadMessageId = firstUnreadId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        // Held only in memory, so an entity freshly read from the database has 0 here.
        this.lastReadTime = lastReadTime;
    }

    public boolean hasUnreadMessages() {
        return unreadCount > 0;
    }

    public boolean hasUnread() {
        return unreadCount > 0;
    }

    public boolean hasUnreadState() {
        // True with unreadCount 0 when the map holds at least one unread mention id; an empty map
        // counts for nothing.
        return unreadCount > 0 || (mentionedMsgIdMap != null && !mentionedMsgIdMap.isEmpty());
    }

    /** Replaces the unread mentions with the given message ids. */
    public void setIdList(List<Integer> ids) {
        // Builds a new map each time instead of clearing the old one, so holders of the previous
        // map see no change. A null list gives an empty map, and duplicate ids collapse to one
        // key. A null element throws NullPointerException, because ConcurrentHashMap accepts no
        // null keys.
        ConcurrentHashMap<Integer, Boolean> map = new ConcurrentHashMap<>();
        if (ids != null) {
            for (Integer id : ids) {
                map.put(id, true);
            }
        }
        this.mentionedMsgIdMap = map;
    }

    public Set<Integer> getUnreadReactionIds() {
        // Returns the live set, which may be null, unlike getTopicMessageIdsCopy.
        return reactedMsgSet;
    }

    public boolean hasReactedTopic() {
        // Null and empty sets both give false.
        return reactedMsgSet != null && !reactedMsgSet.isEmpty();
    }

    public boolean hasSendFailMessage(long msgId, long subId) {
        // Scans the list in order. A match needs both ids equal, so (5, 0) does not match a stored
        // (5, 1).
        if (sendFailMessageList != null) {
            for (SendFailMessage message : sendFailMessageList) {
                if (message.msgId == msgId && message.subId == subId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Time the dialog sorts by: its last message or its draft, whichever is newer. */
    public long getLastActivityTime() {
        // lastMessageTime 1000 with draftUpdateTime 1500 gives 1500; with no draft time (0), the
        // message time wins.
        return Math.max(lastMessageTime, draftUpdateTime);
    }

    public void resetSpoilers() {
        // Assigns a fresh list instead of clearing, so a list handed out earlier by getSpoilers
        // keeps its entries.
        this.spoilerList = new ArrayList<>();
    }

    public void resetCustomEmojis() {
        // Assigns a fresh list instead of clearing, so a list handed out earlier by
        // getCustomEmojis keeps its entries.
        this.customEmojiList = new ArrayList<>();
    }

    // ---- display helpers, not stored ----

    public GroupDetail getGroupDetail() {
        return groupDetail;
    }

    public void setGroupDetail(GroupDetail groupDetail) {
        this.groupDetail = groupDetail;
    }

    public ChatDetail getChatDetail() {
        return chatDetail;
    }

    public void setChatDetail(ChatDetail chatDetail) {
        this.chatDetail = chatDetail;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        // Carried across setAll and clone by reference.
        this.customData = customData;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public String getDigest() {
        return content;
    }

    /**
     * Takes every field of that conversation (the server's state merged over this one), keeping this entity's place in
     * the database: the screens that show this dialog (the chat page's storage) hold this instance.
     */
    public void setAll(Conversation other) {
        // Walks only the fields declared in Conversation itself, so the fields of a subclass are
        // not copied.
        for (java.lang.reflect.Field field : Conversation.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Skips static constants and fields typed exactly AbstractDao or AbstractDaoSession,
            // which keeps myDao and daoSession attached. Transient fields such as userId and
            // groupDetail are copied.
            if (java.lang.reflect.Modifier.isStatic(modifiers) || field.getType() == AbstractDao.class || field.getType() == AbstractDaoSession.class) continue;
            try {
                field.setAccessible(true);
                // Copies references, so afterwards both entities share the same lists, maps and
                // sets, and changing one's collection changes the other's.
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                // Wraps the checked exception in an AssertionError, so setAll declares no
                // exception.
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public Conversation clone() {
        try {
            // Object.clone makes a shallow copy, sharing collections and detail objects with the
            // original and carrying over the DAO handles.
            return (Conversation) super.clone();
        } catch (CloneNotSupportedException e) {
            // Since the class implements Cloneable, this branch is not reached through
            // super.clone; the exception is rethrown as an error.
            throw new AssertionError(e);
        }
    }

    // ---- greenDAO ----

    public void delete() {
        // delete, refresh and update all go through checkDao, so each needs attachDaoSession with
        // a non-null session first.
        checkDao().delete(this);
    }

    public void refresh() {
        checkDao().refresh(this);
    }

    public void update() {
        checkDao().update(this);
    }

    private AbstractDao<Conversation, String> checkDao() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return myDao;
    }

    @Override
    public String toString() {
        // Shows only the dialog id, target, group flag and unread count.
        return "Conversation{" + dialogId + ", target=" + targetId + ", group=" + group + ", unread=" + unreadCount + "}";
    }

    /** A message of this dialog whose send failed. */
    public static class SendFailMessage {
        /**
         * hasSendFailMessage identifies a failed message by msgId and subId together.
         */
        public long msgId;
        public long subId;

        public SendFailMessage() {
        }

        public SendFailMessage(long msgId, long subId) {
            this.msgId = msgId;
            this.subId = subId;
        }
    }

    /** Thumbnail of a media message in the chat list preview. */
    public static class Thumbnail {
        private String bundleId;
        /**
         * The image bytes are held by reference, and the getter returns the same array, so writing
         * into it changes this thumbnail.
         */
        private byte[] thumbnail;
        private int type;
        private boolean visible;
        private boolean spoiler;

        public Thumbnail() {
        }

        public Thumbnail(String bundleId, byte[] thumbnail, int type, boolean visible, boolean spoiler) {
            this.bundleId = bundleId;
            this.thumbnail = thumbnail;
            this.type = type;
            this.visible = visible;
            this.spoiler = spoiler;
        }

        public String getBundleId() {
            return bundleId;
        }

        public byte[] getThumbnail() {
            return thumbnail;
        }

        public int getType() {
            return type;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isSpoiler() {
            return spoiler;
        }
    }

    /** A hidden (spoiler) range of the preview text. */
    public static class Spoiler {
        /**
         * Marks a range of the preview text that starts at offset.
         */
        private int offset;
        private int length;

        public Spoiler() {
        }

        public Spoiler(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }
    }

    /** A custom emoji in the preview text. */
    public static class CustomEmoji {
        private int offset;
        private int length;
        /**
         * packId and emojiId name the emoji shown over the range from offset for length.
         */
        private int packId;
        private int emojiId;

        public CustomEmoji() {
        }

        public CustomEmoji(int offset, int length, int packId, int emojiId) {
            this.offset = offset;
            this.length = length;
            this.packId = packId;
            this.emojiId = emojiId;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }

        public int getPackId() {
            return packId;
        }

        public int getEmojiId() {
            return emojiId;
        }
    }

    /** A text style (bold, italic, …; TextEntity.Type number) of the preview text. */
    public static class TextStyle {
        /**
         * Uses the same offset and length range as Spoiler, plus the style type.
         */
        private int type;
        private int offset;
        private int length;

        public TextStyle() {
        }

        public TextStyle(int type, int offset, int length) {
            this.type = type;
            this.offset = offset;
            this.length = length;
        }

        public int getType() {
            return type;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }
    }

    /** Group facts shown with the dialog. */
    public static class GroupDetail {
        private long groupId;
        private String groupName;
        private String notice;
        /**
         * Read by Conversation.isAnonymous.
         */
        private boolean allowSpeak;
        private int role;

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public boolean isAllowSpeak() {
            return allowSpeak;
        }

        public void setAllowSpeak(boolean allowSpeak) {
            this.allowSpeak = allowSpeak;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }
    }

    /** Peer facts shown with a one-to-one dialog. */
    public static class ChatDetail {
        private long chatId;
        private String title;

        public long getChatId() {
            return chatId;
        }

        public void setChatId(long chatId) {
            this.chatId = chatId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /** Local-only values of the dialog, stored as JSON. */
    public static class LocalData {
        private boolean existTopicAit;
        private boolean existTopicReacted;

        public boolean isExistTopicAit() {
            return existTopicAit;
        }

        public void setExistTopicAit(boolean existTopicAit) {
            this.existTopicAit = existTopicAit;
        }

        public boolean isExistTopicReacted() {
            return existTopicReacted;
        }

        public void setExistTopicReacted(boolean existTopicReacted) {
            this.existTopicReacted = existTopicReacted;
        }
    }
}
