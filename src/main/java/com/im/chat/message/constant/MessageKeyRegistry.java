/*
 * Holds the string keys that name message kinds and a lookup table from each key to a
 * Message.Type, filled once when the class is first loaded. Callers read typeByKey to turn a key
 * into a type; the map is public and writable, so any later put changes lookups for every caller.
 */
package com.im.chat.message.constant;

import im.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息类型key的，本地定义类型
 */
public class MessageKeyRegistry {

    public static final String UNKNOWN = "Unknown";

    public static final String REVOKE = "Revoke";             // 撤回的消息

    public static final String REVOKED = "Revoked";

    public static final String DELETED = "DELETED";             // 删除的消息

    public static final String REVOKE_BY_SENDER = "REVOKE_BY_SENDER";   // 发送者造成的撤回

    public static final String EDIT = "Edit";                   // 有编辑的消息

    public static final String MEETING_KEY = "meeting";
    public static final String REFERENCE = "REFERENCE";

    public static final String AUDIO_CALL_KEY = "AudioCall";             // 音频通话
    public static final String SYSTEM = "System";             // 系统提示
    public static final String NORMAL = "Normal";
    public static final String REPLY = "Reply";
    public static final String LOTTERY_KEY = "lottery";//红包消息
    public static final String COMBINED_KEY = "Combined";//合并消息

    /**
     * Lookup is exact and case-sensitive, so "Revoke" and "Revoked" are separate entries, and an
     * absent key gives null, not UNRECOGNIZED.
     */
    public static final Map<String, Message.Type> typeByKey = new HashMap<>();

    static {
        registerType(UNKNOWN, Message.Type.UNRECOGNIZED);
        registerType(REVOKE, Message.Type.REVOKE);
        registerType(REVOKED, Message.Type.REVOKED);
        registerType(DELETED, Message.Type.DELETED);
        registerType(REVOKE_BY_SENDER, Message.Type.REVOKE_BY_SENDER);
        registerType(EDIT, Message.Type.EDIT);
        registerType(MEETING_KEY, Message.Type.MEETING);
        registerType(REFERENCE, Message.Type.REFERENCE);
        registerType(AUDIO_CALL_KEY, Message.Type.CALL);
        registerType(SYSTEM, Message.Type.SYSTEM);
        // NORMAL and REPLY share one type, so a Message.Type of NORMAL does not tell which of the
        // two keys it came from.
        Message.Type normalType = Message.Type.NORMAL;
        registerType(NORMAL, normalType);
        registerType(REPLY, normalType);
        registerType(LOTTERY_KEY, Message.Type.LOTTERY);
        registerType(COMBINED_KEY, Message.Type.COMBINED_MESSAGES);
    }

    /**
     * The returned key is ignored by the static block.
     */
    private static String registerType(String key, Message.Type type) {

        typeByKey.put(key, type);

        return key;
    }
}
