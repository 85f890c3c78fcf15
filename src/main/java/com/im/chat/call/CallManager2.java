/*
 * Coordinates audio and video meetings for one account id. It keeps a CallDelegate per meeting id,
 * a status string per meeting and an index of dialog id to meeting ids, and it opens the waiting,
 * answering and joining screens. Server data arrives through the message-center listener,
 * event-bus notifications and active-meeting queries, and all of it is merged by updateCall into
 * each delegate's RoomInfo and CallOptions, which may start an incoming-call invite. Paths that
 * open a call first obtain the meeting's key and nonce through ensureMessageKey. The invite chain
 * takes a lock in inviteIfNeeded, and that lock is released at whichever step ends the chain.
 */
package com.im.chat.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowMeeting;
import com.zenlenix.greendaogen.RowMeetingDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.SystemInfoUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.call.CallCallbacks.CallJoinCallback;
import com.im.chat.call.CallCallbacks.CompletionCallback;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.Badge;
import com.im.chat.call.model.CallDelegate;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.ui.CallAnswerActivity;
import com.im.chat.call.ui.CallWaitingActivity;
import com.im.chat.call.ui.TransparentActivity;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.notice.NoticeManager3;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.main.MyApplication;
import appstate.UiEventListener;
import com.im.model.message.ImContentData;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.laboratory.UserFeatures;
import com.im.setting.manager.SettingManager;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.uinfo.BaseUser;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserSpManager;
import com.im.user.util.JsonUtils;
import com.lorrotor.ApplicationLoader;

import im.CallRecord;
import im.Meeting;
import im.MeetingLink;
import im.Message;
import im.feature.Feature;
import im.meeting.ListActiveMeetingsResp;
import im.notif.MeetingUpdatedNotif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.AbstractDao;

/**
 * One instance serves one account id. The constructor attaches it to the message center and the
 * event buses at once. release3Listeners is the method that detaches those listeners and releases
 * every delegate it still holds.
 */
public class CallManager2 {

    /**
     * Account this manager works for. Every meeting-service, message, database and preference call
     * is scoped by it. Event-bus callbacks ignore events whose delay field differs from it.
     */
    private final long userId;
    /**
     * The constructor appends "_" plus the user id, so user 42 gets
     * "CALL_DEBUG_TAG_CallManager2_42". The same string is passed as the tag to
     * TransparentActivity.startForTag and compared in the EVENT_REQUEST_PERMISSION_AFTER handler,
     * so both ends of a permission request must see this final value.
     */
    private String logTag = "CALL_DEBUG_TAG_" + CallManager2.class.getSimpleName();
    /**
     * Registered with MsgCenter in the constructor and removed in release3Listeners.
     * updateMeetingWithDialog also calls its onAVCallFinished directly to fan dialog changes out
     * to the status listeners.
     */
    private final MsgCenter.AVCallListener avCallListener = new MsgCenter.AVCallListener() {

        @Override
        public void onAVCallEvent(DefaultImplMessage defaultImplMessage, int errCode) {
            // A failed create leaves the placeholder delegate under defaultCallId, because only
            // the success callback moves it. The lookup therefore uses that key, and the UI
            // receives "create_fail" with the error code.
            LogUtils.debug(logTag, "message callback,createMeeting Fail, errCode: " + errCode);
            CallDelegate delegate = getDelegate(defaultCallId);
            if (delegate == null) {
                return;
            }
            delegate.getViewModel().getMediaEventLiveData().postValue(new CallConstants.CallStatus("create_fail", errCode));
        }

        @Override
        public void onAVCallEventWithMeeting(DefaultImplMessage defaultImplMessage, String dialogId, String sessionId, final Meeting meeting) {
            // In this callback the dialogId argument is used as the meeting key for
            // currentMeetingId, the delegate, the new RoomInfo and the delegates map. The
            // CallOptions take their meeting id from meeting.getMeetingId().
            LogUtils.debug(logTag, "message callback,createMeeting success meetingId = " + dialogId + " isNeedCloseCall = " + needCloseCall);
            String key = null;
            String nonce = null;
            if (defaultImplMessage != null && defaultImplMessage.getLocalMsgContentBean() != null) {
                key = defaultImplMessage.getLocalMsgContentBean().getKey();
                nonce = defaultImplMessage.getLocalMsgContentBean().getNonce();
            }
            currentMeetingId = dialogId;
            // The status is recorded before the delegate lookup, so STATUS_CREATE_SUCCESS is
            // stored even when no placeholder delegate exists and the method returns early.
            updateCallStatus(dialogId, "STATUS_CREATE_SUCCESS", false);
            CallDelegate delegate = getDelegate(defaultCallId);
            if (delegate == null) {
                return;
            }
            delegate.setMeetingId(dialogId);
            // Fills the placeholder's options from the created meeting: the dialog id is derived
            // by CallUtils.getMeetingDialogId, the message id comes from the meeting, and the key
            // and nonce come from the locally built message content, if any.
            CallOptions callOptions = delegate.getCallOptions();
            callOptions.setMeetingId(meeting.getMeetingId());
            callOptions.setDialogId(CallUtils.getMeetingDialogId(userId, meeting));
            callOptions.setMsgId(meeting.getMessageId());
            callOptions.setKey(key);
            callOptions.setNonce(nonce);

            // A fresh RoomInfo under the new key replaces whatever the placeholder held before
            // updateCall merges the meeting's attendees and settings into it.
            RoomInfo roomInfo = new RoomInfo(userId);
            roomInfo.setMeetingId(dialogId);
            delegate.setRoomInfo(roomInfo);

            // Re-keys the delegate. The remove comes first, so a later lookup under the
            // placeholder key (for example in onAVCallDialogChanged) no longer finds this call.
            delegates.remove(defaultCallId);
            delegates.put(dialogId, delegate);
            // Merges the meeting into the re-keyed delegate. updateCall looks the delegate up by
            // meeting.getMeetingId() and creates a new one if none is stored under that id.
            updateCall(meeting, key, nonce, false);
            // Set through setNeedCloseCall before this success arrived. For a private meeting, the
            // call is rejected on the server only when both the caller (callOptions.getUserId) and
            // the callee (getToUserId) appear among the attendees; otherwise the flag stays set. A
            // group meeting is ended with localOnly TRUE. The flag is cleared only in the branch
            // that acts on it.
            if (needCloseCall) {
                LogUtils.debug(logTag, "create meeting success,but need close this call " + dialogId);
                if (meeting.getPrivate()) {
                    boolean userIdFound = false;
                    boolean toUserIdFound = false;
                    for (Meeting.Attendee attendee : meeting.getAttendeesList()) {
                        if (attendee.getUserId() == callOptions.getUserId()) {
                            userIdFound = true;
                        } else if (attendee.getUserId() == callOptions.getToUserId()) {
                            toUserIdFound = true;
                        }
                    }
                    if (userIdFound && toUserIdFound) {
                        //找到了两个用户
                        LogUtils.debug(logTag, "createMeeting success need close call");
                        needCloseCall = false;
                        CallManager.getInstance().getMeetingService().rejectMeeting(userId, dialogId, false, null);
                    }
                } else {
                    needCloseCall = false;
                    endCall(dialogId, Boolean.TRUE);
                }
            }
            // Posted last, after re-keying and any teardown, so observers receive the final
            // meeting id.
            delegate.getViewModel().getMediaEventLiveData().postValue(new CallConstants.CallStatus("create_success", dialogId));
        }

        @Override
        public void onAVCallMsgSaved(DefaultImplMessage defaultImplMessage) {
            LogUtils.debug(logTag, "message callback,createMeeting creating ");
        }

        @Override
        public void onAVCallMsgAdded(DefaultImplMessage defaultImplMessage) {
            LogUtils.debug(logTag, "message callback,meetingMsgDecriptSucc");
            // A decrypted meeting message carries the key and nonce. updateKeyAndNonce matches it
            // to a delegate by dialog id and server message id.
            updateKeyAndNonce(defaultImplMessage);
        }

        @Override
        public void onAVCallDialogChanged(String dialogId, long msgId) {
            LogUtils.debug(logTag, "message callback,meetingMsgRevoked, dialogId = " + dialogId + " msgServerId = " + msgId);
            // Prefers the delegate whose RoomInfo matches the revoked message. It falls back to
            // the placeholder, which covers a revoke that arrives while creation is still
            // unresolved.
            CallDelegate delegate = findDelegateByMessage(dialogId, msgId);
            if (delegate == null) {
                delegate = getDelegate(defaultCallId);
            }
            if (delegate == null) {
                return;
            }
            revokeCall(delegate.getRoomInfo());
            if (delegate.getViewModel() != null) {
                delegate.getViewModel().getMediaEventLiveData().postValue(new CallConstants.CallStatus("revoked", dialogId, msgId, delegate.getMeetingId()));
            }
        }

        @Override
        public void onAVCallFinished(final String dialogId) {
            // Runs both when a dialog gains its first meeting and when it loses its last one,
            // because updateMeetingWithDialog calls it in both cases. Each registered listener
            // receives this account id and the dialog id.
            if (!TextUtils.isEmpty(dialogId) && callStatusListeners != null && !callStatusListeners.isEmpty()) {
                LogUtils.debug(logTag, "message callback,meetingStatusChanged:" + dialogId + " listener = " + callStatusListeners);
                for (CallListeners.LongStringListener l : callStatusListeners) {
                    l.onLongString(userId, dialogId);
                }
            } else {
                LogUtils.error(logTag, "meetingStatusChanged dialogId = " + dialogId + " mCallStatusChangeListener = " + callStatusListeners);
            }
        }

        @Override
        public void onAVCallMsgDeleted(DefaultImplMessage defaultImplMessage) {
            LogUtils.debug(logTag, "message callback,recvMeetingMsg");
        }

        @Override
        public void onAVCallMeetingUpdated(Meeting meeting) {
            LogUtils.debug(logTag, "message callback,updateMeetingInfo");
            // Meeting updates from the message center are merged without a key or nonce and are
            // not flagged as server pushes.
            updateCall(meeting, null, null, false);
        }
    };

    /**
     * Writes the pair to both CallOptions and RoomInfo. Readiness checks read CallOptions, while
     * persistence and the view model use RoomInfo, so both must agree. The delegate must already
     * hold a RoomInfo.
     */
    private void setCallKeyAndNonce(CallDelegate callDelegate, String key, String nonce) {
        callDelegate.getCallOptions().setKey(key);
        callDelegate.getCallOptions().setNonce(nonce);
        callDelegate.getRoomInfo().setKey(key);
        callDelegate.getRoomInfo().setNonce(nonce);
    }

    /**
     * Builds or reuses the delegate for info's meeting id, copies the RoomInfo into it and derives
     * the options from it. Private calls get session type P2P; others get Team, with a group id
     * read from the conversation when one is found. A null info yields null: joinCallByInfo then
     * shows a failure toast, and toAnswer releases the invite lock.
     */
    private CallDelegate createDelegateFromRoomInfo(RoomInfo info) {
        if (info == null) {
            return null;
        }
        CallDelegate callDelegate = getOrCreateDelegate(info.getMeetingId());
        callDelegate.updateRoomInfoWithRoomInfo(info, true);
        callDelegate.updateCallOptionWithRoomInfo(info);
        if (callDelegate.getCallOptions().isPrivate()) {
            callDelegate.getCallOptions().setSessionTypeEnum(SessionTypeEnum.P2P);
        } else {
            callDelegate.getCallOptions().setSessionTypeEnum(SessionTypeEnum.Team);
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(info.getDialogId(), false);
            if (conversation != null) {
                callDelegate.getCallOptions().setGroupId(conversation.getReadTime() + "");
            }
        }
        // When the RoomInfo brought no key or nonce, looks for the meeting message locally by
        // dialog id and message id and copies its content's pair. Callers still check afterwards,
        // because the message may not be found.
        if (TextUtils.isEmpty(callDelegate.getCallOptions().getKey()) || TextUtils.isEmpty(callDelegate.getCallOptions().getNonce())) {
            DefaultImplMessage defaultImplMessage = MsgManager.getInstance(userId).findMessage(info.getDialogId(), info.getMessageId(), null, MsgManager.GetMsgFromServerType.common);
            if (defaultImplMessage != null && defaultImplMessage.getLocalMsgContentBean() != null) {
                callDelegate.getCallOptions().setKey(defaultImplMessage.getLocalMsgContentBean().getKey());
                callDelegate.getCallOptions().setNonce(defaultImplMessage.getLocalMsgContentBean().getNonce());
            }
        }
        return callDelegate;
    }

    /**
     * One-shot flag read and cleared only in onAVCallEventWithMeeting.
     */
    private boolean needCloseCall;
    /**
     * 暂时的callId,经过service创建分配后就会被替换
     */
    private final String defaultCallId = "default_call_id";

    /**
     * Secures the key first, then on the main handler saves the call, initialises the delegate and
     * opens the waiting screen. The completion callback runs whether or not a key was found, so
     * prepareAnswer proceeds in both cases.
     */
    private void prepareAndStart(CallDelegate callDelegate, CallJoinCallback callJoinCallback) {
        ensureMessageKey(callDelegate.getCallOptions().getMeetingId(), callDelegate.getCallOptions().getDialogId(), (int) callDelegate.getCallOptions().getMsgId(), () -> prepareAnswerAsync(callDelegate, callJoinCallback));
    }

    private void prepareAnswerAsync(CallDelegate callDelegate, CallJoinCallback callJoinCallback) {
        CallFloatController.getInstance().postToMainHandler(() -> prepareAnswer(callDelegate, callJoinCallback));
    }

    private void prepareAnswer(CallDelegate callDelegate, CallJoinCallback callJoinCallback) {
        CallManager.getInstance().getMeetingService().saveCall(userId, callDelegate.getRoomInfo());
        callDelegate.init(this);
        toWait(callDelegate);
        if (callJoinCallback != null) {
            callJoinCallback.onSuccess();
        }
    }

    /**
     * Stored as a JSON list in the current user's preferences under "pending_remove_call_record".
     * equals and hashCode use only recordId, so entries with the same id and different forceRemove
     * values count as equal in removeAll.
     */
    public static class PendingCallRecord {
        public String recordId;
        public boolean forceRemove;

        public PendingCallRecord(String recordId, boolean forceRemove) {
            this.recordId = recordId;
            this.forceRemove = forceRemove;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PendingCallRecord that = (PendingCallRecord) o;
            return Objects.equals(recordId, that.recordId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(recordId);
        }
    }

    /**
     * Called on TCP connect. Sends one delete request covering every stored id, and uses the first
     * entry's forceRemove for the whole batch. For example, [{a,true},{b,false}] deletes a and b
     * with force true.
     */
    private void removePendingCallRecords() {
        List<PendingCallRecord> records = JsonUtils.fromJsonList(UserSpManager.getInstance().getCurrentUserString("pending_remove_call_record", ""), PendingCallRecord.class);
        if (records != null && !records.isEmpty()) {
            List<CallRecord> list = new ArrayList<>();
            for (PendingCallRecord record : records) {
                list.add(CallRecord.newBuilder().setRecordId(record.recordId).build());
            }
            ReqManager.getInstance(userId).deleteCallRecords(list, records.get(0).forceRemove, new TcpReqObserver<Object>(false) {
                @Override
                public void onSuccess(Object o) {
                    // Re-reads the stored list on success and removes only the records that were
                    // sent, so ids appended while the request was in flight remain queued for the
                    // next connect.
                    List<PendingCallRecord> list1 = JsonUtils.fromJsonList(UserSpManager.getInstance().getCurrentUserString("pending_remove_call_record", ""), PendingCallRecord.class);
                    if (list1 != null) {
                        list1.removeAll(records);
                    }
                    UserSpManager.getInstance().setCurrentUserString("pending_remove_call_record", JsonUtils.toJson(list1));
                }

                @Override
                public Object parseFromPB(Packet packet) {
                    return null;
                }
            });
        }
    }

    /**
     * Created lazily and not synchronised. It holds local per-meeting markers set through
     * putMeetingStatus. A "reject" marker blocks one invite in inviteIfNeeded and is removed about
     * a second later.
     */
    private androidx.collection.ArrayMap<String, String> meetingStatuses;
    /**
     * Dialog id to the ids of its meetings, maintained only by updateMeetingWithDialog. An entry
     * exists only while its set is non-empty, which is what hasMeetingInDialog relies on. The
     * inner sets are plain HashSets.
     */
    private final Map<String, Set<String>> dialogMeetings = new ConcurrentHashMap<>();
    /**
     * Meeting id to delegate. While a creation is pending, it also holds the placeholder under
     * defaultCallId.
     */
    private final Map<String, CallDelegate> delegates = new ConcurrentHashMap<>();
    /**
     * Meeting id to its current step: STATUS_CREATE_SUCCESS, STATUS_CHECKING, STATUS_WAITING,
     * STATUS_ANSWER, STATUS_CONNECTED or STATUS_REVOKE. Read to suppress duplicate invites and to
     * drop updates for revoked meetings.
     */
    private final Map<String, String> callStatuses = new ConcurrentHashMap<>();
    /**
     * Taken in inviteIfNeeded and released through releaseLock by whichever step ends that invite
     * chain, possibly on another thread.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Set only in onCallConnected and cleared in onCallEnd, so it names the call that actually
     * connected. isCurrentMeeting and the voice-change handler use it.
     */
    private String callingMeetingId;
    /**
     * Meeting whose screen was last opened or created, possibly defaultCallId. inviteIfNeeded
     * skips invites for it, and getCurrentDelegate replaces it with callingMeetingId when the two
     * differ.
     */
    private String currentMeetingId;
    private EventActionManager.Observer eventObserver;
    private boolean disableVideo;
    private boolean privateEnable;
    /**
     * One-shot: isMeetingGoing consumes it to suppress a single automatic mini view, and onCallEnd
     * and clearOpenWithMiniView reset it.
     */
    private boolean openWithMiniView;
    /**
     * Created on first registration and set to null in release3Listeners. onAVCallFinished checks
     * for null and empty before iterating.
     */
    private List<CallListeners.LongStringListener> callStatusListeners;

    /**
     * privateEnable starts true. The message listener and event subscriptions are active as soon
     * as the constructor returns.
     */
    public CallManager2(long uid) {
        privateEnable = true;
        this.userId = uid;
        logTag = logTag + "_" + userId;
        MsgCenter.getInstance(uid, false).addOnAVCallListener(avCallListener);
        registerEvents();
    }

    /**
     * TextUtils.isEmpty is true for null, so a null id never reaches ConcurrentHashMap.get, which
     * rejects null keys.
     */
    private CallDelegate getDelegate(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) {
            return null;
        }
        return delegates.get(meetingId);
    }

    /**
     * Scans every delegate and lets RoomInfo.isCurrentMeeting decide a match. If several match,
     * the last one in iteration order is returned, and ConcurrentHashMap does not define that
     * order.
     */
    private CallDelegate findDelegateByMessage(String dialogId, long msgServerId) {
        CallDelegate callDelegate = null;
        for (Map.Entry<String, CallDelegate> entry : delegates.entrySet()) {
            RoomInfo roomInfo = entry.getValue().getRoomInfo();
            if (roomInfo != null) {
                if (roomInfo.isCurrentMeeting(dialogId, msgServerId)) {
                    callDelegate = entry.getValue();
                }
            }
        }
        return callDelegate;
    }


    /**
     * Wires four sources: app foreground triggers a server refresh, one shared callback handles
     * five event-bus topics under eventKey(), and an EventActionManager observer is kept in
     * eventObserver so unRegisterEvents can remove it.
     */
    private void registerEvents() {
        MyApplication.getInstance4().addListener(new UiEventListener() {
            @Override
            public void onForeground() {
                refreshActiveMeetings();
            }

            @Override
            public void onBackground() {

            }
        });
        //注册事件观察者  回调事件
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {

            @Override
            public void onObserverException(String error) {
            }

            @Override
            public void onEvent(EventBus.Event event) {
                String eventName = String.valueOf(event.target);
                // Only events whose delay field equals this account id are handled, so managers
                // for different accounts can subscribe to the same topics without acting on each
                // other's events.
                if (event.delay == userId) {
                    if (eventName.startsWith("TCP_NTF_RS_")) {
                        Packet packet = (Packet) event.payload;
                        // 取NTF的编号
                        String eventType = eventName.substring(11);
                        if (TextUtils.isEmpty(eventType)) {
                            LogUtils.error(logTag, "onEvent error eventType == null");
                            return;
                        }
                        // Notification 121's packet content is parsed as MeetingUpdatedNotif and
                        // merged with fromUpdateServer true. A parse failure is logged and the
                        // event is dropped.
                        if (Integer.parseInt(eventType) == 121) {
                            try {
                                MeetingUpdatedNotif meetingUpdatedNotif = MeetingUpdatedNotif.parseFrom(packet.getContent());
                                if (meetingUpdatedNotif != null) {
                                    LogUtils.debug(logTag, "event push meeting updated userId = " + event.delay + " meetingId = " + meetingUpdatedNotif.getMeeting());
                                    updateCall(meetingUpdatedNotif.getMeeting(), null, null, true);
                                }
                            } catch (InvalidProtocolBufferException e) {
                                LogUtils.logException(e);
                            }
                            return;
                        }
                    } else if ("TCP-CONNECTED".equals(eventName)) {
                        // On reconnect, and only when CurrentUser reports this account as
                        // accessible, re-queries active meetings and retries queued call-record
                        // deletions.
                        if (!CurrentUser.isUserAccessible(userId)) {
                            LogUtils.warn(logTag, "registerEvents onEvent: Constant.KTcpConnected warning !AppCache.isLogin() or not current user");
                            return;
                        }
                        refreshActiveMeetings();
                        removePendingCallRecords();
                    } else if ("GROUP-PUSH-LEAVED".equals(eventName)) {
                        LogUtils.debug(logTag, "event Constant.KGroupPushLeave");
                        // After leaving a group, the meetings stored for that group's dialog are
                        // loaded through the meeting service, and each is closed locally through
                        // closeWithLeaveGroup.
                        GroupPushBean groupPushBean = (GroupPushBean) event.payload;
                        if (groupPushBean != null && groupPushBean.getGroupId() != null) {
                            CallManager.getInstance().getMeetingService().getMeetingsByDialogId(userId, String.valueOf(groupPushBean.getGroupId()), true, list1 -> {
                                if (list1 != null && !list1.isEmpty()) {
                                    for (RoomInfo info : (List<RoomInfo>) list1) {
                                        closeWithLeaveGroup(info);
                                    }
                                }
                            });
                        }
                    } else if ("GROUP-PUSH-JOINED".equals(eventName)) {
                        refreshActiveMeetings();
                    } else if (TextUtils.equals("EVENT_REQUEST_PERMISSION_AFTER", eventName)) {
                        // Payload, meta and ref carry the permission result, the requester tag and
                        // the meeting id, matching what checkRestartCall passes to
                        // TransparentActivity.startForTag (request 1, logTag, meeting id). A
                        // restart happens only when the tag is this manager's logTag and the
                        // result is 1.
                        int permission = (int) event.payload;
                        String tag = (String) event.meta;
                        String meetingId = (String) event.ref;
                        if (TextUtils.equals(tag, logTag) && permission == 1) {
                            restartCall(getDelegate(meetingId));
                        }
                    }
                }
            }
        };
        EventBus.getInstance().subscribe("TCP_NTF_RS_121", eventKey(), false, eventCallback);
        EventBus.getInstance().subscribe("TCP-CONNECTED", eventKey(), false, eventCallback);
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", eventKey(), false, eventCallback);
        EventBus.getInstance().subscribe("GROUP-PUSH-JOINED", eventKey(), false, eventCallback);
        EventBus.getInstance().subscribe("EVENT_REQUEST_PERMISSION_AFTER", eventKey(), false, eventCallback);
        // Applies the voice-changer setting to the connected call's room client: enabled with the
        // stored changer type when VOICE_TUNING is enabled for this user, disabled otherwise. No
        // change is made when no call is connected.
        EventActionManager.addObserver(eventObserver = new EventActionManager.Observer(getUserId()).addHandler("EVENT_CHAT_VOICE_CHANGE", new EventHandler(true) {
            @Override
            protected void handle(EventActionManager.Event event) {
                CallDelegate delegate = getDelegate(callingMeetingId);
                if (delegate == null || delegate.getRoomClient() == null) {
                    LogUtils.error(logTag, "receiver event EVENT_CHAT_VOICE_CHANGE,but callDelegate is null or roomClient is null " + delegate);
                    return;
                }
                if (UserFeatures.forUser(userId).isEnabled(Feature.VOICE_TUNING)) {
                    delegate.getRoomClient().setVoiceChangeEnabled(true);
                    int type = UserSpManager.getInstance().getCallVoiceChangerType();
                    delegate.getRoomClient().setVoiceChangeType(type);
                } else {
                    delegate.getRoomClient().setVoiceChangeEnabled(false);
                }
            }
        }));
    }

    /**
     * A new delegate starts with a RoomInfo and CallOptions that hold only this account and the
     * meeting id. Its view model is initialised later on the main handler, not before this method
     * returns. The delegate is stored at once, so later lookups find it.
     */
    private CallDelegate getOrCreateDelegate(String meetingId) {
        CallDelegate callDelegate = getDelegate(meetingId);
        if (callDelegate == null) {
            callDelegate = new CallDelegate();
            RoomInfo roomInfo = new RoomInfo(userId);
            roomInfo.setMeetingId(meetingId);
            callDelegate.setRoomInfo(roomInfo);
            CallOptions options = new CallOptions(userId);
            options.setMeetingId(meetingId);
            callDelegate.setCallOptions(options);
            CallFloatController.getInstance().postToMainHandler(callDelegate::initViewModel);
            delegates.put(meetingId, callDelegate);
        }
        return callDelegate;
    }

    /**
     * The same key is used to subscribe, to unsubscribe and as the topic of
     * EVENT_ACTIVE_MEETING_UPDATED. It is built from CallManager.class and, for user 42, the
     * suffix "42registerEventObserver".
     */
    private String eventKey() {
        return EventBus.makeKey(CallManager.class, userId + "registerEventObserver");
    }

    //撤销消息
    private void revokeCall(RoomInfo roomInfo) {
        if (roomInfo == null) {
            LogUtils.error(logTag, "revokeCall error roomInfo is null");
            return;
        }
        // checkShowRate runs first because it needs the delegate still in the map. Then the
        // RoomInfo is flagged revoked, the delegate is dropped, and STATUS_REVOKE is recorded, so
        // the next updateCall for this id is discarded rather than recreating the call.
        checkShowRate(roomInfo.getMeetingId());
        roomInfo.setRevoked(true);
        delegates.remove(roomInfo.getMeetingId());
        LogUtils.error(logTag, "revokeCall " + roomInfo.getMeetingId());
        updateCallStatus(roomInfo.getMeetingId(), "STATUS_REVOKE", false);
        // Removes the meeting from the dialog index, from CallManager and from the meeting
        // service's store, then tells EVENT_ACTIVE_MEETING_UPDATED subscribers and closes float
        // views shown for it.
        updateMeetingWithDialog(roomInfo.getDialogId(), roomInfo.getMeetingId(), false);
        CallManager.getInstance().removeMeeting(userId, roomInfo.getMeetingId(), false);
        CallManager.getInstance().getMeetingService().deleteMeetingById(userId, roomInfo.getMeetingId());
        registerEventsForMeetings();
        CallFloatController.getInstance().closeFloatViewsForMeeting(roomInfo.getMeetingId());
        endCall(roomInfo.getMeetingId(), Boolean.FALSE);
    }

    /**
     * 退群后删除这个RoomInfo
     */
    private void closeWithLeaveGroup(RoomInfo roomInfo) {
        // Same teardown as revokeCall, except that the status is cleared instead of set to
        // STATUS_REVOKE, no rate dialog is checked and the RoomInfo is not flagged revoked. A
        // later server update for this id can therefore recreate the call.
        if (roomInfo == null) {
            LogUtils.error(logTag, "closeWithLeaveGroup error roomInfo is null");
            return;
        }
        delegates.remove(roomInfo.getMeetingId());
        LogUtils.error(logTag, "closeWithLeaveGroup " + roomInfo.getMeetingId());
        updateCallStatus(roomInfo.getMeetingId(), null, true);
        updateMeetingWithDialog(roomInfo.getDialogId(), roomInfo.getMeetingId(), false);
        CallManager.getInstance().removeMeeting(userId, roomInfo.getMeetingId(), false);
        CallManager.getInstance().getMeetingService().deleteMeetingById(userId, roomInfo.getMeetingId());
        registerEventsForMeetings();
        CallFloatController.getInstance().closeFloatViewsForMeeting(roomInfo.getMeetingId());
        endCall(roomInfo.getMeetingId(), Boolean.FALSE);
    }

    /**
     * True only while the dialog index holds at least one meeting id for the dialog. It reflects
     * the in-memory index, not the database.
     */
    public boolean hasMeetingInDialog(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        Set<String> meetings = dialogMeetings.get(dialogId);
        return meetings != null && !meetings.isEmpty();
    }

    long getUserId() {
        return userId;
    }

    /**
     * Empty ids are ignored and the map is created on first use. inviteIfNeeded reads the stored
     * value "reject" to skip an invite.
     */
    void putMeetingStatus(String meetingId, String status) {
        if (TextUtils.isEmpty(meetingId)) {
            return;
        }
        if (meetingStatuses == null) {
            meetingStatuses = new androidx.collection.ArrayMap<>();
        }
        meetingStatuses.put(meetingId, status);
    }

    private String getLocalMeetingStatus(String meetingId) {
        if (meetingStatuses == null || TextUtils.isEmpty(meetingId)) {
            return null;
        }
        return meetingStatuses.get(meetingId);
    }

    /**
     * Only called after getLocalMeetingStatus returned "reject", which proves the map exists.
     */
    private void removeMeetingStatus(RoomInfo roomInfo) {
        meetingStatuses.remove(roomInfo.getMeetingId());
    }


    /**
     * Flags the meeting as a meeting link in both RoomInfo and CallOptions, then persists the
     * RoomInfo through the meeting service. Unknown ids are ignored.
     */
    void setBlockedMeetingLink(String meetingId) {
        CallDelegate delegate = getDelegate(meetingId);
        if (delegate == null) {
            return;
        }
        delegate.getRoomInfo().setMeetingLink(true);
        delegate.getCallOptions().setMeetingLink(true);
        CallManager.getInstance().getMeetingService().updateOrInsertCall(userId, delegate.getRoomInfo());
    }

    /**
     * Stores the placeholder for a call being created under defaultCallId and makes it current, so
     * getCurrentDelegate finds it until the create callback re-keys it.
     */
    void initDefaultCall(CallOptions callOptions) {
        CallDelegate delegate = new CallDelegate();
        delegate.setCallOptions(callOptions);
        delegate.init(this);

        currentMeetingId = defaultCallId;
        delegates.put(defaultCallId, delegate);
    }

    public void setNeedCloseCall(boolean value) {
        this.needCloseCall = value;
    }

    /**
     * Compares against the connected call (callingMeetingId), not the meeting whose screen is
     * open.
     */
    boolean isCurrentMeeting(String meetingId) {
        return TextUtils.equals(meetingId, callingMeetingId);
    }

    public void setPrivateEnable(boolean enable) {
        LogUtils.debug(logTag, "setPrivateEnable privateEnable = " + enable);
        privateEnable = enable;
    }

    public void endCall(final String meetingId, Boolean localOnly) {
        endCallWithListener(meetingId, localOnly, null);
    }

    /**
     * Does nothing when there is no delegate or room client, and the callback is then never
     * invoked. Otherwise the room client ends the call, and localOnly is passed through.
     */
    public void endCallWithListener(final String meetingId, Boolean localOnly, CompletionCallback callback) {
        CallDelegate callDelegate = getDelegate(meetingId);
        LogUtils.error(logTag, "endCall meetingId " + meetingId + " dismissCall = " + localOnly + " listener = " + callback + " callDelegate = " + callDelegate);
        if (callDelegate == null || callDelegate.getRoomClient() == null) {
            return;
        }
        callDelegate.getRoomClient().endCall(localOnly, callback);
    }

    public void pauseCall(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) {
            return;
        }
        CallDelegate callDelegate = getDelegate(meetingId);
        if (callDelegate != null && callDelegate.getRoomClient() != null) {
            LogUtils.debug(logTag, "pauseCall meetingId = " + meetingId);
            callDelegate.getRoomClient().pause();
        }
    }

    public void resumeCall(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) {
            return;
        }
        CallDelegate callDelegate = getDelegate(meetingId);
        if (callDelegate != null && callDelegate.getRoomClient() != null) {
            LogUtils.debug(logTag, "resumeCall meetingId = " + meetingId);
            callDelegate.getRoomClient().resume();
        }
    }

    public void revokeCallById(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) {
            LogUtils.error(logTag, "revokeCall data error,meetingId is null");
            return;
        }
        CallDelegate callDelegate = getDelegate(meetingId);
        if (callDelegate != null) {
            revokeCall(callDelegate.getRoomInfo());
        }
    }

    public boolean isDisableVideo() {
        return disableVideo;
    }

    /**
     * Returns null when the id is empty or no delegate or RoomInfo exists. Otherwise it reads the
     * status from the in-memory RoomInfo.
     */
    RoomInfo.MeetingStatus getMeetingStatus(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) {
            return null;
        }
        CallDelegate callDelegate = getDelegate(meetingId);
        if (callDelegate == null) {
            return null;
        }
        RoomInfo roomInfo = callDelegate.getRoomInfo();
        if (roomInfo == null) {
            return null;
        }
        return roomInfo.getMeetingStatus();
    }

    /**
     * Answers synchronously from memory when a delegate holds a RoomInfo. Otherwise the meeting
     * service looks the meeting up and calls the listener. An empty id or a null listener returns
     * without a callback.
     */
    public void getRoomInfoAsync(String meetingId, CallListeners.RoomInfoListener listener) {
        if (TextUtils.isEmpty(meetingId) || listener == null) {
            return;
        }
        CallDelegate callDelegate = getDelegate(meetingId);
        if (callDelegate != null && callDelegate.getRoomInfo() != null) {
            listener.onRoomLoaded(callDelegate.getRoomInfo());
        } else {
            CallManager.getInstance().getMeetingService().getMeetingById(userId, meetingId, listener);
        }
    }

    /**
     * Asks every delegate's room client to release the camera, for example after another open
     * attempt failed. Delegates without a room client are skipped.
     */
    public void releaseCamera() {
        if (delegates.isEmpty()) {
            return;
        }
        LogUtils.debug(logTag, "openCameraErrTryRelease");
        for (Map.Entry<String, CallDelegate> entry : delegates.entrySet()) {
            CallDelegate c = entry.getValue();
            if (c != null && c.getRoomClient() != null) {
                c.getRoomClient().releaseCamera();
            }
        }
    }

    void updateCallMeetingStatus(String meetingId, RoomInfo.MeetingStatus meetingStatus) {
        CallDelegate callDelegate = getDelegate(meetingId);
        if (callDelegate == null) {
            return;
        }
        callDelegate.updateMeetingStatus(meetingStatus);
    }

    /**
     * Returns null when no meeting is current. When a call is connected under another id, that id
     * replaces currentMeetingId as a side effect: with current "m1" and calling "m2", current
     * becomes "m2" and m2's delegate is returned.
     */
    CallDelegate getCurrentDelegate() {
        if (TextUtils.isEmpty(currentMeetingId)) {
            return null;
        }
        if (!TextUtils.isEmpty(callingMeetingId) && !TextUtils.equals(callingMeetingId, currentMeetingId)) {
            currentMeetingId = callingMeetingId;
        }
        return getDelegate(currentMeetingId);
    }

    /**
     * Unlike getDelegate there is no empty check, so a null id reaches ConcurrentHashMap.get,
     * which rejects null keys.
     */
    CallDelegate getDelegateById(String meetingId) {
        return delegates.get(meetingId);
    }

    /**
     * Builds or reuses the delegate for the link's current meeting, fills it from the link and
     * saves the call. Links without a current meeting are ignored.
     */
    void addFromMeetingLink(MeetingLink meetingLink) {
        if (meetingLink != null && meetingLink.hasCurrentMeeting()) {
            LogUtils.debug(logTag, "addFromMeetingLink " + meetingLink.getCurrentMeeting().getMeetingId());
            CallDelegate callDelegate = getOrCreateDelegate(meetingLink.getCurrentMeeting().getMeetingId());
            callDelegate.initWithMeetingLink(userId, meetingLink);
            CallManager.getInstance().getMeetingService().saveCall(userId, callDelegate.getRoomInfo());
        }
    }

    /**
     * 查询是否有正在进行的会议并打开入口
     */
    public void refreshActiveMeetings() {
        getActiveMeetingByServer(0);
    }

    /**
     * Skipped entirely when isMeetingGoing reports a running call or consumes the one-shot
     * mini-view flag. Otherwise the restart waits for CallManager's permission check.
     */
    public void checkAndRestartCall(final String roomId, Meeting meeting) {
        if (isMeetingGoing()) return;
        CallManager.getInstance().checkPermission(() -> checkRestartCall(roomId, meeting));
    }

    /**
     * Detaches in order: the message listener, the status listeners and the event subscriptions.
     * Then each delegate is released and the delegate map and dialog index are emptied. The
     * callStatuses and meetingStatuses maps keep their entries.
     */
    public void release3Listeners() {
        MsgCenter.getInstance(userId, false).removeOnAVCallListener(avCallListener);
        if (callStatusListeners != null) {
            callStatusListeners.clear();
        }
        callStatusListeners = null;
        unRegisterEvents();
        for (Map.Entry<String, CallDelegate> delegate : delegates.entrySet()) {
            delegate.getValue().release();
        }
        delegates.clear();
        dialogMeetings.clear();
    }

    private void getActiveMeetingByServer(final int failTime) {
        // The first attempt (failTime 0) is gated by NoDoubleClickUtils.isDoubleClickId(2000).
        // Retries pass a positive failTime and bypass that gate.
        if (failTime <= 0 && NoDoubleClickUtils.isDoubleClickId(2000)) {
            return;
        }
        NoDoubleClickUtils.isDoubleClick();
        // When CallManager reports a calling meeting for this account and no call UI is running,
        // the mini float window is reshown from the stored delegate instead of querying the
        // server.
        if (!TextUtils.isEmpty(CallManager.getInstance().getCallingMeetingId()) && userId == CallManager.getInstance().getCallingUserId()) {
            LogUtils.debug(logTag, "getActiveMeetingByServer call is going,meetingId = " + CallManager.getInstance().getCallingMeetingId());
            if (isMeetingGoing()) {
                return;
            }
            CallDelegate delegate = getDelegate(CallManager.getInstance().getCallingMeetingId());
            if (delegate != null && delegate.getRoomInfo() != null) {
                CallFloatController.getInstance().showMiniFloatWindow(delegate.getCallOptions(), userId);
                return;
            }
        }
        // Retries continue while nextFailTime is at most 3. A first call with 0 fails and retries
        // with 1, then 2, then 3; the attempt with 3 computes 4 and stops, so at most four
        // requests are made. Error 429 waits 5000 ms before retrying, and other errors wait 500
        // ms.
        int nextFailTime = failTime + 1;
        CallManager.getInstance().getMeetingService().getActiveMeetings(userId, false, new CallListeners.ResultCallback<ListActiveMeetingsResp>() {
            @Override
            public void onError(int err, Packet packet, Throwable throwable, boolean resend) {
                if (nextFailTime <= 3) {
                    if (err == 429) {
                        CallFloatController.getInstance().postDelayedToMainHandler(() -> getActiveMeetingByServer(nextFailTime), 5000);
                    } else {
                        CallFloatController.getInstance().postDelayedToMainHandler(() -> getActiveMeetingByServer(nextFailTime), 500);
                    }
                }
            }

            @Override
            public void onSuccess(ListActiveMeetingsResp result) {
                if (result == null) {
                    return;
                }
                List<Meeting> activeMeetings = new ArrayList<>();
                for (Message pb : result.getMeetingMessagesList()) {
                    activeMeetings.add(pb.getMeeting());
                }

                LogUtils.debug(logTag, "getActiveMeeting success mCallingId = " + callingMeetingId + " mCurrentCallId " + currentMeetingId + " result = " + activeMeetings);
                // An empty server list clears every stored meeting for this account and posts the
                // no-meeting event. The per-meeting pass below is skipped.
                if (activeMeetings.isEmpty()) {
                    CallManager.getInstance().getMeetingService().clearMeetings(userId);
                    AppEventPoster.postNoMeeting(userId);
                    return;
                }
                // The database sync is posted to the meeting-service thread, so it runs after or
                // alongside the attendee pass below.
                updateAllMeetings(activeMeetings);
                boolean contains = false;
                for (Meeting meeting : activeMeetings) {
                    CallDelegate callDelegate = getDelegate(meeting.getMeetingId());
                    // Matches this account's attendee either by user id or by the anonymous id
                    // recorded in the delegate's options. The anonymous id stays 0 when no
                    // delegate exists yet.
                    long anonymousUserId = 0;
                    if (callDelegate != null && callDelegate.getCallOptions() != null) {
                        anonymousUserId = callDelegate.getCallOptions().getAnonymousUserId();
                    }
                    for (Meeting.Attendee attendee : meeting.getAttendeesList()) {
                        if (attendee.getUserId() == userId || attendee.getUserId() == anonymousUserId) {
                            contains = true;
                            // Handles only the first attendee entry for this account, then breaks.
                            // INVITING may start an invite. ACTIVE on another device (compared
                            // with CurrentUser.getUserSid) posts a kicked event. ACTIVE on this
                            // device restarts the call when no call is current or connected.
                            if (attendee.getStatus() == Meeting.Attendee.Status.INVITING) {
                                if (callDelegate != null && callDelegate.getRoomInfo() != null) {
                                    inviteIfNeeded(callDelegate);
                                }
                            } else if (attendee.getStatus() == Meeting.Attendee.Status.ACTIVE && attendee.getActiveDeviceId() != CurrentUser.getUserSid()) {
                                LogUtils.debug(logTag, "getActiveMeetingByServer this meeting handle with other device");
                                AppEventPoster.postMeetingCallKicked(userId, meeting.getMeetingId());
                            } else if (attendee.getStatus() == Meeting.Attendee.Status.ACTIVE && attendee.getActiveDeviceId() == CurrentUser.getUserSid()) {
                                if (TextUtils.isEmpty(callingMeetingId) && TextUtils.isEmpty(currentMeetingId)) {
                                    checkAndRestartCall(null, meeting);
                                }
                            }
                            break;
                        }
                    }
                }
                // The no-meeting event is posted when no returned meeting lists this account or
                // its anonymous id as an attendee.
                if (!contains) {
                    LogUtils.debug(logTag, "getActiveMeetingByServer no meeting contains me");
                    AppEventPoster.postNoMeeting(userId);
                }
            }
        });
    }

    /**
     * 通话进行中...
     *
     * @return
     */
    private boolean isMeetingGoing() {
        // Reports a call as running in four cases: CallManager has a calling meeting or
        // CallActivity is on top; the one-shot openWithMiniView flag was set, which this call
        // clears; the build is debug or test; or a call float window is still open. In each case
        // the caller skips the restart or mini view.
        boolean isCallRunning = CallManager.getInstance().hasCallingMeeting() || SystemInfoUtils.isActivityOnTop(ApplicationLoader.getContext(), CallActivity.class);
        LogUtils.debug(logTag, "getActiveMeetingByServer this meeting is going isCallRunning = " + isCallRunning);
        if (isCallRunning) {
            return true;
        }
        if (openWithMiniView) {
            openWithMiniView = false;
            LogUtils.debug(logTag, "getActiveMeetingByServer isOpenWithMiniView,cancel start mini view");
            return true;
        }
        if (ApplicationUtil.isDebugOrTest()) {
            LogUtils.debug(logTag, "getActiveMeetingByServer call is going,cancel start mini view");
            return true;
        }
        //悬浮窗没关掉
        if (CallFloatController.getInstance().hasFloatWindow()) {
            LogUtils.debug(logTag, "getActiveMeetingByServer has float window showing,cancel start mini view");
            return true;
        }
        return false;
    }

    private void checkRestartCall(String meetingId, Meeting meeting) {
        // With overlay permission, restarts immediately, preferring an existing delegate by id and
        // otherwise building one from the meeting. Without it, opens TransparentActivity to
        // request the permission, and the result returns through the
        // EVENT_REQUEST_PERMISSION_AFTER handler. With no current activity, the restart is
        // dropped.
        if (OverlayPermissionHelper.hasFloatViewPermission(ApplicationUtil.getContext())) {
            restartCall(!TextUtils.isEmpty(meetingId) ? getDelegateById(meetingId) : (meeting != null ? createDelegateFromMeeting(meeting) : null));
        } else {
            BaseActivity activity = BaseActivity.instance;
            if (activity == null) {
                LogUtils.error(logTag, "checkRestartCall current activity is null");
                return;
            }
            TransparentActivity.startForTag(activity, 1, logTag, TextUtils.isEmpty(meetingId) ? (meeting != null ? meeting.getMeetingId() : "") : meetingId);
        }
    }

    void setOpenWithMiniView() {
        this.openWithMiniView = true;
    }

    void clearOpenWithMiniView() {
        this.openWithMiniView = false;
    }

    /**
     * Reuses any delegate already stored for the meeting id and re-initialises its RoomInfo and
     * CallOptions from the meeting.
     */
    CallDelegate createDelegateFromMeeting(Meeting meeting) {
        CallDelegate callDelegate = getOrCreateDelegate(meeting.getMeetingId());
        callDelegate.initRoomInfoWithMeeting(userId, meeting);
        callDelegate.getCallOptions().initWithMeeting(meeting);
        return callDelegate;
    }

    public void setDisableVideo(boolean disableVideo) {
        LogUtils.debug(logTag, "setDisableVideo disableVideo = " + disableVideo);
        this.disableVideo = disableVideo;
    }

    private void updateCall(Meeting meeting, String key, String nonce, boolean fromUpdateServer) {
        // Central merge point for meeting data from create callbacks, message-center updates,
        // server pushes and the active-meeting sync. The order below (revoked check, membership
        // diff, dialog index, key, invite, view refresh, persist) is kept by every successful
        // path.
        if (meeting == null || TextUtils.isEmpty(meeting.getMeetingId())) {
            LogUtils.error(logTag, "updateCall error meeting is null or meetingId is null");
            return;
        }
        // A STATUS_REVOKE marker swallows exactly one update and is then cleared unconditionally.
        // Because revokeCall also dropped the delegate, the following update for that id creates a
        // fresh one.
        if (TextUtils.equals("STATUS_REVOKE", callStatuses.get(meeting.getMeetingId()))) {
            LogUtils.debug(logTag, "this meeting " + meeting.getMeetingId() + " revoked,break");
            updateCallStatus(meeting.getMeetingId(), null, true);
            return;
        }

        CallDelegate callDelegate = getOrCreateDelegate(meeting.getMeetingId());
        RoomInfo roomInfo = callDelegate.getRoomInfo();
        LogUtils.debug(logTag, "updateCall " + roomInfo);
        if (roomInfo == null || roomInfo.isRevoked()) {
            return;
        }
        // Membership is sampled before and after the merge, for both the real and the anonymous
        // identity. Example: before, attendees [42, 7]; after, [7]; user 42 with no anonymous
        // membership is reported kicked. If that meeting was current, it stops being current and
        // its status is cleared.
        boolean oldIsMember = roomInfo.containsMe(userId);
        boolean oldAnonymousMember = callDelegate.getCallOptions() != null && callDelegate.getCallOptions().isAnonymousGroup() && roomInfo.containsMe(callDelegate.getCallOptions().getAnonymousUserId());
        callDelegate.updateRoomInfoWithMeeting(meeting, false);

        boolean contains = roomInfo.containsMe(userId);
        boolean curAnonymousMember = callDelegate.getCallOptions() != null && callDelegate.getCallOptions().isAnonymousGroup() && roomInfo.containsMe(callDelegate.getCallOptions().getAnonymousUserId());
        if ((oldIsMember || oldAnonymousMember) && !contains && !curAnonymousMember) {
            LogUtils.debug(logTag, "old roomInfo contains me,new roomInfo not contains,kicked!");
            AppEventPoster.postMeetingCallKicked(userId, roomInfo.getMeetingId());
            if (TextUtils.equals(currentMeetingId, roomInfo.getMeetingId())) {
                currentMeetingId = null;
                updateCallStatus(roomInfo.getMeetingId(), null, true);
            }
        }

        // A meeting with attendees is added to its dialog's set; one with none is removed, which
        // may fire the dialog-change listeners.
        updateMeetingWithDialog(CallUtils.getMeetingDialogId(userId, meeting), meeting.getMeetingId(), meeting.getAttendeesCount() > 0);
        // The first merge stamps server time, and later merges keep it. updateRoomInfo restamps it
        // when a private call becomes ready.
        if (roomInfo.getTimestamp() <= 0) {
            roomInfo.setTimestamp(DateUtils2.getServerNowMillis());
        }
        if (!TextUtils.isEmpty(key)) {
            roomInfo.setKey(key);
        }
        if (!TextUtils.isEmpty(nonce)) {
            roomInfo.setNonce(nonce);
        }
        roomInfo.setUpdateServerPush(fromUpdateServer);
        callDelegate.getCallOptions().updateWithRoomInfo(roomInfo);
        // Without a key or nonce, the invite, view refresh and persist wait until
        // ensureMessageKey's completion callback runs, which it does even if no key turns up.
        if (TextUtils.isEmpty(callDelegate.getCallOptions().getKey()) || TextUtils.isEmpty(callDelegate.getCallOptions().getNonce())) {
            ensureMessageKey(meeting.getMeetingId(), CallUtils.getMeetingDialogId(userId, meeting), meeting.getMessageId(), () -> refreshMeetingInfo(callDelegate, roomInfo));
            return;
        }
        inviteIfNeeded(callDelegate);
        refreshViewModel(roomInfo);
        notifyMeetingReady(roomInfo);
    }

    private void refreshMeetingInfo(CallDelegate callDelegate, RoomInfo roomInfo) {
        inviteIfNeeded(callDelegate);
        refreshViewModel(roomInfo);
        notifyMeetingReady(roomInfo);
    }

    private void updateKeyAndNonce(DefaultImplMessage message) {
        // Needs decrypted content, a dialog id and a positive server message id to find the
        // delegate.
        if (message == null || message.getLocalMsgContentBean() == null || TextUtils.isEmpty(message.getDialogId()) || message.getMsgServerId() <= 0) {
            return;
        }
        CallDelegate delegate = findDelegateByMessage(message.getDialogId(), message.getMsgServerId());
        if (delegate == null || delegate.getRoomInfo() == null) {
            LogUtils.error(logTag, "updateKeyAndNonce error roomInfo is null, dialogId: " + message.getDialogId() + " msgId: " + message.getMsgServerId());
            return;
        }
        // Copies the dialog, session, key and nonce into the matched delegate, then refreshes the
        // view, re-checks the invite now that the pair is known, and persists the RoomInfo.
        delegate.getCallOptions().setDialogId(message.getDialogId());
        delegate.getCallOptions().setSessionId(message.getSessionId());
        delegate.getRoomInfo().setKey(message.getLocalMsgContentBean().getKey());
        delegate.getRoomInfo().setNonce(message.getLocalMsgContentBean().getNonce());
        delegate.getCallOptions().setKey(message.getLocalMsgContentBean().getKey());
        delegate.getCallOptions().setNonce(message.getLocalMsgContentBean().getNonce());
        LogUtils.debug(logTag, "updateKeyAndNonce meetingId = " + delegate.getRoomInfo().getMeetingId());
        refreshViewModel(delegate.getRoomInfo());
        inviteIfNeeded(delegate);
        CallManager.getInstance().getMeetingService().updateOrInsertCall(userId, delegate.getRoomInfo());
    }

    private void updateAllMeetings(List<Meeting> meetings) {
        LogUtils.debug(logTag, "updateAllMeeting list = " + meetings);
        CallManager.getInstance().postToMeetingService(() -> syncMeetingsToDatabase(meetings));
    }

    /**
     * Runs on the meeting-service thread. Each server meeting is merged and crossed off the list
     * of non-revoked database rows. Rows left over are meetings the server no longer reports: they
     * are marked revoked in memory and in the database, dropped from the dialog index and have
     * their status cleared. Example: database m1, m2; server m2, m3 → m1 revoked, m2 and m3
     * merged.
     */
    private void syncMeetingsToDatabase(List<Meeting> meetings) {
        AbstractDao<RowMeeting, ?> rowMeetingDao = DatabaseHelper.getInstance(userId, DatabaseHelper.DBCategory.user.name()).getRowMeetingDao();
        if (rowMeetingDao == null) {
            return;
        }
        List<RowMeeting> oldRows = rowMeetingDao.queryBuilder().where(RowMeetingDao.Properties.Revoked.eq(false)).list();
        for (Meeting meeting : meetings) {
            updateCall(meeting, null, null, false);
            RowMeeting target = null;
            for (RowMeeting row : oldRows) {
                if (TextUtils.equals(row.getMeetingId(), meeting.getMeetingId())) {
                    target = row;
                    break;
                }
            }
            if (target != null) {
                oldRows.remove(target);
            }
            updateMeetingWithDialog(CallUtils.getMeetingDialogId(userId, meeting), meeting.getMeetingId(), true);
        }

        for (RowMeeting old : oldRows) {
            LogUtils.debug(logTag, "updateAllMeeting revoke old meeting, meetingId: " + old.getMeetingId());
            old.setRevoked(true);
            CallDelegate delegate = getDelegate(old.getMeetingId());
            if (delegate != null && delegate.getRoomInfo() != null) {
                delegate.getRoomInfo().setRevoked(true);
            }
            updateMeetingWithDialog(old.getDialogId(), old.getMeetingId(), false);
            updateCallStatus(old.getMeetingId(), null, true);
        }
        rowMeetingDao.updateInTx(oldRows);

        registerEventsForMeetings();
    }

    private void registerEventsForMeetings() {
        // Only the account that CurrentUser reports posts EVENT_ACTIVE_MEETING_UPDATED, and only
        // when something subscribes to it. The event carries this account id and eventKey() as its
        // topic.
        if (userId == CurrentUser.getUserId()) {
            if (!EventBus.getInstance().hasSubscribers("EVENT_ACTIVE_MEETING_UPDATED")) {
                return;
            }
            EventBus.Event event = new EventBus.Event(userId);
            event.target = "EVENT_ACTIVE_MEETING_UPDATED";
            event.topic = eventKey();
            EventBus.getInstance().post(event);
        }
    }

    /**
     * Listeners fire on transitions only. Example: dialog d holds {m1}; adding m2 gives {m1, m2}
     * with no notify; removing m1 gives {m2} with no notify; removing m2 empties the set, deletes
     * the entry and notifies. Adding m1 to a dialog with no entry creates it and notifies. Empty
     * ids are ignored.
     */
    private void updateMeetingWithDialog(String dialogId, String meetingId, boolean add) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(meetingId)) {
            return;
        }
        Set<String> meetings = dialogMeetings.get(dialogId);
        LogUtils.debug(logTag, "meeting with dialog updateMeetingWithDialog dialogId = " + dialogId + " meetingId = " + meetingId + " add = " + add + " meetings = " + meetings);
        if (add) {
            if (meetings == null) {
                meetings = new HashSet<>();
                dialogMeetings.put(dialogId, meetings);
                meetings.add(meetingId);
                avCallListener.onAVCallFinished(dialogId);
            } else {
                meetings.add(meetingId);
            }
        } else {
            if (meetings == null) return;
            meetings.remove(meetingId);
            LogUtils.debug(logTag, "meeting with dialog updateMeetingWithDialog remove after meetings = " + meetings);
            if (meetings.size() == 0) {
                dialogMeetings.remove(dialogId);
                avCallListener.onAVCallFinished(dialogId);
            }
        }
    }

    /**
     * With remove false the status is stored. With remove true and an empty status the entry is
     * deleted whatever it holds. With remove true and a status, the entry is deleted only if it
     * still equals that status. Example: the entry holds STATUS_ANSWER and the call removes
     * STATUS_CHECKING, so the entry is kept.
     */
    private void updateCallStatus(String meetingId, String status, boolean remove) {
        LogUtils.debug(logTag, "updateCallStatus meetingId = " + meetingId + " status = " + status + " remove = " + remove);
        if (TextUtils.isEmpty(meetingId)) {
            return;
        }
        if (remove) {
            if (TextUtils.isEmpty(status)) {
                callStatuses.remove(meetingId);
                return;
            }
            String oldStatus = callStatuses.get(meetingId);
            if (TextUtils.equals(oldStatus, status)) {
                callStatuses.remove(meetingId);
            }
        } else {
            callStatuses.put(meetingId, status);
        }
    }

    /**
     * The whole join, including the key lookup that may read the database, runs on the
     * meeting-service thread. Screens are opened later through the main handler.
     */
    void joinByRoomInfo(RoomInfo roomInfo, boolean chooseSpeaker, CompletionCallback completionCallback) {
        LogUtils.debug(logTag, "joinByRoomInfo " + roomInfo);
        CallManager.getInstance().postToMeetingService(() -> joinCallByInfo(roomInfo, completionCallback, chooseSpeaker));
    }

    public void createCallWithServer(CallOptions options) {
        LogUtils.debug(logTag, "createCallWithServer " + options);
        // The receiver is the callee's user id for private calls and the group id otherwise.
        // Attendees start INVITING: only the callee for private calls, every invited user for
        // group calls, and none for meeting-link calls. User ids are narrowed to int for the
        // protobuf fields.
        String receiver = options.isPrivate() ? String.valueOf(options.getToUserId()) : options.getGroupId();
        DefaultImplMessage defaultImplMessage = MessageBuilder.getInstance(userId).createMessage(options.getDialogId(), "" + userId, receiver, options.getSessionTypeEnum(), "meeting", true);
        List<Meeting.Attendee> attendees = new ArrayList<>();
        if (options.isPrivate()) {
            attendees.add(Meeting.Attendee.newBuilder().setUserId((int) options.getToUserId()).setInviter((int) options.getUserId()).setStatus(Meeting.Attendee.Status.INVITING).build());
        } else if (!options.isMeetingLink()) {
            for (BaseUser user : options.getInvites()) {
                attendees.add(Meeting.Attendee.newBuilder().setUserId((int) user.getUserId()).setInviter((int) options.getUserId()).setStatus(Meeting.Attendee.Status.INVITING).build());
            }
        }
        Meeting meeting = Meeting.newBuilder()
                .setLastUpdated(TcpClient.getInstance(userId).getServerTime())
                .setDialogId(options.getDialogId())
                .addAllAttendees(attendees)
                .setDisableSpeaker(options.isDisableSpeaker())
                .setName(options.getName() != null ? options.getName().trim() : "")
                .build();
        defaultImplMessage.createMeeting = meeting;
        // The key is the signal manager's random bytes as Base64 without line breaks, and the
        // nonce is an 8-character random string. Both go into the message, so the created
        // meeting's key comes back through onAVCallEventWithMeeting.
        String key = Base64.encodeToString(SignalManager.getInstance(userId).generateRandomBytes(), Base64.NO_WRAP);
        String nonce = CallUtils.generateRandomString(8);
        MessageBuilder.buildMeetingMessage(defaultImplMessage, key, nonce);
        MsgManager.SendMsgData data = new MsgManager.SendMsgData();
        data.msgs = Collections.singletonList(defaultImplMessage);
        MessageEventData.BinarySendTask sendTask = new MessageEventData.BinarySendTask(data, -1L, -1L, -1, "", null);
        // The message is sent through the app event poster, not directly. Its result returns
        // through avCallListener while the call is still held under defaultCallId, typically after
        // initDefaultCall stored it there.
        AppEventPoster.postObjectEvent(userId, sendTask);
        options.setClientMessageId(defaultImplMessage.getMsgClientId());
    }

    public void updateRoomInfo(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        CallDelegate callDelegate = getDelegate(roomInfo.getMeetingId());
        if (callDelegate == null || callDelegate.getRoomInfo() == null) {
            return;
        }
        //需要设置rate逻辑的起始时间
        if (roomInfo.isPrivate() && TextUtils.equals(roomInfo.getEventType(), "ready") && roomInfo.getActiveCount() > 1) {
            callDelegate.getRoomInfo().setTimestamp(DateUtils2.getServerNowMillis());
        }
        callDelegate.updateRoomInfoWithRoomInfo(roomInfo, false);
        // Private calls enable the rate prompt once more than one participant is active.
        // checkShowRate reads that flag when the call ends or is revoked.
        if (callDelegate.getCallOptions() != null && callDelegate.getCallOptions().isPrivate()) {
            callDelegate.getCallOptions().setShowRate(callDelegate.getRoomInfo().getActiveCount() > 1);
        }
        refreshViewModel(callDelegate.getRoomInfo());
        CallManager.getInstance().getMeetingService().updateOrInsertCall(userId, callDelegate.getRoomInfo());
    }

    /**
     * Only meetings with a delegate and a view model are refreshed. The RoomInfo is pushed into
     * the view model when it reports a change.
     */
    private void refreshViewModel(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        CallDelegate delegate = getDelegate(roomInfo.getMeetingId());
        if (delegate == null || delegate.getViewModel() == null) {
            return;
        }
        LogUtils.debug(logTag, "update roomInfo by viewModel mCallingId = " + callingMeetingId + " " + roomInfo);
        //刷新数据
        if (roomInfo.isUpdated()) {
            delegate.updateRoomInfoToViewModel(roomInfo);
        }
        // For the active host, pending attendees and raised hands update the badge. When the badge
        // only gained pending entries a doorbell sound plays; when it gained a raised hand a
        // hands-up sound plays. The badge is posted either way.
        if (delegate.getViewModel().isActiveCallHost()) {
            Badge badge = delegate.getViewModel().getBadge();
            badge.addPending(delegate.getRoomInfo().getPendingAttendees());
            badge.addHand(delegate.getRoomInfo().getAttendees());
            if (badge.isOnlyAdd()) {
                CallFloatController.getInstance().playDoorbellSoundAsync();
            } else if (badge.isAddHandUp()) {
                CallFloatController.getInstance().playHandsUpSoundAsync();
            }
            delegate.getViewModel().getBadgeLiveData().postValue(badge);
        }
        RoomInfo.Permissions permissions = delegate.getRoomInfo().getPermissions();
        if (permissions != null) {
            delegate.getViewModel().setDisableSpeaker(permissions.isDisableSpeaker());
        }
    }

    /**
     * Filters, in order, before an incoming-call invite: the device is allowed by settings; not
     * incognito; room data exists; the anonymous identity is not timed out or handled elsewhere;
     * the meeting is not already current; no local "reject". Each exit releases the lock. Passing
     * calls continue in checkAndInvite on the meeting-service thread.
     */
    private void inviteIfNeeded(CallDelegate delegate) {
        try {
            lock.tryLock();
            RoomInfo roomInfo = delegate.getRoomInfo();
            UserInfo info = UserAccountManager2.getInstance().getUserInfoById(userId);
            if (info != null) {
                if (!SettingManager.getInstance(info.getUserId()).isDeviceAllowed(info.getDevice())) {
                    LogUtils.debug(logTag, "inviteToMeetingIfNeed this device not accept call");
                    releaseLock();
                    return;
                }
            }

            // Parsed as incognito mode alone, or an active incognito password together with
            // LockManager asking to lock, because && binds tighter than ||.
            if (ScreenLock.getInstanceForUid(userId).isIncognitoMode() || ScreenLock.getInstanceForUid(userId).getIncognitoPassword().isPasswordActive() && LockManager.getInstance().shouldLock()) {
                //无痕模式不弹接听动画
                LogUtils.debug(logTag, "inviteToMeetingIfNeed break,current is inIncognitoMode");
                releaseLock();
                return;
            }
            if (roomInfo == null || roomInfo.getAttendees() == null) {
                LogUtils.debug(logTag, "inviteToMeetingIfNeed onResult data error " + roomInfo);
                releaseLock();
                return;
            }
            // Anonymous attendee checks: TIMEOUT posts a kicked event and clears the meeting if it
            // was current, but the invite continues. An entry held on another device (device id
            // positive and different from this one's) posts a kicked event and stops.
            if (roomInfo.containsMe(delegate.getCallOptions().getAnonymousUserId())) {
                Attendee attendee = roomInfo.getTargetAttendee(delegate.getCallOptions().getAnonymousUserId());
                if (attendee != null) {
                    if (TextUtils.equals(attendee.getStatus(), Attendee.Status.TIMEOUT.name())) {
                        LogUtils.debug(logTag, "this is timeout userId = " + attendee.getId());
                        AppEventPoster.postMeetingCallKicked(userId, roomInfo.getMeetingId());
                        if (TextUtils.equals(currentMeetingId, roomInfo.getMeetingId())) {
                            currentMeetingId = null;
                            updateCallStatus(roomInfo.getMeetingId(), null, true);
                        }
                    } else {
                        boolean handWithOther = info != null && (info.getUserId() == attendee.getId() || info.getUserId() == attendee.getAnonymousGroupRealUserId()) && attendee.getDeviceId() > 0 && attendee.getDeviceId() != info.getDevice();
                        LogUtils.debug(logTag, "this call handle with other device = " + attendee.getDeviceId() + " handWithOther = " + handWithOther);
                        if (handWithOther) {
                            AppEventPoster.postMeetingCallKicked(userId, roomInfo.getMeetingId());
                            if (TextUtils.equals(currentMeetingId, roomInfo.getMeetingId())) {
                                currentMeetingId = null;
                                updateCallStatus(roomInfo.getMeetingId(), null, true);
                            }
                            releaseLock();
                            return;
                        }
                    }
                }
            }
            if (TextUtils.equals(currentMeetingId, roomInfo.getMeetingId())) {
                LogUtils.debug(logTag, "inviteToMeetingIfNeed cancel,this meetingId = " + currentMeetingId + " going");
                releaseLock();
                return;
            }
            // A local "reject" blocks this invite once. The marker is removed after 1000 ms, so a
            // later update can invite again.
            if (TextUtils.equals(getLocalMeetingStatus(roomInfo.getMeetingId()), "reject")) {
                LogUtils.debug(logTag, "this meeting " + roomInfo.getMeetingId() + " reject with local,can not invite");
                CallFloatController.getInstance().postDelayedToMainHandler(() -> removeMeetingStatus(roomInfo), 1000);
                releaseLock();
                return;
            }

            CallManager.getInstance().postToMeetingService(() -> checkAndInvite(roomInfo, delegate));
        } catch (Exception e) {
            releaseLock();
            e.printStackTrace();
        }
    }

    /**
     * STATUS_CHECKING, STATUS_WAITING or STATUS_ANSWER means a check or call screen already exists
     * for this meeting, so the invite stops. Otherwise STATUS_CHECKING is claimed. Every early
     * exit below removes it only if it is still STATUS_CHECKING.
     */
    private void checkAndInvite(RoomInfo roomInfo, CallDelegate callDelegate) {
        String status = callStatuses.get(roomInfo.getMeetingId());
        LogUtils.debug(logTag, "inviteToMeetingIfNeed updateCallStatus status = " + status + " meetingId = " + roomInfo.getMeetingId());
        if (TextUtils.equals(status, "STATUS_CHECKING") || TextUtils.equals(status, "STATUS_WAITING") || TextUtils.equals(status, "STATUS_ANSWER")) {
            LogUtils.debug(logTag, "current meeting  = " + roomInfo.getMeetingId() + " status = " + status + " cancel invite");
            releaseLock();
            return;
        }

        updateCallStatus(roomInfo.getMeetingId(), "STATUS_CHECKING", false);
        Attendee attendee = roomInfo.getTargetAttendee(callDelegate.getCallOptions().getAnonymousUserId());
        if (attendee == null) {
            LogUtils.debug(logTag, "inviteToMeetingIfNeed attendee is null");
            updateCallStatus(roomInfo.getMeetingId(), "STATUS_CHECKING", true);
            releaseLock();
            return;
        }
        // Attendees already marked invited are not offered again. When canBeInvite refuses, the
        // attendee is marked invited, so later updates for the same meeting skip straight to this
        // check.
        if (attendee.isInvited()) {
            LogUtils.debug(logTag, "inviteToMeetingIfNeed attendee invited " + attendee);
            updateCallStatus(roomInfo.getMeetingId(), "STATUS_CHECKING", true);
            releaseLock();
            return;
        }
        boolean canInvite = canBeInvite(roomInfo);
        LogUtils.debug(logTag, "inviteToMeetingIfNeed onResult userId = " + userId + " attendee = " + attendee + " attendee.getStatus() = " + attendee.getStatus() + " canBeInvite = " + canInvite);
        if (!canInvite) {
            Attendee newAttendee = roomInfo.getTargetAttendee(callDelegate.getCallOptions().getAnonymousUserId());
            if (newAttendee != null) {
                newAttendee.setInvited(true);
            }
            updateCallStatus(roomInfo.getMeetingId(), "STATUS_CHECKING", true);
            releaseLock();
            return;
        }

        // CallManager decides whether a new call may be accepted. If it may and this attendee is
        // CALLING, the answer flow starts; toAnswer then replaces the status with STATUS_ANSWER
        // and carries the lock onward. A refusal rejects the meeting on the server.
        CallManager.getInstance().handleOldCall(userId, false, true, false, false, roomInfo.getMeetingId(),
                (canAccept, deviceNoFCM, pushOnly, meetingMsgOnly) -> {
                    LogUtils.debug(logTag, "handleOldCall finish canAccept = " + canAccept + " status = " + attendee.getStatus());
                    if (canAccept) {
                        if (TextUtils.equals(attendee.getStatus(), Attendee.Status.CALLING.name())) {
                            toAnswer(roomInfo);
                        } else {
                            updateCallStatus(roomInfo.getMeetingId(), "STATUS_CHECKING", true);
                            releaseLock();
                        }
                    } else {
                        LogUtils.debug(logTag, "inviteToMeetingIfNeed can not accept new Call,reject by server");
                        updateCallStatus(roomInfo.getMeetingId(), "STATUS_CHECKING", true);
                        CallManager.getInstance().getMeetingService().rejectMeeting(userId, roomInfo.getMeetingId(), false, null);
                        releaseLock();
                    }
                });
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does not
     * hold the lock. The exception is ignored, so any step of the invite chain may call this on
     * any thread.
     */
    private void releaseLock() {
        try {
            lock.unlock();
        } catch (Exception ignore) {
        }
    }

    /**
     * Closes the mini window, marks the call as joined rather than created, initialises the
     * delegate and opens CallActivity once permissions are granted.
     */
    private void joinCall(CallDelegate delegate) {
        if (delegate == null) return;
        CallFloatController.getInstance().closeMiniFloatWindow(delegate.getRoomInfo().getMeetingId());
        delegate.getCallOptions().setCreatePrivate(false);
        delegate.getCallOptions().setMeCreate(false);
        delegate.init(this);
        CallManager.getInstance().checkPermission(() -> showCallActivity(delegate));
    }

    private void showCallActivity(CallDelegate delegate) {
        // The meeting becomes current before the activity starts, so inviteIfNeeded already
        // ignores it. The application context is used when no activity is in front.
        currentMeetingId = delegate.getCallOptions().getMeetingId();
        Context activity = BaseActivity.instance;
        CallActivity.startWithMeetingId(activity == null ? ApplicationLoader.getContext() : activity, currentMeetingId);
    }

    /**
     * Only the second handleOldCall value (deviceNoFCM) decides. An already joined call starts
     * once the key is verified. A PENDING link goes to the waiting screen. With no usable
     * foreground activity, the join request goes out at once; otherwise the speaker-choice dialog
     * runs first. A refusal reports failure.
     */
    private void joinByLinkWithCheck(MeetingLink meetingLink, boolean isJoined, CallJoinCallback callJoinCallback, boolean isAutoAnswer, boolean canAccept, boolean deviceNoFCM, boolean pushOnly, boolean meetingMsgOnly) {
        // 这里以回调的第二个结果为准
        if (deviceNoFCM) {
            CallDelegate callDelegate = getOrCreateDelegate(meetingLink.getCurrentMeeting().getMeetingId());
            callDelegate.initWithMeetingLink(userId, meetingLink);
            //已经在会议中
            if (isJoined) {
                ensureKeyAndStart(callDelegate, callJoinCallback);
                return;
            }
            if (meetingLink.getState() == MeetingLink.State.PENDING) {
                prepareAndStart(callDelegate, callJoinCallback);
                return;
            }
            Activity activity = BaseActivity.instance;
            if (activity == null || activity.isFinishing()) {
                joinByMeetingLinkRequest(callDelegate, meetingLink, isAutoAnswer, callJoinCallback);
            } else {
                CallManager.getInstance().showChooseSpeakerDialog(activity, callDelegate.getCallOptions(), chooseSpeaker -> startJoinByLink(callDelegate, meetingLink, isAutoAnswer, callJoinCallback, chooseSpeaker));
            }
        } else {
            LogUtils.debug(logTag, "joinByLink can not accept new Call");
            if (callJoinCallback != null) {
                callJoinCallback.onFailed();
            }
        }
    }

    private void startJoinByLink(CallDelegate callDelegate, MeetingLink meetingLink, boolean isAutoAnswer, CallJoinCallback callJoinCallback, Boolean chooseSpeaker) {
        joinByMeetingLinkRequest(callDelegate, meetingLink, isAutoAnswer, callJoinCallback);
    }

    /**
     * On success, the waiting screen flow runs. Error 28501 shows the not-active toast and any
     * other error shows the generic failure. Both report failure to the callback.
     */
    private void joinByMeetingLinkRequest(CallDelegate callDelegate, MeetingLink meetingLink, boolean isAutoAnswer, CallJoinCallback callJoinCallback) {
        CallManager.getInstance().getMeetingService().joinMeetingByLink(userId, meetingLink, isAutoAnswer, new CallListeners.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object info) {
                prepareAndStart(callDelegate, callJoinCallback);
            }

            @Override
            public void onError(int err, Packet packet, Throwable throwable, boolean showErrorMsg) {
                if (err == 28501) {//会议未激活
                    PopTipUtils.showShortToastRes(R.string.av_call_join_failed_not_active);
                } else {
                    PopTipUtils.showShortToastRes(R.string.av_call_join_failed);
                }
                if (callJoinCallback != null) {
                    callJoinCallback.onFailed();
                }
            }
        });
    }

    public boolean isPrivateMeeting(String meetingId) {
        CallDelegate delegate = getDelegate(meetingId);
        return delegate != null && delegate.getCallOptions().isPrivate();
    }

    public boolean isPrivateEnable() {
        return privateEnable;
    }

    /**
     * Refuses the invite in four cases: this manager serves a secondary account while the main
     * account (CurrentUser.getUserId) is not busy and is CALLING or active in the meeting; this
     * account is busy; the dialog's conversation, resolved to its root if it is a
     * sub-conversation, is archived; or notifications are in their no-disturb time.
     */
    private boolean canBeInvite(RoomInfo roomInfo) {
        //检查是否讲主账户添加进了活动成员里面,如果活动成员里面没有主账号，则返回上个逻辑的判断
        LogUtils.debug(logTag, "canBeInvite");
        long uid = CurrentUser.getUserId();
        for (Attendee attendee : roomInfo.getAttendees()) {
            if (uid == attendee.getAnonymousGroupRealUserId() || uid == attendee.getId()) {
                if (userId == uid) {
                    continue;
                }
                UserInfo mainAccount = UserAccountManager2.getInstance().getCachedUserInfo();
                if (mainAccount != null && !mainAccount.isStatusBusy()) {
                    if (attendee.getStatusEnum() == Attendee.Status.CALLING || attendee.isActive()) {
                        LogUtils.debug(logTag, "main account in attendees,not invite other account ");
                        return false;
                    }
                }
            }
        }
        UserInfo info = UserAccountManager2.getInstance().getUserInfoById(userId);
        if (info != null && info.isStatusBusy()) {
            LogUtils.debug(logTag, "user busy, ignore invite");
            return false;
        }
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(roomInfo.getDialogId(), false);
        if (conversation != null) {
            if (conversation.isSubConversation()) {
                conversation = RecentConversationKt.resolveRootConversation(conversation);
            }
            if (conversation != null) {
                if (conversation.isArchived()) {
                    LogUtils.debug(logTag, "conversation is isArchive, ignore invite");
                    return false;
                }
            }
        }
        if (AppNotificationManager.getInstance(userId).isInNoDisturbTime()) {
            //免打扰时间不邀请
            LogUtils.debug(logTag, "in not-disturb time, ignore invite");
            return false;
        }
        return true;
    }

    /**
     * Connection makes the meeting both calling and current, records STATUS_CONNECTED and sets the
     * RoomInfo meeting status to calling.
     */
    void onCallConnected(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) return;
        callingMeetingId = meetingId;
        currentMeetingId = meetingId;
        updateCallStatus(meetingId, "STATUS_CONNECTED", false);
        updateCallMeetingStatus(meetingId, RoomInfo.MeetingStatus.calling);
    }

    void onCallEnd(String meetingId, boolean dismissCall) {
        // An empty id falls back to currentMeetingId. The delegate leaves the dialog index, goes
        // idle and is released but stays in the map. checkShowRate runs before callingMeetingId is
        // cleared because it needs that value. The status is cleared only when dismissCall is
        // true.
        if (TextUtils.isEmpty(meetingId)) {
            meetingId = currentMeetingId;
        }
        CallDelegate callDelegate = getDelegate(meetingId);
        LogUtils.debug(logTag, "callEnd meetingId = " + meetingId + " callDelegate = " + getCurrentDelegate());
        if (callDelegate != null) {
            if (callDelegate.getCallOptions() != null) {
                updateMeetingWithDialog(callDelegate.getCallOptions().getDialogId(), callDelegate.getCallOptions().getMeetingId(), false);
            }
            callDelegate.updateMeetingStatus(RoomInfo.MeetingStatus.idle);
            callDelegate.release();
        }
        checkShowRate(meetingId);
        callingMeetingId = null;
        if (TextUtils.equals(currentMeetingId, meetingId)) {
            currentMeetingId = null;
        }
        openWithMiniView = false;
        if (dismissCall) {
            updateCallStatus(meetingId, null, true);
        }
    }

    /**
     * The rate dialog appears only for the connected meeting that still has a delegate. A private
     * call additionally needs isShowRate, set by updateRoomInfo once more than one participant was
     * active.
     */
    private void checkShowRate(String meetingId) {
        boolean showRate = TextUtils.equals(callingMeetingId, meetingId);
        CallDelegate callDelegate = getDelegate(meetingId);
        LogUtils.debug(logTag, "checkShowRate callEnd meetingId = " + meetingId + " showRate = " + showRate);
        if (callDelegate != null) {
            if (callDelegate.getCallOptions() != null && callDelegate.getCallOptions().isPrivate() && !callDelegate.getCallOptions().isShowRate()) {
                showRate = false;
            }
        }
        if (callDelegate != null && showRate) {
            CallRecordLog.INSTANCE.showRateDialog(meetingId);
        }
    }

    public void removeCallStatusListener(CallListeners.LongStringListener callStatusListener) {
        if (callStatusListener != null && callStatusListeners != null) {
            callStatusListeners.remove(callStatusListener);
        }
    }

    /**
     * Null listeners are ignored and the list is created on first use. Adding the same listener
     * twice registers it twice, so it is called twice per change.
     */
    public void setOnCallStatusChangeListener(CallListeners.LongStringListener callStatusListener) {
        if (callStatusListener == null) return;
        if (callStatusListeners == null) {
            callStatusListeners = new ArrayList<>();
        }
        callStatusListeners.add(callStatusListener);
    }

    private void unRegisterEvents() {
        LogUtils.error(logTag, "unRegisterEvent event userId = " + userId);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_121", eventKey());
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", eventKey());
        EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", eventKey());
        EventBus.getInstance().unsubscribe("GROUP-PUSH-JOINED", eventKey());
        EventBus.getInstance().unsubscribe("EVENT_REQUEST_PERMISSION_AFTER", eventKey());
        EventActionManager.removeObserver(eventObserver);
    }

    void setCallKeyAndNonceRaw(String key, String nonce) {
        if (meetingStatuses == null) {
            meetingStatuses = new androidx.collection.ArrayMap<>();
        }
        meetingStatuses.put(key, nonce);
    }

    /**
     * CallManager decides first whether a new call may be accepted, then joinByLinkWithCheck
     * continues. A null link or one without a current meeting fails immediately.
     */
    void joinByLink2(MeetingLink meetingLink, boolean isOpenByMe, boolean isAutoAnswer, CallJoinCallback callJoinCallback) {
        if (meetingLink != null && meetingLink.hasCurrentMeeting()) {
            LogUtils.debug(logTag, "joinByLink() isJoined = " + isOpenByMe + " meetingId = " + meetingLink.getCurrentMeeting().getMeetingId());
            CallManager.getInstance().handleOldCall(userId, true, false, false, false, meetingLink.getCurrentMeeting().getMeetingId(), (canAccept, deviceNoFCM, pushOnly, meetingMsgOnly) -> joinByLinkWithCheck(meetingLink, isOpenByMe, callJoinCallback, isAutoAnswer, canAccept, deviceNoFCM, pushOnly, meetingMsgOnly));
        } else {
            callJoinCallback.onFailed();
        }
    }

    /**
     * Finds the key and nonce in this order: the delegate's options, the meeting service's stored
     * RoomInfo, the local message, then the server's active-meeting messages. The completion runs
     * whether or not a pair was found, so callers recheck. An empty meeting id returns without
     * calling it.
     */
    private void ensureMessageKey(String meetingId, String dialogId, int messageId, CompletionCallback completionCallback) {
        if (TextUtils.isEmpty(meetingId)) {
            LogUtils.error(logTag, "filterMessageKey error,meetingId is null");
            return;
        }
        LogUtils.debug(logTag, "filterMessageKey meetingId = " + meetingId + " dialogId = " + dialogId + " messageId = " + messageId);
        CallDelegate delegate = getOrCreateDelegate(meetingId);
        if (!TextUtils.isEmpty(delegate.getCallOptions().getKey()) && !TextUtils.isEmpty(delegate.getCallOptions().getNonce())) {
            completionCallback.complete();
            return;
        }
        CallManager.getInstance().getMeetingService().fetchMeetingById(userId, meetingId, false, localInfo -> filterMessageKey(delegate, meetingId, messageId, dialogId, completionCallback, localInfo));
    }

    private void filterMessageKey(CallDelegate delegate, String meetingId, int messageId, String dialogId, CompletionCallback completionCallback, RoomInfo localInfo) {
        // A missing, invalid or keyless stored RoomInfo falls back to the local message, which
        // needs a positive message id.
        if (localInfo == null || localInfo.isInvalid() || TextUtils.isEmpty(localInfo.getKey()) || TextUtils.isEmpty(localInfo.getNonce())) {
            if (!TextUtils.isEmpty(meetingId) && messageId > 0) {
                DefaultImplMessage message = MsgManager.getInstance(userId).findMessage(dialogId, messageId, null, MsgManager.GetMsgFromServerType.common);
                if (message != null && message.getLocalMsgContentBean() != null) {
                    setCallKeyAndNonce(delegate, message.getLocalMsgContentBean().getKey(), message.getLocalMsgContentBean().getNonce());
                    LogUtils.debug(logTag, "filterMessageKey success by message");
                }
            }
        } else {
            setCallKeyAndNonce(delegate, localInfo.getKey(), localInfo.getNonce());
            LogUtils.debug(logTag, "filterMessageKey success by local data");
        }
        if (!TextUtils.isEmpty(delegate.getCallOptions().getKey()) && !TextUtils.isEmpty(delegate.getCallOptions().getNonce())) {
            completionCallback.complete();
            return;
        }
        // Last resort: queries the server's active meetings and looks for the message with this
        // dialog id and message id. Errors and null results still run the completion.
        CallManager.getInstance().getMeetingService().getActiveMeetings(userId, false, new CallListeners.ResultCallback<ListActiveMeetingsResp>() {
            @Override
            public void onError(int err, Packet packet, Throwable throwable, boolean showErrorMsg) {
                if (completionCallback != null) {
                    completionCallback.complete();
                }
            }

            @Override
            public void onSuccess(ListActiveMeetingsResp result) {
                if (result == null) {
                    if (completionCallback != null) {
                        completionCallback.complete();
                    }
                    LogUtils.debug(logTag, "filterMessageKey fail with server");
                    return;
                }
                // Set inside the decrypt callback once it has completed. The post-loop check runs
                // the completion while this is still false, which covers a list with no matching
                // message.
                AtomicBoolean foundMessage = new AtomicBoolean(false);
                for (Message message : result.getMeetingMessagesList()) {
                    if (TextUtils.equals(dialogId, message.getDialogId()) && message.getMessageId() == messageId) {
                        MsgManager.getInstance(userId).decryptOriginPbMsg(message, (decryptResult, messageContent) -> {
                            if (messageContent == null || messageContent.getData() == null || messageContent.getData().getContent() == null || messageContent.getData().getContent().isEmpty()) {
                                foundMessage.set(true);
                                if (completionCallback != null) {
                                    completionCallback.complete();
                                }
                                LogUtils.error(logTag, "filterMessageKey fail with message handle server data");
                                return;
                            }
                            // The first content item of the decrypted message is read as a
                            // MessagesBean, and its key and nonce are copied into the delegate.
                            ImContentData.DataBean.MessagesBean bean = (ImContentData.DataBean.MessagesBean) messageContent.getData().getContent().get(0);
                            setCallKeyAndNonce(delegate, bean.getKey(), bean.getNonce());
                            foundMessage.set(true);
                            LogUtils.debug(logTag, "filterMessageKey success by server data");
                            if (completionCallback != null) {
                                completionCallback.complete();
                            }
                        });
                        break;
                    }
                }
                if (!foundMessage.get()) {
                    if (completionCallback != null) {
                        completionCallback.complete();
                    }
                }
            }
        });
    }

    /**
     * Marks the call as joined, not created, copies the active and speaker counts shown on the
     * call screen, then continues on the main handler.
     */
    private void prepareJoin(CallDelegate delegate, RoomInfo roomInfo, boolean chooseSpeaker, CompletionCallback completionCallback) {
        delegate.getCallOptions().setCreatePrivate(false);
        delegate.getCallOptions().setMeCreate(false);
        delegate.getCallOptions().setActiveCount(roomInfo.getActiveCount());
        delegate.getCallOptions().setSpeakerCount(roomInfo.getSpeakerCount());
        CallFloatController.getInstance().postToMainHandler(() -> showCallView(completionCallback, chooseSpeaker, delegate, roomInfo));
    }

    private void joinMeetingWithPermission(RoomInfo roomInfo, CallDelegate delegate, CompletionCallback completionCallback) {
        CallManager.getInstance().handleOldCall(userId, true, false, false, false, roomInfo.getMeetingId(), (canAccept, deviceNoFCM, pushOnly, meetingMsgOnly) -> joinAfterPermission(completionCallback, delegate, roomInfo, canAccept, deviceNoFCM, pushOnly, meetingMsgOnly));
    }

    /**
     * Only the second handleOldCall value decides. A refusal shows the generic failure toast;
     * otherwise the delegate is initialised, the mini window is closed and CallActivity opens
     * after the permission check.
     */
    private void joinAfterPermission(CompletionCallback completionCallback, CallDelegate delegate, RoomInfo roomInfo, boolean canAccept, boolean deviceNoFCM, boolean pushOnly, boolean meetingMsgOnly) {
        // 这里以回调的第二个结果为准
        if (!deviceNoFCM) {
            if (completionCallback != null) {
                completionCallback.complete();
            }
            PopTipUtils.showShortToastRes(R.string.av_call_join_failed);
            return;
        }
        delegate.init(this);
        CallFloatController.getInstance().closeMiniFloatWindow(roomInfo.getMeetingId());
        CallManager.getInstance().checkPermission(() -> toCallActivity(delegate, roomInfo, completionCallback));
    }

    /**
     * Joins from a stored RoomInfo. With a key and nonce already present it proceeds directly;
     * otherwise it waits for ensureMessageKey, and joinWithKey fails the join when the pair is
     * still missing.
     */
    private void joinCallByInfo(RoomInfo roomInfo, CompletionCallback completionCallback, boolean chooseSpeaker) {
        CallDelegate delegate = createDelegateFromRoomInfo(roomInfo);
        if (delegate == null) {
            PopTipUtils.showShortToastRes(R.string.av_call_join_failed);
            if (completionCallback != null) {
                completionCallback.complete();
            }
            return;
        }
        if (!TextUtils.isEmpty(delegate.getCallOptions().getKey()) && !TextUtils.isEmpty(delegate.getCallOptions().getNonce())) {
            prepareJoin(delegate, roomInfo, chooseSpeaker, completionCallback);
            return;
        }
        ensureMessageKey(roomInfo.getMeetingId(), roomInfo.getDialogId(), (int) roomInfo.getMessageId(), () -> joinWithKey(delegate, completionCallback, roomInfo, chooseSpeaker));
    }

    private void joinWithKey(CallDelegate delegate, CompletionCallback completionCallback, RoomInfo roomInfo, boolean chooseSpeaker) {
        if (!TextUtils.isEmpty(delegate.getCallOptions().getKey()) && !TextUtils.isEmpty(delegate.getCallOptions().getNonce())) {
            prepareJoin(delegate, roomInfo, chooseSpeaker, completionCallback);
        } else {
            PopTipUtils.showShortToastRes(R.string.av_call_join_failed);
            if (completionCallback != null) {
                completionCallback.complete();
            }
        }
    }

    /**
     * With no usable foreground activity, CallActivity starts directly with the application
     * context, skipping handleOldCall and the permission check. Otherwise the speaker dialog runs
     * first when requested, then the accept-and-permission path.
     */
    private void showCallView(CompletionCallback completionCallback, boolean chooseSpeaker, CallDelegate delegate, RoomInfo roomInfo) {
        BaseActivity activity = BaseActivity.instance;
        if (activity == null || activity.isFinishing()) {
            activity = BaseActivity.instance;
            delegate.init(this);
            currentMeetingId = roomInfo.getMeetingId();
            CallActivity.startWithMeetingId(activity == null ? ApplicationLoader.getContext() : activity, currentMeetingId);
            if (completionCallback != null) {
                completionCallback.complete();
            }
        } else {
            if (chooseSpeaker) {
                CallManager.getInstance().showChooseSpeakerDialog(activity, delegate.getCallOptions(), chooseSpeaker1 -> joinAfterDeviceCheck(roomInfo, delegate, completionCallback, chooseSpeaker1));
            } else {
                joinMeetingWithPermission(roomInfo, delegate, completionCallback);
            }
        }
    }

    private void joinAfterDeviceCheck(RoomInfo roomInfo, CallDelegate delegate, CompletionCallback completionCallback, Boolean chooseSpeaker) {
        joinMeetingWithPermission(roomInfo, delegate, completionCallback);
    }

    /**
     * Falls back to the RoomInfo's meeting id when the options have none, copying the RoomInfo
     * into the options first. The meeting is made current before the activity starts.
     */
    private void toCallActivity(CallDelegate delegate, RoomInfo roomInfo, CompletionCallback completionCallback) {
        String meetingId = delegate.getCallOptions().getMeetingId();
        if (TextUtils.isEmpty(meetingId)) {
            delegate.updateCallOptionWithRoomInfo(roomInfo);
            meetingId = roomInfo.getMeetingId();
        }
        currentMeetingId = meetingId;
        BaseActivity activity = BaseActivity.instance;
        CallActivity.startWithMeetingId(activity == null ? ApplicationLoader.getContext() : activity, currentMeetingId);
        if (completionCallback != null) {
            completionCallback.complete();
        }
    }

    /**
     * Only the key is checked here. With a key, the call is saved and joined and success is
     * reported; without one, failure is reported.
     */
    private void verifyKeyAndStart(CallDelegate client, CallJoinCallback callJoinCallback) {
        if (TextUtils.isEmpty(client.getCallOptions().getKey())) {
            if (callJoinCallback != null) {
                callJoinCallback.onFailed();
            }
        } else {
            CallManager.getInstance().getMeetingService().saveCall(userId, client.getRoomInfo());
            joinCall(client);
            if (callJoinCallback != null) {
                callJoinCallback.onSuccess();
            }
        }
    }

    private void verifyKeyAndStartAsync(CallDelegate client, CallJoinCallback callJoinCallback) {
        CallFloatController.getInstance().postToMainHandler(() -> verifyKeyAndStart(client, callJoinCallback));
    }

    private void ensureKeyAndStart(CallDelegate client, CallJoinCallback callJoinCallback) {
        ensureMessageKey(client.getCallOptions().getMeetingId(), client.getCallOptions().getDialogId(), (int) client.getCallOptions().getMsgId(), () -> verifyKeyAndStartAsync(client, callJoinCallback));
    }

    //加入房间 -- v2
    private void startCallAsync(CallOptions options) {
        CallFloatController.getInstance().postToMainHandler(() -> startRoomClient(options));
    }

    //接听通话
    @SuppressLint({"UnspecifiedImmutableFlag", "WrongConstant"})
    private void answerWithPermission(CallDelegate delegate) {
        if (delegate == null || delegate.getCallOptions() == null) {
            LogUtils.error(logTag, "toAnswer activity error callOptions is null");
            releaseLock();
            return;
        }
        delegate.init(this);
        CallOptions options = delegate.getCallOptions();
        CallManager.getInstance().checkPermission(() -> answerWithPermissionCallback(options, delegate));
    }

    /**
     * Marks the meeting current, posts the before-answer event, pauses the current thread for 100
     * ms, then wakes the screen. The application context with FLAG_ACTIVITY_NEW_TASK is used when
     * no activity is in front, and the app is brought forward when it is not online.
     */
    private void answerWithPermissionCallback(CallOptions options, CallDelegate delegate) {
        currentMeetingId = options.getMeetingId();
        AppEventPoster.postBeforeCallAnswer();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        CallFloatController.getInstance().wakeScreen();
        Context activity = BaseActivity.instance;
        boolean newTask = activity == null;
        if (activity == null) {
            activity = ApplicationLoader.getContext();
        }
        TargetIntent intent = new TargetIntent(CallAnswerActivity.class);
        if (!MyApplication.online) {
            OverlayPermissionHelper.bringAppToFront(activity);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With overlay permission and this account in front with MainActivity alive,
        // CallAnswerActivity opens directly. Otherwise the answer intent goes through the main
        // activity for this account, with the meeting id as "extra_meeting_id".
        if (CallUtils.hasOverlayPermission()) {
            LogUtils.debug(logTag, "ToAnswerActivityRunnable, toActivity  = " + userId + " MainActivity.getInstance() = " + MainActivity.getInstance() + " " + options);
            if (UserAccountManager2.getInstance().isCurrentUser(userId) && MainActivity.getInstance() != null) {
                Context current = BaseActivity.instance;
                CallAnswerActivity.start(current == null ? ApplicationLoader.getContext() : current, options.getMeetingId());
            } else {
                intent.putExtra("extra_meeting_id", options.getMeetingId());
                UserIntentHelper.startMainActivity(activity, userId, intent);
            }
        } else {
            LogUtils.debug(logTag, "ToAnswerActivityRunnable, toAnswerView  = " + userId);
            //显示接听通话悬浮框
            CallFloatController.getInstance().showAnswerFloatWindow(options);
            intent.putExtra("extra_meeting_id", options.getMeetingId());
            PendingIntent pendingIntent;
            // Android 12 (API 31) and later require each PendingIntent to declare mutability, so
            // FLAG_MUTABLE is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(activity, 0, UserIntentHelper.buildIntent(activity, intent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(activity, 0, UserIntentHelper.buildIntent(activity, intent), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The notification title names the inviter of this account's attendee entry within the
            // dialog. The returned notice id is kept in the call options.
            String title = CallUtils.getUserDisplayNames(delegate.getRoomInfo().getTargetAttendee(options.getAnonymousUserId()).getInviter(), delegate.getRoomInfo().getDialogId());
            int id = NoticeManager3.getInstance(userId).showNotice(NoticeBuilder.create()
                    .setSubText(ApplicationLoader.getContext().getString(R.string.invite_you_to_call))
                    .setContentTitle(ApplicationLoader.getContext().getString(R.string.av_call_invite_join_call, title))
                    .setActionIntent(pendingIntent, true)
                    .setContentIntent(pendingIntent)
                    .setCategory(NotificationCompat.CATEGORY_CALL));
            delegate.getCallOptions().setNoticeId(id);
            LogUtils.debug(logTag, "create notice result = " + id);
        }
        // Both branches end here, which closes the invite chain started in inviteIfNeeded.
        releaseLock();
    }

    /**
     * Used for meeting-link joins that must wait. The options must exist; the delegate is
     * initialised and the waiting screen opens after the permission check.
     */
    private void toWait(CallDelegate delegate) {
        if (delegate == null || delegate.getCallOptions() == null) {
            LogUtils.error(logTag, "toAnswer activity error callOptions is null");
            return;
        }
        delegate.init(this);
        CallOptions options = delegate.getCallOptions();
        CallManager.getInstance().checkPermission(() -> startWaitingActivity(options));
    }

    private void startWaitingActivity(CallOptions options) {
        currentMeetingId = options.getMeetingId();
        // STATUS_WAITING makes checkAndInvite skip this meeting while the waiting screen is shown.
        updateCallStatus(currentMeetingId, "STATUS_WAITING", false);
        LogUtils.debug(logTag, "toWait, userId  = " + userId + " " + options);
        Context activity = BaseActivity.instance;
        CallWaitingActivity.start(activity == null ? ApplicationLoader.getContext() : activity, options.getMeetingId());
    }

    /**
     * Rebuilds the delegate from the invite's RoomInfo. If the meeting is already in
     * STATUS_ANSWER, the lock is released and nothing else happens. Private calls default to the
     * earpiece. STATUS_ANSWER is set before moving to the main handler, so a second invite for the
     * same meeting stops in checkAndInvite.
     */
    private void toAnswer(RoomInfo roomInfo) {
        CallDelegate delegate = createDelegateFromRoomInfo(roomInfo);
        if (delegate == null || delegate.getCallOptions() == null) {
            LogUtils.error(logTag, "toAnswer error callDelegate or callOption is null");
            releaseLock();
            return;
        }
        LogUtils.debug(logTag, "toAnswer " + roomInfo + " " + delegate.getCallOptions());
        String status = callStatuses.get(delegate.getCallOptions().getMeetingId());
        if (TextUtils.equals(status, "STATUS_ANSWER")) {
            LogUtils.debug(logTag, "current meeting is in answer meetingId = " + delegate.getCallOptions().getMeetingId());
            releaseLock();
            return;
        }
        if (delegate.getCallOptions().isPrivate()) {
            //默认回到听筒
            delegate.getCallOptions().setAudioDevice(AudioDevice.EARPIECE);
        }
        updateCallStatus(delegate.getCallOptions().getMeetingId(), "STATUS_ANSWER", false);
        CallFloatController.getInstance().postToMainHandler(() -> answerAfterCheck(delegate));
    }

    private void answerAfterCheck(CallDelegate delegate) {
        answerWithPermission(delegate);
    }

    private void fetchKeyAndStart(CallOptions options) {
        ensureMessageKey(options.getMeetingId(), options.getDialogId(), (int) options.getMsgId(), () -> startCallAsync(options));
    }

    /**
     * Persists the RoomInfo through the meeting service, then notifies
     * EVENT_ACTIVE_MEETING_UPDATED subscribers once the write reports back.
     */
    private void notifyMeetingReady(RoomInfo roomInfo) {
        CallManager.getInstance().getMeetingService().updateOrInsertCallWithCallback(userId, roomInfo, () -> registerEventsForMeetings());
    }

    /**
     * With a key and nonce, shows the mini window, registers the call with CallManager and
     * reconnects the room client at once. Otherwise the key is fetched first, and startRoomClient
     * runs on the main handler.
     */
    private void restartCall(CallDelegate delegate) {
        if (delegate == null) {
            LogUtils.error(logTag, "restartCall error callDelegate is null");
            return;
        }
        delegate.init(this);
        if (delegate.getCallOptions() == null) {
            LogUtils.error(logTag, "restartCall error callOptions is null");
            return;
        }
        if (!TextUtils.isEmpty(delegate.getCallOptions().getKey()) && !TextUtils.isEmpty(delegate.getCallOptions().getNonce())) {
            CallFloatController.getInstance().showMiniFloatWindow(delegate.getCallOptions(), userId);
            CallManager.getInstance().startCall(userId, delegate.getCallOptions().getMeetingId(), delegate.getCallOptions().getDialogId());
            delegate.getRoomClient().connect();
            return;
        }
        fetchKeyAndStart(delegate.getCallOptions());
    }

    /**
     * Looks the delegate up again by id and returns if it is gone. The room client connects to the
     * options' media server URL when one is set, and otherwise uses its default connect.
     */
    private void startRoomClient(CallOptions options) {
        CallDelegate delegate = getDelegate(options.getMeetingId());
        if (delegate == null) {
            return;
        }
        CallFloatController.getInstance().showMiniFloatWindow(delegate.getCallOptions(), userId);
        CallManager.getInstance().startCall(userId, delegate.getCallOptions().getMeetingId(), delegate.getCallOptions().getDialogId());
        if (TextUtils.isEmpty(delegate.getCallOptions().getMediaServerUrl())) {
            delegate.getRoomClient().connect();
        } else {
            delegate.getRoomClient().connectWithUrl(delegate.getCallOptions().getMediaServerUrl());
        }
    }
}
