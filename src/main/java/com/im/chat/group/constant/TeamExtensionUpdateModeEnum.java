/*
 * Pairs the two extension-update modes with int codes 0 and 1, resolved by a linear search over
 * values().
 */
package com.im.chat.group.constant;

public enum TeamExtensionUpdateModeEnum {
    Manager(0),
    All(1);

    private int value = 0;

    //Set MAnager:只允许群组的管理员修改 extension 字段，All：允许任何人修改 extension 字段
    private TeamExtensionUpdateModeEnum(int value) {
        this.value = value;
    }

    public static TeamExtensionUpdateModeEnum typeOfValue(int value) {
        TeamExtensionUpdateModeEnum[] types = values();
        int count = types.length;

        for(int index = 0; index < count; ++index) {
            TeamExtensionUpdateModeEnum e = types[index];
            if (e.getValue() == value) {
                return e;
            }
        }

        // Fallback for unmatched codes: typeOfValue(7) returns Manager, the same as
        // typeOfValue(0).
        return Manager;
    }

    public final int getValue() {
        return this.value;
    }
}
