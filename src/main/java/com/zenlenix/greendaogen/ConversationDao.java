/*
 * Maps Conversation objects to and from rows of the SQLite table dialog_info_store for greenDAO,
 * using one text primary key and 82 other columns. Writes go through either bindValues overload,
 * which fills a prepared statement's parameters 1 to 83 in column order. Reads go through readKey
 * and the two readEntity overloads, which take the same columns back from cursor positions offset
 * + 0 to offset + 82. The map, the sets, the lists and the two object-valued fields are stored as
 * TEXT, each through its own converter instance. createTable, the bind methods, the read methods
 * and Properties all share one column order, so adding, removing or moving a column means editing
 * all of them together.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.TopicCategoryInfo;
import com.zenlenix.database.util.ConversationLocalDataConverter;
import com.zenlenix.database.util.CustomEmojiConverter;
import com.zenlenix.database.util.IntegerSetConverter;
import com.zenlenix.database.util.MentionedListConverter;
import com.zenlenix.database.util.SendFailMessageConverter;
import com.zenlenix.database.util.SpoilerConverter;
import com.zenlenix.database.util.ThumbnailConverter;
import com.zenlenix.database.util.TopicCategoryInfoConverter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO keyed by the String stored in dialog_id. The AbstractDao base class runs inserts, loads and
 * queries, and calls back into the overrides below for binding, reading and key handling.
 */
public class ConversationDao extends AbstractDao<Conversation, String> {

    /**
     * Must match the table name written into createTable and dropTable. Those methods build their
     * SQL from literal text and do not read this constant.
     */
    public static final String TABLENAME = "dialog_info_store";
    /**
     * Encodes the ConcurrentHashMap held in MENTIONED_MSG_ID_MAP (schema position 51, bind index
     * 52). It is called only on non-null values, both when binding and when reading, because the
     * read side checks cursor.isNull first.
     */
    private final MentionedListConverter mentionedMsgIdMapConverter = new MentionedListConverter();
    /**
     * Encodes and decodes the integer set in UNREAD_INVISIBLE_MESSAGE_IDS (position 52).
     * REACTED_MSG_SET uses a separate IntegerSetConverter instance, so each column keeps its own
     * converter object.
     */
    private final IntegerSetConverter unreadInvisibleMessageIdsConverter = new IntegerSetConverter();
    /**
     * Handles the SendFailMessage list stored in SEND_FAIL_MESSAGE_LIST, position 58, bind index
     * 59.
     */
    private final SendFailMessageConverter sendFailMessageListConverter = new SendFailMessageConverter();
    /**
     * Handles the Thumbnail list in THUMBNAIL_LIST, position 64, bind index 65.
     */
    private final ThumbnailConverter thumbnailListConverter = new ThumbnailConverter();
    /**
     * Converter for SPOILER_LIST (position 66). The draft spoiler column uses the instance
     * declared next, even though both belong to the same converter class.
     */
    private final SpoilerConverter spoilerListConverter = new SpoilerConverter();
    /**
     * Converter for DRAFT_SPOILER_LIST, position 67, bind index 68.
     */
    private final SpoilerConverter draftSpoilerListConverter = new SpoilerConverter();
    /**
     * Converter for CUSTOM_EMOJI_LIST, position 68, bind index 69. A second instance of the same
     * class serves the draft list.
     */
    private final CustomEmojiConverter customEmojiListConverter = new CustomEmojiConverter();
    /**
     * Converter for DRAFT_CUSTOM_EMOJI_LIST, position 69, bind index 70.
     */
    private final CustomEmojiConverter draftCustomEmojiListConverter = new CustomEmojiConverter();
    /**
     * Converter for REACTED_MSG_SET, position 70. On write it receives the set returned by
     * getTopicMessageIdsCopy, and on in-place read its result goes to setTopicMessageIds.
     */
    private final IntegerSetConverter reactedMsgSetConverter = new IntegerSetConverter();
    /**
     * Converter for the single TopicCategoryInfo object stored as text in TOPIC_CATEGORY_INFO,
     * position 74, bind index 75.
     */
    private final TopicCategoryInfoConverter topicCategoryInfoConverter = new TopicCategoryInfoConverter();
    /**
     * Converter for Conversation.LocalData in LOCAL_DATA, the last column (position 82, bind index
     * 83).
     */
    private final ConversationLocalDataConverter localDataConverter = new ConversationLocalDataConverter();
    /**
     * Session handed to each entity in attachEntity. It stays null when the one-argument
     * constructor is used, so entities attached through such a DAO receive null.
     */
    private DaoSession daoSession;

    /**
     * Builds a DAO without a session; attachEntity then passes null to each entity's
     * attachDaoSession.
     */
    public ConversationDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds a DAO bound to a session. The session is kept both by the base class and in the local
     * daoSession field that attachEntity reads.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Stored here because attachEntity takes the session from this field.
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Prefix shared by the CREATE TABLE statement and both CREATE INDEX statements. With
        // ifNotExists true, the method can run against a database that already has the table and
        // indexes. With false, an existing table makes the first execSQL fail, and no index
        // statement runs.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Each line of the statement is one column in position order, and its trailing comment
        // gives the position and field name. Primitive fields map to INTEGER NOT NULL, with
        // booleans as 0 or 1. Strings and converter-encoded values map to nullable TEXT, because
        // the bind methods leave a parameter unbound, and therefore NULL, when the value is null.
        // The primary key is dialog_id TEXT, so rows are addressed by that string rather than by
        // SQLite's rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"dialog_info_store\" (" + //
                "\"dialog_id\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: dialogId
                "\"target_id\" INTEGER NOT NULL ," + // 1: targetId
                "\"name\" TEXT," + // 2: conversationName
                "\"create_time\" INTEGER NOT NULL ," + // 3: created
                "\"update_time\" INTEGER NOT NULL ," + // 4: updated
                "\"dialog_key_ver\" INTEGER NOT NULL ," + // 5: dialogKeyVer
                "\"dialog_key_iter\" INTEGER NOT NULL ," + // 6: dialogKeyIter
                "\"last_read_message_id\" INTEGER NOT NULL ," + // 7: lastReadMessageId
                "\"key_expire\" INTEGER NOT NULL ," + // 8: keyExpire
                "\"key_valid\" INTEGER NOT NULL ," + // 9: valid
                "\"is_secured\" INTEGER NOT NULL ," + // 10: secured
                "\"last_message_id\" INTEGER NOT NULL ," + // 11: lastMessageId
                "\"is_trusted\" INTEGER NOT NULL ," + // 12: trusted
                "\"creator_id\" TEXT," + // 13: creator
                "\"is_group\" INTEGER NOT NULL ," + // 14: group
                "\"last_ver_updated\" INTEGER NOT NULL ," + // 15: lastVerUpdated
                "\"begin_message_id\" INTEGER NOT NULL ," + // 16: beginMsgId
                "\"is_pin\" INTEGER NOT NULL ," + // 17: pin
                "\"is_mute\" INTEGER NOT NULL ," + // 18: mute
                "\"is_display\" INTEGER NOT NULL ," + // 19: display
                "\"is_left\" INTEGER NOT NULL ," + // 20: left
                "\"USER_READ_MSG_ID\" INTEGER NOT NULL ," + // 21: userReadMsgId
                "\"FLAGS\" INTEGER NOT NULL ," + // 22: flags
                "\"IS_SERVER_DELETE\" INTEGER NOT NULL ," + // 23: isServerDelete
                "\"REF_ID\" TEXT," + // 24: refId
                "\"REF_TYPE\" TEXT," + // 25: refType
                "\"REF_NAME\" TEXT," + // 26: refName
                "\"last_msg_content\" TEXT," + // 27: content
                "\"LAST_MSG_SENDER_ID\" INTEGER NOT NULL ," + // 28: lastMsgSenderId
                "\"LAST_MSG_SENDER_NAME\" TEXT," + // 29: lastMsgSenderName
                "\"LAST_MSG_STATUS\" INTEGER NOT NULL ," + // 30: lastMsgStatus
                "\"LAST_MSG_TYPE\" INTEGER NOT NULL ," + // 31: lastMsgType
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 32: unreadCount
                "\"LAST_READ_IN_MESSAGE_ID\" INTEGER NOT NULL ," + // 33: lastReadInMessageId
                "\"LAST_RECEIVE_AT\" INTEGER NOT NULL ," + // 34: lastReceiveAt
                "\"LAST_SEND_AT\" INTEGER NOT NULL ," + // 35: lastSendAt
                "\"SEND_COUNT\" INTEGER NOT NULL ," + // 36: sendCount
                "\"RECEIVE_COUNT\" INTEGER NOT NULL ," + // 37: receiveCount
                "\"LAST_MESSAGE_TIME\" INTEGER NOT NULL ," + // 38: lastMessageTime
                "\"LAST_FIRST_UNREAD_MESSAGE_ID\" INTEGER NOT NULL ," + // 39: lastFirstUnreadMessageId
                "\"LAST_VISIBLE_ANCHOR_MESSAGE_ID\" INTEGER NOT NULL ," + // 40: lastVisibleAnchorMessageId
                "\"LAST_VISIBLE_ANCHOR_MESSAGE_SUB_ID\" INTEGER NOT NULL ," + // 41: lastVisibleAnchorMessageSubId
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 42: isDelete
                "\"DRAFT\" TEXT," + // 43: draft
                "\"DRAFT_UPDATE_TIME\" INTEGER NOT NULL ," + // 44: draftUpdateTime
                "\"FIRST_LOAD_LAST_MESSAGE_ID\" INTEGER NOT NULL ," + // 45: firstLoadLastMessageId
                "\"TYPE\" INTEGER NOT NULL ," + // 46: type
                "\"OFFICIAL\" INTEGER NOT NULL ," + // 47: official
                "\"SERVER_UNREAD_COUNT\" INTEGER NOT NULL ," + // 48: serverUnreadCount
                "\"IS_ARCHIVE\" INTEGER NOT NULL ," + // 49: isArchive
                "\"SELF_DESTRUCT_TIME\" INTEGER NOT NULL ," + // 50: selfDestructTime
                "\"MENTIONED_MSG_ID_MAP\" TEXT," + // 51: mentionedMsgIdMap
                "\"UNREAD_INVISIBLE_MESSAGE_IDS\" TEXT," + // 52: unreadInvisibleMessageIds
                "\"LOCAL_LAST_MESSAGE_ID\" INTEGER NOT NULL ," + // 53: localLastMessageId
                "\"LOCAL_LAST_SUB_ID\" INTEGER NOT NULL ," + // 54: localLastSubId
                "\"MUTE_UNTIL\" INTEGER NOT NULL ," + // 55: muteUntil
                "\"GROUP_TYPE\" INTEGER NOT NULL ," + // 56: groupType
                "\"NSFW\" INTEGER NOT NULL ," + // 57: nsfw
                "\"SEND_FAIL_MESSAGE_LIST\" TEXT," + // 58: sendFailMessageList
                "\"LAST_MSG_SUB_ID\" INTEGER NOT NULL ," + // 59: lastMsgSubId
                "\"SHOW_MESSAGE_ID\" INTEGER NOT NULL ," + // 60: showMessageId
                "\"SHOW_MESSAGE_SUB_ID\" INTEGER NOT NULL ," + // 61: showMessageSubId
                "\"FIRST_MESSAGE_KEY_VER\" INTEGER NOT NULL ," + // 62: firstMessageKeyVer
                "\"IS_READ_ONLY\" INTEGER NOT NULL ," + // 63: isReadOnly
                "\"THUMBNAIL_LIST\" TEXT," + // 64: thumbnailList
                "\"MAX_ACK_MESSAGE_ID\" INTEGER NOT NULL ," + // 65: maxAckMessageId
                "\"SPOILER_LIST\" TEXT," + // 66: spoilerList
                "\"DRAFT_SPOILER_LIST\" TEXT," + // 67: draftSpoilerList
                "\"CUSTOM_EMOJI_LIST\" TEXT," + // 68: customEmojiList
                "\"DRAFT_CUSTOM_EMOJI_LIST\" TEXT," + // 69: draftCustomEmojiList
                "\"REACTED_MSG_SET\" TEXT," + // 70: reactedMsgSet
                "\"NEXT_SEND_MESSAGE_TIME\" INTEGER NOT NULL ," + // 71: nextSendMessageTime
                "\"MESSAGE_LENGTH_LIMIT\" INTEGER NOT NULL ," + // 72: messageLengthLimit
                "\"MESSAGE_DAYS_LIMIT\" INTEGER NOT NULL ," + // 73: messageDaysLimit
                "\"TOPIC_CATEGORY_INFO\" TEXT," + // 74: topicCategoryInfo
                "\"TOPIC_TYPE\" INTEGER NOT NULL ," + // 75: topicType
                "\"GENERAL_DIALOG_ID\" TEXT," + // 76: generalDialogId
                "\"CATEGORY_ID\" TEXT," + // 77: categoryId
                "\"CATEGORY_ORDER\" INTEGER NOT NULL ," + // 78: categoryOrder
                "\"CLOSE\" INTEGER NOT NULL ," + // 79: close
                "\"TOPIC_OWNER\" INTEGER NOT NULL ," + // 80: topicOwner
                "\"MARKED_TIME\" INTEGER NOT NULL ," + // 81: markedTime
                "\"LOCAL_DATA\" TEXT);"); // 82: localData
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_dialog_info_store_name ON \"dialog_info_store\"" +
                " (\"name\" ASC);");
        // Index on update_time, ascending; the index just above covers name. Both are created
        // after the table because CREATE INDEX needs the table to exist.
        db.execSQL("CREATE INDEX " + constraint + "IDX_dialog_info_store_update_time ON \"dialog_info_store\"" +
                " (\"update_time\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail. SQLite drops the two
        // indexes from createTable together with the table, so no separate DROP INDEX is issued.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"dialog_info_store\"";
        db.execSQL(sql);
    }

    /**
     * Always true, so the AbstractDao base class treats Conversation as an updateable entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(Conversation entity) {
        // The base class's own attach step runs first; only then does the entity receive this
        // DAO's session.
        super.attachEntity(entity);
        // Passes the stored session, which is null for a DAO built with the one-argument
        // constructor.
        entity.attachDaoSession(daoSession);
    }

    @Override
    public String getKey(Conversation entity) {
        // A null entity yields a null key rather than an exception. Otherwise the key is the
        // dialog id string that is bound at parameter 1 and read back from position 0.
        if (entity != null) {
            return entity.getDialogIdLegacy();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Conversation entity) {
        // Every call throws UnsupportedOperationException. Code that asks this DAO whether a
        // Conversation already has a key gets an exception instead of a boolean.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice, so it is at offset + 0. With offset 0 that
        // is dialog_id, and with offset 5 it is cursor column 5.
        return cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(Conversation entity, long rowId) {
        // The rowid SQLite assigns on insert is ignored. The key is the caller-supplied dialog id
        // string, so after insert the entity's key is the same value that was bound at parameter
        // 1.
        return entity.getDialogIdLegacy();
    }

    /**
     * Fills a greenDAO DatabaseStatement from one Conversation. Parameter indexes are 1-based, so
     * the value for schema position n goes to index n + 1: position 0, dialog_id, is index 1, and
     * position 82, LOCAL_DATA, is index 83. The SQLiteStatement overload below binds the same
     * values in the same order, and the two must stay identical or stored rows would depend on
     * which statement type the base class uses.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // Clearing first resets every parameter to NULL, which is what makes a skipped null String
        // or collection store NULL. Without it, a reused statement would keep the previous
        // entity's value in that slot.
        stmt.clearBindings();
        // The primary key is bound with no null check, unlike every other String column.
        stmt.bindString(1, entity.getDialogIdLegacy());
        // Parameter 2 fills target_id (position 1) from getReadTime. The in-place readEntity
        // writes that column back through setLastActiveTime, so the two sides use differently
        // named methods for the same column.
        stmt.bindLong(2, entity.getReadTime());

        // Strings are bound only when non-null. A null leaves the slot as NULL from clearBindings,
        // and readEntity turns that NULL back into null.
        String conversationName = entity.getDisplayName();
        if (conversationName != null) {
            stmt.bindString(3, conversationName);
        }
        // Parameters 4 and 5 fill create_time and update_time. update_time is also indexed, so the
        // value from getUpdatedTime is what that index is built on.
        stmt.bindLong(4, entity.getCreatedAt());
        stmt.bindLong(5, entity.getUpdatedTime());
        // Parameters 6 and 7 fill dialog_key_ver and dialog_key_iter, which readEntity reads back
        // as int.
        stmt.bindLong(6, entity.getConversationType());
        stmt.bindLong(7, entity.getStatus());
        // Parameter 8 is last_read_message_id and parameter 9 is key_expire, taken from
        // getLastReadOutMessageId and getLastSendTime in that order.
        stmt.bindLong(8, entity.getLastReadOutMessageId());
        stmt.bindLong(9, entity.getLastSendTime());
        // Booleans are stored as 1 or 0 in INTEGER NOT NULL columns, and readEntity maps any
        // nonzero value back to true. Parameters 10 and 11 are key_valid and is_secured.
        stmt.bindLong(10, entity.isValid() ? 1L : 0L);
        stmt.bindLong(11, entity.isSecureCheck() ? 1L : 0L);
        // Parameter 12 fills last_message_id. On the in-place read path that column returns
        // through updateLastMessageId rather than a set method.
        stmt.bindLong(12, entity.getLastMessageIdMax());
        stmt.bindLong(13, entity.isTrusted() ? 1L : 0L);

        // creator_id (position 13) is filled from getRemark and restored through setRemark.
        String creator = entity.getRemark();
        if (creator != null) {
            stmt.bindString(14, creator);
        }
        // Parameters 15 to 21 cover is_group, last_ver_updated, begin_message_id and the four
        // flags is_pin, is_mute, is_display and is_left.
        stmt.bindLong(15, entity.isGroupFlag() ? 1L : 0L);
        stmt.bindLong(16, entity.getLastReadTimeStamp());
        stmt.bindLong(17, entity.getNextMessageId());
        stmt.bindLong(18, entity.isPinnedFlag() ? 1L : 0L);
        stmt.bindLong(19, entity.isMuted() ? 1L : 0L);
        // is_display is filled from isReserved and read back in place through setDisplayed.
        stmt.bindLong(20, entity.isReserved() ? 1L : 0L);
        stmt.bindLong(21, entity.isLeft() ? 1L : 0L);
        // Parameter 22 is USER_READ_MSG_ID, 23 is FLAGS, and 24 is IS_SERVER_DELETE, stored as 0
        // or 1 from isMessageAvailable.
        stmt.bindLong(22, entity.getInMessageCursor());
        stmt.bindLong(23, entity.getFlags());
        stmt.bindLong(24, entity.isMessageAvailable() ? 1L : 0L);

        // Positions 24 to 26 are REF_ID, REF_TYPE and REF_NAME, filled from getNameOverride,
        // getAlias and getRemarkName in that order. Each is optional text.
        String refId = entity.getNameOverride();
        if (refId != null) {
            stmt.bindString(25, refId);
        }

        String refType = entity.getAlias();
        if (refType != null) {
            stmt.bindString(26, refType);
        }

        String refName = entity.getRemarkName();
        if (refName != null) {
            stmt.bindString(27, refName);
        }

        // last_msg_content (position 27) holds the value from getSummary; content is that column's
        // field name in the schema.
        String content = entity.getSummary();
        if (content != null) {
            stmt.bindString(28, content);
        }
        // Parameter 29 is LAST_MSG_SENDER_ID from getLastSendTimeHint. It is followed at 30 by
        // LAST_MSG_SENDER_NAME from getPreviewText.
        stmt.bindLong(29, entity.getLastSendTimeHint());

        String lastMsgSenderName = entity.getPreviewText();
        if (lastMsgSenderName != null) {
            stmt.bindString(30, lastMsgSenderName);
        }
        // Parameters 31 to 42 are a run of NOT NULL numeric columns, from LAST_MSG_STATUS through
        // LAST_VISIBLE_ANCHOR_MESSAGE_SUB_ID. Each is bound without a null check, matching its
        // schema constraint.
        stmt.bindLong(31, entity.getLastMsgStatus());
        stmt.bindLong(32, entity.getSyncState());
        stmt.bindLong(33, entity.getUnreadCount());
        // Parameter 34, LAST_READ_IN_MESSAGE_ID, is written from getLastReadInMessageIdAdjusted
        // but read back in place through updateLastReadInMessageId. A round trip therefore passes
        // the value through both methods.
        stmt.bindLong(34, entity.getLastReadInMessageIdAdjusted());
        // Parameters 35 and 36, LAST_RECEIVE_AT and LAST_SEND_AT, come from getLastReadCursor and
        // getLastDeliveredId. The next two, SEND_COUNT and RECEIVE_COUNT, come from
        // getStatusUpdateTime and getLastReadOutTime.
        stmt.bindLong(35, entity.getLastReadCursor());
        stmt.bindLong(36, entity.getLastDeliveredId());
        stmt.bindLong(37, entity.getStatusUpdateTime());
        stmt.bindLong(38, entity.getLastReadOutTime());
        // Parameter 39 is LAST_MESSAGE_TIME.
        stmt.bindLong(39, entity.getLastMessageTime());
        // Parameters 40 to 42 are LAST_FIRST_UNREAD_MESSAGE_ID and the two LAST_VISIBLE_ANCHOR
        // columns, filled from getLegacyTimeA, getLegacyTimeB and getLegacyTimeC in that order.
        stmt.bindLong(40, entity.getLegacyTimeA());
        stmt.bindLong(41, entity.getLegacyTimeB());
        stmt.bindLong(42, entity.getLegacyTimeC());
        // Parameter 43 is IS_DELETE, stored as 0 or 1.
        stmt.bindLong(43, entity.isDeletedState() ? 1L : 0L);

        // DRAFT (position 43) is optional text. DRAFT_UPDATE_TIME at parameter 45 is bound whether
        // or not a draft exists.
        String draft = entity.getDraftText();
        if (draft != null) {
            stmt.bindString(44, draft);
        }
        stmt.bindLong(45, entity.getDraftUpdateTime());
        // Parameters 46 to 51 are FIRST_LOAD_LAST_MESSAGE_ID, TYPE, OFFICIAL, SERVER_UNREAD_COUNT,
        // IS_ARCHIVE and SELF_DESTRUCT_TIME.
        stmt.bindLong(46, entity.getVisibleStartId());
        stmt.bindLong(47, entity.getTypeTag());
        stmt.bindLong(48, entity.getNotifyLevel());
        stmt.bindLong(49, entity.getRetryCount());
        stmt.bindLong(50, entity.isSilentMode() ? 1L : 0L);
        stmt.bindLong(51, entity.getUnreadMentionCount());

        // Converter columns follow the same null rule as strings: a null map leaves
        // MENTIONED_MSG_ID_MAP as NULL and the converter is not called. Otherwise the map is
        // encoded as text at parameter 52. An empty map still reaches the converter, so the stored
        // form of an empty map is up to MentionedListConverter.
        ConcurrentHashMap<Integer, Boolean> mentionedMsgIdMap = entity.getReactionMap();
        if (mentionedMsgIdMap != null) {
            stmt.bindString(52, mentionedMsgIdMapConverter.convertToDatabaseValue(mentionedMsgIdMap));
        }

        // UNREAD_INVISIBLE_MESSAGE_IDS at parameter 53 receives the set from getReactionIds,
        // encoded by its own IntegerSetConverter.
        Set<Integer> unreadInvisibleMessageIds = entity.getReactionIds();
        if (unreadInvisibleMessageIds != null) {
            stmt.bindString(53, unreadInvisibleMessageIdsConverter.convertToDatabaseValue(unreadInvisibleMessageIds));
        }
        // Parameters 54 to 58 are LOCAL_LAST_MESSAGE_ID, LOCAL_LAST_SUB_ID, MUTE_UNTIL,
        // GROUP_TYPE, and NSFW stored as 0 or 1.
        stmt.bindLong(54, entity.getLocalLastMessageId());
        stmt.bindLong(55, entity.getLocalLastSubId());
        stmt.bindLong(56, entity.getMuteUntil());
        stmt.bindLong(57, entity.getSubscribeState());
        stmt.bindLong(58, entity.isTopReacted() ? 1L : 0L);

        // SEND_FAIL_MESSAGE_LIST is at parameter 59. A null list stays NULL and is read back as
        // null, not as an empty list.
        List<Conversation.SendFailMessage> sendFailMessageList = entity.getSendFailList();
        if (sendFailMessageList != null) {
            stmt.bindString(59, sendFailMessageListConverter.convertToDatabaseValue(sendFailMessageList));
        }
        // Parameters 60 to 64 are LAST_MSG_SUB_ID, SHOW_MESSAGE_ID, SHOW_MESSAGE_SUB_ID,
        // FIRST_MESSAGE_KEY_VER, and IS_READ_ONLY from hasMention.
        stmt.bindLong(60, entity.getTimestamp());
        stmt.bindLong(61, entity.getFirstMessageTime());
        stmt.bindLong(62, entity.getLastMessageTimeLocal());
        stmt.bindLong(63, entity.getSendingCount());
        stmt.bindLong(64, entity.hasMention() ? 1L : 0L);

        // THUMBNAIL_LIST is at parameter 65.
        List<Conversation.Thumbnail> thumbnailList = entity.getThumbnails();
        if (thumbnailList != null) {
            stmt.bindString(65, thumbnailListConverter.convertToDatabaseValue(thumbnailList));
        }
        // Parameter 66 is MAX_ACK_MESSAGE_ID. readEntity reads it back with getInt, and Properties
        // declares it int.
        stmt.bindLong(66, entity.getReplyCount());

        // SPOILER_LIST and DRAFT_SPOILER_LIST, at parameters 67 and 68, use two separate
        // SpoilerConverter instances.
        List<Conversation.Spoiler> spoilerList = entity.getSpoilers();
        if (spoilerList != null) {
            stmt.bindString(67, spoilerListConverter.convertToDatabaseValue(spoilerList));
        }

        List<Conversation.Spoiler> draftSpoilerList = entity.getDraftSpoilers();
        if (draftSpoilerList != null) {
            stmt.bindString(68, draftSpoilerListConverter.convertToDatabaseValue(draftSpoilerList));
        }

        // CUSTOM_EMOJI_LIST and DRAFT_CUSTOM_EMOJI_LIST are at parameters 69 and 70, again with
        // one converter instance per column.
        List<Conversation.CustomEmoji> customEmojiList = entity.getCustomEmojis();
        if (customEmojiList != null) {
            stmt.bindString(69, customEmojiListConverter.convertToDatabaseValue(customEmojiList));
        }

        List<Conversation.CustomEmoji> draftCustomEmojiList = entity.getDraftCustomEmojis();
        if (draftCustomEmojiList != null) {
            stmt.bindString(70, draftCustomEmojiListConverter.convertToDatabaseValue(draftCustomEmojiList));
        }

        // REACTED_MSG_SET at parameter 71 is encoded from the set returned by
        // getTopicMessageIdsCopy.
        Set<Integer> reactedMsgSet = entity.getTopicMessageIdsCopy();
        if (reactedMsgSet != null) {
            stmt.bindString(71, reactedMsgSetConverter.convertToDatabaseValue(reactedMsgSet));
        }
        // Parameters 72 to 74 are NEXT_SEND_MESSAGE_TIME, MESSAGE_LENGTH_LIMIT and
        // MESSAGE_DAYS_LIMIT.
        stmt.bindLong(72, entity.getRangeEnd());
        stmt.bindLong(73, entity.getSkipCount());
        stmt.bindLong(74, entity.getTopicCount());

        // TOPIC_CATEGORY_INFO at parameter 75 stores a single object as text. TOPIC_TYPE follows
        // at 76.
        TopicCategoryInfo topicCategoryInfo = entity.getTopicCategory();
        if (topicCategoryInfo != null) {
            stmt.bindString(75, topicCategoryInfoConverter.convertToDatabaseValue(topicCategoryInfo));
        }
        stmt.bindLong(76, entity.getTopicType());

        // GENERAL_DIALOG_ID (parameter 77) comes from getCategoryId, and CATEGORY_ID (78) comes
        // from getLastMsgPreview. On in-place read they return through setPreviewName and
        // setLastMsgPreview.
        String generalDialogId = entity.getCategoryId();
        if (generalDialogId != null) {
            stmt.bindString(77, generalDialogId);
        }

        String categoryId = entity.getLastMsgPreview();
        if (categoryId != null) {
            stmt.bindString(78, categoryId);
        }
        // Parameters 79 to 82 are CATEGORY_ORDER, CLOSE stored as 0 or 1, TOPIC_OWNER and
        // MARKED_TIME.
        stmt.bindLong(79, entity.getLastNotifyTime());
        stmt.bindLong(80, entity.isMentionedAll() ? 1L : 0L);
        stmt.bindLong(81, entity.getSubtype());
        stmt.bindLong(82, entity.getLocalLastMessageTime());

        // LOCAL_DATA is the last parameter, 83, matching the 83 columns declared in createTable.
        Conversation.LocalData localData = entity.getLocalData();
        if (localData != null) {
            stmt.bindString(83, localDataConverter.convertToDatabaseValue(localData));
        }
    }

    /**
     * Binds the same 83 parameters in the same order as the DatabaseStatement overload, but on
     * Android's SQLiteStatement directly. Any column changed in one overload has to be changed
     * identically here.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        stmt.clearBindings();
        // Android's SQLiteStatement.bindString rejects null with IllegalArgumentException.
        // getDialogIdLegacy must therefore return a non-null id before an entity reaches this
        // overload, and the guarded bindings below keep null optional values out of bindString for
        // the same reason.
        stmt.bindString(1, entity.getDialogIdLegacy());
        stmt.bindLong(2, entity.getReadTime());

        String conversationName = entity.getDisplayName();
        if (conversationName != null) {
            stmt.bindString(3, conversationName);
        }
        stmt.bindLong(4, entity.getCreatedAt());
        stmt.bindLong(5, entity.getUpdatedTime());
        stmt.bindLong(6, entity.getConversationType());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getLastReadOutMessageId());
        stmt.bindLong(9, entity.getLastSendTime());
        stmt.bindLong(10, entity.isValid() ? 1L : 0L);
        stmt.bindLong(11, entity.isSecureCheck() ? 1L : 0L);
        stmt.bindLong(12, entity.getLastMessageIdMax());
        stmt.bindLong(13, entity.isTrusted() ? 1L : 0L);

        String creator = entity.getRemark();
        if (creator != null) {
            stmt.bindString(14, creator);
        }
        stmt.bindLong(15, entity.isGroupFlag() ? 1L : 0L);
        stmt.bindLong(16, entity.getLastReadTimeStamp());
        stmt.bindLong(17, entity.getNextMessageId());
        stmt.bindLong(18, entity.isPinnedFlag() ? 1L : 0L);
        stmt.bindLong(19, entity.isMuted() ? 1L : 0L);
        stmt.bindLong(20, entity.isReserved() ? 1L : 0L);
        stmt.bindLong(21, entity.isLeft() ? 1L : 0L);
        stmt.bindLong(22, entity.getInMessageCursor());
        stmt.bindLong(23, entity.getFlags());
        stmt.bindLong(24, entity.isMessageAvailable() ? 1L : 0L);

        String refId = entity.getNameOverride();
        if (refId != null) {
            stmt.bindString(25, refId);
        }

        String refType = entity.getAlias();
        if (refType != null) {
            stmt.bindString(26, refType);
        }

        String refName = entity.getRemarkName();
        if (refName != null) {
            stmt.bindString(27, refName);
        }

        String content = entity.getSummary();
        if (content != null) {
            stmt.bindString(28, content);
        }
        stmt.bindLong(29, entity.getLastSendTimeHint());

        String lastMsgSenderName = entity.getPreviewText();
        if (lastMsgSenderName != null) {
            stmt.bindString(30, lastMsgSenderName);
        }
        stmt.bindLong(31, entity.getLastMsgStatus());
        stmt.bindLong(32, entity.getSyncState());
        stmt.bindLong(33, entity.getUnreadCount());
        stmt.bindLong(34, entity.getLastReadInMessageIdAdjusted());
        stmt.bindLong(35, entity.getLastReadCursor());
        stmt.bindLong(36, entity.getLastDeliveredId());
        stmt.bindLong(37, entity.getStatusUpdateTime());
        stmt.bindLong(38, entity.getLastReadOutTime());
        stmt.bindLong(39, entity.getLastMessageTime());
        stmt.bindLong(40, entity.getLegacyTimeA());
        stmt.bindLong(41, entity.getLegacyTimeB());
        stmt.bindLong(42, entity.getLegacyTimeC());
        stmt.bindLong(43, entity.isDeletedState() ? 1L : 0L);

        String draft = entity.getDraftText();
        if (draft != null) {
            stmt.bindString(44, draft);
        }
        stmt.bindLong(45, entity.getDraftUpdateTime());
        stmt.bindLong(46, entity.getVisibleStartId());
        stmt.bindLong(47, entity.getTypeTag());
        stmt.bindLong(48, entity.getNotifyLevel());
        stmt.bindLong(49, entity.getRetryCount());
        stmt.bindLong(50, entity.isSilentMode() ? 1L : 0L);
        stmt.bindLong(51, entity.getUnreadMentionCount());

        // Example of the index shift: MENTIONED_MSG_ID_MAP is schema position 51, cursor column
        // offset + 51 on read, and parameter 52 here.
        ConcurrentHashMap<Integer, Boolean> mentionedMsgIdMap = entity.getReactionMap();
        if (mentionedMsgIdMap != null) {
            stmt.bindString(52, mentionedMsgIdMapConverter.convertToDatabaseValue(mentionedMsgIdMap));
        }

        Set<Integer> unreadInvisibleMessageIds = entity.getReactionIds();
        if (unreadInvisibleMessageIds != null) {
            stmt.bindString(53, unreadInvisibleMessageIdsConverter.convertToDatabaseValue(unreadInvisibleMessageIds));
        }
        stmt.bindLong(54, entity.getLocalLastMessageId());
        stmt.bindLong(55, entity.getLocalLastSubId());
        stmt.bindLong(56, entity.getMuteUntil());
        stmt.bindLong(57, entity.getSubscribeState());
        stmt.bindLong(58, entity.isTopReacted() ? 1L : 0L);

        List<Conversation.SendFailMessage> sendFailMessageList = entity.getSendFailList();
        if (sendFailMessageList != null) {
            stmt.bindString(59, sendFailMessageListConverter.convertToDatabaseValue(sendFailMessageList));
        }
        stmt.bindLong(60, entity.getTimestamp());
        stmt.bindLong(61, entity.getFirstMessageTime());
        stmt.bindLong(62, entity.getLastMessageTimeLocal());
        stmt.bindLong(63, entity.getSendingCount());
        stmt.bindLong(64, entity.hasMention() ? 1L : 0L);

        List<Conversation.Thumbnail> thumbnailList = entity.getThumbnails();
        if (thumbnailList != null) {
            stmt.bindString(65, thumbnailListConverter.convertToDatabaseValue(thumbnailList));
        }
        stmt.bindLong(66, entity.getReplyCount());

        List<Conversation.Spoiler> spoilerList = entity.getSpoilers();
        if (spoilerList != null) {
            stmt.bindString(67, spoilerListConverter.convertToDatabaseValue(spoilerList));
        }
        List<Conversation.Spoiler> draftSpoilerList = entity.getDraftSpoilers();
        if (draftSpoilerList != null) {
            stmt.bindString(68, draftSpoilerListConverter.convertToDatabaseValue(draftSpoilerList));
        }

        List<Conversation.CustomEmoji> customEmojiList = entity.getCustomEmojis();
        if (customEmojiList != null) {
            stmt.bindString(69, customEmojiListConverter.convertToDatabaseValue(customEmojiList));
        }

        List<Conversation.CustomEmoji> draftCustomEmojiList = entity.getDraftCustomEmojis();
        if (draftCustomEmojiList != null) {
            stmt.bindString(70, draftCustomEmojiListConverter.convertToDatabaseValue(draftCustomEmojiList));
        }

        Set<Integer> reactedMsgSet = entity.getTopicMessageIdsCopy();
        if (reactedMsgSet != null) {
            stmt.bindString(71, reactedMsgSetConverter.convertToDatabaseValue(reactedMsgSet));
        }
        stmt.bindLong(72, entity.getRangeEnd());
        stmt.bindLong(73, entity.getSkipCount());
        stmt.bindLong(74, entity.getTopicCount());

        TopicCategoryInfo topicCategoryInfo = entity.getTopicCategory();
        if (topicCategoryInfo != null) {
            stmt.bindString(75, topicCategoryInfoConverter.convertToDatabaseValue(topicCategoryInfo));
        }
        stmt.bindLong(76, entity.getTopicType());

        String generalDialogId = entity.getCategoryId();
        if (generalDialogId != null) {
            stmt.bindString(77, generalDialogId);
        }
        String categoryId = entity.getLastMsgPreview();
        if (categoryId != null) {
            stmt.bindString(78, categoryId);
        }
        stmt.bindLong(79, entity.getLastNotifyTime());
        stmt.bindLong(80, entity.isMentionedAll() ? 1L : 0L);
        stmt.bindLong(81, entity.getSubtype());
        // Parameter 82 is MARKED_TIME from getLocalLastMessageTime; the in-place readEntity
        // restores it through setLocalLastMessageTime.
        stmt.bindLong(82, entity.getLocalLastMessageTime());

        Conversation.LocalData localData = entity.getLocalData();
        if (localData != null) {
            stmt.bindString(83, localDataConverter.convertToDatabaseValue(localData));
        }
    }

    /**
     * Builds a new Conversation from the 83 cursor columns that start at offset, passing them to
     * the constructor strictly in schema position order. The offset lets the row slice begin
     * anywhere in a wider result row, such as one that carries joined columns first.
     */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Nullable TEXT columns are checked with isNull first, so a NULL becomes null and no
        // converter ever receives a null string. NOT NULL numeric columns are read directly.
        // Booleans are read as getShort(...) != 0, so 1 gives true and 0 gives false. Worked
        // example with offset 3: dialog_id is cursor column 3 and LOCAL_DATA is column 3 + 82 =
        // 85.
        return new Conversation( //
                cursor.getString(offset + 0), // dialogId
                cursor.getLong(offset + 1), // targetId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // conversationName
                cursor.getLong(offset + 3), // created
                cursor.getLong(offset + 4), // updated
                cursor.getInt(offset + 5), // dialogKeyVer
                cursor.getInt(offset + 6), // dialogKeyIter
                cursor.getLong(offset + 7), // lastReadMessageId
                cursor.getLong(offset + 8), // keyExpire
                cursor.getShort(offset + 9) != 0, // valid
                cursor.getShort(offset + 10) != 0, // secured
                cursor.getLong(offset + 11), // lastMessageId
                cursor.getShort(offset + 12) != 0, // trusted
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // creator
                cursor.getShort(offset + 14) != 0, // group
                cursor.getLong(offset + 15), // lastVerUpdated
                cursor.getLong(offset + 16), // beginMsgId
                cursor.getShort(offset + 17) != 0, // pin
                cursor.getShort(offset + 18) != 0, // mute
                cursor.getShort(offset + 19) != 0, // display
                cursor.getShort(offset + 20) != 0, // left
                cursor.getLong(offset + 21), // userReadMsgId
                cursor.getInt(offset + 22), // flags
                cursor.getShort(offset + 23) != 0, // isServerDelete
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // refId
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // refType
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // refName
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // content
                cursor.getLong(offset + 28), // lastMsgSenderId
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // lastMsgSenderName
                cursor.getInt(offset + 30), // lastMsgStatus
                cursor.getInt(offset + 31), // lastMsgType
                cursor.getInt(offset + 32), // unreadCount
                cursor.getLong(offset + 33), // lastReadInMessageId
                cursor.getLong(offset + 34), // lastReceiveAt
                cursor.getLong(offset + 35), // lastSendAt
                cursor.getLong(offset + 36), // sendCount
                cursor.getLong(offset + 37), // receiveCount
                cursor.getLong(offset + 38), // lastMessageTime
                cursor.getLong(offset + 39), // lastFirstUnreadMessageId
                cursor.getLong(offset + 40), // lastVisibleAnchorMessageId
                cursor.getLong(offset + 41), // lastVisibleAnchorMessageSubId
                cursor.getShort(offset + 42) != 0, // isDelete
                cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // draft
                cursor.getLong(offset + 44), // draftUpdateTime
                cursor.getLong(offset + 45), // firstLoadLastMessageId
                cursor.getInt(offset + 46), // type
                cursor.getInt(offset + 47), // official
                cursor.getInt(offset + 48), // serverUnreadCount
                cursor.getShort(offset + 49) != 0, // isArchive
                cursor.getInt(offset + 50), // selfDestructTime
                cursor.isNull(offset + 51) ? null : mentionedMsgIdMapConverter.convertToEntityProperty(cursor.getString(offset + 51)), // mentionedMsgIdMap
                cursor.isNull(offset + 52) ? null : unreadInvisibleMessageIdsConverter.convertToEntityProperty(cursor.getString(offset + 52)), // unreadInvisibleMessageIds
                cursor.getLong(offset + 53), // localLastMessageId
                cursor.getLong(offset + 54), // localLastSubId
                cursor.getLong(offset + 55), // muteUntil
                cursor.getInt(offset + 56), // groupType
                cursor.getShort(offset + 57) != 0, // nsfw
                cursor.isNull(offset + 58) ? null : sendFailMessageListConverter.convertToEntityProperty(cursor.getString(offset + 58)), // sendFailMessageList
                cursor.getLong(offset + 59), // lastMsgSubId
                cursor.getLong(offset + 60), // showMessageId
                cursor.getLong(offset + 61), // showMessageSubId
                cursor.getInt(offset + 62), // firstMessageKeyVer
                cursor.getShort(offset + 63) != 0, // isReadOnly
                cursor.isNull(offset + 64) ? null : thumbnailListConverter.convertToEntityProperty(cursor.getString(offset + 64)), // thumbnailList
                cursor.getInt(offset + 65), // maxAckMessageId
                cursor.isNull(offset + 66) ? null : spoilerListConverter.convertToEntityProperty(cursor.getString(offset + 66)), // spoilerList
                cursor.isNull(offset + 67) ? null : draftSpoilerListConverter.convertToEntityProperty(cursor.getString(offset + 67)), // draftSpoilerList
                cursor.isNull(offset + 68) ? null : customEmojiListConverter.convertToEntityProperty(cursor.getString(offset + 68)), // customEmojiList
                cursor.isNull(offset + 69) ? null : draftCustomEmojiListConverter.convertToEntityProperty(cursor.getString(offset + 69)), // draftCustomEmojiList
                cursor.isNull(offset + 70) ? null : reactedMsgSetConverter.convertToEntityProperty(cursor.getString(offset + 70)), // reactedMsgSet
                cursor.getLong(offset + 71), // nextSendMessageTime
                cursor.getInt(offset + 72), // messageLengthLimit
                cursor.getInt(offset + 73), // messageDaysLimit
                cursor.isNull(offset + 74) ? null : topicCategoryInfoConverter.convertToEntityProperty(cursor.getString(offset + 74)), // topicCategoryInfo
                cursor.getInt(offset + 75), // topicType
                cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76), // generalDialogId
                cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77), // categoryId
                cursor.getLong(offset + 78), // categoryOrder
                cursor.getShort(offset + 79) != 0, // close
                cursor.getInt(offset + 80), // topicOwner
                cursor.getLong(offset + 81), // markedTime
                cursor.isNull(offset + 82) ? null : localDataConverter.convertToEntityProperty(cursor.getString(offset + 82)) // localData
        );
    }

    /**
     * Overwrites an existing Conversation with the row at offset, calling one setter per column in
     * schema order. It is the in-place counterpart of the constructor path above and is used when
     * an entity already in memory is reloaded.
     */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // The key is written back through setDialogId, although bindValues reads it with
        // getDialogIdLegacy.
        entity.setDialogId(cursor.getString(offset + 0));
        // target_id is written back through setLastActiveTime.
        entity.setLastActiveTime(cursor.getLong(offset + 1));
        // The name column goes through setDisplayNameIfAllowed rather than a plain setter, and a
        // NULL stays null.
        entity.setDisplayNameIfAllowed(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.getLong(offset + 3));
        entity.setUpdatedTime(cursor.getLong(offset + 4));
        entity.setConversationType(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        // Several columns come back through update methods instead of set methods:
        // last_read_message_id here, then last_message_id, LAST_READ_IN_MESSAGE_ID and
        // MAX_ACK_MESSAGE_ID. On every reload the stored value passes through those methods.
        entity.updateLastReadOutMessageId(cursor.getLong(offset + 7));
        entity.setLastSendTime(cursor.getLong(offset + 8));
        entity.setValid(cursor.getShort(offset + 9) != 0);
        entity.setSecured(cursor.getShort(offset + 10) != 0);
        entity.updateLastMessageId(cursor.getLong(offset + 11));
        entity.setTrusted(cursor.getShort(offset + 12) != 0);
        entity.setRemark(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGroup(cursor.getShort(offset + 14) != 0);
        entity.setLastReadTimeStamp(cursor.getLong(offset + 15));
        entity.setBeginMsgId(cursor.getLong(offset + 16));
        entity.setPinned(cursor.getShort(offset + 17) != 0);
        entity.setMuted(cursor.getShort(offset + 18) != 0);
        entity.setDisplayed(cursor.getShort(offset + 19) != 0);
        entity.setLeft(cursor.getShort(offset + 20) != 0);
        // USER_READ_MSG_ID goes to setInMessageCursor, mirroring getInMessageCursor on the write
        // side.
        entity.setInMessageCursor(cursor.getLong(offset + 21));
        entity.setFlags(cursor.getInt(offset + 22));
        entity.setMessageAvailable(cursor.getShort(offset + 23) != 0);
        // REF_ID, REF_TYPE and REF_NAME return through setNameOverride, setAlias and
        // setRemarkName, the counterparts of the getters bindValues uses.
        entity.setNameOverride(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAlias(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRemarkName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSummary(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setLastSendTimeHint(cursor.getLong(offset + 28));
        entity.setPreviewText(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setLastMsgStatus(cursor.getInt(offset + 30));
        entity.setSyncState(cursor.getInt(offset + 31));
        entity.setUnreadCount(cursor.getInt(offset + 32));
        entity.updateLastReadInMessageId(cursor.getLong(offset + 33));
        entity.setLastReadCursor(cursor.getLong(offset + 34));
        entity.setLastDeliveredId(cursor.getLong(offset + 35));
        entity.setStatusUpdateTime(cursor.getLong(offset + 36));
        entity.setLastReadOutTime(cursor.getLong(offset + 37));
        entity.setLastMessageTime(cursor.getLong(offset + 38));
        entity.setLegacyTimeA(cursor.getLong(offset + 39));
        entity.setLegacyTimeB(cursor.getLong(offset + 40));
        entity.setLegacyTimeC(cursor.getLong(offset + 41));
        entity.setDeleted(cursor.getShort(offset + 42) != 0);
        entity.setDraft(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setDraftUpdateTime(cursor.getLong(offset + 44));
        // FIRST_LOAD_LAST_MESSAGE_ID is restored through setStartMsgId, while bindValues reads it
        // from getVisibleStartId.
        entity.setStartMsgId(cursor.getLong(offset + 45));
        entity.setTypeTag(cursor.getInt(offset + 46));
        entity.setNotifyLevel(cursor.getInt(offset + 47));
        entity.setRetryCount(cursor.getInt(offset + 48));
        entity.setSilent(cursor.getShort(offset + 49) != 0);
        entity.setUnreadMentionCount(cursor.getInt(offset + 50));
        // Converter columns follow the constructor path: a NULL column sets the field to null, not
        // to an empty collection.
        entity.setReactionMap(cursor.isNull(offset + 51) ? null : mentionedMsgIdMapConverter.convertToEntityProperty(cursor.getString(offset + 51)));
        entity.setReactionIds(cursor.isNull(offset + 52) ? null : unreadInvisibleMessageIdsConverter.convertToEntityProperty(cursor.getString(offset + 52)));
        entity.setLocalLastMessageId(cursor.getLong(offset + 53));
        entity.setLocalLastSubId(cursor.getLong(offset + 54));
        entity.setMuteUntil(cursor.getLong(offset + 55));
        entity.setSubscribeState(cursor.getInt(offset + 56));
        entity.setTopReacted(cursor.getShort(offset + 57) != 0);
        entity.setSendFailList(cursor.isNull(offset + 58) ? null : sendFailMessageListConverter.convertToEntityProperty(cursor.getString(offset + 58)));
        entity.setTimestamp(cursor.getLong(offset + 59));
        entity.setFirstMessageTime(cursor.getLong(offset + 60));
        entity.setLastMessageTimeLocal(cursor.getLong(offset + 61));
        entity.setSendingCount(cursor.getInt(offset + 62));
        entity.setHasMention(cursor.getShort(offset + 63) != 0);
        entity.setThumbnails(cursor.isNull(offset + 64) ? null : thumbnailListConverter.convertToEntityProperty(cursor.getString(offset + 64)));
        // MAX_ACK_MESSAGE_ID, read as int, returns through updateReplyCount.
        entity.updateReplyCount(cursor.getInt(offset + 65));
        entity.setSpoilers(cursor.isNull(offset + 66) ? null : spoilerListConverter.convertToEntityProperty(cursor.getString(offset + 66)));
        entity.setDraftSpoilers(cursor.isNull(offset + 67) ? null : draftSpoilerListConverter.convertToEntityProperty(cursor.getString(offset + 67)));
        entity.setCustomEmojiList(cursor.isNull(offset + 68) ? null : customEmojiListConverter.convertToEntityProperty(cursor.getString(offset + 68)));
        entity.setDraftCustomEmojis(cursor.isNull(offset + 69) ? null : draftCustomEmojiListConverter.convertToEntityProperty(cursor.getString(offset + 69)));
        // REACTED_MSG_SET is decoded and passed to setTopicMessageIds; bindValues reads it from
        // getTopicMessageIdsCopy.
        entity.setTopicMessageIds(cursor.isNull(offset + 70) ? null : reactedMsgSetConverter.convertToEntityProperty(cursor.getString(offset + 70)));
        entity.setRangeEnd(cursor.getLong(offset + 71));
        entity.setSkipCount(cursor.getInt(offset + 72));
        entity.setTopicCount(cursor.getInt(offset + 73));
        entity.setTopicCategory(cursor.isNull(offset + 74) ? null : topicCategoryInfoConverter.convertToEntityProperty(cursor.getString(offset + 74)));
        entity.setTopicType(cursor.getInt(offset + 75));
        entity.setPreviewName(cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76));
        entity.setLastMsgPreview(cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77));
        // CATEGORY_ORDER goes to setLastNotifyTime, and MARKED_TIME, three lines below, goes to
        // setLocalLastMessageTime.
        entity.setLastNotifyTime(cursor.getLong(offset + 78));
        entity.setMentionedAll(cursor.getShort(offset + 79) != 0);
        entity.setSubtype(cursor.getInt(offset + 80));
        entity.setLocalLastMessageTime(cursor.getLong(offset + 81));
        // LOCAL_DATA, at cursor column offset + 82, is the last column read. A new column must be
        // added after it here, in the constructor call, in both bindValues overloads, in
        // createTable and in Properties.
        entity.setLocalData(cursor.isNull(offset + 82) ? null : localDataConverter.convertToEntityProperty(cursor.getString(offset + 82)));

    }

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the column's position, the Java type greenDAO uses for query values,
         * the field name, a primary-key flag and the SQL column name. DialogId is the only
         * property flagged as the primary key.
         */
        public final static Property DialogId = new Property(0, String.class, "dialogId", true, "dialog_id");
        public final static Property TargetId = new Property(1, long.class, "targetId", false, "target_id");
        /**
         * ConversationName and Updated refer to the two indexed columns, name and update_time, so
         * query conditions on them can use the indexes built in createTable.
         */
        public final static Property ConversationName = new Property(2, String.class, "conversationName", false, "name"); // 名称
        public final static Property Created = new Property(3, long.class, "created", false, "create_time"); // 创建时间
        public final static Property Updated = new Property(4, long.class, "updated", false, "update_time"); // 更新时间
        public final static Property DialogKeyVer = new Property(5, int.class, "dialogKeyVer", false, "dialog_key_ver");
        public final static Property DialogKeyIter = new Property(6, int.class, "dialogKeyIter", false, "dialog_key_iter");
        public final static Property LastReadMessageId = new Property(7, long.class, "lastReadMessageId", false, "last_read_message_id");
        public final static Property KeyExpire = new Property(8, long.class, "keyExpire", false, "key_expire");
        /**
         * Valid is declared boolean.class over the INTEGER column key_valid, which bindValues
         * fills with 0 or 1.
         */
        public final static Property Valid = new Property(9, boolean.class, "valid", false, "key_valid");
        public final static Property Secured = new Property(10, boolean.class, "secured", false, "is_secured");
        public final static Property LastMessageId = new Property(11, long.class, "lastMessageId", false, "last_message_id");
        public final static Property Trusted = new Property(12, boolean.class, "trusted", false, "is_trusted");
        public final static Property Creator = new Property(13, String.class, "creator", false, "creator_id");
        public final static Property Group = new Property(14, boolean.class, "group", false, "is_group");
        public final static Property LastVerUpdated = new Property(15, long.class, "lastVerUpdated", false, "last_ver_updated");
        public final static Property BeginMsgId = new Property(16, long.class, "beginMsgId", false, "begin_message_id");
        public final static Property Pin = new Property(17, boolean.class, "pin", false, "is_pin");
        public final static Property Mute = new Property(18, boolean.class, "mute", false, "is_mute");
        public final static Property Display = new Property(19, boolean.class, "display", false, "is_display");
        public final static Property Left = new Property(20, boolean.class, "left", false, "is_left");
        /**
         * The column names here are the exact SQL names from createTable. SQLite matches column
         * names without regard to case, so the mix of lower-case and upper-case names has no
         * effect on queries.
         */
        public final static Property UserReadMsgId = new Property(21, long.class, "userReadMsgId", false, "USER_READ_MSG_ID");
        public final static Property Flags = new Property(22, int.class, "flags", false, "FLAGS");
        public final static Property IsServerDelete = new Property(23, boolean.class, "isServerDelete", false, "IS_SERVER_DELETE");
        public final static Property RefId = new Property(24, String.class, "refId", false, "REF_ID");
        public final static Property RefType = new Property(25, String.class, "refType", false, "REF_TYPE");
        public final static Property RefName = new Property(26, String.class, "refName", false, "REF_NAME");
        /**
         * The Content property's column is last_msg_content, not content, so raw SQL must use the
         * column name given here.
         */
        public final static Property Content = new Property(27, String.class, "content", false, "last_msg_content");
        public final static Property LastMsgSenderId = new Property(28, long.class, "lastMsgSenderId", false, "LAST_MSG_SENDER_ID");
        public final static Property LastMsgSenderName = new Property(29, String.class, "lastMsgSenderName", false, "LAST_MSG_SENDER_NAME");
        public final static Property LastMsgStatus = new Property(30, int.class, "lastMsgStatus", false, "LAST_MSG_STATUS");
        public final static Property LastMsgType = new Property(31, int.class, "lastMsgType", false, "LAST_MSG_TYPE");
        public final static Property UnreadCount = new Property(32, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property LastReadInMessageId = new Property(33, long.class, "lastReadInMessageId", false, "LAST_READ_IN_MESSAGE_ID");
        public final static Property LastReceiveAt = new Property(34, long.class, "lastReceiveAt", false, "LAST_RECEIVE_AT");
        public final static Property LastSendAt = new Property(35, long.class, "lastSendAt", false, "LAST_SEND_AT");
        public final static Property SendCount = new Property(36, long.class, "sendCount", false, "SEND_COUNT");
        public final static Property ReceiveCount = new Property(37, long.class, "receiveCount", false, "RECEIVE_COUNT");
        public final static Property LastMessageTime = new Property(38, long.class, "lastMessageTime", false, "LAST_MESSAGE_TIME");
        public final static Property LastFirstUnreadMessageId = new Property(39, long.class, "lastFirstUnreadMessageId", false, "LAST_FIRST_UNREAD_MESSAGE_ID");
        public final static Property LastVisibleAnchorMessageId = new Property(40, long.class, "lastVisibleAnchorMessageId", false, "LAST_VISIBLE_ANCHOR_MESSAGE_ID");
        public final static Property LastVisibleAnchorMessageSubId = new Property(41, long.class, "lastVisibleAnchorMessageSubId", false, "LAST_VISIBLE_ANCHOR_MESSAGE_SUB_ID");
        public final static Property IsDelete = new Property(42, boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property Draft = new Property(43, String.class, "draft", false, "DRAFT");
        public final static Property DraftUpdateTime = new Property(44, long.class, "draftUpdateTime", false, "DRAFT_UPDATE_TIME");
        public final static Property FirstLoadLastMessageId = new Property(45, long.class, "firstLoadLastMessageId", false, "FIRST_LOAD_LAST_MESSAGE_ID");
        public final static Property Type = new Property(46, int.class, "type", false, "TYPE");
        public final static Property Official = new Property(47, int.class, "official", false, "OFFICIAL");
        public final static Property ServerUnreadCount = new Property(48, int.class, "serverUnreadCount", false, "SERVER_UNREAD_COUNT");
        public final static Property IsArchive = new Property(49, boolean.class, "isArchive", false, "IS_ARCHIVE");
        public final static Property SelfDestructTime = new Property(50, int.class, "selfDestructTime", false, "SELF_DESTRUCT_TIME");
        /**
         * Converter-backed properties are declared String.class because the column holds the
         * encoded text. A query condition on them compares against that text, not against a Java
         * collection.
         */
        public final static Property MentionedMsgIdMap = new Property(51, String.class, "mentionedMsgIdMap", false, "MENTIONED_MSG_ID_MAP");
        public final static Property UnreadInvisibleMessageIds = new Property(52, String.class, "unreadInvisibleMessageIds", false, "UNREAD_INVISIBLE_MESSAGE_IDS");
        public final static Property LocalLastMessageId = new Property(53, long.class, "localLastMessageId", false, "LOCAL_LAST_MESSAGE_ID");
        public final static Property LocalLastSubId = new Property(54, long.class, "localLastSubId", false, "LOCAL_LAST_SUB_ID");
        public final static Property MuteUntil = new Property(55, long.class, "muteUntil", false, "MUTE_UNTIL");
        public final static Property GroupType = new Property(56, int.class, "groupType", false, "GROUP_TYPE");
        public final static Property Nsfw = new Property(57, boolean.class, "nsfw", false, "NSFW");
        public final static Property SendFailMessageList = new Property(58, String.class, "sendFailMessageList", false, "SEND_FAIL_MESSAGE_LIST");
        public final static Property LastMsgSubId = new Property(59, long.class, "lastMsgSubId", false, "LAST_MSG_SUB_ID");
        public final static Property ShowMessageId = new Property(60, long.class, "showMessageId", false, "SHOW_MESSAGE_ID");
        public final static Property ShowMessageSubId = new Property(61, long.class, "showMessageSubId", false, "SHOW_MESSAGE_SUB_ID");
        public final static Property FirstMessageKeyVer = new Property(62, int.class, "firstMessageKeyVer", false, "FIRST_MESSAGE_KEY_VER");
        public final static Property IsReadOnly = new Property(63, boolean.class, "isReadOnly", false, "IS_READ_ONLY");
        public final static Property ThumbnailList = new Property(64, String.class, "thumbnailList", false, "THUMBNAIL_LIST");
        /**
         * Declared int.class, matching readEntity's getInt read of this column.
         */
        public final static Property MaxAckMessageId = new Property(65, int.class, "maxAckMessageId", false, "MAX_ACK_MESSAGE_ID");
        public final static Property SpoilerList = new Property(66, String.class, "spoilerList", false, "SPOILER_LIST");
        public final static Property DraftSpoilerList = new Property(67, String.class, "draftSpoilerList", false, "DRAFT_SPOILER_LIST");
        public final static Property CustomEmojiList = new Property(68, String.class, "customEmojiList", false, "CUSTOM_EMOJI_LIST");
        public final static Property DraftCustomEmojiList = new Property(69, String.class, "draftCustomEmojiList", false, "DRAFT_CUSTOM_EMOJI_LIST");
        public final static Property ReactedMsgSet = new Property(70, String.class, "reactedMsgSet", false, "REACTED_MSG_SET");
        public final static Property NextSendMessageTime = new Property(71, long.class, "nextSendMessageTime", false, "NEXT_SEND_MESSAGE_TIME");
        public final static Property MessageLengthLimit = new Property(72, int.class, "messageLengthLimit", false, "MESSAGE_LENGTH_LIMIT");
        public final static Property MessageDaysLimit = new Property(73, int.class, "messageDaysLimit", false, "MESSAGE_DAYS_LIMIT");
        public final static Property TopicCategoryInfo = new Property(74, String.class, "topicCategoryInfo", false, "TOPIC_CATEGORY_INFO");
        public final static Property TopicType = new Property(75, int.class, "topicType", false, "TOPIC_TYPE");
        /**
         * GeneralDialogId and CategoryId are plain nullable text columns, not converter columns.
         */
        public final static Property GeneralDialogId = new Property(76, String.class, "generalDialogId", false, "GENERAL_DIALOG_ID");
        public final static Property CategoryId = new Property(77, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CategoryOrder = new Property(78, long.class, "categoryOrder", false, "CATEGORY_ORDER");
        public final static Property Close = new Property(79, boolean.class, "close", false, "CLOSE");
        public final static Property TopicOwner = new Property(80, int.class, "topicOwner", false, "TOPIC_OWNER");
        public final static Property MarkedTime = new Property(81, long.class, "markedTime", false, "MARKED_TIME");
        /**
         * Position 82 is the last. Property positions run from 0 to 82 without gaps, the same
         * numbers readEntity adds to the cursor offset.
         */
        public final static Property LocalData = new Property(82, String.class, "localData", false, "LOCAL_DATA");
    }

}
