package com.im.chat.recent;

/**
 * 会话视图辅助工具类。
 */
public final class ConversationHelper2 {
    // 空实现
    public static void setListenerEnabled(ConversationView v, boolean enabled) {

    }
}
