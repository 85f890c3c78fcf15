package com.im.chat.message.imMsgCenter;

public class MsgManager {
    public static MsgManager getInstance(long userId) { return null; }
    public static class SendMsgData {}
    public enum GetMsgFromServerType { common, syncAfterLoginMsg, exportChatRecords }
    public interface SendCallback {}
    public static class SessionKey {}
    public static class GetMsgParams {}
    public interface IdCallback {}
    public static class MsgInsertParams {}
    public interface DecryptCallback {}
    public static class PendingMsg {}
    public interface PinCountListener {}
}
