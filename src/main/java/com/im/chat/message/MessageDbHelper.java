/*
 * Thin static wrappers over the per-user message store, and each call fetches the store for the
 * given userId. queryValidMessages adds filtering on top: it pages records from the store and
 * checks them against the conversation router. It drops records that no longer belong to a usable
 * conversation, then returns the first page that still has any.
 */
package com.im.chat.message;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.database.commonseparatetable.UserMsgFileStore;
import com.im.chat.recent.ConversationRouter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MessageDbHelper {
    public static void clearAll(long userId) {
        UserMsgFileStore.getInstance(userId).cleanupDbFile();
    }

    public static void deleteSession(long userId, String sessionId) {
        UserMsgFileStore.getInstance(userId).addSyncingSafe(sessionId);
    }

    public static void deleteMessages(long userId, String sessionId, Collection<Long> msgIds) {
        UserMsgFileStore.getInstance(userId).updateSyncingSafe(sessionId, msgIds);
    }

    /**
     * Loops until a usable page is found. A null or empty page ends the loop and is returned as
     * is.
     */
    public static List<MsgRecord> queryValidMessages(long userId, int limit) {
        List<MsgRecord> messages = null;
        do {
            // queryPage(limit) is called afresh on each pass. Each new pass relies on
            // deleteSession or deleteMessages having changed what the store returns next.
            messages = UserMsgFileStore.getInstance(userId).queryPage(limit);
            if (messages != null && messages.size() > 0) {
                /**
                 * 会话不存在或isHasMessage()为真时，删除该会话后重新查询；
                 * 否则去掉msgId小于会话getNextMessageId()的消息，全部去掉时重新查询
                 */
                String dialogId = messages.get(0).getDialogId();
                // Only the first record's dialog is looked up, and the whole page is judged
                // against that one conversation.
                Conversation cn = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
                if (cn == null
                        || cn.isHasMessage()) {
                    deleteSession(userId, dialogId);
                    continue;
                } else {
                    List<Long> older = new java.util.ArrayList<>();
                    for (Iterator<MsgRecord> iterator = messages.iterator(); iterator.hasNext(); ) {
                        MsgRecord message = iterator.next();
                        // Example: with getNextMessageId() of 100 and a page holding ids 98, 99
                        // and 101, ids 98 and 99 are removed and passed to deleteMessages. Only
                        // 101 is returned.
                        if(message.getMsgId()<cn.getNextMessageId()){
                            older.add(message.getMsgId());
                            iterator.remove();
                        }
                    }
                    // The records left out leave the store, else the next page holds them again.
                    if (!older.isEmpty()) deleteMessages(userId, dialogId, older);
                    if(messages.size()==0){
                        continue;
                    }
                }
                return messages;
            }
            return messages;
        } while (true);
    }

    public static long getLatestTime(long userId, String dialogs, long time){
        return UserMsgFileStore.getInstance(userId).queryTimestamp(dialogs, time);
    }

    public static List<MsgRecord> queryMessages(long userId, String sessionId, long msgId, int pagerSize, boolean backward) {
        return UserMsgFileStore.getInstance(userId).queryMessages(sessionId, msgId, pagerSize, backward);
    }

    public static List<MsgRecord> queryMessagesByIds(long userId, String sessionId, Collection<Long> msgIds) {
        return UserMsgFileStore.getInstance(userId).queryByIds(sessionId, msgIds);
    }

    public static boolean hasMessages(long userId, String sessionId){
        return UserMsgFileStore.getInstance(userId).exists(sessionId);
    }

    public static void saveMessages(long userId, Collection<MsgRecord> messages) throws Exception {
        UserMsgFileStore.getInstance(userId).insertOrUpdate(messages);
    }
}
