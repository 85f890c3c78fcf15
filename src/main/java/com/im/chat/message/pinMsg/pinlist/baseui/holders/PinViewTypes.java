/*
 * Holds the message type codes the pin list can show. The view-type constants come from
 * MsgTypeEnum values, plus three custom codes. The static block adds every constant except
 * UNDEFINED to SUPPORTED_TYPES.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import com.im.chat.message.constant.MsgTypeEnum;

import java.util.HashSet;

public class PinViewTypes {
    /**
     * A sentinel that is kept out of SUPPORTED_TYPES, so SUPPORTED_TYPES.contains(UNDEFINED) is
     * false.
     */
    public static final int UNDEFINED = -1;
    public static final int TEXT = MsgTypeEnum.text.getValue();
    public static final int IMAGE = MsgTypeEnum.image.getValue();
    public static final int AUDIO = MsgTypeEnum.audio.getValue();
    public static final int VIDEO = MsgTypeEnum.video.getValue();
    public static final int LOCATION = MsgTypeEnum.location.getValue();
    public static final int FILE = MsgTypeEnum.file.getValue();
    public static final int AUDIO_CALL = MsgTypeEnum.audioCall.getValue();
    public static final int VIDEO_CALL = MsgTypeEnum.videoCall.getValue();
    public static final int BUSINESS_CARD = MsgTypeEnum.businessCard.getValue();
    public static final int STICKER = MsgTypeEnum.sticker.getValue();
    public static final int POLL = MsgTypeEnum.poll.getValue();
    public static final int LOTTERY = MsgTypeEnum.lottery.getValue();
    public static final int COMBINED = MsgTypeEnum.combined.getValue();

    /**
     * Public and mutable; filled once when the class is initialized. Because it is a set, an enum
     * value equal to another entry (for example 100) is stored only once, so it holds at most 16
     * entries.
     */
    public static final HashSet<Integer> SUPPORTED_TYPES = new HashSet<>();

    /**
     * Fixed codes added to the supported set alongside the enum-derived ones.
     */
    public static final int CUSTOM_TYPE_100 = 100;
    public static final int CUSTOM_TYPE_101 = 101;
    public static final int CUSTOM_TYPE_102 = 102;


    static {
        SUPPORTED_TYPES.add(TEXT);
        SUPPORTED_TYPES.add(IMAGE);
        SUPPORTED_TYPES.add(AUDIO);
        SUPPORTED_TYPES.add(VIDEO);
        SUPPORTED_TYPES.add(LOCATION);
        SUPPORTED_TYPES.add(FILE);
        SUPPORTED_TYPES.add(AUDIO_CALL);
        SUPPORTED_TYPES.add(VIDEO_CALL);
        SUPPORTED_TYPES.add(BUSINESS_CARD);
        SUPPORTED_TYPES.add(STICKER);
        SUPPORTED_TYPES.add(POLL);
        SUPPORTED_TYPES.add(LOTTERY);
        SUPPORTED_TYPES.add(COMBINED);
        SUPPORTED_TYPES.add(CUSTOM_TYPE_100);
        SUPPORTED_TYPES.add(CUSTOM_TYPE_101);
        SUPPORTED_TYPES.add(CUSTOM_TYPE_102);
    }

}
