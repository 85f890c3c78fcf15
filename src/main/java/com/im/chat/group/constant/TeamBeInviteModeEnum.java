/*
 * Pairs two invite-approval modes with int codes 0 and 1; typeOfValue does a linear search over
 * values() and returns NeedAuth for any code not matched, so typeOfValue(5) yields NeedAuth.
 */
package com.im.chat.group.constant;

public enum TeamBeInviteModeEnum {
    NeedAuth(0),
    NoAuth(1);

    private int value = 0;

    private TeamBeInviteModeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static TeamBeInviteModeEnum typeOfValue(int value) {
        TeamBeInviteModeEnum[] types = values();
        int count = types.length;

        for(int index = 0; index < count; ++index) {
            TeamBeInviteModeEnum e = types[index];
            if (e.getValue() == value) {
                return e;
            }
        }

        return NeedAuth;
    }
}
