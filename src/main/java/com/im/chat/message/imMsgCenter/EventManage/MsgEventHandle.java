/*
 * Routes message work posted on the EventBus to MsgManager, ImMessageCache, ChatMsgLoader and
 * related per-user singletons, running each event as a task on a pool named by TAG. A single
 * observer is subscribed under many targets, most of them the full class name of a
 * MessageEventData payload type, plus the literal "TCP-CONNECTED"; AppEventPoster.postObjectEvent
 * produces matching targets. Inside the task the user id comes from event.delay, the target string
 * picks one branch of an if-else chain, and the payload is cast to the type that branch expects.
 * Any Exception thrown while handling is caught and logged, and run returns null on every path.
 */
package com.im.chat.message.imMsgCenter.EventManage;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.signal.SignalEvents;
import com.im.chat.signal.SignalManager;
import com.im.chat.signal.core.SignalPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgEventHandle {
    public static final String TAG = "MsgEventHandle";
    /**
     * Pool size handed to TaskRunner.setPoolSize for the TAG pool each time an event arrives.
     */
    public static final int THREAD_COUNT = 5;

    public static void registerMsgEventObserver() {
        EventBus.EventCallback eventObserver = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                TaskRunner.setPoolSize(TAG, THREAD_COUNT);
                // The event is passed as the task parameter and read back in run; onInterrupted
                // and onResult take no action.
                TaskRunner.execute(TAG, new TaskRunner.TaskCallback(event) {
                    @Override
                    public void onInterrupted(Object param) {}

                    @Override
                    public void onResult(Object result) {}

                    @Override
                    public Object run(Object param) throws InterruptedException {
                        // Everything below sits in one try, so a failed cast, a null payload field
                        // or a throwing manager call ends only this task, and any later calls in
                        // the same branch are skipped.
                        try {
                            EventBus.Event event = (EventBus.Event) param;
                            String eventType = String.valueOf(event.target);
                            long userId = event.delay;
                            // Ids of zero or below are rejected before any per-user singleton is
                            // looked up.
                            if (userId <= 0) {
                                LogUtils.error2("the userid <= 0,msgeventhandle eventType:" + eventType);
                                return null;
                            }


                            // Each branch compares the target with one of the strings used in the
                            // subscribe calls below; a target that matches no branch falls through
                            // with no action.
                            if (eventType.equals(MessageEventData.BinarySendTask.class.getName())) {
                                MessageEventData.BinarySendTask task = (MessageEventData.BinarySendTask) event.payload;
                                MsgManager.getInstance(userId).prepareAndSend(task.sendData, task.timestamp, task.offset,
                                        task.type, task.text, task.payload, -1);
                            } else if (eventType.equals(MessageEventData.SendDataWrapper.class.getName())) {
                                MessageEventData.SendDataWrapper data = (MessageEventData.SendDataWrapper) event.payload;
                                MsgManager.getInstance(userId).resendMsgData(data.sendData, false);
                            } else if (eventType.equals(MessageEventData.MessageState.class.getName())) {
                                MessageEventData.MessageState state = (MessageEventData.MessageState) event.payload;
                                MsgManager.getInstance(userId).startFileDownload(state.message, state.read, state.deleted);
                            } else if (eventType.equals(MessageEventData.FlaggedMessage.class.getName())) {
                                MessageEventData.FlaggedMessage flagged = (MessageEventData.FlaggedMessage) event.payload;
                                // A saved message with sub id 0 forces the flag to true; otherwise
                                // the payload's flag is kept, so a flag that was already true
                                // stays true.
                                if (flagged.message.isSavedMsg() && flagged.message.getSubId() == 0L) {
                                    flagged.flag = true;
                                }
                                // The single message is wrapped in a one-element list for the
                                // batch recall call, passing false as the last argument.
                                MsgManager.getInstance(userId).recallOrDeleteMsgs(flagged.flag, Collections.singletonList(flagged.message), false);
                            } else if (eventType.equals(MessageEventData.MsgSyncRequest.class.getName())) {
                                MessageEventData.MsgSyncRequest sync = (MessageEventData.MsgSyncRequest) event.payload;
                                // A null list is replaced so the messages found by id below can be
                                // appended to it.
                                if (sync.messages == null) {
                                    sync.messages = new ArrayList<>();
                                }
                                if (sync.ids != null && sync.ids.size() > 0) {
                                    // The dialog for the id lookups is chatId when it is
                                    // non-empty, else the dialog of the first message already in
                                    // the list; with neither, the ids are ignored.
                                    String dialogId = null;
                                    if (!TextUtils.isEmpty(sync.chatId)) {
                                        dialogId = sync.chatId;
                                    } else if (sync.messages != null && sync.messages.size() > 0) {
                                        dialogId = sync.messages.get(0).getDialogId();
                                    }
                                    if (!TextUtils.isEmpty(dialogId)) {
                                        for (Long id : sync.ids) {
                                            // Each id is looked up in that dialog; ids not found
                                            // are skipped and found messages are appended after
                                            // the existing ones. Example: messages [A] and ids [5,
                                            // 6] with only 5 found give [A, msg5].
                                            DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(dialogId, id);
                                            if (msg != null) {
                                                sync.messages.add(msg);
                                            }
                                        }
                                    }
                                }
                                // The first message alone decides fromLocal for the whole list,
                                // and a fromLocal already true in the payload is never reset. If
                                // the list is still empty here, get(0) throws, the catch logs it
                                // and nothing is recalled.
                                if (sync.messages.get(0).isSavedMsg() && sync.messages.get(0).getSubId() == 0) {
                                    sync.fromLocal = true;
                                }
                                MsgManager.getInstance(userId).recallOrDeleteMsgs(sync.fromLocal, sync.messages, sync.silent);
                            } else if (eventType.equals(MessageEventData.KeyValueLong.class.getName())) {
                                MessageEventData.KeyValueLong keyValueLong = (MessageEventData.KeyValueLong) event.payload;
                                // The read request goes out before the local lookup, even when the
                                // message is not cached. key and value take the same positions as
                                // the dialog id and server id in the lookup of the sync branch.
                                MsgManager.getInstance(userId).requestMessageRead(keyValueLong.key, keyValueLong.value);
                                DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(keyValueLong.key, keyValueLong.value);
                                // The sender id string is parsed as a long; a non-numeric id
                                // throws NumberFormatException after the read request has already
                                // been sent. The local update runs only when isIdentityVerified
                                // returns false for that sender.
                                if (msg != null && !SignalManager.getInstance(userId).isIdentityVerified(Long.parseLong(msg.getFromUserId()))) {
                                    if (msg.getMsgTypeEnum() == MsgTypeEnum.audio) {
                                        // Only audio messages change status, to played, and are
                                        // saved back; other types go straight to the notification.
                                        msg.setMsgStatusEnum(MsgStatusEnum.played);
                                        ImMessageCache.getInstance(userId).saveMsg(msg);
                                    }
                                    // The MsgCenter instance is chosen by the result of
                                    // isOversizedMsgId for the same key and value.
                                    MsgCenter.getInstance(userId, MsgManager.isOversizedMsgId(keyValueLong.key, keyValueLong.value))
                                            .notifyReadMediaMsgContent(keyValueLong.key, keyValueLong.value);

                                }
                            } else if (eventType.equals(MessageEventData.FilterSpec.class.getName())) {
                                MessageEventData.FilterSpec filter = (MessageEventData.FilterSpec) event.payload;
                                MsgManager.getInstance(userId).clearDialogMsgs(filter.items, filter.exclusive, filter.negated);
                            } else if (eventType.equals(MessageEventData.OptionalMessage.class.getName())) {
                                MessageEventData.OptionalMessage optional = (MessageEventData.OptionalMessage) event.payload;
                                MsgManager.getInstance(userId).releaseUploadIds(optional.message, optional.notify);
                            } else if (eventType.equals(MessageEventData.MessageStatus.class.getName())) {
                                MessageEventData.MessageStatus status = (MessageEventData.MessageStatus) event.payload;
                                MsgManager.getInstance(userId).pauseUpload(status.message, status.checked);
                            } else if (eventType.equals(MessageEventData.SendMsgRequest.class.getName())) {
                                MessageEventData.SendMsgRequest request = (MessageEventData.SendMsgRequest) event.payload;
                                MsgManager.getInstance(userId).forwardMessages(request.sendDataList, request.messages,
                                        request.chatId, request.peerId, request.sessionType, request.startId,
                                        request.endId, request.timestamp, request.callback);
                            } else if (eventType.equals(MessageEventData.NameTime.class.getName())) {
                                MessageEventData.NameTime nameTime = (MessageEventData.NameTime) event.payload;
                                // Deletes cached messages by the payload's name and time.
                                ImMessageCache.getInstance(userId).deleteMsgsBefore(nameTime.name, nameTime.time);
                            } else if (eventType.equals(MessageEventData.BlockedUserList.class.getName())) {
                                MessageEventData.BlockedUserList blockedUserList = (MessageEventData.BlockedUserList) event.payload;
                                List<Pair<String, Long>> list = blockedUserList.entries;
                                if (list != null && list.size() > 0) {
                                    // Notify only when every entry was handled.
                                    boolean success = true;
                                    for (Pair<String, Long> pair : list) {
                                        // The loop keeps going after a failure, so every entry is
                                        // still handled even when the final notice is skipped.
                                        if (!MsgManager.getInstance(userId).handleMsgDeleted(pair.first, pair.second, false, true)) {
                                            success = false;
                                        }
                                    }
                                    if (success) {
                                        // The same entry list is wrapped in a DialogListEvent;
                                        // postNamedEvent drops it when nothing listens on
                                        // "signal_deleted_msg_dealt".
                                        AppEventPoster.postNamedEvent(userId, "signal_deleted_msg_dealt", new SignalEvents.DialogListEvent(list));
                                    }
                                }
                            } else if (eventType.equals(MessageEventData.MutedUserList.class.getName())) {
                                MessageEventData.MutedUserList mutedUserList = (MessageEventData.MutedUserList) event.payload;
                                List<Pair<String, Long>> list = mutedUserList.entries;
                                if (list != null && list.size() > 0) {
                                    for (Pair<String, Long> pair : list) {
                                        // The message is read before markReceiptSent, and the
                                        // receipt is marked for every entry even when no local
                                        // message is found.
                                        final DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(pair.first, pair.second);
                                        MsgManager.getInstance(userId).markReceiptSent(pair.first, pair.second);
                                        if (msg != null) {
                                            // Checked before setSentReceipt so it sees the old
                                            // state: needInsertFtsWhenReceiptSent is set only when
                                            // the receipt goes from not sent to sent, and a value
                                            // already true is left as it is.
                                            if (!msg.sentReceipt()) {
                                                msg.needInsertFtsWhenReceiptSent = true;
                                            }
                                            msg.setSentReceipt(true);
                                            MsgManager.getInstance(userId).refreshRelatedSystemMessages(msg);
                                            // Related system messages are refreshed and the loader
                                            // notified before the message is saved.
                                            ChatMsgLoader.getInstance(userId).notifyMsgChanged(msg.getDialogId(), true, msg, null, null);
                                            ImMessageCache.getInstance(userId).saveMsg(msg);
                                        }
                                    }
                                    // Runs once after the loop for the whole list, including
                                    // entries with no local message; an exception inside the loop
                                    // skips it.
                                    SignalPrefs.removeReceiptMessages(userId, list);
                                }
                            } else if (eventType.equals(MessageEventData.BinarySendRequest.class.getName())) {
                                MessageEventData.BinarySendRequest request = (MessageEventData.BinarySendRequest) event.payload;
                                MsgManager.getInstance(userId).sendBatch(request.sendDataList, request.sequence,
                                        request.timestamp, request.type, request.text, request.payload, -1);
                            } else if (eventType.equals(MessageEventData.SendMsgTask.class.getName())) {
                                MessageEventData.SendMsgTask taskInfo = (MessageEventData.SendMsgTask) event.payload;
                                MsgManager.getInstance(userId).sendMergedMessages(taskInfo.sendDataList,
                                        taskInfo.messages, taskInfo.chatId, taskInfo.peerId, taskInfo.sessionType,
                                        taskInfo.timestamp, taskInfo.callback);
                            } else if (eventType.equals("TCP-CONNECTED")) {
                                // The eight MsgManager flush and resend steps run one after
                                // another on this task, then ChatMsgLoader cancels its tasks and
                                // refreshes updated conversations. An exception in any step skips
                                // every step after it.
                                MsgManager.getInstance(userId).flushSendMsgQueue();
                                MsgManager.getInstance(userId).flushMoveSyncMsgs2();
                                MsgManager.getInstance(userId).resendPendingMessages();
                                MsgManager.getInstance(userId).flushMoveSyncMsgs();
                                MsgManager.getInstance(userId).flushPendingSignals();
                                MsgManager.getInstance(userId).flushThreadsCache();
                                MsgManager.getInstance(userId).flushCache();
                                MsgManager.getInstance(userId).flushMessageIds();
                                ChatMsgLoader.getInstance(userId).cancelAllTasks();
                                ChatMsgLoader.getInstance(userId).refreshUpdatedConversations();
                            } else if (eventType.equals(MessageEventData.MemberListInfo.class.getSimpleName())) {
                                MessageEventData.MemberListInfo memberList = (MessageEventData.MemberListInfo) event.payload;
                                // event.delay holds the same value as userId, which was checked
                                // above.
                                ImMessageUtils.notifyDialogChanged(event.delay, memberList.cursor, memberList.members, memberList.hasMore);
                            } else if (eventType.equals(MessageEventData.MessageIdBatch.class.getName())) {
                                MessageEventData.MessageIdBatch idBatch = (MessageEventData.MessageIdBatch) event.payload;
                                // The ids are removed from SignalPrefs only after handleReadMsgIds
                                // returns; if it throws, they stay stored.
                                MsgManager.getInstance(userId).handleReadMsgIds(idBatch.ids);
                                SignalPrefs.removeContentRead(event.delay, idBatch.ids);
                            } else if (eventType.equals(MessageEventData.MessageResult.class.getName())) {
                                MessageEventData.MessageResult result = (MessageEventData.MessageResult) event.payload;
                            } else if (eventType.equals(MessageEventData.TaggedMessage.class.getName())) {
                                MessageEventData.TaggedMessage tagged = (MessageEventData.TaggedMessage) event.payload;
                                String uuid = tagged.tag;
                                // Needs both the message and a non-empty tag; the tag is matched
                                // as a uuid together with the message's dialog id and server id.
                                if (tagged.message != null && !TextUtils.isEmpty(uuid)) {
                                    DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByUuid(tagged.message.getDialogId(), tagged.message.getMsgServerId(), uuid);
                                    if (msg != null) {
                                        // Only the message found by uuid is recalled or deleted,
                                        // not the payload's own message, with false for the first
                                        // and last arguments.
                                        MsgManager.getInstance(userId).recallOrDeleteMsgs(false, Collections.singletonList(msg), false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        return null;
                    }
                }.setNeedCheckUser(true));
            }

            @Override
            public void onObserverException(String message) {
                LogUtils.verbose(message);
            }
        };

        // The key is built from MsgManager.class, and one observer instance is shared by every
        // subscription below.
        String name = EventBus.makeKey(MsgManager.class, "registerEventObserver");
        // Each target here must equal the string a branch above compares with, or the event
        // reaches the observer but no branch handles it.
        EventBus.getInstance().subscribe(MessageEventData.BinarySendTask.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.SendDataWrapper.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.MessageState.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.FlaggedMessage.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.TextTriple.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.KeyValueLong.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.FilterSpec.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.OptionalMessage.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.MessageStatus.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.SendMsgRequest.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.NameTime.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.BlockedUserList.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.MutedUserList.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.BinarySendRequest.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.MsgSyncRequest.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.SendMsgTask.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe("TCP-CONNECTED", name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.MemberListInfo.class.getSimpleName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.MessageIdBatch.class.getName(), name, true, eventObserver);
        EventBus.getInstance().subscribe(MessageEventData.TaggedMessage.class.getName(), name, true, eventObserver);
    }
}
