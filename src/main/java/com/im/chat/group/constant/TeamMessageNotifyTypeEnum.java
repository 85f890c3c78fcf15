/*
 * Pairs three message-notification modes with codes 0, 1 and 2. typeOfValue does a linear search
 * over values() and returns All, the code-0 constant, when nothing matches, so typeOfValue(-1)
 * yields All.
 */
package com.im.chat.group.constant;

public enum TeamMessageNotifyTypeEnum {
    All(0),
    Manager(1),
    Mute(2);

    private int value = 0;

    private TeamMessageNotifyTypeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static TeamMessageNotifyTypeEnum typeOfValue(int value) {
        TeamMessageNotifyTypeEnum[] types = values();
        int count = types.length;

        for(int index = 0; index < count; ++index) {
            TeamMessageNotifyTypeEnum e = types[index];
            if (e.getValue() == value) {
                return e;
            }
        }

        return All;
    }
}
