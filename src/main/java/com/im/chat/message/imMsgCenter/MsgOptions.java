package com.im.chat.message.imMsgCenter;

/**
 * Options of a message being built: flags 0x1 silent, 0x10 read receipt, 0x100 shown in the
 * discussion only, 0x1000 scheduled for scheduleTime.
 */
public class MsgOptions {
    public static class MsgOptionsBuilder {
        public final int flags;
        public final Long scheduleTime;

        public MsgOptionsBuilder() {
            this(0, null);
        }

        public MsgOptionsBuilder(int flags, Long scheduleTime) {
            this.flags = flags;
            this.scheduleTime = scheduleTime;
        }
    }
}
