package com.im.chat.message.constant;

/**
 * 消息类型
 */

public enum MsgTypeEnum {

    /**
     * Numbers are not contiguous: 5, 9, 16 and 17 have no constant.
     */
    undef(-1),          //未知消息

    text(0),          //文本
    image(1),          //图片
    audio(2),          //语音
    video(3),          //视频
    location(4),          //位置
    file(6),
    audioCall(7),         //音频通话
    videoCall(8),         //视频通话
    tip(10),           //提醒
    robot(11),         //机器人
    businessCard(12),         //名片
    richtext(13),          //富文本
    sticker(14),//表情包
    removke(15),        //撤回消息
    system(18),          //系统提醒(群通知)
    userUpdate(19),         //用户更新
    invalid(20),            //已撤回的消息
    meeting(21),
    poll(22),//投票消息
    lottery(23),//红包消息
    combined(24),//合并消息

    ;

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Any unmatched number, the gaps included, returns undef (-1), never null.
     */
    public static MsgTypeEnum typeOfValue(int value) {
        for (MsgTypeEnum status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return undef;
    }
}
