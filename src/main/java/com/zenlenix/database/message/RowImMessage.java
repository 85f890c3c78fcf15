/*
 * Holds one chat message row as a mutable object and converts it between three forms: parallel
 * arrays of column names and text values, the object's own fields, and an Android ContentValues
 * keyed by the same column names. fromCSV starts from a new instance carrying the field defaults,
 * then passes each name/value pair to setMsgField. setMsgField matches the name case-insensitively
 * and parses only non-empty text into the matching field. getContentValues writes every column
 * that setMsgField reads, with booleans stored as 1 or 0, so the column strings in both methods
 * must stay identical for a value to survive a round trip. Nearly all accessors are plain, except
 * that getDialogId and getExtendData return "" for null, and setUrlLink ignores empty input and
 * rewrites full-width full stops.
 */
package com.zenlenix.database.message;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 即时消息表，记录聊天消息。
 */
public class RowImMessage implements Serializable {

    /**
     * Neither fromCSV nor getContentValues reads or writes this field, so it is set only through
     * setId and is never part of the column set.
     */
    Long id;

    // 客户端生成的消息ID
    String uuid;
    // 服务器生成的消息ID
    long msgServerId = -1;

    /**
     * Stored under sub_id. The default of 0 stays when that column is absent or empty.
     */
    long subId = 0;

    /**
     * This field and originSubId are stored under origin_message_id and origin_sub_id. They
     * default to 0 because no initializer is given.
     */
    long originMsgId;
    long originSubId;

    /**
     * It may stay null, but getDialogId and getServerDialogId hand callers "" in that case.
     */
    String dialogId;

    //消息所属discussionId
    long discussionId;

    int discussionSeq;

    // 发送端用户id
    String fromUserId;

    String sessionId;

    String content;

    // 收到的原始服务器消息内容
    String originServerContent;

    /**
     * Stored under the send_time column, not a column named time.
     */
    long time;
    // 会话类型
    int sessionType;
    /**
     * Stored under the state column. As with msgType under type, the column name differs from the
     * field name.
     */
    int msgStatus;
    // 消息类型
    int msgType;
    /**
     * Stored under the direct column as a plain int. This class does not interpret the value.
     */
    int direct;
    String attach;
    boolean isMute;//消息免打扰

    int attachStatus;//附件状态
    String cardNick;
    String cardPortrait;
    String cardUid;
    int remoteReadNum = 0;
    boolean hasUrlLinkInfo = false;

    String urlLink;

    String urlLinkTitle;

    String urlLinkIntro;

    String urlLinkCoverUrl;

    int msgSignalStateEnum;
    /**
     * Defaults to 0, unlike the reply id fields below it, which default to -1.
     */
    int replyOrignmsgSignalStateEnum = 0;

    /**
     * Defaults to -1, so a row whose reply_orign_msg_id is empty or missing keeps -1 rather than
     * 0.
     */
    long replyOrignMsgId = -1;

    /**
     * Declared as an int, unlike fromUserId, which is a String. The reply_orign_user_id text is
     * parsed with Integer.valueOf. Defaults to -1.
     */
    int replyOrignUserId = -1;

    String replyOrignContent;

    String replyOriginServerContent;

    int replyOrignDialogKeyVer;

    int replyOrignDialogKeyIter;

    long replyOrignSenderDeviceId;

    long replyOrignIver;

    String sourceData;

    /**
     * Starts as "" rather than null, so getContentValues writes "" for server_type unless a setter
     * stores null.
     */
    String serverType = "";  //服务类型
    long related_message_id;

    long quote_message_id;

    /**
     * Persisted as 1 or 0 under deleted. When read back, only the integer 1 counts as true.
     */
    boolean deleted = false;//是否被删

    int dialogKeyVer;

    int dialogKeyIter;

    long senderDeviceId = 0;

    long iver;

    /**
     * Public, so callers can assign it directly without setAckByPeer. Its column is spelled
     * ACK_BY_PEER, which fromCSV still matches case-insensitively.
     */
    public boolean ackByPeer; //对端收到消息的回执

    /**
     * Stored under had_receipt, not sent_receipt. The getter is sentReceipt() and the setter is
     * setSentReceipt.
     */
    boolean sentReceipt;

    /**
     * Although deprecated, it is still parsed from not_show_in_ui and written back by
     * getContentValues.
     */
    @Deprecated
    boolean notShowInUi = false;

    /**
     * -1 is the default when edit_msg_id is empty or absent. Any parsed value replaces it.
     */
    long editMsgId = -1;

    boolean isMusicFile = false;

    /**
     * Defaults to -1, so an empty content_format_ver column leaves -1 rather than 0.
     */
    int contentFormatVer = -1;

    String clipInfo;

    String captionJson;

    int ttl;

    long triggerTTLTime;

    String relatedSystemIds;

    /**
     * Stored under related_extend_data, not extend_data. getExtendData replaces a null here with
     * "" in place.
     */
    String extendData;

    String bundleId;

    boolean showInDiscussionOnly;

    //是否要用户回执
    boolean isReceipt;

    /**
     * Raw bytes that getContentValues writes as a blob under reply_origin_msg_pb. When loaded from
     * fromCSV, it holds the bytes of the column text.
     */
    byte[] replyOriginMsgPb;

    String referenceDialogId;

    long referenceMsgId;

    /**
     * Stored under extra_common_json. Its accessors are protected, so only this package and
     * subclasses can read or change it.
     */
    String commonExtra;

    //定时状态
    long scheduleStatus = -1;

    /**
     * Kept separate from uuid: this field uses the msg_client_id column, while uuid uses
     * client_message_id.
     */
    String msgClientId;

    // 按列名与对应值逐一填充消息
    public static RowImMessage fromCSV(String[] fields, String[] values) {
        // Each instance begins with the field defaults, such as msgServerId -1 and serverType "".
        // Any column that is missing or empty therefore leaves that default in place.
        RowImMessage msg = new RowImMessage();
        // The loop runs over fields.length, so values needs at least as many entries as fields, or
        // values[i] throws ArrayIndexOutOfBoundsException. Extra values are ignored.
        for (int i = 0; i < fields.length; i++) {
            // Pairs are applied in array order. If a column name appears twice, the later
            // non-empty value wins. A parse failure in any column throws NumberFormatException out
            // of fromCSV, and no object is returned.
            setMsgField(msg, fields[i], values[i]);
        }
        return msg;
    }

    // 只有非空值才会覆盖字段的默认值
    private static void setMsgField(RowImMessage msg, String key, String value) {

        // Names are compared with equalsIgnoreCase, so "DIALOG_ID" and "dialog_id" set the same
        // field. A name that matches no branch is skipped without error.
        if ("client_message_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.uuid = value;
            }
        } else if ("message_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // Long.valueOf throws NumberFormatException for non-numeric text such as "abc".
                // The TextUtils.isEmpty guard only skips null and "".
                msg.msgServerId = Long.valueOf(value);
            }
        } else if ("sub_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.subId = Long.valueOf(value);
            }
        } else if ("origin_message_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.originMsgId = Long.valueOf(value);
            }
        } else if ("origin_sub_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.originSubId = Long.valueOf(value);
            }
        } else if ("dialog_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.dialogId = value;
            }
        } else if ("sender_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.fromUserId = value;
            }
        } else if ("session_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.sessionId = value;
            }
        } else if ("content".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.content = value;
            }
        } else if ("origin_server_content".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.originServerContent = value;
            }
        } else if ("send_time".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.time = Long.valueOf(value);
            }
        } else if ("session_type".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.sessionType = Integer.valueOf(value);
            }
        } else if ("state".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.msgStatus = Integer.valueOf(value);
            }
        } else if ("type".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.msgType = Integer.valueOf(value);
            }
        } else if ("direct".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.direct = Integer.valueOf(value);
            }
        } else if ("attach".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.attach = value;
            }
        } else if ("attach_status".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.attachStatus = Integer.valueOf(value);
            }
        } else if ("card_nick".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.cardNick = value;
            }
        } else if ("card_portrait".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.cardPortrait = value;
            }
        } else if ("card_uid".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.cardUid = value;
            }
        } else if ("remote_read_num".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.remoteReadNum = Integer.valueOf(value);
            }
        } else if ("has_url_link_info".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // Boolean columns are parsed as integers and become true only for 1. For example,
                // "1" gives true, "0" or "2" gives false, and "yes" throws NumberFormatException.
                msg.hasUrlLinkInfo = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("url_link".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // The text is assigned as-is, without the full-stop rewrite that setUrlLink
                // performs.
                msg.urlLink = value;
            }
        } else if ("url_link_title".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.urlLinkTitle = value;
            }
        } else if ("url_link_intro".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.urlLinkIntro = value;
            }
        } else if ("url_link_cover_url".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.urlLinkCoverUrl = value;
            }
        } else if ("msg_signal_state_enum".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.msgSignalStateEnum = Integer.valueOf(value);
            }
        } else if ("reply_orign_msg_signal_state_enum".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignmsgSignalStateEnum = Integer.valueOf(value);
            }
        } else if ("reply_orign_msg_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignMsgId = Long.valueOf(value);
            }
        } else if ("reply_orign_user_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignUserId = Integer.valueOf(value);
            }
        } else if ("reply_orign_content".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignContent = value;
            }
        } else if ("reply_origin_server_content".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOriginServerContent = value;
            }
        } else if ("reply_orign_dialog_key_ver".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignDialogKeyVer = Integer.valueOf(value);
            }
        } else if ("reply_orign_dialog_key_iter".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignDialogKeyIter = Integer.valueOf(value);
            }
        } else if ("reply_orign_sender_device_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignSenderDeviceId = Long.valueOf(value);
            }
        } else if ("reply_orign_iver".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.replyOrignIver = Long.valueOf(value);
            }
        } else if ("source_data".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.sourceData = value;
            }
        } else if ("server_type".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // Because an empty value is skipped, server_type keeps its "" default rather than
                // becoming null when the column is blank.
                msg.serverType = value;
            }
        } else if ("related_message_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.related_message_id = Long.valueOf(value);
            }
        } else if ("quote_message_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.quote_message_id = Long.valueOf(value);
            }
        } else if ("deleted".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.deleted = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("dialog_key_ver".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.dialogKeyVer = Integer.valueOf(value);
            }
        } else if ("dialog_key_iter".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.dialogKeyIter = Integer.valueOf(value);
            }
        } else if ("sender_device_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.senderDeviceId = Long.valueOf(value);
            }
        } else if ("iver".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.iver = Long.valueOf(value);
            }
        } else if ("not_show_in_ui".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // The deprecated flag is still loaded here, so rows that carry not_show_in_ui keep
                // it across a round trip.
                msg.notShowInUi = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("edit_msg_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.editMsgId = Long.valueOf(value);
            }
        } else if ("is_music_file".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.isMusicFile = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("content_format_ver".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.contentFormatVer = Integer.valueOf(value);
            }
        } else if ("clip_info".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.clipInfo = value;
            }
        } else if ("caption_json".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.captionJson = value;
            }
        } else if ("ttl".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.ttl = Integer.valueOf(value);
            }
        } else if ("trigger_ttl_time".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.triggerTTLTime = Long.valueOf(value);
            }
        } else if ("related_system_ids".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.relatedSystemIds = value;
            }
        } else if ("related_extend_data".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // The related_extend_data column feeds extendData. The column name and the field
                // name differ.
                msg.extendData = value;
            }
        } else if ("bundle_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.bundleId = value;
            }
        } else if ("is_mute".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.isMute = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("ACK_BY_PEER".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // The uppercase key ACK_BY_PEER matches any letter case of that column name.
                msg.ackByPeer = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("discussion_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.discussionId = Long.valueOf(value);
            }
        } else if ("show_in_discussion_only".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.showInDiscussionOnly = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("discussion_seq".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.discussionSeq = Integer.valueOf(value);
            }
        } else if ("is_receipt".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.isReceipt = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("had_receipt".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // The had_receipt column fills sentReceipt, which getContentValues writes back
                // under the same name.
                msg.sentReceipt = Integer.valueOf(value) == 1 ? true : false;
            }
        } else if ("reply_origin_msg_pb".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // String.getBytes() encodes the column text in the platform default charset, which
                // is UTF-8 on Android. The text is not decoded as an encoded form of the bytes.
                msg.replyOriginMsgPb = value.getBytes();
            }
        } else if ("reference_dialog_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.referenceDialogId = value;
            }
        } else if ("reference_msg_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.referenceMsgId = Long.valueOf(value);
            }
        } else if ("extra_common_json".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                msg.commonExtra = value;
            }
        } else if ("scheduled_status".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // The text is parsed with Integer.valueOf and widened into the long field. A value
                // of "3", for example, stores 3L.
                msg.scheduleStatus = Integer.valueOf(value);
            }
        } else if ("msg_client_id".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(value)) {
                // This is the last recognized column. Any later name falls through every branch
                // and changes nothing.
                msg.msgClientId = value;
            }
        }
    }

    public String getAttach() {
        return this.attach;
    }

    public String getBundleId() {
        return this.bundleId;
    }

    public String getCaptionJson() {
        return this.captionJson;
    }

    public String getCardNick() {
        return this.cardNick;
    }

    public String getCardPortrait() {
        return this.cardPortrait;
    }

    public String getCardUid() {
        return this.cardUid;
    }

    public String getClipInfo() {
        return this.clipInfo;
    }

    /**
     * Protected, like setCommonExtra, so code outside the package reaches extra_common_json only
     * through a subclass.
     */
    protected String getCommonExtra() {
        return this.commonExtra;
    }

    public String getContent() {
        return this.content;
    }

    public int getContentFormatVer() {
        return this.contentFormatVer;
    }

    public ContentValues getContentValues() {
        // The map is built fresh on each call, so changing it afterwards does not touch this
        // object.
        ContentValues values = new ContentValues();
        // Null String fields are put as null entries, not left out. Every call therefore carries
        // the same set of keys.
        values.put("client_message_id", uuid);
        // Unset numeric fields are written with their defaults. For example, an untouched
        // msgServerId is written as -1 and subId as 0.
        values.put("message_id", msgServerId);
        values.put("sub_id", subId);
        values.put("origin_message_id", originMsgId);
        values.put("origin_sub_id", originSubId);
        values.put("dialog_id", dialogId);
        values.put("sender_id", fromUserId);
        values.put("session_id", sessionId);
        values.put("content", content);
        values.put("origin_server_content", originServerContent);
        values.put("send_time", time);
        values.put("session_type", sessionType);
        values.put("state", msgStatus);
        values.put("type", msgType);
        values.put("direct", direct);
        values.put("attach", attach);
        values.put("attach_status", attachStatus);
        values.put("card_nick", cardNick);
        values.put("card_portrait", cardPortrait);
        values.put("card_uid", cardUid);
        values.put("remote_read_num", remoteReadNum);
        // Booleans become integers here: true is 1 and false is 0. fromCSV turns 1 back into true
        // and any other integer into false.
        values.put("has_url_link_info", hasUrlLinkInfo ? 1 : 0);
        values.put("url_link", urlLink);
        values.put("url_link_title", urlLinkTitle);
        values.put("url_link_intro", urlLinkIntro);
        values.put("url_link_cover_url", urlLinkCoverUrl);
        values.put("msg_signal_state_enum", msgSignalStateEnum);
        values.put("reply_orign_msg_signal_state_enum", replyOrignmsgSignalStateEnum);
        values.put("reply_orign_msg_id", replyOrignMsgId);
        values.put("reply_orign_user_id", replyOrignUserId);
        values.put("reply_orign_content", replyOrignContent);
        values.put("reply_origin_server_content", replyOriginServerContent);
        values.put("reply_orign_dialog_key_ver", replyOrignDialogKeyVer);
        values.put("reply_orign_dialog_key_iter", replyOrignDialogKeyIter);
        values.put("reply_orign_sender_device_id", replyOrignSenderDeviceId);
        values.put("reply_orign_iver", replyOrignIver);
        values.put("source_data", sourceData);
        values.put("server_type", serverType);
        values.put("related_message_id", related_message_id);
        values.put("quote_message_id", quote_message_id);
        values.put("deleted", deleted ? 1 : 0);
        values.put("dialog_key_ver", dialogKeyVer);
        values.put("dialog_key_iter", dialogKeyIter);
        values.put("sender_device_id", senderDeviceId);
        values.put("iver", iver);
        values.put("not_show_in_ui", notShowInUi ? 1 : 0);
        values.put("edit_msg_id", editMsgId);
        values.put("is_music_file", isMusicFile ? 1 : 0);
        values.put("content_format_ver", contentFormatVer);
        values.put("clip_info", clipInfo);
        values.put("caption_json", captionJson);
        values.put("ttl", ttl);
        values.put("trigger_ttl_time", triggerTTLTime);
        values.put("related_system_ids", relatedSystemIds);
        values.put("related_extend_data", extendData);
        values.put("bundle_id", bundleId);
        values.put("is_mute", isMute ? 1 : 0);
        // The key spelling ACK_BY_PEER must match the one fromCSV checks. Matching there is
        // case-insensitive, but here the key is written exactly as given.
        values.put("ACK_BY_PEER", ackByPeer ? 1 : 0);
        values.put("discussion_id", discussionId);
        values.put("show_in_discussion_only", showInDiscussionOnly ? 1 : 0);
        values.put("discussion_seq", discussionSeq);
        values.put("is_receipt", isReceipt ? 1 : 0);
        values.put("had_receipt", sentReceipt ? 1 : 0);
        // Written as a byte[] blob, or as null if it was never set.
        values.put("reply_origin_msg_pb", replyOriginMsgPb);
        values.put("reference_dialog_id", referenceDialogId);
        values.put("reference_msg_id", referenceMsgId);
        values.put("extra_common_json", commonExtra);
        // The long scheduleStatus is written under scheduled_status, which matches the key fromCSV
        // reads.
        values.put("scheduled_status", scheduleStatus);
        values.put("msg_client_id", msgClientId);
        // id is not among the entries, so this map never carries the object's own id.
        return values;
    }

    public String getDialogId() {
        // Returns "" instead of null and leaves the field unchanged. getContentValues can still
        // write a null dialog_id.
        return this.dialogId == null ? "" : this.dialogId;
    }

    public int getDialogKeyIter() {
        return this.dialogKeyIter;
    }

    public int getDialogKeyVer() {
        return this.dialogKeyVer;
    }

    public int getDirect() {
        return this.direct;
    }

    public long getDiscussionId() {
        return this.discussionId;
    }

    public int getDiscussionSeq() {
        return this.discussionSeq;
    }

    public long getEditMsgId() {
        return this.editMsgId;
    }

    public String getExtendData() {
        // Unlike getDialogId, this stores "" into the field. After one call, getContentValues
        // writes "" rather than null for related_extend_data.
        if (this.extendData == null)
            this.extendData = "";
        return this.extendData;
    }

    public String getFromUserId() {
        return this.fromUserId;
    }

    /**
     * Returns only what setId stored. fromCSV does not fill it, so it is null on objects built
     * from columns until setId is called.
     */
    @Deprecated
    public Long getId() {
        return this.id;
    }

    public long getIver() {
        return this.iver;
    }

    public String getMsgClientId() {
        return this.msgClientId;
    }

    public long getMsgServerId() {
        return this.msgServerId;
    }

    public int getMsgSignalStateEnum() {
        return this.msgSignalStateEnum;
    }

    public int getMsgStatus() {
        return this.msgStatus;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public long getOriginMsgId() {
        return this.originMsgId;
    }

    public String getOriginServerContent() {
        return this.originServerContent;
    }

    public long getOriginSubId() {
        return this.originSubId;
    }

    public long getQuote_message_id() {
        return this.quote_message_id;
    }

    public String getReferenceDialogId() {
        return this.referenceDialogId;
    }

    public long getReferenceMsgId() {
        return this.referenceMsgId;
    }

    public String getRelatedSystemIds() {
        return this.relatedSystemIds;
    }

    public long getRelated_message_id() {
        return this.related_message_id;
    }

    public byte[] getReplyOriginMsgPb() {
        return this.replyOriginMsgPb;
    }

    public String getReplyOriginServerContent() {
        return this.replyOriginServerContent;
    }

    public String getReplyOrignContent() {
        return this.replyOrignContent;
    }

    public int getReplyOrignDialogKeyIter() {
        return this.replyOrignDialogKeyIter;
    }

    public int getReplyOrignDialogKeyVer() {
        return this.replyOrignDialogKeyVer;
    }

    public long getReplyOrignIver() {
        return this.replyOrignIver;
    }

    public long getReplyOrignMsgId() {
        return this.replyOrignMsgId;
    }

    public long getReplyOrignSenderDeviceId() {
        return this.replyOrignSenderDeviceId;
    }

    public int getReplyOrignUserId() {
        return this.replyOrignUserId;
    }

    public int getReplyOrignmsgSignalStateEnum() {
        return this.replyOrignmsgSignalStateEnum;
    }

    /**
     * Returns the scheduleStatus field under a getter named for state. Its default of -1 is
     * returned when nothing has set it.
     */
    public long getScheduleState() {
        return this.scheduleStatus;
    }

    public long getSenderDeviceId() {
        return this.senderDeviceId;
    }

    /**
     * Delegates to getDialogId, so it also returns "" for a null dialogId.
     */
    public String getServerDialogId() {
        return this.getDialogId();
    }

    public String getServerType() {
        return this.serverType;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public int getSessionType() {
        return this.sessionType;
    }

    public String getSourceData() {
        return this.sourceData;
    }

    public long getSubId() {
        return this.subId;
    }

    public long getTime() {
        return this.time;
    }

    public long getTriggerTTLTime() {
        return this.triggerTTLTime;
    }

    public int getTtl() {
        return this.ttl;
    }

    public String getUrlLink() {
        return this.urlLink;
    }

    public String getUrlLinkCoverUrl() {
        return this.urlLinkCoverUrl;
    }

    public String getUrlLinkIntro() {
        return this.urlLinkIntro;
    }

    public String getUrlLinkTitle() {
        return this.urlLinkTitle;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isAckByPeer() {
        return this.ackByPeer;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public boolean isHasUrlLinkInfo() {
        return this.hasUrlLinkInfo;
    }

    public boolean isMusicFile() {
        return this.isMusicFile;
    }

    public boolean isMute() {
        return this.isMute;
    }

    public boolean isNotShowInUi() {
        return this.notShowInUi;
    }

    public boolean isReceipt() {
        return this.isReceipt;
    }

    public boolean isShowInDiscussionOnly() {
        return this.showInDiscussionOnly;
    }

    /**
     * Reads the flag persisted as had_receipt. The name has no get or is prefix.
     */
    public boolean sentReceipt() {
        return this.sentReceipt;
    }

    public void setAckByPeer(boolean ackByPeer) {
        this.ackByPeer = ackByPeer;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setAttachStatus(int attachStatus) {
        this.attachStatus = attachStatus;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setCaptionJson(String captionJson) {
        this.captionJson = captionJson;
    }

    public void setCardNick(String cardNick) {
        this.cardNick = cardNick;
    }

    public void setCardPortrait(String cardPortrait) {
        this.cardPortrait = cardPortrait;
    }

    public void setCardUid(String cardUid) {
        this.cardUid = cardUid;
    }

    public void setClipInfo(String clipInfo) {
        this.clipInfo = clipInfo;
    }

    /**
     * Protected counterpart of getCommonExtra. The value reaches the database under
     * extra_common_json.
     */
    protected void setCommonExtra(String commonExtra) {
        this.commonExtra = commonExtra;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentFormatVer(int contentFormatVer) {
        this.contentFormatVer = contentFormatVer;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setDialogKeyIter(int dialogKeyIter) {
        this.dialogKeyIter = dialogKeyIter;
    }

    public void setDialogKeyVer(int dialogKeyVer) {
        this.dialogKeyVer = dialogKeyVer;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public void setDiscussionId(long discussionId) {
        this.discussionId = discussionId;
    }

    public void setDiscussionSeq(int discussionSeq) {
        this.discussionSeq = discussionSeq;
    }

    public void setEditMsgId(long editMsgId) {
        this.editMsgId = editMsgId;
    }

    /**
     * Accepts null. The next getExtendData call turns that null into "" in the field.
     */
    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setHasUrlLinkInfo(boolean hasUrlLinkInfo) {
        this.hasUrlLinkInfo = hasUrlLinkInfo;
    }

    /**
     * Only this method assigns id. No conversion method in this class reads it.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setIver(long iver) {
        this.iver = iver;
    }

    public void setMsgClientId(String msgClientId) {
        this.msgClientId = msgClientId;
    }

    public void setMsgServerId(long msgServerId) {
        this.msgServerId = msgServerId;
    }

    public void setMsgSignalStateEnum(int msgSignalStateEnum) {
        this.msgSignalStateEnum = msgSignalStateEnum;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Writes the field behind is_music_file, which getContentValues stores as 1 or 0.
     */
    public void setMusicFile(boolean musicFile) {
        isMusicFile = musicFile;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    /**
     * Although deprecated, the value set here is still written by getContentValues under
     * not_show_in_ui.
     */
    @Deprecated
    public void setNotShowInUi(boolean notShowInUi) {
        this.notShowInUi = notShowInUi;
    }

    public void setOriginMsgId(long originMsgId) {
        this.originMsgId = originMsgId;
    }

    public void setOriginServerContent(String originServerContent) {
        this.originServerContent = originServerContent;
    }

    public void setOriginSubId(long originSubId) {
        this.originSubId = originSubId;
    }

    public void setQuote_message_id(long quote_message_id) {
        this.quote_message_id = quote_message_id;
    }

    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
    }

    public void setReferenceDialogId(String referenceDialogId) {
        this.referenceDialogId = referenceDialogId;
    }

    public void setReferenceMsgId(long referenceMsgId) {
        this.referenceMsgId = referenceMsgId;
    }

    public void setRelatedSystemIds(String relatedSystemIds) {
        this.relatedSystemIds = relatedSystemIds;
    }

    public void setRelated_message_id(long related_message_id) {
        this.related_message_id = related_message_id;
    }

    public void setRemoteReadNum(int remoteReadNum) {
        this.remoteReadNum = remoteReadNum;
    }

    public void setReplyOriginMsgPb(byte[] replyOriginMsgPb) {
        this.replyOriginMsgPb = replyOriginMsgPb;
    }

    public void setReplyOriginServerContent(String replyOriginServerContent) {
        this.replyOriginServerContent = replyOriginServerContent;
    }

    public void setReplyOrignContent(String replyOrignContent) {
        this.replyOrignContent = replyOrignContent;
    }

    public void setReplyOrignDialogKeyIter(int replyOrignDialogKeyIter) {
        this.replyOrignDialogKeyIter = replyOrignDialogKeyIter;
    }

    public void setReplyOrignDialogKeyVer(int replyOrignDialogKeyVer) {
        this.replyOrignDialogKeyVer = replyOrignDialogKeyVer;
    }

    public void setReplyOrignIver(long replyOrignIver) {
        this.replyOrignIver = replyOrignIver;
    }

    public void setReplyOrignMsgId(long replyOrignMsgId) {
        this.replyOrignMsgId = replyOrignMsgId;
    }

    public void setReplyOrignSenderDeviceId(long replyOrignSenderDeviceId) {
        this.replyOrignSenderDeviceId = replyOrignSenderDeviceId;
    }

    public void setReplyOrignUserId(int replyOrignUserId) {
        this.replyOrignUserId = replyOrignUserId;
    }

    public void setReplyOrignmsgSignalStateEnum(int replyOrignmsgSignalStateEnum) {
        this.replyOrignmsgSignalStateEnum = replyOrignmsgSignalStateEnum;
    }

    /**
     * Stores into scheduleStatus, which is persisted under scheduled_status. The parameter name
     * differs from the field name.
     */
    public void setScheduleState(long scheduleState) {
        this.scheduleStatus = scheduleState;
    }

    public void setSenderDeviceId(long senderDeviceId) {
        this.senderDeviceId = senderDeviceId;
    }

    /**
     * Sets the flag stored under had_receipt and read back by sentReceipt().
     */
    public void setSentReceipt(boolean sentReceipt) {
        this.sentReceipt = sentReceipt;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setShowInDiscussionOnly(boolean showInDiscussionOnly) {
        this.showInDiscussionOnly = showInDiscussionOnly;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTriggerTTLTime(long triggerTTLTime) {
        this.triggerTTLTime = triggerTTLTime;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    // 将全角句号替换为半角点号；空值不覆盖原有链接
    public void setUrlLink(String urlLink) {
        // Null or "" leaves the previous link in place, so this setter cannot clear urlLink. Only
        // fromCSV or direct field access can change it without this check.
        if (!TextUtils.isEmpty(urlLink)) {
            // replaceAll treats its first argument as a regex, but U+3002 is not a metacharacter,
            // so each occurrence becomes a literal ".". For example, "a。b。c" becomes "a.b.c".
            urlLink = urlLink.replaceAll("\u3002", ".");
            this.urlLink = urlLink;
        }
    }

    public void setUrlLinkCoverUrl(String urlLinkCoverUrl) {
        this.urlLinkCoverUrl = urlLinkCoverUrl;
    }

    public void setUrlLinkIntro(String urlLinkIntro) {
        this.urlLinkIntro = urlLinkIntro;
    }

    public void setUrlLinkTitle(String urlLinkTitle) {
        this.urlLinkTitle = urlLinkTitle;
    }

    /**
     * Plain assignment with no empty check, unlike setUrlLink. A null uuid is later written as a
     * null client_message_id.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
