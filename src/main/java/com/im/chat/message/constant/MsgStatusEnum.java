/*
 * Delivery status of a message as an int code; codes 4 to 7 are unused, and played is 8.
 */
package com.im.chat.message.constant;

/**
 * 消息状态
 */

public enum MsgStatusEnum {
    sending(0),
    success(1),
    fail(2),
    read(3),
    played(8);      //新增加语音标记未读为"已播放"状态

    private int value;

    MsgStatusEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * A code with no constant, such as 5, returns sending.
     */
    public static MsgStatusEnum statusOfValue(int value) {
        for (MsgStatusEnum status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return sending;
    }
}
