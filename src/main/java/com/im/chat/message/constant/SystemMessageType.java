/*
 * Team-join and friend-request kinds keyed by int code; code 4 has no constant.
 */
package com.im.chat.message.constant;

public enum SystemMessageType {
    undefined(-1),

    ApplyJoinTeam(0),
    RejectTeamApply(1),
    TeamInvite(2),
    DeclineTeamInvite(3),
    AddFriend(5),

    ;

    private int value;

    SystemMessageType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Unmatched codes, such as 4 or 6, return undefined, the same result as passing -1.
     */
    public static SystemMessageType typeOfValue(int value) {
        for (SystemMessageType status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return undefined;
    }
}
