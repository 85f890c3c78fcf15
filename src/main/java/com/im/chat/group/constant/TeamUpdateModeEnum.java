/*
 * Pairs two update modes with codes 0 and 1; typeOfValue returns the matching constant, or Manager
 * for any other code, such as 9.
 */
package com.im.chat.group.constant;

public enum TeamUpdateModeEnum {
    Manager(0),
    All(1);

    private int value = 0;


    private TeamUpdateModeEnum(int value) {
        this.value = value;
    }

    public static TeamUpdateModeEnum typeOfValue(int value){
        for (TeamUpdateModeEnum e : values()){
            if(e.getValue() == value){
                return e;
            }
        }
        return Manager;
    }

    public final int getValue() {
        return this.value;
    }
}
