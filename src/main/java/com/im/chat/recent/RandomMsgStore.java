/*
 * Keeps one random-message string per dialog id in the private "random_msg_record" preferences
 * file. saveRandomMsg stores content built from the message's server id, but only when
 * UserAccountManager2 reports it is needed. getRandomMsg returns the stored value; if it is
 * missing or empty, it builds one with 100 as the id and stores it for later reads.
 */
package com.im.chat.recent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlenix.utils.ApplicationUtil;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.user.uinfo.UserAccountManager2;

/**
 * 记录聊天随机消息
 */
public class RandomMsgStore {

    private static final String PREFS_NAME = "random_msg_record";

    /** 保存随机消息 */
    public static void saveRandomMsg(DefaultImplMessage message) {
        String dialogId = message.getDialogId();
        if (UserAccountManager2.getInstance().needsRandomMsg(message.userId, dialogId)) {
            putRandomMsg(dialogId, MsgManager.getRandomMsgContent(dialogId, message.getMsgServerId()));
        }
    }

    /** 获取随机消息 */
    public static String getRandomMsg(String dialogId) {
        String content = prefs().getString(dialogId, "");
        if (TextUtils.isEmpty(content)) {
            content = MsgManager.getRandomMsgContent(dialogId, 100L);
            putRandomMsg(dialogId, content);
        }
        return content;
    }

    private static SharedPreferences prefs() {
        return ApplicationUtil.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putRandomMsg(String dialogId, String content) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getRandomMsg sees the new value.
        prefs().edit().putString(dialogId, content).apply();
    }
}
