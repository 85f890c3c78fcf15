/*
 * Pairs verification types Free, Apply and Private with codes 0, 1 and 2. typeOfValue scans
 * values() and falls back to Apply, code 1, for unknown input, so typeOfValue(3) returns Apply.
 */
package com.im.chat.group.constant;

public enum VerifyTypeEnum {
    Free(0),
    Apply(1),
    Private(2);

    private int value = 0;

    private VerifyTypeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static VerifyTypeEnum typeOfValue(int value) {
        VerifyTypeEnum[] types = values();
        int count = types.length;

        for(int index = 0; index < count; ++index) {
            VerifyTypeEnum e = types[index];
            if (e.getValue() == value) {
                return e;
            }
        }

        return Apply;
    }
}
