package com.im.chat.message.model;

/**
 * The extra_common_json column of a message: where it was sent from and the state of its lucky
 * draw.
 */
public class CommonExtra {
    public Integer sendFromType;
    public LotteryExtra lottery;

    public static class LotteryExtra {
        public String lotteryId;
        public boolean opened;
    }
}
