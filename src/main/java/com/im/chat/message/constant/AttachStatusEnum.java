/*
 * Attachment transfer states, each tied to a fixed int code; typeOfValue turns a stored code back
 * into a constant.
 */
package com.im.chat.message.constant;

public enum AttachStatusEnum {
    def(0),
    transferring(1),
    transferred(2),
    fail(3),
    netFail(4);

    private int value;

    //枚举类的构造方法只能是私有的
    private AttachStatusEnum(int value) {
        this.value = value;
    }

    /**
     * 根据值获取枚举类型
     * @param value--传入的值
     * @return AttachStatusEnum--返回枚举类型
     */
    public static AttachStatusEnum typeOfValue(int value) {
        // Linear scan over all five constants; a code with no match, such as 7 or -1, yields def
        // rather than null.
        for (AttachStatusEnum status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return def;
    }

    /**
     * 返回获取到的值的对应枚举值
     * @return value;
     */
    public final int getValue() {
        return this.value;
    }
}
