/*
 * Maps the int codes 0, 1 and 3 to mute modes; typeOfValue scans all constants and falls back to
 * Cancel for unknown codes, such as 2.
 */
package com.im.chat.group.constant;

public enum TeamAllMuteModeEnum {
    Cancel(0),
    MuteNormal(1),
    MuteALL(3);

    private int value = 0;

    private TeamAllMuteModeEnum(int value) {
        this.value = value;
    }

    public static TeamAllMuteModeEnum typeOfValue(int value){
        for (TeamAllMuteModeEnum e : values()){
            if(e.getValue() == value){
                return e;
            }
        }
        return TeamAllMuteModeEnum.Cancel;
    }

    public final int getValue() {
        return this.value;
    }
}
