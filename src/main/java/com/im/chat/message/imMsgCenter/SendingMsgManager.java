/*
 * Keeps a per-user database table of messages still being sent. addSendingMessage writes a record
 * when sending starts, and removeSendingMessage deletes it by message id. When a user's manager is
 * created, every record left in the table is reported to ConversationRouter as a failed send and
 * the table is cleared. getInstance keeps one manager per user id.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.SendingMessageRecord;
import com.zenlenix.greendaogen.SendingMessageRecordDao;
import com.zenlenix.utils.LogUtils;
import com.im.chat.recent.ConversationRouter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SendingMsgManager {
    private static final String TAG = "SendingMsgManager";
    /**
     * One manager per user id; creation is guarded by locking this map so only one constructor
     * runs per id.
     */
    private static final Map<Long, SendingMsgManager> instances = new ConcurrentHashMap<>();
    long userId;

    public SendingMsgManager(long userId) {
        this.userId = userId;
        // Runs on creation, so records left from any earlier run are reported as failed before new
        // sends are recorded.
        markAllSendingAsFailed();
    }

    private void markAllSendingAsFailed() {
        try {
            // Reads every record in the table without a condition.
            List<SendingMessageRecord> list = getRecordDao().queryBuilder().list();
            for (SendingMessageRecord r : list) {
                LogUtils.debug(TAG, "changeAllSendingMessage2Fail:" + r.getReceiver() + "|" + r.getCreateTime() + "|" + r.getSendTime());
                ConversationRouter.getInstance(userId).markSendingFailed(r.getReceiver(), r.getMessageId(), r.getCreateTime(), r.getSendTime(), r.getContent());
            }
            // Clears only after all records were reported; if any report throws, the catch skips
            // this and the records stay for the next creation.
            getRecordDao().deleteAll();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private SendingMessageRecordDao getRecordDao() {
        return DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.discussion.name()).getSendingMessageRecordDao();
    }

    public static SendingMsgManager getInstance(long userId) {
        if (userId <= 0) {
            // A non-positive id is only logged with a stack trace; a manager is still created and
            // cached for it.
            LogUtils.errorWithStack(TAG, "SendingMsgManager invalid userId");
        }
        SendingMsgManager instance = instances.get(userId);
        if (instance == null) {
            synchronized (instances) {
                // Checked again under the lock so two threads that both missed above create only
                // one manager.
                instance = instances.get(userId);
                if (instance == null) {
                    instance = new SendingMsgManager(userId);
                    instances.put(userId, instance);
                }
            }
        }
        return instance;
    }

    /**
     * 添加sending rec
     *
     * @param receiver
     * @param messageId
     * @param createTime
     * @param sendTime
     */
    public void addSendingMessage(String receiver, String messageId, long createTime, long sendTime, String content) {
        try {
            LogUtils.debug(TAG, "addSendingMessage:" + receiver + "|" + createTime + "|" + sendTime);
            SendingMessageRecord sendingRecord = new SendingMessageRecord();
            sendingRecord.setReceiver(receiver);
            sendingRecord.setMessageId(messageId);
            sendingRecord.setCreateTime(createTime);
            sendingRecord.setSendTime(sendTime);
            sendingRecord.setContent(content);
            // Replaces any record with the same key; records are keyed by message id, as
            // removeSendingMessage deletes by it.
            getRecordDao().insertOrReplace(sendingRecord);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 移除sending rec
     *
     * @param receiver
     * @param messageId
     * @param createTime
     * @param sendTime
     */
    public void removeSendingMessage(String receiver, String messageId, long createTime, long sendTime) {
        try {
            LogUtils.debug(TAG, "removeSendingMessage:" + receiver + "|" + createTime + "|" + sendTime);
            // Only messageId selects the record; the other arguments appear just in the log line.
            getRecordDao().deleteByKey(messageId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


}
