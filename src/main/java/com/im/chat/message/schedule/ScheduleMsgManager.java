/*
 * Keeps one manager per user id that stores timed message batches locally, keeps them in step with
 * the server, and sends them when due or after an edit. Each local schedule row (RowScheduleMsg)
 * holds its client id in title, its dialog in location, the remind time, a JSON list of member
 * message client ids in tag, and a serialized SendMessageMultiReq in payload; the member messages
 * are stored beside it in ScheduledMsgStore. Server and contact events arrive through
 * ScheduleSyncCallback; on connect, startSync pulls the server list, merges it through
 * syncSchedules, and later resends pending rows. Most writes are queued as TaskRunner tasks under
 * threadTag, whose pool size is set to 1, and the two merge entry points are synchronized on the
 * instance.
 */
package com.im.chat.message.schedule;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor.SendMsgCallback;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.eventcenter.callbacks.MessageBatchCallback;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.contact.model.ContactBean;

import im.chat.ScheduleMessageResp;
import im.chat.ScheduledMessage;
import im.chat.SendMessageMultiReq;
import im.chat.SendMessageReq;

import schedule.ScheduleMessageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleMsgManager {
    private static final String TAG = "d";
    private long userId;
    /**
     * Per-user store of schedule rows and their message rows; every read and write in this class
     * goes through it, and onLogout resets it with init().
     */
    private final ScheduledMsgStore scheduleDao;
    /**
     * Event source that feeds ScheduleSyncCallback; it is started in the constructor and stopped
     * in onLogout.
     */
    private final ScheduleEventHandler syncTimer;
    private final ScheduleResender resender;
    /**
     * One manager per user id; getInstance fills it lazily and onLogout removes the entry, so the
     * next getInstance for that user builds a new manager with a new store and event handler.
     */
    private static final ConcurrentHashMap<Long, ScheduleMsgManager> instances = new ConcurrentHashMap<>();
    /**
     * Given to TaskRunner as the pool size for threadTag in the constructor; every
     * TaskRunner.execute(threadTag, ...) in this class shares that pool.
     */
    private static final int poolSize = 1;
    private static final String threadTag = ScheduleMsgManager.class.getSimpleName() + "-TP";
    private final Map<String, List<RowScheduleMsg>> pendingByDialog = new ConcurrentHashMap<>();

    /**
     * The store and resender are built before the event handler is started, so callbacks that
     * arrive once it runs already find scheduleDao and resender in place.
     */
    private ScheduleMsgManager(long userId) {
        this.userId = userId;
        this.scheduleDao = new ScheduledMsgStore(userId);
        this.resender = new ScheduleResender();
        this.syncTimer = new ScheduleEventHandler(userId, new ScheduleSyncCallback()).start();
        TaskRunner.setPoolSize(threadTag, poolSize);
    }

    /**
     * Loads the dialog's stored schedule messages between the two times in forward order, capped
     * at limit; queryMessages is the backward counterpart.
     */
    public List<DefaultImplMessage> queryMessagesRange(String dialogId, long startTime, long endTime, int limit) {
        return scheduleDao.loadMessagesForward(dialogId, startTime, endTime, limit);
    }

    /**
     * Turns ScheduleEventHandler events into store actions: contact updates, leaving a group and
     * dialog deletion all go to resendPendingDialog, which drops that dialog's schedules;
     * connecting starts a sync; server schedule lists are merged through handleScheduledList.
     */
    private class ScheduleSyncCallback implements ScheduleEventHandler.ScheduleEventCallback {

        @Override
        public void onContactsUpdated(List<ContactBean> updatedContacts) {
            // Only contacts that already have a conversation are handled; the conversation's
            // normalized dialog id is the key used by the store.
            if (updatedContacts != null) {
                for (ContactBean contactBean : updatedContacts) {
                    Conversation dialog = ConversationRouter.getInstance(userId).findByIdOrNull(contactBean.getContactIdL(), false);
                    if (dialog != null) {
                        resendPendingDialog(dialog.getNormalizedDialogId());
                    }
                }
            }
        }

        @Override
        public void onLogout() {
            // Stops events before clearing state so no callback works on a store that is being
            // reset; the stored sync offset goes back to 0 and the instance entry is removed.
            syncTimer.stop();
            instances.remove(userId);
            scheduleDao.init();
            SpUtil.setScheduledMsgOffset(userId, 0L);
        }

        @Override
        public void onScheduleMessagesUpdated(List<ScheduledMessage> messages) {
            // An empty or null list carries nothing to merge and is ignored.
            if (messages != null && messages.size() > 0) {
                handleScheduledList(messages);
            }
        }

        @Override
        public void onConnected() {
            startSync();
        }

        @Override
        public void onGroupLeft(String dialogId) {
            resendPendingDialog(dialogId);
        }

        @Override
        public void onMessagesRemoved(String dialogId, List<Long> sortIds) {
        }

        @Override
        public void onMessagesDeleted(List<String> dialogIds, boolean allMsgs) {
            // Special dialog ids are skipped; every other deleted dialog loses its stored
            // schedules.
            for (String dialogId : dialogIds) {
                if (!StringUtils2.isSpecialDialogId(dialogId)) {
                    resendPendingDialog(dialogId);
                }
            }
        }

        @Override
        public void onMessagesRevoked(String dialogId, List<String> uuids) {
        }
    }

    /**
     * Converts server ScheduledMessage entries to local rows and merges them; it and syncSchedules
     * lock the same instance, so a merge started by the resender and one started by an event
     * cannot interleave.
     */
    private synchronized void handleScheduledList(List<ScheduledMessage> scheduledMessageList) {
        if (scheduledMessageList == null || scheduledMessageList.size() <= 0) {
            return;
        }
        List<RowScheduleMsg> localSchedules = ScheduleHelper.toLocalSchedules(userId, scheduledMessageList);
        syncSchedules(localSchedules);
    }

    /**
     * True when the store holds at least one schedule row for the dialog.
     */
    public boolean hasSchedule(String dialogId) {
        long count = scheduleDao.countByDialog(dialogId);
        return count > 0;
    }

    /**
     * Creates a new schedule row for msgs and stores it together with the messages in one store
     * call. Only the first callback is used: postCode(3) for null msgs or a remind time that is
     * null or not positive, postCode(-1) when the store call returns false or anything throws, and
     * postBatch with the new client id on success. For example, nextRemindTime 0 gives postCode(3)
     * and null. The row's dialog comes from the first message's getDialogId.
     */
    public String scheduleBatch(List<DefaultImplMessage> msgs, Long nextRemindTime, Long scheduleTime, final MessageBatchCallback... callbacks){
        if(msgs == null || nextRemindTime == null || nextRemindTime <= 0){
            if (callbacks != null && callbacks.length > 0) {
                callbacks[0].postCode(3);
            }
            return null;
        }
        try{
            RowScheduleMsg scheduleEntity = new RowScheduleMsg();
            String clientId = ScheduleHelper.generateScheduleId(userId);
            scheduleEntity.setTitle(clientId);
            scheduleEntity.setLocation(msgs.get(0).getDialogId());
            scheduleEntity.setRemindTime(nextRemindTime);
            scheduleEntity.setTag(ScheduleHelper.toJsonClientIds(msgs));
            // repeatType starts at 0; buildSendData and buildResendData copy it into each
            // message's schedule state.
            scheduleEntity.setRepeatType(0);
            boolean save = scheduleDao.saveScheduleWithMessages(scheduleEntity, msgs);
            if(save){
                if (callbacks != null && callbacks.length > 0) {
                    callbacks[0].postBatch(clientId, msgs, nextRemindTime);
                }
                return clientId;
            }else{
                if (callbacks != null && callbacks.length > 0) {
                    callbacks[0].postCode(-1);
                }
                return null;
            }
        }catch (Exception e){
            LogUtils.logException(e);
            if (callbacks != null && callbacks.length > 0) {
                callbacks[0].postCode(-1);
            }
            return null;
        }
    }

    /**
     * A scheduled message whose quoted origin changed is stored with its new reply content.
     */
    public void updateReplyContent(DefaultImplMessage msg) {
        // Overwrites the stored message row with msg's current fields; removeMessage makes the
        // same store call.
        scheduleDao.saveMessage(msg);
    }

    public DefaultImplMessage findMessage(String dialogId, String msgId){
        // Looks up by message id, whereas getMessage looks up by message client id.
        return scheduleDao.findMessageByMsgId(dialogId, msgId);
    }

    public List<DefaultImplMessage> queryDialogMessages(String dialogId, long row){
        return scheduleDao.loadMessagesByDialogAndTime(dialogId, row);
    }

    public List<DefaultImplMessage> getScheduledMessages(String dialogId){
        // An empty dialog id returns null instead of an empty list, so callers must check for
        // null.
        if(TextUtils.isEmpty(dialogId)){
            return null;
        }
        // The dialog's stored messages are returned sorted by server id through ScheduleHelper.
        return ScheduleHelper.sortByServerId(scheduleDao.loadMessagesForDialog(dialogId));
    }

    /**
     *  根据ClientId查询定时消息实体类
     */
    public RowScheduleMsg getSchedule(String clientId){
        return scheduleDao.findByClientId(clientId);
    }

    public DefaultImplMessage getMessage(String dialogId, String msgClientId){
        return scheduleDao.findMessage(dialogId,msgClientId);
    }

    /*
    * 定时发送
    * */
    public void sendMessages(List<DefaultImplMessage> scheduleList, boolean hasEdit) {
        // The due messages are removed from the chat view by uuid on the caller's thread before
        // the send work is queued; every uuid is removed under the first message's dialog id, so
        // the list is expected to come from one dialog.
        if (null == scheduleList || scheduleList.size() <= 0) return;
        List<String> uuids = new ArrayList<>();
        for (DefaultImplMessage msg : scheduleList) {
            uuids.add(msg.getUuid());
        }
        ScheduleMessageHelper.deleteMessagesByUuids(userId, scheduleList.get(0).getDialogId(), uuids);
        // sendDueMessages runs on the threadTag pool, and its exceptions are only logged, so the
        // caller gets no failure signal.
        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    sendDueMessages(scheduleList, hasEdit);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    public void editSchedule(String scheduleClientId, SendMessageReq replaceRequest, final SendMsgCallback callback){
        // Bad input is reported synchronously through the callback; all later work and errors are
        // reported from the pool thread.
        if(TextUtils.isEmpty(scheduleClientId) || replaceRequest == null){
            if(callback != null){
                callback.onException(new Throwable("bad params"),false);
            }
            return;
        }
        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try{
                    updateAndSend(scheduleClientId, replaceRequest, callback);
                }catch (Exception e){
                    LogUtils.logException(e);
                    if(callback !=null){
                        // The callback gets the exception itself.
                        callback.onException(e, false);
                    }
                }
            }
        });
    }

    /**
     * Works on a copy of the stored row: the stored payload is left as it is and only the copy,
     * with one request replaced inside its parsed SendMessageMultiReq, is sent through
     * sendSchedule. A missing row or a null replacement payload ends with onException and nothing
     * is sent.
     */
    private void updateAndSend(String scheduleClientId, SendMessageReq replaceRequest, SendMsgCallback callback) {
        try{
            RowScheduleMsg scheduleMsg = scheduleDao.findByClientId(scheduleClientId);
            if(scheduleMsg == null){
                callback.onException(new Throwable("Schedule Not exist"),false);
                return;
            }
            RowScheduleMsg copy = ScheduleHelper.copyEntity(scheduleMsg);
            // The stored payload must parse as a SendMessageMultiReq; a parse failure lands in the
            // InvalidProtocolBufferException handler below.
            SendMessageMultiReq multiReq = SendMessageMultiReq.parseFrom(copy.getPayload());
            AbstractMessageLite newPayload = ScheduleMsgConverter.replaceRequest(multiReq, replaceRequest);
            if (newPayload == null) {
                callback.onException(new Throwable("bad params"), false);
                return;
            }
            copy.setPayload(newPayload.toByteArray());
            sendSchedule(copy, callback);
        }catch (InvalidProtocolBufferException e){
            LogUtils.logException(e);
            if(callback != null){
                callback.onException(e,false);
            }
        }
    }

    /**
     * Queues the server call on threadTag, so it runs after whatever the calling task is still
     * doing. The callback may be null, as sendDueMessages passes; every branch checks it.
     */
    private void sendSchedule(RowScheduleMsg copy, final SendMsgCallback callback) {
        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                ScheduleMsgRequests.scheduleMessage(userId, copy, new ScheduleMsgRequests.ScheduleListener() {

                    @Override
                    public void onSuccess(ScheduleMessageResp resp) {
                        // A response without entries is treated as a failure even though the call
                        // succeeded.
                        if (resp != null && resp.getScheduleMessagesCount() > 0) {
                            List<ScheduledMessage> scheduleMessagesList = resp.getScheduleMessagesList();
                            for (ScheduledMessage message : scheduleMessagesList) {
                                // Each failed entry goes to onSpecial with its code and error
                                // bytes, and each successful entry calls onSuccess with the whole
                                // response, so a response with two successful entries calls
                                // onSuccess twice.
                                if (message.getErrCode() != im.Error.SUCCESS) {
                                    if (callback != null) {
                                        callback.onSpecial(message.getErrCodeValue(), message.getErrData().toByteArray());
                                    }
                                    continue;
                                }
                                if (callback != null) {
                                    callback.onSuccess(resp);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onException(new Throwable("Server return success, but there's no contents"), false);
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, Packet packet) {
                        if (callback != null) {
                            callback.onError(errCode, packet);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isCert) {
                        if (callback != null) {
                            callback.onException(throwable, isCert);
                        }
                    }
                });
            }
        });
    }

    /*
    * 更新持久化并发送定时消息
    */
    public void sendMultiSchedule(List<DefaultImplMessage> list, SendMessageMultiReq req, final SendMsgCallback callback) {
        // Queues saveAndSendMulti on threadTag; none of its work runs on the caller's thread.
        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                saveAndSendMulti(list, req, callback);
            }
        });
    }

    /*
    * 持久化并发送定时消息
    * */
    private void saveAndSendMulti(List<DefaultImplMessage> list, SendMessageMultiReq req, final SendMsgCallback callback) {
        // Every failure here is reported once through the callback (when it is set) and stops
        // before anything is sent.
        if (null == list || list.size() <= 0 || req == null) {
            if (callback != null) {
                callback.onException(new Throwable("bad params"), false);
            }
            return;
        }

        try {
            // The first message decides which schedule row is updated; all messages in the list
            // are expected to share its schedule client id and dialog.
            String scheduleClientId = list.get(0).getScheduleClientId();
            String dialogId = list.get(0).getDialogId();
            if (TextUtils.isEmpty(scheduleClientId) || TextUtils.isEmpty(dialogId)) {
                if (callback != null) {
                    callback.onException(new Throwable("bad params"), false);
                }
                return;
            }

            RowScheduleMsg scheduleEntity = scheduleDao.findByClientId(scheduleClientId);
            if (scheduleEntity == null) {
                if (callback != null) {
                    callback.onException(new Throwable("not exist ScheduleMsg object"), false);
                }
                return;
            }

            scheduleEntity.setPayload(req.toByteArray());
            scheduleEntity.setRepeatType(0);
            // Stamping nextRunTime with the current server time makes syncSchedules keep this
            // local row over a server copy whose nextRunTime is earlier.
            scheduleEntity.setNextRunTime(TcpClient.getInstance(userId).getServerTime());

            boolean save = scheduleDao.saveSchedule(scheduleEntity);
            // saveMessages returns one row id per stored message, which the check below relies on.
            List<Integer> rowIds = scheduleDao.saveMessages(list);

            // The store counts as failed when fewer ids come back than messages were given, for
            // example 3 messages and 2 ids, which ends with "Db storage failed".
            if (!save || rowIds.size() < list.size()) {
                if (callback != null) {
                    callback.onException(new Throwable("Db storage failed"), false);
                }
                return;
            }

            sendEditedMulti(list, req, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onException(e, false);
            }
            LogUtils.logException(e);
        }
    }

    /*
    *发送修改后的定时消息集合
    */
    public void sendEditedMulti(List<DefaultImplMessage> scheduleList, SendMessageMultiReq req, SendMsgCallback callback) {
        // A callback is required here: without one the method returns without doing or reporting
        // anything. The request must hold at least one inner request.
        if (null == scheduleList || scheduleList.size() <= 0 || req == null || req.getRequestsList().size() <= 0 || callback == null) {
            if (callback != null) {
                callback.onException(new Throwable("bad params"), false);
            }
            return;
        }

        try {
            // The stored row is not changed here; only the copy gets the first message's schedule
            // time as remind time and req as payload before sending. saveAndSendMulti has already
            // stored the same payload.
            RowScheduleMsg scheduleMsg = getSchedule(scheduleList.get(0).getScheduleClientId());
            RowScheduleMsg copy = ScheduleHelper.copyEntity(scheduleMsg);

            if (copy != null) {
                copy.setRemindTime(scheduleList.get(0).getScheduleTime());
                copy.setPayload(req.toByteArray());
                sendSchedule(copy, callback);
            } else {
                callback.onException(new Throwable("Schedule msg not exist."), false);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
            callback.onException(exception, false);
        }
    }

    public int countByState(String clientId, long states){
        // Passes both arguments unchanged to countMessagesBefore.
        return scheduleDao.countMessagesBefore(clientId, states);
    }

    public int countByStatus(String dialogId, long state){
        // Passes both arguments unchanged to countMessagesAfter.
        return  scheduleDao.countMessagesAfter(dialogId,state);
    }

    /**
     * Each id is looked up as a message client id through getMessage, and ids with no stored
     * message are dropped. Empty input returns null, which syncSchedules then sets as the row's
     * items.
     */
    public List<Object> getMessagesByIds(String dialogId, List<String> uuids){
        if(TextUtils.isEmpty(dialogId) || uuids == null || uuids.size() <= 0){
            return null;
        }
        List<Object> msgList = new ArrayList<>();
        for (String uuid:uuids) {
            DefaultImplMessage msg = getMessage(dialogId,uuid);
            if(msg != null){
                msgList.add(msg);
            }
        }
        return msgList;
    }

    public void resendDialog(String dialogId, List<DefaultImplMessage> conversationMessages){
        // The current server time is used as the new remind time, so rescheduleMessages retries
        // the send right away unless the row already holds exactly that time.
        rescheduleInternal(dialogId, conversationMessages, TcpClient.getInstance(userId).getServerTime());
    }

    public void removeMessage(DefaultImplMessage msg){
        scheduleDao.saveMessage(msg);
    }

    public boolean hasContent(String scheduleClientId){
        // A schedule counts as having content only when its row exists and its remark is
        // non-empty; syncSchedules treats an empty-to-non-empty remark change as a re-edit.
        RowScheduleMsg bean = findScheduleByClientId(scheduleClientId);
        return bean != null && !TextUtils.isEmpty(bean.getRemark());
    }

    public void startSync() {
        // The list request and the delayed resend are not linked: resendAll runs 2000 ms later on
        // a background thread whether or not the list response has already been merged.
        requestList();
        ApplicationUtil.postToBgDelayed(new Runnable() {
            @Override
            public void run() {
                resender.resendAll();
            }
        },2000L);
    }

    public void resendPendingDialog(String dialogId) {
        // Despite its name, this drops the dialog's schedules: it removes their messages from the
        // chat view, deletes the schedule rows and message rows, and reports a count of 0. Nothing
        // happens when the dialog has no rows.
        if(TextUtils.isEmpty(dialogId)){
            return;
        }

        List<RowScheduleMsg> active = scheduleDao.listByDialog(dialogId);
        if (active != null && active.size() > 0) {
            List<DefaultImplMessage> conversationMessages = scheduleDao.loadMessagesForDialog(dialogId);
            if(conversationMessages != null){
                List<String> uuids = new ArrayList<>();
                for (DefaultImplMessage msg : conversationMessages) {
                    uuids.add(msg.getUuid());
                }
                // The uuids of the stored messages, together with the dialog's messages sorted by
                // server id, are passed to findUuidsByClientIds to choose which displayed messages
                // are deleted.
                ScheduleMessageHelper.deleteMessagesByUuids(userId, dialogId, ScheduleHelper.findUuidsByClientIds(uuids, getScheduledMessages(dialogId)));
            }
            scheduleDao.deleteByRows(active);
            scheduleDao.deleteMessages(dialogId, conversationMessages);

            ScheduleMessageHelper.postScheduleDataUpdated(userId, dialogId, 0L);
        }
    }

    // Fetches scheduled messages from the server and stores the new sync offset
    private void requestList() {
        ScheduleHelper.log("ScheduleMan.requestList: ..... requestList start ....");
        // Failures leave the stored offset unchanged: exceptions are ignored and errors are only
        // logged. Every success stores the new offset, whether or not it carried messages.
        ScheduleMsgRequests.requestScheduledList(userId, new ScheduleMsgRequests.ListListener() {
            @Override
            public void onException(Throwable throwable, boolean isCert) {
            }

            @Override
            public void onError(int errCode, Packet packet) {
                ScheduleHelper.log("ScheduleMan.requestList: error " + errCode);
            }

            @Override
            public void onSuccess(List<ScheduledMessage> messages, long offset) {
                // The offset is formatted as a millisecond time in the default time zone for the
                // log only.
                ScheduleHelper.log("ScheduleMan.requestList: get server new Offset="
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(offset)));
                ScheduleHelper.log("ScheduleMan.requestList: receive ScheduledMessage list size="
                        + (messages != null ? String.valueOf(messages.size()) : "null")
                        + ", start convert to message");
                if (messages != null && messages.size() > 0) {
                    List<RowScheduleMsg> localSchedules = ScheduleHelper.toLocalSchedules(userId, messages);
                    // The offset is saved before the merge, so a merge that throws still advances
                    // the offset.
                    SpUtil.setScheduledMsgOffset(userId, offset);
                    ScheduleHelper.log("ScheduleMan.requestList: converted get RowScheduleMsg list size=" + localSchedules.size());
                    syncSchedules(localSchedules);
                    return;
                }
                SpUtil.setScheduledMsgOffset(userId, offset);
            }
        });
    }

    private void updateStatus(List<String> ids, int status){
        if(ids == null || ids.size() <= 0){
            return;
        }
        scheduleDao.updateStates(ids,status);
    }

    private void mergeScheduleRecord(RowScheduleMsg sMessage) {
        if(sMessage != null){
            RowScheduleMsg old = scheduleDao.findByClientId(sMessage.getTitle());
            List<DefaultImplMessage> msgList = new ArrayList<>();
            if(sMessage.items != null){
                for (Object msg : sMessage.items) {
                    DefaultImplMessage impMsg = (DefaultImplMessage) msg;
                    impMsg.setScheduleTime(old.getRemindTime());
                    impMsg.setMsgStatusEnum(MsgStatusEnum.fail);
                    msgList.add(impMsg);
                }
            }
            if(sMessage.getPriority() == ScheduledMessage.State.FAILED_VALUE) {
                ScheduleMessageHelper.deleteMessagesByDialog(userId, msgList);
            }
            if(old != null){
                old.setPriority(sMessage.getPriority());
                old.setRepeatType(sMessage.getPriority());
                old.setExtraData(sMessage.getExtraData());
                old.setRepeatCount(sMessage.getRepeatCount());
                scheduleDao.saveSchedule(old);
            }else{
                scheduleDao.saveSchedule(sMessage);
            }
            scheduleDao.saveMessages(msgList);
        }
    }

    private RowScheduleMsg findScheduleByClientId(String clientId){
        // An empty client id returns null without a store query.
        if(TextUtils.isEmpty(clientId)){
            return null;
        }
        RowScheduleMsg scheduleEntity = scheduleDao.findByClientId(clientId);
        return scheduleEntity;
    }

    private List<RowScheduleMsg> findSchedulesByIds(List<String> ids){
        if(ids == null || ids.size() <= 0){
            return null;
        }
        List<RowScheduleMsg> scheduleEntities = scheduleDao.findByClientIds(ids);
        return scheduleEntities;
    }

    private void rescheduleMessages(String dialogId, List<DefaultImplMessage> msgs, long nextRemindTime) {
        // The first argument is used as the schedule client id for the lookup. Nothing is done
        // when no row matches or the row's remind time already equals nextRemindTime.
        RowScheduleMsg scheduleEntity = scheduleDao.findByClientId(dialogId);
        if(scheduleEntity == null || scheduleEntity.getRemindTime() == nextRemindTime){
            return;
        }
        // Only the copy gets the new remind time; the stored row keeps the old one, and the copy's
        // messages are rebuilt from its tag for MsgManager to send again.
        RowScheduleMsg copy = ScheduleHelper.copyEntity(scheduleEntity);
        copy.setRemindTime(nextRemindTime);
        // need to delete sending messages
        ScheduleMessageHelper.removeMessages(userId, msgs);
        MsgManager.SendMsgData sendMsgData = buildSendData(copy);
        if(sendMsgData != null){
            MsgManager.getInstance(userId).retrySendMsg(sendMsgData, false);
        }
    }

    // 客户端内循环发送定时消息
    private void sendDueMessages(List<DefaultImplMessage> scheduleList, boolean hasEdit) {

        // Due messages are grouped by schedule client id, and each group is compared with its
        // row's tag. Example: tag [a,b,c] with due [a] is a partial send, after which the tag
        // becomes [b,c]; due [a,b,c] means the whole schedule is due. Groups with no stored row
        // are skipped.
        Map<String, List<DefaultImplMessage>> msgMap = ScheduleHelper.groupByScheduleClientId(scheduleList);
        List<RowScheduleMsg> remindSchedules = new ArrayList<>();
        List<RowScheduleMsg> pendingSchedules = new ArrayList<>();

        for (Map.Entry<String, List<DefaultImplMessage>> entry : msgMap.entrySet()) {

            String tempScheduleId = entry.getKey();
            RowScheduleMsg scheduleEntity = findScheduleByClientId(tempScheduleId);

            if (scheduleEntity != null) {
                List<String> scheduleMsgList = ScheduleHelper.parseJsonArray(scheduleEntity.getTag());
                // More ids in the tag than in the due group means some messages of this schedule
                // stay scheduled.
                if (scheduleMsgList.size() > entry.getValue().size()) {
                    List<String> removeIds = new ArrayList<>();
                    for (DefaultImplMessage msg : entry.getValue()) {
                        removeIds.add(msg.getMsgClientId());
                    }

                    if (scheduleEntity.getPayload() != null && scheduleEntity.getPayload().length > 0) {
                        SendMessageMultiReq replaceMultiReq = null;
                        try {
                            // The due requests are cut out of the stored payload and the tag is
                            // rebuilt from what is left; if parsing fails or removeRequests
                            // returns null, only the tag is edited.
                            replaceMultiReq = ScheduleMsgConverter.removeRequests(SendMessageMultiReq.parseFrom(scheduleEntity.getPayload()), removeIds);
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.logException(e);
                        }
                        if (replaceMultiReq != null) {
                            scheduleEntity.setPayload(replaceMultiReq.toByteArray());
                            scheduleEntity.setTag(ScheduleHelper.extractClientIds(replaceMultiReq));
                        } else {
                            scheduleMsgList.removeAll(removeIds);
                            scheduleEntity.setTag(ScheduleHelper.toJsonArray(scheduleMsgList));
                        }
                    } else {
                        // With no payload, only the tag changes: each due client id is removed
                        // from it.
                        List<String> tag = ScheduleHelper.parseJsonArray(scheduleEntity.getTag());
                        if (tag != null) {
                            for (String id : removeIds) {
                                tag.remove(id);
                            }
                        }
                        scheduleEntity.setTag(ScheduleHelper.toJsonArray(tag));
                    }

                    scheduleEntity.setRepeatType(0);
                    // Stamped with server time so a later server copy with an earlier nextRunTime
                    // does not overwrite this row in syncSchedules.
                    scheduleEntity.setNextRunTime(TcpClient.getInstance(userId).getServerTime());

                    //局部更新定时消息
                    scheduleDao.saveSchedule(scheduleEntity);
                    scheduleDao.cancelMessages(scheduleEntity.getLocation(), entry.getValue());
                    // Rows in this list still hold undelivered messages; after the loop
                    // buildSendData turns their remaining tag ids into a retry through MsgManager.
                    remindSchedules.add(scheduleEntity);
                } else {    //全部过期，清除定时消息；
                    // Enabling the row makes buildResendData send it to the server through
                    // scheduleMessages instead of retrying it locally.
                    scheduleEntity.setEnabled(true);
                    scheduleEntity.setTag("");
                    scheduleEntity.setRepeatType(0);
                    scheduleEntity.setNextRunTime(TcpClient.getInstance(userId).getServerTime());

                    scheduleDao.cancelMessages(scheduleEntity.getLocation(), entry.getValue());
                    // A row is kept and sent to the server only when this is not an edit and the
                    // row has a remark; otherwise the whole row is deleted.
                    if (!hasEdit && (!TextUtils.isEmpty(scheduleEntity.getRemark()))) {
                        scheduleDao.saveSchedule(scheduleEntity);
                        pendingSchedules.add(scheduleEntity);
                    } else {
                        scheduleDao.deleteByClientId(scheduleEntity.getTitle());
                    }
                }
            }
        }

        // With hasEdit set, rows are only updated or deleted locally and nothing is sent.
        if (!hasEdit) {
            if (remindSchedules.size() > 0) {
                for (RowScheduleMsg bean : remindSchedules) {
                    MsgManager.SendMsgData sendMsgData = buildSendData(bean);
                    if (sendMsgData != null) {
                        MsgManager.getInstance(userId).retrySendMsg(sendMsgData, false);
                    }
                }
            }
            for (RowScheduleMsg bean : pendingSchedules) {
                sendSchedule(bean, null);
            }
        }
        // The UI is told the dialog's remaining schedule count, counted after the changes above.
        ScheduleMessageHelper.postScheduleDataUpdated(userId, scheduleList.get(0).getDialogId(), scheduleDao.countByDialog(scheduleList.get(0).getDialogId()));
    }

    /**
     * Resolves each client id in the row's tag to the stored message in the row's dialog and
     * stamps it with the row's remind time, client id and repeatType as schedule state. Ids
     * without a stored message are skipped; for example, tag [a,b] with only a stored gives one
     * message. When none resolve, the result is null.
     */
    public MsgManager.SendMsgData buildSendData(RowScheduleMsg bean) {

        List<DefaultImplMessage> msgList = new ArrayList<>();
        List<String> removeList = ScheduleHelper.parseJsonArray(bean.getTag());

        if (removeList != null) {
            for (String msgClientId : removeList) {
                DefaultImplMessage entity = getMessage(bean.getLocation(), msgClientId);
                if (entity != null) {
                    entity.setScheduleTime(bean.getRemindTime());
                    entity.setScheduleClientId(bean.getTitle());
                    entity.setScheduleState(bean.getRepeatType());
                    msgList.add(entity);
                }
            }
        }

        if (msgList.size() > 0) {
            MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
            sendMsgData.msgs = msgList;
            return sendMsgData;
        }
        return null;
    }

    public void addScheduleAsync(List<DefaultImplMessage> messages, final ScheduleResultCallback callback) {
        // Lists whose first message has server type "Edit" are ignored, and the callback is not
        // called for them.
        if(messages != null && messages.size() > 0 && "Edit".equals(messages.get(0).getServerType())){
            return;
        }
        // The work runs on a ThreadTask tagged threadTag rather than on the caller's thread.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                addToSchedule(messages,callback);
            }
        }.setTag(threadTag).start();
    }

    /**
     * Adds messages to an existing schedule or creates a new one. An empty list still calls the
     * callback with an empty id list. If createSchedule returns null or the new row cannot be
     * saved, the callback is never called.
     */
    private void addToSchedule(List<DefaultImplMessage> msgs, ScheduleResultCallback callback) {
        List<Integer> ids = new ArrayList<>();
        if(msgs == null || msgs.size() <= 0){
            if(callback != null){
                callback.onResult(ids);
            }
            return;
        }
        String clientId = msgs.get(0).getScheduleClientId();
        RowScheduleMsg scheduleEntity = scheduleDao.findByClientId(clientId);
        // An existing row is used only when the first message's schedule client id is non-empty
        // and matches a stored row.
        if (scheduleEntity != null && !TextUtils.isEmpty(clientId)) {
            List<String> list = ScheduleHelper.parseJsonArray(scheduleEntity.getTag());
            if(list == null){
                    list = new ArrayList<>();
            }
            int originSize = list.size();
            for (DefaultImplMessage msg:msgs ) {
                if(!list.contains(msg.getMsgClientId())){
                    list.add(msg.getMsgClientId());
                }
            }
            // The row is saved only when new ids were added: tag [a,b] with messages a and c
            // becomes [a,b,c], 3 differs from 2, so the row is saved.
            if(list.size() != originSize){
                scheduleEntity.setTag(ScheduleHelper.toJsonArray(list));
                scheduleDao.saveSchedule(scheduleEntity);
            }
            // Messages are saved in both cases, but the UI update is posted only when a new row is
            // created.
            ids = scheduleDao.saveMessages(msgs);
            if(callback != null){
                callback.onResult(ids);
            }
        }else{
            RowScheduleMsg scheduleMsg = createSchedule(msgs);
            if(scheduleMsg != null){
                boolean saved = scheduleDao.saveSchedule(scheduleMsg);
                if(saved){
                    for (DefaultImplMessage msg:msgs) {
                        // Each message is linked to the new row's client id before it is stored,
                        // so later lookups by schedule client id find it.
                        msg.setScheduleClientId(scheduleMsg.getTitle());
                    }
                    ids = scheduleDao.saveMessages(msgs);
                    if(callback != null){
                        callback.onResult(ids);
                    }
                    ScheduleMessageHelper.postScheduleDataUpdated(userId, msgs.get(0).getDialogId(), scheduleDao.countByDialog(msgs.get(0).getDialogId()));
                }
            }
        }
    }

    /**
     * Builds an unsaved row from the first message: its dialog comes from getServerDialogId, its
     * remind time from that message's scheduleTime, and nextRunTime is the current server time.
     * Any exception gives null.
     */
    private RowScheduleMsg createSchedule(List<DefaultImplMessage> msgs) {
        try{
            RowScheduleMsg scheduleMsg = new RowScheduleMsg();
            scheduleMsg.setTitle(ScheduleHelper.generateScheduleId(userId));
            scheduleMsg.setLocation(msgs.get(0).getServerDialogId());
            scheduleMsg.setRemindTime(msgs.get(0).getScheduleTime());
            scheduleMsg.setTag(ScheduleHelper.toJsonClientIds(msgs));
            scheduleMsg.setRepeatType(0);
            scheduleMsg.setNextRunTime(TcpClient.getInstance(userId).getServerTime());
            return scheduleMsg;
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * row is the new remind time handed to rescheduleMessages; negative values and empty dialog
     * ids are ignored, and the rest runs on threadTag with exceptions only logged.
     */
    public void rescheduleInternal(String dialogId, List<DefaultImplMessage> conversationMessages, long row) {
        if(row < 0){
            return;
        }
        if(TextUtils.isEmpty(dialogId)){
            return;
        }
        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try{
                    rescheduleMessages(dialogId, conversationMessages,row);
                }catch (Exception e){
                    LogUtils.logException(e);
                }
            }
        });
    }

    public void resendDialogs(Set<String> pendingDialogs) {
        // Empty or null sets are ignored; otherwise each dialog is handled on the resender's own
        // pool.
        if(pendingDialogs == null || pendingDialogs.size() <=0){
            return;
        }
        resender.resendPending(pendingDialogs);
    }

    /**
     * Ids of zero or less are logged and give null, so callers must check for null. Creation is
     * checked again under the class lock so two threads cannot build two managers, and with them
     * two event handlers, for one user.
     */
    public static ScheduleMsgManager getInstance(long userId) {
        if(userId <= 0){
            LogUtils.error("ScheduleMsgManager", "UserId is:" + userId);
            return null;
        }
        if(!instances.containsKey(userId)){
            synchronized (ScheduleMsgManager.class){
                if(!instances.containsKey(userId)){
                    instances.put(userId, new ScheduleMsgManager(userId) );
                }
            }
        }
        return instances.get(userId);
    }

    /**
     * Resends stored schedules on its own pool, sized 1 in its constructor, so this work is queued
     * apart from threadTag.
     */
    private class ScheduleResender {

        private final String resenderThreadTag = ScheduleResender.class.getSimpleName() + "-ResenderTP";

        ScheduleResender() {
            TaskRunner.setPoolSize(resenderThreadTag, 1);
        }

        /**
         * Takes the rows the store returns from listDeleted and retries their local parts with the
         * flag false; enabled rows go to the server inside buildResendData.
         */
        void resendAll() {
            TaskRunner.execute(resenderThreadTag, new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    List<RowScheduleMsg> schedules = scheduleDao.listDeleted();
                    List<MsgManager.SendMsgData> dataList = buildResendData(schedules);
                    if (dataList != null && dataList.size() > 0) {
                        for (MsgManager.SendMsgData data : dataList) {
                            MsgManager.getInstance(userId).retrySendMsg(data, false);
                        }
                    }
                }
            });
        }

        /**
         * Each pending dialog's active rows are rebuilt and retried with the flag true.
         */
        void resendPending(Set<String> pendingDialogs) {
            TaskRunner.execute(resenderThreadTag, new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    for (String dialogId : pendingDialogs) {
                        List<RowScheduleMsg> schedules = scheduleDao.listActiveByDialog(dialogId);
                        List<MsgManager.SendMsgData> dataList = buildResendData(schedules);
                        if (dataList != null && dataList.size() > 0) {
                            for (MsgManager.SendMsgData data : dataList) {
                                MsgManager.getInstance(userId).retrySendMsg(data, true);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Splits rows in two: enabled rows are sent to the server in one scheduleMessages call and
         * the response is merged through handleScheduledList, while server errors and exceptions
         * are ignored. Each disabled row becomes one SendMsgData built as in buildSendData. Only
         * the local list is returned, and null or empty input gives null.
         */
        private List<MsgManager.SendMsgData> buildResendData(List<RowScheduleMsg> schedules) {
            if (schedules != null && schedules.size() > 0) {
                List<RowScheduleMsg> remoteSchedules = new ArrayList<>();
                List<MsgManager.SendMsgData> dataList = new ArrayList<>();

                for (RowScheduleMsg schedule : schedules) {
                    if (schedule.isEnabled()) {
                        remoteSchedules.add(schedule);
                    } else {
                        List<DefaultImplMessage> msgList = new ArrayList<>();
                        List<String> removeList = ScheduleHelper.parseJsonArray(schedule.getTag());
                        if (removeList != null) {
                            for (String msgClientId : removeList) {
                                DefaultImplMessage entity = getMessage(schedule.getLocation(), msgClientId);
                                if (entity != null) {
                                    entity.setScheduleTime(schedule.getRemindTime());
                                    entity.setScheduleClientId(schedule.getTitle());
                                    entity.setScheduleState(schedule.getRepeatType());
                                    msgList.add(entity);
                                }
                            }
                        }
                        if (msgList.size() > 0) {
                            MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
                            sendMsgData.msgs = msgList;
                            dataList.add(sendMsgData);
                        }
                    }
                }

                if (remoteSchedules.size() > 0) {
                    ScheduleMsgRequests.scheduleMessages(userId, remoteSchedules, new ScheduleMsgRequests.ScheduleListener() {
                        @Override
                        public void onSuccess(ScheduleMessageResp resp) {
                            List<ScheduledMessage> scheduleMessagesList = resp.getScheduleMessagesList();
                            handleScheduledList(scheduleMessagesList);
                        }

                        @Override
                        public void onError(int errCode, Packet packet) {

                        }

                        @Override
                        public void onException(Throwable throwable, boolean isCert) {

                        }
                    });
                }
                return dataList;
            }
            return null;
        }
    }

    public List<DefaultImplMessage> queryMessages(String dialogId, long startTime, long endTime, int count) {
        // Loads the dialog's stored messages between the two times in backward order, capped at
        // count.
        return scheduleDao.loadMessagesBackward(dialogId, startTime, endTime, count);
    }

    /**
     * Merges server rows into the store one at a time, and after each row that is not skipped it
     * posts the dialog's new schedule count. Each row either updates or inserts local state, or
     * deletes the row and its displayed messages, based on its enabled flag and priority.
     */
    private synchronized void syncSchedules(List<RowScheduleMsg> localSchedules) {
        if (localSchedules == null || localSchedules.size() <= 0) {
            return;
        }

        RowScheduleMsg oldScheduleMsg;

        for (RowScheduleMsg remoteScheduleMsg : localSchedules) {
            oldScheduleMsg = scheduleDao.findByClientId(remoteScheduleMsg.getTitle());

            if (oldScheduleMsg != null) {
                // The local row wins when its nextRunTime is later than the server's copy.
                // saveAndSendMulti and sendDueMessages stamp nextRunTime with server time when
                // they change a row locally. When this holds, this row is skipped and the rows
                // after it in the batch are still merged.
                if (oldScheduleMsg.getNextRunTime() > remoteScheduleMsg.getNextRunTime()) {
                    continue;
                }
                // The old row's items are loaded from its tag so later steps can map client ids to
                // uuids and compare contents.
                oldScheduleMsg.setItems(getMessagesByIds(oldScheduleMsg.getLocation(), ScheduleHelper.parseJsonArray(oldScheduleMsg.getTag())));
            }

            // Rows that are not enabled and whose priority is not 2 are kept and merged; enabled
            // rows and rows with priority 2 go to the delete branch below.
            if (!remoteScheduleMsg.isEnabled() && remoteScheduleMsg.getPriority() != 2) {
                if (oldScheduleMsg != null) {
                    //-- Notify to delete --
                    List<String> originalMsgClientIdList = ScheduleHelper.parseJsonArray(oldScheduleMsg.getTag());
                    List<String> remoteMsgClientIdList = ScheduleHelper.parseJsonArray(remoteScheduleMsg.getTag());
                    List<String> deletedMsgClientIdList = new ArrayList<>();

                    // Ids in the old tag but not in the remote tag are deleted. With old [a,b,c]
                    // and remote [b,c,d], a is deleted here and d is added further down.
                    for (String id : originalMsgClientIdList) {
                        if (!remoteMsgClientIdList.contains(id)) {
                            deletedMsgClientIdList.add(id);
                        }
                    }

                    if (deletedMsgClientIdList.size() > 0) {
                        // Deleted ids are removed from the store, from the chat view by uuid, and
                        // through ScheduleHelper, all in the remote row's dialog.
                        scheduleDao.deleteByDialogAndClientIds(remoteScheduleMsg.getLocation(), deletedMsgClientIdList);
                        List<String> uuids = ScheduleHelper.findUuidsByClientIds(deletedMsgClientIdList, (List<DefaultImplMessage>) (List) oldScheduleMsg.getItems());
                        ScheduleMessageHelper.deleteMessagesByUuids(userId, remoteScheduleMsg.getLocation(), uuids);
                        ScheduleHelper.removeMessagesByClientIds(userId, remoteScheduleMsg.getLocation(), (List) oldScheduleMsg.getItems(), deletedMsgClientIdList);
                    }

                    //Update Status
                    if (oldScheduleMsg.getRemindTime() != remoteScheduleMsg.getRemindTime()) {
                        // A changed remind time caches the remote items again so the displayed
                        // schedule time follows the server.
                        ScheduleMessageHelper.cacheMessages(userId, remoteScheduleMsg.getLocation(), (List) remoteScheduleMsg.getItems());
                    }
                    // With priority 1, the remote items are marked failed before deleteMessageList
                    // gets them.
                    if (remoteScheduleMsg.getPriority() == 1) {
                        if(remoteScheduleMsg.getItems() != null){
                            for (Object obj:remoteScheduleMsg.getItems()) {
                                DefaultImplMessage implMessage = (DefaultImplMessage)obj;
                                implMessage.setMsgStatusEnum(MsgStatusEnum.fail);
                            }
                        }
                        ScheduleMessageHelper.deleteMessageList(userId, remoteScheduleMsg.getLocation(), (List) remoteScheduleMsg.getItems());
                    }

                    //-- Notify to insert or Update --
                    List<Object> remoteMsgList = remoteScheduleMsg.getItems();
                    List<DefaultImplMessage> addMsgs = new ArrayList<>();
                    // Remote ids missing from the old tag are new; each is matched to the first
                    // remote item whose client id is equal, ignoring case.
                    for (String oldClientId : remoteMsgClientIdList) {
                        if (!originalMsgClientIdList.contains(oldClientId)) {
                            for (Object obj : remoteMsgList) {
                                DefaultImplMessage addMsg = (DefaultImplMessage) obj;
                                if (addMsg.getMsgClientId().equalsIgnoreCase(oldClientId)) {
                                    addMsgs.add(addMsg);
                                    break;
                                }
                            }
                        }
                    }
                    if (addMsgs.size() > 0) {
                        ScheduleMessageHelper.insertMessages(userId, remoteScheduleMsg.getLocation(), addMsgs);
                    }

                    // collect messages whose server content changed, and messages of a newly re-edited schedule
                    List<DefaultImplMessage> updateMsgs = new ArrayList<>();
                    List<DefaultImplMessage> updateRemarkMsgs = new ArrayList<>();
                    String msgClientId;
                    // Messages with no stored copy are skipped. When the old row had no remark and
                    // the remote row has one, every remaining message goes to the re-edit list;
                    // otherwise a message goes to the update list only when both origin server
                    // contents exist and differ, ignoring case.
                    for (Object obj : remoteMsgList) {
                        DefaultImplMessage remoteMessage = (DefaultImplMessage) obj;
                        msgClientId = remoteMessage.getMsgClientId();
                        RowImMessage oldMsg = getMessage(oldScheduleMsg.getLocation(), msgClientId);
                        if (oldMsg == null) {
                            continue;
                        }

                        // 重新编辑
                        if (TextUtils.isEmpty(oldScheduleMsg.getRemark()) && !TextUtils.isEmpty(remoteScheduleMsg.getRemark())) {
                            updateRemarkMsgs.add(remoteMessage);
                            continue;
                        }

                            if (oldMsg.getOriginServerContent() != null
                                    && remoteMessage.getMsgClientId().equalsIgnoreCase(msgClientId)
                                    && remoteMessage.getOriginServerContent() != null
                                    && !remoteMessage.getOriginServerContent().equalsIgnoreCase(oldMsg.getOriginServerContent())) {

                                updateMsgs.add(remoteMessage);
                                continue;
                            }
                    }


                    // Changed contents are saved through the display layer; re-edited messages are
                    // updated there in one batch.
                    if (updateMsgs.size() > 0) {
                        ScheduleMessageHelper.saveMessages(userId, remoteScheduleMsg.getLocation(), updateMsgs);
                    }

                    if (updateRemarkMsgs.size() > 0) {
                        ScheduleMessageHelper.batchUpdateMessages(userId, updateRemarkMsgs);
                    }

                } else {
                    // Insert set
                    ScheduleMessageHelper.insertMessages(userId, remoteScheduleMsg.getLocation(), (List) remoteScheduleMsg.getItems());
                    // A new row with priority 1 is inserted, then its items are marked failed and
                    // passed to deleteMessageList.
                    if (remoteScheduleMsg.getPriority() == 1) {
                        List<Object> sMsgList = remoteScheduleMsg.getItems();
                        if(sMsgList != null){
                            for (Object obj:sMsgList) {
                                DefaultImplMessage implMessage = (DefaultImplMessage)obj;
                                implMessage.setMsgStatusEnum(MsgStatusEnum.fail);
                            }
                        }
                        ScheduleMessageHelper.deleteMessageList(userId, remoteScheduleMsg.getLocation(), (List) remoteScheduleMsg.getItems());
                    }
                }
                //Update PayLoad、State、Items etc.
                scheduleDao.saveSchedule(remoteScheduleMsg);
                // The remote row and its items overwrite the stored ones in both the update and
                // the insert case.
                scheduleDao.saveMessages((List<DefaultImplMessage>) (List) remoteScheduleMsg.getItems());
            } else {
                // The old row's displayed messages are removed by uuid using the items loaded
                // above, then the row is deleted by its client id.
                if (oldScheduleMsg != null) {
                    List<String> originalMsgClientIdList = ScheduleHelper.parseJsonArray(oldScheduleMsg.getTag());
                    ScheduleMessageHelper.deleteMessagesByUuids(userId, remoteScheduleMsg.getLocation(), ScheduleHelper.findUuidsByClientIds(originalMsgClientIdList, (List<DefaultImplMessage>) (List) oldScheduleMsg.getItems()));
                }
                scheduleDao.deleteByClientId(remoteScheduleMsg.getTitle());
            }

            // 发送数据更新回调
            ScheduleMessageHelper.postScheduleDataUpdated(userId, remoteScheduleMsg.getLocation(), scheduleDao.countByDialog(remoteScheduleMsg.getLocation()));
        }
    }

    /**
     * Gets the row ids from saveMessages, or an empty list when no messages were given.
     */
    public interface ScheduleResultCallback{
        void onResult(List<Integer> rows);
    }
}
