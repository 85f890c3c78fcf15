/*
 * Turns the current row of an Android Cursor over the message table into a RowImMessage, or into
 * one boxed column value, keyed by the table's column names. There are three read paths.
 * readMessage and readMessageChecked look up every column's position in the shared
 * BaseMessageDb.COLUMN_INDEXES map and fill all fields. readMessageByColumns pairs cursor
 * positions with a caller-supplied projection list. getColumnValue returns column 0, boxed by the
 * named column's type. No method here moves or closes the cursor, so callers must position it on a
 * row first and remain responsible for it.
 */
package com.zenlenix.database.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.database.message.base.BaseMessageDb;

import java.util.HashMap;
import java.util.List;

/**
 * Stateless helper with only static methods. The state it depends on is the static
 * MessageDbAccessorHolder.accessor and the static column-position map in BaseMessageDb, both read
 * on each call.
 */
public class ImMessageCursorParser {
    /**
     * Full-row read with the format-3 filter switched on, so the result is null when
     * readMessageChecked rejects the row. Callers must therefore null-check before using it.
     */
    public static <T extends RowImMessage> T readMessage(long userId, Cursor cursor) {
        return readMessageChecked(userId, cursor, true);
    }

    /**
     * 按照指定列读取数据, 第 i 列对应 selectColumnList 中的第 i 个列名;
     * selectColumnList 为 null 或为空时读取全部列
     */
    public static <T extends RowImMessage> T readMessageByColumns(long userId, Cursor cursor, List<String> selectColumnList) {
        // A null or empty projection falls back to the full read by name. That path needs every
        // column in COLUMN_INDEXES to be present in the cursor, applies the format-3 filter (so
        // the result may be null), and triggers the accessor's onLoaded callback.
        if (selectColumnList == null || selectColumnList.size() <= 0) {
            return readMessage(userId, cursor);
        }
        // Snapshot of the static accessor, so the null check and the createMessage call below use
        // the same instance even if the holder is reassigned meanwhile.
        MessageDbAccessorHolder.RowMessageAccessor accessor = MessageDbAccessorHolder.accessor;
        RowImMessage message;
        if (accessor != null) {
            // The installed accessor builds the instance for this user, which can be a subclass of
            // RowImMessage. That is what makes the unchecked cast to T at the end hold for callers
            // expecting a subtype.
            message = accessor.createMessage(userId);
        } else {
            // With no accessor installed a plain RowImMessage is created. If a caller's T is a
            // subclass, assigning the result at the call site would then throw ClassCastException.
            message = new RowImMessage();
        }
        // Position i in the cursor is paired with the i-th name in the list. For example, the list
        // ["content", "local_id"] reads content from column 0 and id from column 1. Fields whose
        // names are absent from the list keep whatever value the created message started with.
        for (int i = 0; i < selectColumnList.size(); i++) {
            String columnName = selectColumnList.get(i);
            // Names are compared case-insensitively, and the first matching branch wins. A name
            // that matches no branch is skipped silently, and its cursor column is ignored.
            if ("local_id".equalsIgnoreCase(columnName)) {
                message.id = cursor.getLong(i);
            } else if ("client_message_id".equalsIgnoreCase(columnName)) {
                message.uuid = cursor.getString(i);
            } else if ("message_id".equalsIgnoreCase(columnName)) {
                message.msgServerId = cursor.getLong(i);
            } else if ("sub_id".equalsIgnoreCase(columnName)) {
                message.subId = cursor.getLong(i);
            } else if ("origin_message_id".equalsIgnoreCase(columnName)) {
                message.originMsgId = cursor.getLong(i);
            } else if ("origin_sub_id".equalsIgnoreCase(columnName)) {
                message.originSubId = cursor.getLong(i);
            } else if ("dialog_id".equalsIgnoreCase(columnName)) {
                message.dialogId = cursor.getString(i);
            } else if ("sender_id".equalsIgnoreCase(columnName)) {
                message.fromUserId = cursor.getString(i);
            } else if ("session_id".equalsIgnoreCase(columnName)) {
                message.sessionId = cursor.getString(i);
            } else if ("content".equalsIgnoreCase(columnName)) {
                message.content = cursor.getString(i);
            } else if ("origin_server_content".equalsIgnoreCase(columnName)) {
                message.originServerContent = cursor.getString(i);
            } else if ("send_time".equalsIgnoreCase(columnName)) {
                message.time = cursor.getLong(i);
            } else if ("session_type".equalsIgnoreCase(columnName)) {
                message.sessionType = cursor.getInt(i);
            } else if ("state".equalsIgnoreCase(columnName)) {
                message.msgStatus = cursor.getInt(i);
            } else if ("type".equalsIgnoreCase(columnName)) {
                message.msgType = cursor.getInt(i);
            } else if ("direct".equalsIgnoreCase(columnName)) {
                message.direct = cursor.getInt(i);
            } else if ("attach".equalsIgnoreCase(columnName)) {
                // Attachment text goes through setAttach rather than a direct field write,
                // matching the full-row path so both paths fill the message the same way.
                message.setAttach(cursor.getString(i));
            } else if ("attach_status".equalsIgnoreCase(columnName)) {
                message.attachStatus = cursor.getInt(i);
            } else if ("card_nick".equalsIgnoreCase(columnName)) {
                message.cardNick = cursor.getString(i);
            } else if ("attach_status".equalsIgnoreCase(columnName)) {
                message.attachStatus = cursor.getInt(i);
            } else if ("card_nick".equalsIgnoreCase(columnName)) {
                message.cardNick = cursor.getString(i);
            } else if ("card_portrait".equalsIgnoreCase(columnName)) {
                message.cardPortrait = cursor.getString(i);
            } else if ("card_uid".equalsIgnoreCase(columnName)) {
                message.cardUid = cursor.getString(i);
            } else if ("remote_read_num".equalsIgnoreCase(columnName)) {
                message.remoteReadNum = cursor.getInt(i);
            } else if ("has_url_link_info".equalsIgnoreCase(columnName)) {
                // Flags are true only when the stored integer is exactly 1. For example, a stored
                // 1 gives true, while 0 or 2 give false.
                message.hasUrlLinkInfo = cursor.getInt(i) == 1;
            } else if ("url_link".equalsIgnoreCase(columnName)) {
                message.urlLink = cursor.getString(i);
            } else if ("url_link_title".equalsIgnoreCase(columnName)) {
                message.urlLinkTitle = cursor.getString(i);
            } else if ("url_link_intro".equalsIgnoreCase(columnName)) {
                message.urlLinkIntro = cursor.getString(i);
            } else if ("url_link_cover_url".equalsIgnoreCase(columnName)) {
                message.urlLinkCoverUrl = cursor.getString(i);
            } else if ("msg_signal_state_enum".equalsIgnoreCase(columnName)) {
                message.msgSignalStateEnum = cursor.getInt(i);
            } else if ("reply_orign_msg_signal_state_enum".equalsIgnoreCase(columnName)) {
                message.replyOrignmsgSignalStateEnum = cursor.getInt(i);
            } else if ("reply_orign_msg_id".equalsIgnoreCase(columnName)) {
                message.replyOrignMsgId = cursor.getLong(i);
            } else if ("reply_orign_user_id".equalsIgnoreCase(columnName)) {
                message.replyOrignUserId = cursor.getInt(i);
            } else if ("reply_orign_content".equalsIgnoreCase(columnName)) {
                message.replyOrignContent = cursor.getString(i);
            } else if ("reply_origin_server_content".equalsIgnoreCase(columnName)) {
                message.replyOriginServerContent = cursor.getString(i);
            } else if ("reply_orign_dialog_key_ver".equalsIgnoreCase(columnName)) {
                message.replyOrignDialogKeyVer = cursor.getInt(i);
            } else if ("reply_orign_dialog_key_iter".equalsIgnoreCase(columnName)) {
                message.replyOrignDialogKeyIter = cursor.getInt(i);
            } else if ("reply_orign_sender_device_id".equalsIgnoreCase(columnName)) {
                message.replyOrignSenderDeviceId = cursor.getLong(i);
            } else if ("reply_orign_iver".equalsIgnoreCase(columnName)) {
                message.replyOrignIver = cursor.getLong(i);
            } else if ("source_data".equalsIgnoreCase(columnName)) {
                message.sourceData = cursor.getString(i);
            } else if ("server_type".equalsIgnoreCase(columnName)) {
                message.serverType = cursor.getString(i);
            } else if ("related_message_id".equalsIgnoreCase(columnName)) {
                message.related_message_id = cursor.getLong(i);
            } else if ("quote_message_id".equalsIgnoreCase(columnName)) {
                message.quote_message_id = cursor.getLong(i);
            } else if ("deleted".equalsIgnoreCase(columnName)) {
                // Same exact-1 rule: only a stored 1 marks the message as deleted.
                message.deleted = cursor.getInt(i) == 1;
            } else if ("dialog_key_ver".equalsIgnoreCase(columnName)) {
                message.dialogKeyVer = cursor.getInt(i);
            } else if ("dialog_key_iter".equalsIgnoreCase(columnName)) {
                message.dialogKeyIter = cursor.getInt(i);
            } else if ("sender_device_id".equalsIgnoreCase(columnName)) {
                message.senderDeviceId = cursor.getLong(i);
            } else if ("iver".equalsIgnoreCase(columnName)) {
                message.iver = cursor.getLong(i);
            } else if ("not_show_in_ui".equalsIgnoreCase(columnName)) {
                message.notShowInUi = cursor.getInt(i) == 1;
            } else if ("edit_msg_id".equalsIgnoreCase(columnName)) {
                message.editMsgId = cursor.getLong(i);
            } else if ("is_music_file".equalsIgnoreCase(columnName)) {
                message.isMusicFile = cursor.getInt(i) == 1;
            } else if ("content_format_ver".equalsIgnoreCase(columnName)) {
                message.contentFormatVer = cursor.getInt(i);
            } else if ("clip_info".equalsIgnoreCase(columnName)) {
                message.clipInfo = cursor.getString(i);
            } else if ("caption_json".equalsIgnoreCase(columnName)) {
                message.captionJson = cursor.getString(i);
            } else if ("ttl".equalsIgnoreCase(columnName)) {
                message.ttl = cursor.getInt(i);
            } else if ("trigger_ttl_time".equalsIgnoreCase(columnName)) {
                message.triggerTTLTime = cursor.getLong(i);
            } else if ("related_system_ids".equalsIgnoreCase(columnName)) {
                message.relatedSystemIds = cursor.getString(i);
            } else if ("related_extend_data".equalsIgnoreCase(columnName)) {
                message.extendData = cursor.getString(i);
            } else if ("bundle_id".equalsIgnoreCase(columnName)) {
                message.bundleId = cursor.getString(i);
            } else if ("is_mute".equalsIgnoreCase(columnName)) {
                message.isMute = cursor.getInt(i) == 1;
            } else if ("ACK_BY_PEER".equalsIgnoreCase(columnName)) {
                // The column name is written upper case here, but equalsIgnoreCase also accepts
                // "ack_by_peer" from the projection list.
                message.ackByPeer = cursor.getInt(i) == 1;
            } else if ("discussion_id".equalsIgnoreCase(columnName)) {
                message.discussionId = cursor.getInt(i);
            } else if ("show_in_discussion_only".equalsIgnoreCase(columnName)) {
                message.showInDiscussionOnly = cursor.getInt(i) == 1;
            } else if ("discussion_seq".equalsIgnoreCase(columnName)) {
                message.discussionSeq = cursor.getInt(i);
            } else if ("is_receipt".equalsIgnoreCase(columnName)) {
                message.isReceipt = cursor.getInt(i) == 1;
            } else if ("had_receipt".equalsIgnoreCase(columnName)) {
                message.sentReceipt = cursor.getInt(i) == 1;
            } else if ("reply_origin_msg_pb".equalsIgnoreCase(columnName)) {
                // Read as raw bytes with getBlob and stored as-is without decoding, so the field
                // holds the column's byte array.
                message.replyOriginMsgPb = cursor.getBlob(i);
            } else if ("reference_dialog_id".equalsIgnoreCase(columnName)) {
                message.referenceDialogId = cursor.getString(i);
            } else if ("reference_msg_id".equalsIgnoreCase(columnName)) {
                message.referenceMsgId = cursor.getLong(i);
            } else if ("extra_common_json".equalsIgnoreCase(columnName)) {
                message.commonExtra = cursor.getString(i);
            } else if ("scheduled_status".equalsIgnoreCase(columnName)) {
                message.scheduleStatus = cursor.getInt(i);
            } else if ("msg_client_id".equalsIgnoreCase(columnName)) {
                // Last recognised column name. Anything beyond this chain falls through, and the
                // loop moves on to the next position.
                message.msgClientId = cursor.getString(i);
            }
        }
        // No onLoaded callback is made on this projection path, unlike the full-row read, so only
        // the fields listed in the projection are filled. The cast to T is unchecked, as noted at
        // creation.
        return (T) message;
    }

    /**
     * Reads every message column by name from the cursor's current row. When checkStaticInfoByLazy
     * is true it first applies the format-3 filter and returns null for rejected rows. When false,
     * every row is turned into a message.
     */
    public static <T extends RowImMessage> T readMessageChecked(long userId, Cursor cursor,
                                                               boolean checkStaticInfoByLazy) {
        // Maps column names to cursor positions, so the cursor must contain each name looked up
        // here in the layout the map describes. If a name is missing from the map, get returns
        // null and unboxing it to int throws NullPointerException.
        HashMap<String, Integer> columnIndexes = BaseMessageDb.COLUMN_INDEXES;
        if (checkStaticInfoByLazy) {
            // The filter reads its three inputs into locals before any message is created. A
            // rejected row therefore costs no allocation and no accessor callback.
            int contentFormatVer = cursor.getInt(columnIndexes.get("content_format_ver"));
            String serverType = cursor.getString(columnIndexes.get("server_type"));
            // The ttl integer is widened to long here only for the comparison. The message field
            // below is set from a separate read.
            long ttl = cursor.getInt(columnIndexes.get("ttl"));
            // ver3的消息,如果ttl不大于0，并且不是System消息,就过滤掉
            if (contentFormatVer == 3 && ttl <= 0 && !"System".equalsIgnoreCase(serverType)) {
                // A row is rejected when all three conditions hold. For example, format 3, ttl 0
                // and server type "Chat" returns null. With ttl 5, or server type "system" in any
                // letter case, the row is kept and read in full.
                return null;
            }
        }

        // Same accessor snapshot and fallback as in readMessageByColumns. The created object may
        // be a subclass chosen by the accessor.
        MessageDbAccessorHolder.RowMessageAccessor accessor = MessageDbAccessorHolder.accessor;
        RowImMessage message;
        if (accessor != null) {
            message = accessor.createMessage(userId);
        } else {
            message = new RowImMessage();
        }
        // Each field is read independently by looked-up position, so the order of these
        // assignments does not change the result.
        message.id = cursor.getLong(columnIndexes.get("local_id"));
        message.uuid = cursor.getString(columnIndexes.get("client_message_id"));
        message.msgServerId = cursor.getLong(columnIndexes.get("message_id"));
        message.subId = cursor.getLong(columnIndexes.get("sub_id"));
        message.originMsgId = cursor.getLong(columnIndexes.get("origin_message_id"));
        message.originSubId = cursor.getLong(columnIndexes.get("origin_sub_id"));
        message.dialogId = cursor.getString(columnIndexes.get("dialog_id"));
        message.fromUserId = cursor.getString(columnIndexes.get("sender_id"));
        message.sessionId = cursor.getString(columnIndexes.get("session_id"));
        message.content = cursor.getString(columnIndexes.get("content"));
        message.originServerContent = cursor.getString(columnIndexes.get("origin_server_content"));
        message.time = cursor.getLong(columnIndexes.get("send_time"));
        message.sessionType = cursor.getInt(columnIndexes.get("session_type"));
        message.msgStatus = cursor.getInt(columnIndexes.get("state"));
        message.msgType = cursor.getInt(columnIndexes.get("type"));
        message.direct = cursor.getInt(columnIndexes.get("direct"));
        // The attachment string goes through setAttach, as on the projection path.
        message.setAttach(cursor.getString(columnIndexes.get("attach")));
        message.attachStatus = cursor.getInt(columnIndexes.get("attach_status"));
        message.cardNick = cursor.getString(columnIndexes.get("card_nick"));
        message.cardPortrait = cursor.getString(columnIndexes.get("card_portrait"));
        message.cardUid = cursor.getString(columnIndexes.get("card_uid"));
        message.remoteReadNum = cursor.getInt(columnIndexes.get("remote_read_num"));
        // Boolean columns here use the same exact-1 rule as the projection path: a stored 1 gives
        // true and any other integer gives false.
        message.hasUrlLinkInfo = cursor.getInt(columnIndexes.get("has_url_link_info")) == 1;
        message.urlLink = cursor.getString(columnIndexes.get("url_link"));
        message.urlLinkTitle = cursor.getString(columnIndexes.get("url_link_title"));
        message.urlLinkIntro = cursor.getString(columnIndexes.get("url_link_intro"));
        message.urlLinkCoverUrl = cursor.getString(columnIndexes.get("url_link_cover_url"));
        message.msgSignalStateEnum = cursor.getInt(columnIndexes.get("msg_signal_state_enum"));
        message.replyOrignmsgSignalStateEnum = cursor.getInt(columnIndexes.get("reply_orign_msg_signal_state_enum"));
        message.replyOrignMsgId = cursor.getLong(columnIndexes.get("reply_orign_msg_id"));
        message.replyOrignUserId = cursor.getInt(columnIndexes.get("reply_orign_user_id"));
        message.replyOrignContent = cursor.getString(columnIndexes.get("reply_orign_content"));
        message.replyOriginServerContent = cursor.getString(columnIndexes.get("reply_origin_server_content"));
        message.replyOrignDialogKeyVer = cursor.getInt(columnIndexes.get("reply_orign_dialog_key_ver"));
        message.replyOrignDialogKeyIter = cursor.getInt(columnIndexes.get("reply_orign_dialog_key_iter"));
        message.replyOrignSenderDeviceId = cursor.getLong(columnIndexes.get("reply_orign_sender_device_id"));
        message.replyOrignIver = cursor.getLong(columnIndexes.get("reply_orign_iver"));
        message.sourceData = cursor.getString(columnIndexes.get("source_data"));
        // The server type is read again into the message. The filter's copy above lived only in a
        // local variable.
        message.serverType = cursor.getString(columnIndexes.get("server_type"));
        message.related_message_id = cursor.getLong(columnIndexes.get("related_message_id"));
        message.quote_message_id = cursor.getLong(columnIndexes.get("quote_message_id"));
        message.deleted = cursor.getInt(columnIndexes.get("deleted")) == 1;
        message.dialogKeyVer = cursor.getInt(columnIndexes.get("dialog_key_ver"));
        message.dialogKeyIter = cursor.getInt(columnIndexes.get("dialog_key_iter"));
        message.senderDeviceId = cursor.getLong(columnIndexes.get("sender_device_id"));
        message.iver = cursor.getLong(columnIndexes.get("iver"));
        message.notShowInUi = cursor.getInt(columnIndexes.get("not_show_in_ui")) == 1;
        message.editMsgId = cursor.getLong(columnIndexes.get("edit_msg_id"));
        message.isMusicFile = cursor.getInt(columnIndexes.get("is_music_file")) == 1;
        // The format version is stored on the message whether or not the filter ran, so later code
        // can inspect it.
        message.contentFormatVer = cursor.getInt(columnIndexes.get("content_format_ver"));
        message.clipInfo = cursor.getString(columnIndexes.get("clip_info"));
        message.captionJson = cursor.getString(columnIndexes.get("caption_json"));
        // Stored from getInt, so the field holds the 32-bit value of the column.
        message.ttl = cursor.getInt(columnIndexes.get("ttl"));
        message.triggerTTLTime = cursor.getLong(columnIndexes.get("trigger_ttl_time"));
        message.relatedSystemIds = cursor.getString(columnIndexes.get("related_system_ids"));
        // The related_extend_data column fills the extendData field. Its column name differs from
        // the field name.
        message.extendData = cursor.getString(columnIndexes.get("related_extend_data"));
        message.bundleId = cursor.getString(columnIndexes.get("bundle_id"));
        message.isMute = cursor.getInt(columnIndexes.get("is_mute")) == 1;
        message.ackByPeer = cursor.getInt(columnIndexes.get("ACK_BY_PEER")) == 1;
        message.discussionId = cursor.getLong(columnIndexes.get("discussion_id"));
        message.showInDiscussionOnly = cursor.getInt(columnIndexes.get("show_in_discussion_only")) == 1;
        message.discussionSeq = cursor.getInt(columnIndexes.get("discussion_seq"));
        message.isReceipt = cursor.getInt(columnIndexes.get("is_receipt")) == 1;
        message.sentReceipt = cursor.getInt(columnIndexes.get("had_receipt")) == 1;
        // Raw bytes of the reply origin, stored as-is without decoding.
        message.replyOriginMsgPb = cursor.getBlob(columnIndexes.get("reply_origin_msg_pb"));
        message.referenceDialogId = cursor.getString(columnIndexes.get("reference_dialog_id"));
        message.referenceMsgId = cursor.getLong(columnIndexes.get("reference_msg_id"));
        message.commonExtra = cursor.getString(columnIndexes.get("extra_common_json"));
        message.scheduleStatus = cursor.getLong(columnIndexes.get("scheduled_status"));
        message.msgClientId = cursor.getString(columnIndexes.get("msg_client_id"));
        // The holder is read again rather than reusing the earlier snapshot, so onLoaded goes to
        // whichever accessor is installed at this moment.
        MessageDbAccessorHolder.RowMessageAccessor readAccessor = MessageDbAccessorHolder.accessor;
        if (readAccessor != null) {
            // Runs after every field is assigned, so the callback sees a fully populated message.
            // Rows rejected by the filter never reach this point.
            readAccessor.onLoaded(userId, message);
        }
        // The cast to T is unchecked. The result is a subtype only when the accessor created one.
        return (T) message;
    }

    /**
     * 根据查询列名称读取游标第 0 列的数据
     */
    public static Object getColumnValue(Cursor cursor, String columnName) {
        // A null cursor, or a null or empty column name, skips every branch and ends in the null
        // return at the bottom.
        if (cursor != null && !TextUtils.isEmpty(columnName)) {
            // Every branch reads column 0 whatever the name, so the cursor must project the wanted
            // column first. The name only selects which getter runs and therefore the boxed type:
            // Long, Integer, String, Boolean or byte[].
            if ("local_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("client_message_id".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("message_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("sub_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("origin_message_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("origin_sub_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("dialog_id".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("sender_id".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("session_id".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("content".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("origin_server_content".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("send_time".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("session_type".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("state".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("type".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("direct".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("attach".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("attach_status".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("card_nick".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("attach_status".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("card_nick".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("card_portrait".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("card_uid".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("remote_read_num".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("has_url_link_info".equalsIgnoreCase(columnName)) {
                // Returned as a Boolean that is true only when the stored integer is exactly 1.
                // For example, a stored 1 returns true and a stored 0 returns false.
                return cursor.getInt(0) == 1;
            } else if ("url_link".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("url_link_title".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("url_link_intro".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("url_link_cover_url".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("msg_signal_state_enum".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("reply_orign_msg_signal_state_enum".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("reply_orign_msg_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("reply_orign_user_id".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("reply_orign_content".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("reply_origin_server_content".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("reply_orign_dialog_key_ver".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("reply_orign_dialog_key_iter".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("reply_orign_sender_device_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("reply_orign_iver".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("source_data".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("server_type".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("related_message_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("quote_message_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("deleted".equalsIgnoreCase(columnName)) {
                // Boolean columns such as deleted use the same exact-1 rule as the message
                // readers.
                return cursor.getInt(0) == 1;
            } else if ("dialog_key_ver".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("dialog_key_iter".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("sender_device_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("iver".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("not_show_in_ui".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0) == 1;
            } else if ("edit_msg_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("is_music_file".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0) == 1;
            } else if ("content_format_ver".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("clip_info".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("caption_json".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("ttl".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("trigger_ttl_time".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("related_system_ids".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("related_extend_data".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("bundle_id".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("is_mute".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0) == 1;
            } else if ("ACK_BY_PEER".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0) == 1;
            } else if ("discussion_id".equalsIgnoreCase(columnName)) {
                // Returned as an Integer read by getInt, so callers must cast the Object to
                // Integer, not Long.
                return cursor.getInt(0);
            } else if ("show_in_discussion_only".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0) == 1;
            } else if ("discussion_seq".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0);
            } else if ("is_receipt".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0) == 1;
            } else if ("had_receipt".equalsIgnoreCase(columnName)) {
                return cursor.getInt(0) == 1;
            } else if ("reply_origin_msg_pb".equalsIgnoreCase(columnName)) {
                // Returned as a byte[] straight from getBlob.
                return cursor.getBlob(0);
            } else if ("reference_dialog_id".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("reference_msg_id".equalsIgnoreCase(columnName)) {
                return cursor.getLong(0);
            } else if ("extra_common_json".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            } else if ("scheduled_status".equalsIgnoreCase(columnName)) {
                // Returned as an Integer read by getInt, so callers must cast the Object to
                // Integer.
                return cursor.getInt(0);
            } else if ("msg_client_id".equalsIgnoreCase(columnName)) {
                return cursor.getString(0);
            }
        }
        // Also reached when a non-empty name matches no branch. Callers cannot tell an unknown
        // name from a null cursor, because both give null.
        return null;
    }

}
