package com.im.chat.message.imMsgCenter;

public class IncomingMsgProcessor {
    public static IncomingMsgProcessor getInstance(long userId) { return null; }
    public interface DeleteFallbackCallback {}
    public interface SendMsgCallback {}
    public interface ExportMessagesCallback {}
    public static class MsgContext {}
}
