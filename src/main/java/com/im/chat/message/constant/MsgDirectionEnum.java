/*
 * Message direction as an int code, Out 0 and In 1.
 */
package com.im.chat.message.constant;

/**
 * 消息的传递方向
 */

public enum MsgDirectionEnum {
    Out(0),
    In(1);

    private int value;

    MsgDirectionEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Any code other than 0 or 1, such as 2, falls back to Out.
     */
    public static MsgDirectionEnum directionOfValue(int value) {
        for (MsgDirectionEnum status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return Out;
    }
}
