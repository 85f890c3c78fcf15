/*
 * Pairs two invite modes with codes 0 and 1; typeOfValue returns the matching constant, or Manager
 * when no code matches, e.g. typeOfValue(2).
 */
package com.im.chat.group.constant;

public enum TeamInviteModeEnum {
    Manager(0),
    All(1);

    private int value = 0;

    //Set MAnager:只允许群组的管理员邀请人加入群组，All：允许所有群成员邀请人加入群组
    private TeamInviteModeEnum(int value) {
        this.value = value;
    }

    public static TeamInviteModeEnum typeOfValue(int value){
        for (TeamInviteModeEnum e : values()){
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
