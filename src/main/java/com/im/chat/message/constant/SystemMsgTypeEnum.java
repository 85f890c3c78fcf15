package com.im.chat.message.constant;

public enum SystemMsgTypeEnum {
    unKnown(0),
    createTeam(1),//创建群组
    inviteInTeam(2),//邀请加入群聊
    inviteInTeamByLink(3),//群链接邀请加入
    kickFromTeam(4),//踢出群聊
    leftFromTeam(5),       //离开群聊
    editTeamName(6),//更改群名
    editTeamPhoto(7),  //更改群聊的头像
    deleteTeamPhoto(8),  //删除群头像
    upgradeTeamToSuper(9),         //升级为超级群
    userKeyChanged(10),         //加密消息,密钥发生变化
    notMutualContact(11),         //非双方关系随机消息提示
    groupOwnerEdited(12),        //群主修改群简介
    contactAdded(13),        //添加好友
    updateSelfDestructTime(14), // 修改阅后即焚时间
    messagePinned(15), // 新消息置顶
    groupDismissed(16), // 群主解散群
    anonymousIdRefreshed(17),//更换匿名ID
    screenCaptured(18), //截屏标识
    meetingStarted(19),//创建会议
    meetingEnded(20),//结束会议
    faceBlueTurnedOn(21),//开启人脸识别
    faceBlueTurnedOff(22),//关闭人脸识别
    receiptComplete(23), //多加密会话回执
    webLoggedIn(24), // windows 或者mac 或者web端已经登录
    messageLimitUpdated(25),
    topicUpdated(26),//群主修改Topic名
    topicSupportEnabled(27),//Topic开关
    dismissAtUpdated(28),  //解散群时间
    restrictedModeUpdated(29),//修改群的访问模式
    ;

    SystemMsgTypeEnum(int value) {
        this.value = value;
    }

    int value;

    /**
     * Hardcoded to the last constant, currently 29. A constant with a higher value must replace
     * restrictedModeUpdated here.
     */
    public static int getMaxValue() {
        return restrictedModeUpdated.value;
    }

    /**
     * Values run from 0 to 29 without gaps. Anything outside that range maps to unKnown (0).
     */
    public static SystemMsgTypeEnum typeOfValue(int value) {
        for (SystemMsgTypeEnum status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return unKnown;
    }

    public int getValue() {
        return value;
    }
}
