/*
 * Encryption states of a message, each with an int code and a tip string equal to the constant's
 * name.
 */
package com.im.chat.message.constant;

/**
 *消息加密状态
 */
public enum MsgSignalStateEnum {

    normal(0,"normal"),
    encrypting(1,"encrypting"),
    decrypting(2,"decrypting"),
    encryptFail(3,"encryptFail"),
    decryptFail(4,"decryptFail"),
    ;

    private final int value;
    /**
     * Package-private, so only code in this package can read it.
     */
    final String sendMessageTip;

    MsgSignalStateEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Unmatched codes, such as 9, return normal.
     */
    public static MsgSignalStateEnum typeOfValue(int value) {
        for (MsgSignalStateEnum status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return normal;
    }
}
