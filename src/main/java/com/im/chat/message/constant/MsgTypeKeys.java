/*
 * String keys naming chat message kinds; MsgTypeTexts.getTypeTextByKey switches on them to pick a
 * display label.
 */
package com.im.chat.message.constant;

/**
 * Chat消息的Key
 */
public class MsgTypeKeys {
    public static final String TEXT = "text";                    // 文本
    public static final String IMAGE = "image";                  // 图片
    public static final String CARD = "card";
    public static final String AUDIO = "audio";                  // 语音
    public static final String VIDEO = "video";                  // 视频

    public static final String FILE = "file";
    public static final String MUSIC = "music";

    public static final String LOCATION = "location";            // 位置
    public static final String STICKER = "sticker";
    public static final String INLINE_KEYBOARD_BOT = "inlineKeyboardBot";
    public static final String ENCRYPT_TITLE = "encryptTitle";

    /**
     * Keys are matched case-sensitively, so the capitalised call keys must arrive exactly as
     * written; AUDIO_CALL has the same text as MessageKeyRegistry.AUDIO_CALL_KEY.
     */
    public static final String VIDEO_CALL = "VideoCall";         // 视频呼叫
    public static final String AUDIO_CALL = "AudioCall";         // 音频呼叫
    /**
     * MEETING, POLL, LOTTERY and COMBINED have no case in getTypeTextByKey, which gives them the
     * unknown-type label.
     */
    public static final String MEETING = "meeting";             // 创建会议
    public static final String POLL = "poll";//投票消息
    public static final String LOTTERY = "lottery";//红包消息
    public static final String COMBINED = "combined";//合并消息
}
