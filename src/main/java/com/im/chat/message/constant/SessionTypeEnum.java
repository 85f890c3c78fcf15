/*
 * Conversation kind as an int code: None -1, P2P 0, Team 1.
 */
package com.im.chat.message.constant;

public enum SessionTypeEnum {
    None(-1),
    P2P(0),
    Team(1);

    private int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Unknown codes, such as 5, return P2P rather than None; only -1 gives None.
     */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return P2P;
    }
}
