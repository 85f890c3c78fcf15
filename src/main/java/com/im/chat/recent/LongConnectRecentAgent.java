/*
 * Implements the dialog data source over the long connection for the single account of a
 * ConversationManager2 session, sending each operation through DialogRequests and turning the
 * reply into a boolean or status-code callback. Replies that carry a dialog are converted into
 * conversations by the session and merged through handleServerChange on the ConversationManager
 * handler. setNeedUpload runs the paged refresh loop. A negative stored offset fetches the latest
 * dialogs and resets the offset to 0. Otherwise dialogs are listed from the offset, and the loop
 * runs again until the session reports the list finished. The refreshing flag keeps a second pass
 * from starting, and generation lets delayed retries drop out once setLastSyncTime stores a new
 * value.
 */
package com.im.chat.recent;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.recent.localdata.DialogListData;
import com.im.chat.recent.mute.MuteInfo;
import com.im.chat.recent.net.DialogDataSource;
import com.im.chat.recent.net.DialogRequests;
import com.im.chat.recent.snooze.SnoozeState;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.status.UpdateStatusManager;

import im.MessageRange;
import im.UserReferer;
import im.chat.CreateDialogResp;
import im.chat.GetDialogResp;
import im.chat.ListDialogsResp;
import im.chat.ListLatestDialogsResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 长链接Dialog 操作协议
 */
public class LongConnectRecentAgent implements DialogDataSource {
    protected static final String TAG = "LongConnectNetAgentImp";
    private final ConversationManager2 session;
    private final long userId;
    /**
     * Taken with compareAndSet at the start of a refresh pass and cleared on each completion,
     * early-return and error path.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Value given to setLastSyncTime. A refresh pass captures it at start, and its retries run
     * only while it is unchanged.
     */
    private long generation;

    protected LongConnectRecentAgent(ConversationManager2 session) {
        this.session = session;
        this.userId = session.getUserId();
    }

    /**
     * Posts the retry on the shared ConversationManager handler; the generation argument is the
     * one captured when the pass began.
     */
    private <T> void retryDelayed(ProtoTcpReqObserver2<T> observer, long generation, long delayMs) {
        ConversationManager.getHandler().postDelayed(() -> retryIfCurrent(generation, observer), delayMs);
    }

    /**
     * Reissues listDialogs with the same observer, so its failure counter keeps counting, but with
     * the offset read afresh. That observer still holds the offset it first captured, so if the
     * stored offset has moved, onSuccess discards the retried reply.
     */
    private void retryIfCurrent(long generation, ProtoTcpReqObserver2 observer) {
        if (this.generation == generation) {
            DialogRequests.listDialogs(userId, ConversationManager.getDialogsOffset(session.getUserId()), observer);
        }
    }

    /**
     * An empty dialogId reports (false, 0) without a request. Otherwise a reply reports (true, 0),
     * a server error reports (false, status code), and an exception reports (false, 1). The thread
     * flag is read from isMainThread at call time and passed to postBi unchanged.
     */
    @Override
    public void queryUnreadCount(String dialogId,
                                 int firstMessageId,
                                 int lastMessageId,
                                 final CallbackUtils.BiCallback<Boolean, Integer> callback) {
        if (TextUtils.isEmpty(dialogId)) {
            CallbackUtils.callBi(callback, false, 0);
            return;
        }

        final boolean onAsyncThread = ApplicationUtil.isMainThread();
        DialogRequests.updateMessageLimit(userId, dialogId, firstMessageId, lastMessageId,
                new ProtoTcpReqObserver2() {

                    @Override
                    public void onSuccess(Object t) {
                        CallbackUtils.postBi(onAsyncThread, callback, true, 0);
                    }

                    @Override
                    public void onError(int statusCode, Packet packet) {
                        CallbackUtils.postBi(onAsyncThread, callback, false, statusCode);
                    }

                    @Override
                    public void onException(Throwable t, boolean isConnectError) {
                        CallbackUtils.postBi(onAsyncThread, callback, false, 1);
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Purely local: sets the pin state through the pin manager, notifies the recent updater with
     * the name "All", and reports true at once without any request.
     */
    @Override
    public void setArchived(String dialogId, boolean archived, CallbackUtils.Callback2<Boolean> callback) {
        session.getPinManager().setPinDialog(dialogId, archived);
        ConversationHelper.getRecentUpdater().onNamedChanged(session.getUserId(), "All");
        CallbackUtils.call(callback, true);
    }

    @Override
    public void fetchConversation(String dialogId, final CallbackUtils.BiCallback<Boolean, Conversation> callback) {
        // While the session is syncing, the method returns without ever invoking the callback.
        if (session.isSyncing()) {
            return;
        }

        final boolean tgAsyncThread = ApplicationUtil.isMainThread();
        DialogRequests.getDialog(userId, dialogId, new TcpReqObserver<GetDialogResp>(false) {

            @Override
            public GetDialogResp parseFromPB(Packet data) throws InvalidProtocolBufferException {
                return GetDialogResp.parseFrom(data.getContent());
            }

            @Override
            public void onSuccess(final GetDialogResp t) {
                if (t == null) {
                    CallbackUtils.dispatchBi(tgAsyncThread, true, callback, false, null);
                    return;
                }
                // One dialog can yield several conversations. The callback fires once per element:
                // (false, null) at once for a null element, or with the merged result later on the
                // handler.
                List<Conversation> updateList = session.dialogToConversations(t.getDialog());
                for (Conversation conversation : updateList) {
                    if (conversation == null) {
                        CallbackUtils.callBi(callback, false, null);
                        continue;
                    }
                    final Conversation _item = conversation;
                    // The merge and the pinned-message update run on the ConversationManager
                    // handler, after the callback has been dispatched with handleServerChange's
                    // result.
                    ConversationManager.getHandler().post(() -> {
                        CallbackUtils.dispatchBi(tgAsyncThread, tgAsyncThread, callback, false, session.handleServerChange(_item));
                        session.updatePinnedMsgs(_item, t.getDialog());
                    });
                }
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.callBi(callback, false, null);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.callBi(callback, true, null);
            }
        });
    }

    @Override
    public void fetchDialogs(long groupId, long userId, final CallbackUtils.BiCallback<Conversation, Integer> callback) {
        LogUtils.debug(TAG, "  createDialog :" + groupId);
        UserReferer userReferer = null;
        // This is the parameter, not the field; the request itself is sent for this.userId. The
        // (int) cast narrows the long, so ids beyond the int range wrap.
        if (userId > 0) {
            userReferer = UserReferer.newBuilder().setRelatedId((int) userId).setType(UserReferer.Type.GROUP).build();
        }

        final boolean tgAsyncThread = ApplicationUtil.isMainThread();
        DialogRequests.createDialog(this.userId, groupId, userReferer, new ProtoTcpReqObserver2<CreateDialogResp>() {
            @Override
            public void onSuccess(final CreateDialogResp t) {
                ConversationManager.getHandler().post(() -> {
                    // The sync check runs on the handler, and a reply that arrives during a sync
                    // is dropped without a callback.
                    if (session.isSyncing()) {
                        return;
                    }
                    List<Conversation> updateList = session.dialogToConversations(t.getDialog());
                    for (Conversation conversation : updateList) {
                        if (conversation != null) {
                            conversation = session.handleServerChange(conversation);
                            session.updatePinnedMsgs(conversation, t.getDialog());
                        }
                        // handleServerChange may return null, and that case reports (null, -1);
                        // merged conversations report status 0.
                        if (conversation != null) {
                            CallbackUtils.dispatchBi(tgAsyncThread, true, callback, conversation, 0);
                        } else {
                            CallbackUtils.dispatchBi(tgAsyncThread, true, callback, null, -1);
                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.dispatchBi(tgAsyncThread, true, callback, null, statusCode);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.dispatchBi(tgAsyncThread, true, callback, null, 1);
            }
        });
    }

    @Override
    public void snoozeDialogs(Collection<SnoozeState> snoozeStates, final CallbackUtils.Callback2<Boolean> callback) {
        // No states means there is nothing to send, which counts as success.
        if (snoozeStates == null || snoozeStates.size() == 0) {
            CallbackUtils.call(callback, true);
            return;
        }

        DialogRequests.snoozeDialogs(userId, snoozeStates, new ProtoTcpReqObserver2() {
            @Override
            public void onSuccess(Object t) {
                CallbackUtils.call(callback, true);
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.call(callback, false);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.call(callback, false);
            }
        });
    }

    @Override
    public void setTopicMuted(Map<String, Pair<Integer, Integer>> topics, boolean mute, CallbackUtils.Callback2<Boolean> callback) {
        // An empty map reports false, unlike snoozeDialogs and muteDialogs, which report true for
        // empty input.
        if (topics == null || topics.size() == 0) {
            CallbackUtils.call(callback, false);
            return;
        }

        try {
            List<MessageRange> messageRanges = new ArrayList<>();
            for (String dialog : topics.keySet()) {
                // The pair's first and second become the first and last message ids. A null pair
                // or null Integer throws here, and the catch below turns that into false.
                Pair<Integer, Integer> value = topics.get(dialog);
                messageRanges.add(MessageRange.newBuilder().setDialogId(dialog)
                        .setFirstMessageId(value.first).setLastMessageId(value.second)
                        .build());
            }
            DialogRequests.readAll(userId, messageRanges, mute, new ProtoTcpReqObserver2<Void>() {
                @Override
                public void onSuccess(Void t) {
                    CallbackUtils.call(callback, true);
                }

                @Override
                public void onError(int statusCode, Packet packet) {
                    CallbackUtils.call(callback, false);
                }

                @Override
                public void onException(Throwable t, boolean isConnectError) {
                    CallbackUtils.call(callback, false);
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
            CallbackUtils.call(callback, false);
        }
    }

    /**
     * No request is sent here; the topics are forwarded to
     * ConversationManager.sendRemoveDialogsEvent.
     */
    @Override
    public void setReadAll(List<String> topics, boolean messageRead) {
        ConversationManager.sendRemoveDialogsEvent(userId, topics, messageRead);
    }

    @Override
    public void markUnread(Collection<Pair<String, Long>> dialogIds, final CallbackUtils.Callback2<Boolean> callback) {
        // Empty or null input reports false without a request.
        if (dialogIds == null || dialogIds.size() == 0) {
            CallbackUtils.call(callback, false);
            return;
        }

        boolean callbackAsyncThread = ApplicationUtil.isMainThread();
        DialogRequests.markAsUnread(userId, dialogIds, new ProtoTcpReqObserver2(false) {
            @Override
            public void onSuccess(Object t) {
                CallbackUtils.postCallback(callbackAsyncThread, callback, true);
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.postCallback(callbackAsyncThread, callback, false);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.postCallback(callbackAsyncThread, callback, false);
            }
        });
    }

    @Override
    public void muteDialogs(Collection<MuteInfo> muteInfos, final CallbackUtils.Callback2<Boolean> callback) {
        if (muteInfos == null || muteInfos.size() == 0) {
            CallbackUtils.call(callback, true);
            return;
        }

        DialogRequests.muteDialogsMulti(userId, muteInfos, new ProtoTcpReqObserver2(false) {

            @Override
            public Object parseFromPB(Packet data) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onSuccess(Object t) {
                CallbackUtils.call(callback, true);
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.call(callback, false);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.call(callback, false);
            }
        });
    }


    @Override
    public void setLastSyncTime(long lastSyncTime) {
        // Storing a new value makes retries scheduled by an earlier refresh pass stop at their
        // generation check.
        generation = lastSyncTime;
    }

    @Override
    public long getLastSyncTime() {
        return generation;
    }

    @Override
    public void updateMessageLimit(String dialogId, int messageLimitSeconds, CallbackUtils.Callback2<Integer> callback) {
        boolean callbackAsyncThread = ApplicationUtil.isMainThread();
        DialogRequests.updateRestrictedMode(userId, dialogId, messageLimitSeconds, new ProtoTcpReqObserver2(false) {
            @Override
            public void onSuccess(Object t) {
                CallbackUtils.postCallback(callbackAsyncThread, callback, 0);
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.postCallback(callbackAsyncThread, callback, statusCode);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.postCallback(callbackAsyncThread, callback, 1);
            }
        });
    }

    @Override
    public void updateSelfDestructTime(String dialogId, int timeSeconds, CallbackUtils.Callback2<Boolean> callback) {
        DialogRequests.updateSelfDestructTime(userId, dialogId, timeSeconds, new ProtoTcpReqObserver2<Void>() {

            @Override
            public void onSuccess(Void data) {
                CallbackUtils.call(callback, true);
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.call(callback, false);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.call(callback, false);
            }
        }.setShowErrorToast(true));
    }

    @Override
    public void updateRestrictedMode(Map<String, Boolean> dialogIdsMap, int restrictedLevel, CallbackUtils.Callback2<Boolean> callback) {
        DialogRequests.archiveDialogs(userId, dialogIdsMap, restrictedLevel, new ProtoTcpReqObserver2<Void>() {

            @Override
            public void onSuccess(Void data) {
                CallbackUtils.call(callback, true);
            }

            @Override
            public void onError(int statusCode, Packet packet) {
                CallbackUtils.call(callback, false);
            }

            @Override
            public void onException(Throwable t, boolean isConnectError) {
                CallbackUtils.call(callback, false);
            }
        });
    }

    @Override
    public void setNeedUpload(boolean isNeedUpload) {
        // A sync in progress skips the pass entirely, without taking the flag or changing the
        // update status.
        if (session.isSyncing()) {
            return;
        }
        // A pass that finds the flag already set is dropped, not queued; the timer clears the flag
        // after 10 s so a completion that never arrives cannot block later refreshes.
        if (!refreshing.compareAndSet(false, true)){
            LogUtils.debug(TAG, "  refreshDialogsFromServer getLatestDialogs cancel: isRefreshing");
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    refreshing.set(false);
                }
            }.delayStart(10 * 1000);
            return;
        }
        // Captures the generation at start; error and exception paths compare against it before
        // retrying.
        final Pair<Long, Long> state = new Pair<>(userId, generation);
        if (isNeedUpload) {
            UpdateStatusManager.setUpdateStatus(userId, 1, true);
        }
        // A positive stored offset while the session has more to load but holds no conversations
        // is reset to -1, so the pass below restarts from the latest dialogs. For example, offset
        // 400 with an empty map becomes -1.
        if (ConversationManager.getDialogsOffset(userId) > 0 && session.hasMore()) {
            if (session.conversationMap.size() <= 0) {
                ConversationManager.saveDialogsOffset(userId, -1);
            }
        }

        if (ConversationManager.getDialogsOffset(userId) < 0) {
            LogUtils.debug(TAG, "  refreshDialogsFromServer getLatestDialogs start:" + this.userId + ", offset:" + ConversationManager.getDialogsOffset(userId));
            DialogRequests.listLatestDialogs(userId, new ProtoTcpReqObserver2<ListLatestDialogsResp>() {

                @Override
                public void onSuccess(ListLatestDialogsResp data) {
                    if (session.isSyncing()) {
                        refreshing.set(false);
                        UpdateStatusManager.setUpdateStatus(userId, 1, false);
                        return;
                    }
                    // When the session has applied the latest dialogs, the offset becomes 0 and
                    // setNeedUpload recurses, so the next pass takes the paged branch from offset
                    // 0.
                    session.onLocalDataChanged(DialogListData.fromLatestDialogsResp(data), isFinish -> {
                        ConversationManager.saveDialogsOffset(userId, 0);
                        refreshing.set(false);
                        setNeedUpload(isNeedUpload);
                    });
                }

                @Override
                public void onError(int statusCode, Packet packet) {
                    super.onError(statusCode, packet);
                    LogUtils.debug(TAG, "  refreshDialogsFromServer getLatestDialogs onNetError:" + statusCode);
                    // On a server error the offset stays at -1 and the call repeats after 5 s, so
                    // the next pass fetches the latest dialogs again.
                    ConversationManager.saveDialogsOffset(state.first, -1);
                    refreshing.set(false);
                    UpdateStatusManager.setUpdateStatus(userId, 1, false);
                    ConversationManager.getHandler().postDelayed(() -> setNeedUpload(isNeedUpload), 5 * 1000);
                }

                @Override
                public void onException(Throwable t, boolean isConnectError) {
                    // Unlike onError, this path leaves the stored offset as it is before
                    // scheduling the retry.
                    refreshing.set(false);
                    //网络异常
                    UpdateStatusManager.setUpdateStatus(userId, 1, false);
                    ConversationManager.getHandler().postDelayed(() -> setNeedUpload(isNeedUpload), 5 * 1000);
                    LogUtils.debug(TAG, "  refreshDialogsFromServer getLatestDialogs onException:" + t.getMessage() + "|" + isConnectError);
                }
            });
        } else {
            // Captured once; onSuccess compares it with the stored offset to reject replies for a
            // page that is no longer current.
            final long offset = ConversationManager.getDialogsOffset(session.getUserId());
            LogUtils.debug(TAG, "  refreshDialogsFromServer getDialogs start:" + this.userId + ", offset:" + ConversationManager.getDialogsOffset(userId));
            final boolean uploadFlag = isNeedUpload;

            DialogRequests.listDialogs(userId, offset, new ProtoTcpReqObserver2<ListDialogsResp>() {
                int failures = 0;
                @Override
                public void onSuccess(ListDialogsResp data) {
                    if (session.isSyncing()) {
                        refreshing.set(false);
                        UpdateStatusManager.setUpdateStatus(userId, 1, false);
                        return;
                    }
                    // Another pass has moved the offset, so this reply is stale. The flag is
                    // cleared, and the update status is left for the current pass to settle.
                    if (offset != ConversationManager.getDialogsOffset(session.getUserId())) {
                        refreshing.set(false);
                        return;
                    }
                    session.onLocalDataChanged(DialogListData.fromDialogsResp(data), isFinish -> {
                        refreshing.set(false);
                        LogUtils.debug(TAG, "  refreshDialogsFromServer getDialogs success isFinish:" + isFinish + ", hasRemaining:" + (data == null ? "null" : data.getHasRemaining()));
                        // Only a finished list ends the loop and clears the update status;
                        // otherwise the recursion reads the stored offset again and requests the
                        // next page.
                        if (isFinish) {
                            UpdateStatusManager.setUpdateStatus(userId, 1, false);
                        } else {
                            setNeedUpload(uploadFlag);
                        }
                    });
                }

                @Override
                public void onError(final int statusCode, Packet packet) {
                    refreshing.set(false);
                    super.onError(statusCode, packet);
                    LogUtils.debug(TAG, "  refreshDialogsFromServer getDialogs onError:" + statusCode);
                    //网络异常
                    UpdateStatusManager.setUpdateStatus(userId, 1, false);
                    LogUtils.debug(TAG, "  refreshDialogsFromServer getDialogs onNetError:" + statusCode);
                    // Only status 429 is retried, after 30 s, and only while the generation is
                    // unchanged; every other error ends the pass.
                    if (statusCode == 429) {
                        retryDelayed(this, state.second, 30 * 1000);
                    }
                }

                @Override
                public void onException(Throwable t, boolean isConnectError) {
                    refreshing.set(false);
                    // The counter belongs to this observer, and retries reuse it, so it
                    // accumulates across retries; 429 retries from onError do not add to it.
                    failures++;
                    LogUtils.debug(TAG, "  refreshDialogsFromServer getDialogs onException:" + t.getMessage() + "|" + isConnectError);
                    UpdateStatusManager.setUpdateStatus(userId, 1, false);
                    // Stops after the fifth exception (failures goes 4 to 5) or once
                    // setLastSyncTime has stored a different generation.
                    if (failures >= 5 || generation != state.second) {
                        return;
                    }
                    // A timeout reissues the request immediately with the current offset; any
                    // other exception waits 5 s and rechecks the generation first.
                    if (t instanceof TimeoutException) {
                        DialogRequests.listDialogs(userId, ConversationManager.getDialogsOffset(session.getUserId()), this);
                    } else {
                        retryDelayed(this, state.second, 5 * 1000);
                    }
                }
            });
        }
    }
}
