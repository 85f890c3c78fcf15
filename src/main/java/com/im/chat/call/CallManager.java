/*
 * Keeps one process-wide registry of per-account call objects (CallManager2) and routes call
 * requests to the right account and to its per-meeting CallDelegate. Most public methods look up
 * an account by user id through findCallUser, then read options, view model or room client from a
 * delegate, or forward a state change to it. Creating a call runs createCallChecked, then
 * handleOldCall to decide what happens to a call already under way, then createCallAfterCheck and
 * the permission checks, and finally opens CallActivity or CallCreateActivity. startCall records
 * the calling meeting; endCallWithFlag and endCallInternal tear it down. The calling, waiting and
 * answer meeting ids are shared state read by hasActiveCall, handleOldCall, the mini-window logic
 * and logout. Background work goes to a MeetingManager that is created on first use.
 */
package com.im.chat.call;

import android.Manifest;
import app.util.NetworkUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.model.AnonymousRelation;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallDelegate;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.call.service.CallService;
import com.im.chat.call.service.ScreenRecordService;
import com.im.chat.call.ui.CallCreateActivity;
import com.im.chat.call.ui.TransparentActivity;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.chatwindow.helper.StateHolder;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.CameraFocusManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.pbManageCenter.Packet;
import com.im.common.widget.dialog.ActionDialog;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ApplicationLoader;

import im.Meeting;
import im.MeetingLink;
import im.meeting.GetMeetingLinkResp;
import im.meeting.ListMeetingLinksResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会议服务状态管理，创建会议，参会人员，摄像头等
 */
public class CallManager {
    private static final String TAG = "CALL_DEBUG_TAG_" + CallManager.class.getSimpleName();
    /**
     * Holds one CallManager2 per account. onLogout removes entries, and switchCallUser and
     * addCallUser append to it; findCallUser searches it linearly.
     */
    private final List<CallManager2> callUsers = new ArrayList<>();

    /**
     * Dialog-change observers registered by startCall, keyed by dialog id so each dialog gets at
     * most one. onLogout hands each to queryUnreadCount and then empties the map.
     */
    private final Map<String, DialogChangeListeners.SaveMediaListener> recentObservers = new ConcurrentHashMap<>();
    /**
     * Flag that other code sets and reads through setCameraPending and isCameraPending; nothing in
     * this class branches on it.
     */
    private boolean cameraPending;
    /**
     * Meeting of the active call, owned by callingUserId. startCall sets it and endCallWithFlag
     * resets it to "" when the ids match, so callers test it with TextUtils.isEmpty rather than
     * against null.
     */
    private String callingMeetingId;
    private long callingUserId;
    /**
     * Meeting the user is waiting to enter, set through setWaiting. handleOldCall and
     * showMiniFloatOnAccountChange read it only when no calling meeting is set.
     */
    private String waitingMeetingId;
    private long waitingUserId;
    /**
     * Meeting with a pending incoming call, set through setAnswerInfo. While it is non-empty,
     * endCallWithFlag keeps the call services and the sound pool running.
     */
    private String answerMeetingId;
    private long answerUserId;
    /**
     * Account whose call the app treats as current. It is filled lazily by syncCurrentCallUser and
     * changed by switchCallUser, addCallUser, updateCallOptions and applyCallOptions.
     */
    private CallManager2 currentCallUser;
    /**
     * Created on first need by ensureMeetingService and never reset to null afterwards.
     */
    private MeetingManager meetingService;
    /**
     * Status listeners registered for accounts that have no CallManager2 yet, at most one per user
     * id. addCallUser moves the queued listener onto the new account and drops the map once it is
     * empty.
     */
    private Map<Long, CallListeners.LongStringListener> pendingStatusListeners;

    /**
     * Created on the first anonymous relation stored. Until then getAnonymousRelation returns null
     * for every dialog.
     */
    private Map<String, AnonymousRelation> anonymousRelations;

    /**
     * Construction subscribes to the current-user-changed event, so the subscription exists from
     * the first getInstance call onward.
     */
    private CallManager() {
        registerCurrentUserListener();
    }

    public static CallManager getInstance() {
         return InstanceHolder.instance;
     }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single instance, on
     * the first access from getInstance.
     */
    private static final class InstanceHolder {
        private static final CallManager instance = new CallManager();
    }

    /**
     * Marks the account and meeting of an incoming call that has not been answered yet.
     */
    public void setAnswerInfo(long userId, String meetingId) {
        this.answerMeetingId = meetingId;
        this.answerUserId = userId;
    }

    public String getCallingMeetingId() {
        return this.callingMeetingId;
    }

    public boolean isCameraPending() {
         return cameraPending;
    }

    public void setWaiting(long userId, String meetingId) {
        LogUtils.error(TAG, "setWaiting userId = " + userId + " meetingId = " + meetingId);
        this.waitingUserId = userId;
        this.waitingMeetingId = meetingId;
    }

    public long getCallingUserId() {
        return callingUserId;
    }

    /**
     * The id of the account whose call is current, as text; empty until a call user is set.
     */
    public String getCurrentUid() {
        return currentCallUser == null ? "" : String.valueOf(currentCallUser.getUserId());
    }

    /**
     * Returns null for ids of zero or below before any search. The current account is checked
     * first, then the whole list in insertion order; an id matching no account also gives null.
     */
    private CallManager2 findCallUser(long userId) {
        if (userId <= 0) {
            return null;
        }
        if (currentCallUser != null && currentCallUser.getUserId() == userId) {
            return currentCallUser;
        }
        for (CallManager2 callUser : callUsers) {
            if (callUser.getUserId() == userId) {
                return callUser;
            }
        }
        return null;
    }

    public void setCameraPending(boolean cameraPending) {
        this.cameraPending = cameraPending;
    }

    /**
     * Synchronized so that two callers cannot both create the map or both replace the entry. If
     * the stored relation already has this group id, it is kept. A group that AnonymousRelation
     * reports as not anonymous stores nothing and leaves any earlier relation for this dialog as
     * it was.
     */
    public synchronized void setAnonymousRelation(String dialogId, long groupId) {
        AnonymousRelation currentRelation = getAnonymousRelation(dialogId);
        if (currentRelation != null && currentRelation.groupId == groupId) {
            return;
        }
        AnonymousRelation anonymousRelation = new AnonymousRelation(groupId);
        if (!anonymousRelation.isAnonymousGroup) {
            return;
        }
        if (anonymousRelations == null) {
            anonymousRelations = new ConcurrentHashMap<>();
        }
        anonymousRelations.put(dialogId, anonymousRelation);
    }

    public AnonymousRelation getAnonymousRelation(String dialogId) {
        if (anonymousRelations == null) {
            return null;
        }
        return anonymousRelations.get(dialogId);
    }

    private void registerCurrentUserListener() {
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED",TAG,false, new CallEventObserver(this));
    }

    /**
     * True when any of the three meeting ids is non-empty. An id of "" counts as no meeting.
     */
    public boolean hasActiveCall() {
        return !TextUtils.isEmpty(callingMeetingId) || !TextUtils.isEmpty(waitingMeetingId) || !TextUtils.isEmpty(answerMeetingId);
    }

    /**
     * Forwards pauseCall to the account that owns the calling meeting. It does nothing when there
     * is no calling meeting or that account is no longer registered.
     */
    public void refreshCallState() {
        if (TextUtils.isEmpty(callingMeetingId)) {
            return;
        }
        CallManager2 callUser = findCallUser(callingUserId);
        if (callUser == null) {
            return;
        }
        callUser.pauseCall(callingMeetingId);
    }

    /**
     * Counterpart of refreshCallState: forwards resumeCall for the calling meeting under the same
     * two guards.
     */
    public void updateCallState() {
        if (TextUtils.isEmpty(callingMeetingId)) {
            return;
        }
        CallManager2 callUser = findCallUser(callingUserId);
        if (callUser == null) {
            return;
        }
        callUser.resumeCall(callingMeetingId);
    }

    /**
     * Removes the listener both from the live account and from the pending map, since
     * setCallStatusListener may have placed it in either.
     */
    public void removeCallStatusListener(long userId, final CallListeners.LongStringListener listener) {
        if (listener == null) {
            return;
        }
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.removeCallStatusListener(listener);
        }
        // Map.remove(key, value) is a default method from API 24 (N). On older devices a listener
        // still queued in the pending map therefore stays there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The two-argument remove drops the entry only when the queued listener is this same
            // one, so a newer listener queued for the user is kept.
            if (pendingStatusListeners != null && pendingStatusListeners.containsKey(userId)) {
                pendingStatusListeners.remove(userId, listener);
            }
        }
    }

    public void showChooseSpeakerDialog(@NonNull Context context, @NonNull final CallOptions options, @NonNull final CallbackUtils.Callback2<Boolean> callback) {
        //弹出对话框
        View view = LayoutInflater.from(context).inflate(R.layout.layout_choose_speaker, null);
        final RadioButton radioSpeaker = view.findViewById(R.id.radio_speaker);
        final RadioButton radioListener = view.findViewById(R.id.radio_listener);
        // With nine or more speakers, or when speaking is disabled, the speaker choice is hidden
        // and listener is preselected. For example, a speaker count of 9 forces the user in as a
        // listener.
        if (options.isDisableSpeaker() || options.getSpeakerCount() >= 9) {
            radioSpeaker.setVisibility(View.GONE);
            radioListener.setChecked(true);
        }
        // Only a confirm button is shown (the left text is null) and the dialog cannot be
        // cancelled, so the callback runs only on confirm.
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder
                .setTitleRes(R.string.meeting_join)
                .setMessageRes(R.string.meeting_join_identity)
                .setCustomView(view)
                .setCancelable3(false)
                .setLeftText((String)null)
                .setRightText(R.string.ok)
                .setRightListener((dialog, which) -> {
                    // The listener choice is written into the options before the callback, so the
                    // callback sees options that already hold the choice; the callback receives
                    // true for listener and false for speaker.
                    options.setChooseListener(radioListener.isChecked());
                    callback.onCallBack(radioListener.isChecked());
                })
                .setTextBold(true)
                .show();
    }

    /**
     * Handles a meeting link by its state. INVALID creates a new team call for the link's group
     * with no callee and the link-meeting flag set. READY, IN_MEETING or OTHER_DEVICE_IN_MEETING,
     * when the link has a current meeting, joins that meeting. Any other state does nothing.
     */
    public void startMeetingLink(Context context, long userId, MeetingLink meetingLink) {
        LogUtils.debug(TAG, "startMeetingLink userId = " + userId);
        if (meetingLink.getState() == MeetingLink.State.INVALID) {
            // The group id is passed as text and toUserId as 0, so createCallWithOptions takes its
            // group branch.
            createCallChecked(context, userId, meetingLink.getDialogId(), String.valueOf(meetingLink.getGroupId()),  SessionTypeEnum.Team, 0, meetingLink.getName(), true);
        } else if (meetingLink.hasCurrentMeeting() && (meetingLink.getState() == MeetingLink.State.READY || meetingLink.getState() == MeetingLink.State.IN_MEETING || meetingLink.getState() == MeetingLink.State.OTHER_DEVICE_IN_MEETING)) {
            CallManager2 callUser = findCallUser(userId);
            if (callUser == null) {
                LogUtils.error(TAG, "startMeetingLink error callUser is null");
                return;
            }
            // The delegate is built from the link's current meeting. Its RoomInfo is flagged as a
            // link meeting before the join so that the join sees the flag.
            CallDelegate callDelegate = callUser.createDelegateFromMeeting(meetingLink.getCurrentMeeting());
            if (callDelegate == null) {
                LogUtils.error(TAG, "startMeetingLink error callDelegate is null meetingId = " + meetingLink.getCurrentMeeting().getMeetingId());
                return;
            }
            callDelegate.getRoomInfo().setMeetingLink(true);
            callUser.joinByRoomInfo(callDelegate.getRoomInfo(), false, null);
        }
    }

    /**
     * Forwards to joinByLink2 on the account. If no account exists for userId, the callback is
     * never invoked.
     */
    public void joinMeetingLink(long userId, MeetingLink meetingLink, boolean needVerify, boolean needFocus, CallCallbacks.CallJoinCallback callback) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        callUser.joinByLink2(meetingLink, needVerify, needFocus, callback);
    }

    /**
     * Creates the call on the server through the account of the signed-in user. When the current
     * account is someone else, each registered account whose id matches the signed-in user becomes
     * current and creates the call with these options.
     */
    public void applyCallOptions(CallOptions callOptions) {
        if ((currentCallUser != null && currentCallUser.getUserId() == CurrentUser.getUserId())) {
            currentCallUser.createCallWithServer(callOptions);
        } else {
            if (!callUsers.isEmpty()) {
                for (CallManager2 user : callUsers) {
                    if (user.getUserId() == CurrentUser.getUserId()) {
                        currentCallUser = user;
                        user.createCallWithServer(callOptions);
                    }
                }
            }
        }
    }

    /**
     * Forwards the link to the account's addFromMeetingLink; ignored for an unknown account.
     */
    public void updateMeetingLink(long userId, MeetingLink meetingLink) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        callUser.addFromMeetingLink(meetingLink);
    }

    /**
     * If the account is already in this meeting, its stored RoomInfo replaces the one passed in,
     * so the join works on the live room state.
     */
    public void joinRoom(long userId, RoomInfo roomInfo, boolean isLinkMeeting, CallCallbacks.CompletionCallback callback) {
        CallManager2 callUser = findCallUser(userId);
        // The end-answer event is posted before the account check, so a pending answer prompt is
        // dismissed even when the join then fails with a toast.
        AppEventPoster.postEndAnswer();
        CallDelegate callDelegate = null;
        if (callUser != null && callUser.isCurrentMeeting(roomInfo.getMeetingId())) {
            callDelegate = callUser.getDelegateById(roomInfo.getMeetingId());
        }
        if (callDelegate != null) {
            roomInfo = callDelegate.getRoomInfo();
        }
        if (callUser == null) {
            PopTipUtils.showShortToastRes(R.string.av_call_join_failed);
            return;
        }
        callUser.joinByRoomInfo(roomInfo, isLinkMeeting, callback);
    }

    /**
     * Attaches the account to its delegate for this meeting through delegate.init. It does nothing
     * when either the account or the delegate is missing.
     */
    public void initDelegate(long userId, String meetingId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        CallDelegate delegate = callUser.getDelegateById(meetingId);
        if (delegate != null) {
            delegate.init(callUser);
        }
    }

    /**
     * False for an unknown account. Otherwise the account's hasMeetingInDialog gives the answer.
     */
    public boolean isInMeeting(long userId, String meetingId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            return callUser.hasMeetingInDialog(meetingId);
        }
        return false;
    }

    /**
     * An empty meetingId selects the account's current delegate instead of a lookup by id. Null is
     * returned when the account or the delegate is missing.
     */
    public RoomInfo getRoomInfo(long userId, String meetingId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return null;
        }
        if (!TextUtils.isEmpty(meetingId)) {
            CallDelegate delegate = callUser.getDelegateById(meetingId);
            if (delegate == null) {
                return null;
            }
            return delegate.getRoomInfo();
        } else {
            CallDelegate current = callUser.getCurrentDelegate();
            if (current == null) {
                return null;
            }
            return current.getRoomInfo();
        }
    }

    /**
     * Two-step join. First the user's meeting links are listed to learn whether linkId is among
     * them; then joinMeetingByLink fetches that link with linkId passed as the meeting id.
     */
    public void loadMeetingLinks(final long userId, final String linkId, final String dialogId) {
         getInstance().getMeetingService().listMeetingLinks(userId, true, new CallListeners.ResultCallback<ListMeetingLinksResp>() {
            @Override
            public void onError(int errorCode, Packet data, Throwable e, boolean handled) {
                PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(errorCode, handled));
            }

            @Override
            public void onSuccess(ListMeetingLinksResp response) {
                boolean isExits = false;
                // A null response or an empty list leaves isExits false, and the join is still
                // attempted with that value.
                if (response != null && response.getMeetingLinksCount() > 0) {
                    for (MeetingLink logMeetingLink : response.getMeetingLinksList()) {
                        if (TextUtils.equals(logMeetingLink.getId(), linkId)) {
                            isExits = true;
                            break;
                        }
                    }
                }
                joinMeetingByLink(userId, linkId, dialogId, isExits);
            }
        });
    }

    /**
     * On success: a visible waiting mini-window for the link's current meeting is clicked instead
     * of starting anything new. Otherwise the user counts as a member when the link was listed or
     * the user is among the meeting's attendees. Members enter through startMeetingLink;
     * non-members get the join dialog or the permission screen.
     */
    private void joinMeetingByLink(final long userId, String meetingId, String dialogId, boolean isExits) {
        CallManager.getInstance().getMeetingService().getMeetingLink(userId, meetingId,dialogId,"", true, new CallListeners.ResultCallback<GetMeetingLinkResp>() {
            @Override
            public void onError(int errorCode, Packet data, Throwable e, boolean handled) {
                // 404 and 400 are reported as a link that is not active; other codes use the
                // generic error text.
                if (errorCode == 404 || errorCode == 400) {
                    PopTipUtils.showShortToastRes(R.string.av_call_join_failed_not_active);
                } else {
                    PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(errorCode, handled));
                }
            }

            @Override
            public void onSuccess(GetMeetingLinkResp response) {
                if (response == null || !response.hasMeetingLink()) {
                    PopTipUtils.showShortToastRes(R.string.chat_unknown_error);
                    return;
                }
                // Id of the link's current meeting, used to match an already showing waiting
                // mini-window.
                String wmid = response.getMeetingLink().getCurrentMeeting().getMeetingId();
                if (CallFloatController.getInstance().isWaitingMiniFloatWindowShowing(wmid)) {
                    CallFloatController.getInstance().performWaitingMiniViewClick();
                    return;
                }
                boolean exists = isExits;
                if (!exists) {
                    List<Meeting.Attendee> attendeesList = response.getMeetingLink().getCurrentMeeting().getAttendeesList();
                    for (Meeting.Attendee attendee : attendeesList) {
                        // When found as an attendee, any answer mini-window for this meeting is
                        // closed before entering, so it is not left behind.
                        if (attendee.getUserId() == userId) {
                            exists = true;
                            CallFloatController.getInstance().closeAnswerMiniFloatWindow(response.getMeetingLink().getCurrentMeeting().getMeetingId());
                            break;
                        }
                    }
                }

                if (exists) {
                    CallManager.getInstance().startMeetingLink(BaseActivity.instance, userId, response.getMeetingLink());
                } else {
                    // A non-member cannot enter an INVALID link, since startMeetingLink would
                    // create a new call for it.
                    if (response.getMeetingLink().getState() == MeetingLink.State.INVALID) {
                        PopTipUtils.showShortToastRes(R.string.av_call_join_failed_not_active);
                        return;
                    }
                    // With all four permissions granted the join dialog is shown directly;
                    // otherwise a transparent activity is started for the link instead.
                    if (AndroidMPermissionHelper.hasAllPermissions(BaseActivity.instance, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        CallFloatController.getInstance().showJoinMeetingDialog(BaseActivity.instance, response.getMeetingLink());
                    } else {
                        TransparentActivity.startForMeetingLink(BaseActivity.instance, 16,response.getMeetingLink());
                    }
                }
            }
        });
    }

    /**
     * Synchronized together with setAnonymousRelation and addCallUser. A known account gets the
     * listener at once. An unknown one has it queued, replacing any earlier queued listener for
     * the same user id, until addCallUser creates the account.
     */
    public synchronized void setCallStatusListener(long userId, CallListeners.LongStringListener listener) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.setOnCallStatusChangeListener(listener);
        } else {
            if (pendingStatusListeners == null) {
                pendingStatusListeners = new ConcurrentHashMap<>();
            }
            pendingStatusListeners.put(userId, listener);
        }
    }

    /**
     * Asks the account to refresh its active meetings; unknown accounts are ignored.
     */
    public void prepareCall(long userId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.refreshActiveMeetings();
        }
    }

    /**
     * Shows the mini window for the first non-empty role, in the order calling, waiting, answer,
     * and does nothing when a float window is already showing. Each branch also requires the
     * account and its delegate for that meeting to exist.
     */
    public void showMiniFloatOnAccountChange() {
        LogUtils.debug(TAG, "before change account,check need show mini float");
        if (CallFloatController.getInstance().hasFloatWindow()) {
            LogUtils.debug(TAG, "current has float view show,cancel check show mini view");
            return;
        }
        if (!TextUtils.isEmpty(callingMeetingId)) {
            CallManager2 callUser = findCallUser(callingUserId);
            if (callUser == null || callUser.getDelegateById(callingMeetingId) == null) {
                return;
            }
            long userId = callUser.getUserId();
            CallOptions callOptions = callUser.getDelegateById(callingMeetingId).getCallOptions();
            // In a private call with a positive callee id the window shows the other party. For
            // example, account 5 calling user 9 shows 9 rather than 5.
            if (callUser.isPrivateMeeting(callingMeetingId) && callOptions.getToUserId() > 0) {
                userId = callOptions.getToUserId();
            }
            CallFloatController.getInstance().showMiniFloatWindow(callOptions, userId);
            LocalBroadcastManager.getInstance(ApplicationLoader.getContext()).sendBroadcast(new Intent("EVENT_TO_MINI_CALL"));
        } else if (!TextUtils.isEmpty(waitingMeetingId)) {
            CallManager2 callUser = findCallUser(waitingUserId);
            if (callUser == null || callUser.getDelegateById(waitingMeetingId) == null) {
                return;
            }
            CallFloatController.getInstance().showWaitingMiniFloatWindow(waitingMeetingId);
            LocalBroadcastManager.getInstance(ApplicationLoader.getContext()).sendBroadcast(new Intent("EVENT_TO_MINI_WAIT"));
        } else if (!TextUtils.isEmpty(answerMeetingId)) {
            CallManager2 callUser = findCallUser(answerUserId);
            if (callUser == null || callUser.getDelegateById(answerMeetingId) == null) {
                return;
            }
            // Starts from answerUserId but uses the inviter of the first attendee when the room
            // lists attendees, so the window names whoever placed the call.
            long fromUserId = answerUserId;
            CallDelegate callDelegate = callUser.getDelegateById(answerMeetingId);
            if (callDelegate.getRoomInfo() != null) {
                List<Attendee> attendees = callDelegate.getRoomInfo().getAttendees();
                if (attendees != null && !attendees.isEmpty()) {
                    fromUserId = attendees.get(0).getInviter();
                }
            }
            CallFloatController.getInstance().showAnswerMiniFloatWindow(answerMeetingId, fromUserId);
            EventBus.Event eventAnswer = new EventBus.Event(callUser.getUserId());
            eventAnswer.target = "EVENT_TO_MINI_ANSWER";
            // The topic appends the current time in milliseconds to the target, so each posted
            // answer event gets its own topic string.
            eventAnswer.topic = (String) eventAnswer.target + System.currentTimeMillis();
            EventBus.getInstance().post(eventAnswer);
        }

    }

    /**
     * Forwards setOpenWithMiniView to the account; resumeCurrentCall does the reverse with
     * clearOpenWithMiniView.
     */
    public void resetRoomState(long userId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        callUser.setOpenWithMiniView();
    }

    /**
     * When no account is current yet, the signed-in user's account is selected first. Null is
     * returned when it is still missing or has no current delegate.
     */
    public CallOptions getCurrentCallOptions() {
        if (currentCallUser == null) {
            syncCurrentCallUser();
        }
        if (currentCallUser == null || currentCallUser.getCurrentDelegate() == null) {
            return null;
        }
        return currentCallUser.getCurrentDelegate().getCallOptions();
    }

    public CallViewModel getCurrentViewModel() {
        if (currentCallUser == null) {
            syncCurrentCallUser();
        }
        if (currentCallUser == null || currentCallUser.getCurrentDelegate() == null) {
            return null;
        }
        return currentCallUser.getCurrentDelegate().getViewModel();
    }

    /**
     * Forwards the meeting id to the account's setBlockedMeetingLink; ignored for an unknown
     * account.
     */
    public void setMeetingName(long userId, String meetingId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        callUser.setBlockedMeetingLink(meetingId);
    }

    /**
     * Options of the account's current delegate; null when the account or the delegate is missing.
     */
    public CallOptions getCallOptions2(long userId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null || callUser.getCurrentDelegate() == null) {
            return null;
        }
        return callUser.getCurrentDelegate().getCallOptions();
    }

    /**
     * Same lookup rules as getRoomInfo: an empty meetingId selects the current delegate, and a
     * missing account or delegate yields null.
     */
    public CallOptions getCallOptions(long userId, String meetingId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return null;
        }
        if (!TextUtils.isEmpty(meetingId)) {
            CallDelegate delegate = callUser.getDelegateById(meetingId);
            if (delegate == null) {
                return null;
            }
            return delegate.getCallOptions();
        } else {
            CallDelegate current = callUser.getCurrentDelegate();
            if (current == null) {
                return null;
            }
            return current.getCallOptions();
        }
    }

    /**
     * Shared teardown. The call services, the sound pool and the dialog ids are released only when
     * no incoming call is pending, so an unanswered call keeps them. The account is then told the
     * call ended, and callingMeetingId is cleared only if it is this meeting.
     */
    public void endCallWithFlag(long userId, String meetingId, boolean isCaller) {
        LogUtils.debug(TAG, "callEnd userId = " + userId + " meetingId = " + meetingId + " mCallingMeetingId = " + callingMeetingId);
        if (TextUtils.isEmpty(answerMeetingId)) {
            // CallService and ScreenRecordService are both stopped. Stopping a service that is not
            // running has no effect under the Android service API.
            ApplicationLoader.getContext().stopService(new Intent(ApplicationLoader.applicationContext, CallService.class));
            ApplicationLoader.getContext().stopService(new Intent(ApplicationLoader.applicationContext, ScreenRecordService.class));
            CallFloatController.getInstance().releaseSoundPoolDelayed();
            getInstance().getMeetingService().clearDialogIds();
        }
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.onCallEnd(meetingId, isCaller);
        }

        if (TextUtils.equals(callingMeetingId, meetingId)) {
            callingMeetingId = "";
        }
        ApplicationUtil.setDebug(false);
        ApplicationUtil.setTesting(false);
        // Passes back the same mediaListener instance that startCall used to request camera focus.
        CameraFocusManager.getInstance().releaseFocusInternal(true, mediaListener);
    }

    /**
     * Drops a meeting that is gone for this user (revoked, or its group left). The call is torn
     * down only when it is the meeting being called.
     */
    public void removeMeeting(long userId, String meetingId, boolean isCaller) {
        if (TextUtils.equals(callingMeetingId, meetingId)) {
            endCallWithFlag(userId, meetingId, isCaller);
        }
    }

    /**
     * Ends the call as the caller; removeMeeting lets the caller choose that flag instead.
     */
    public void endCall(long userId, String meetingId) {
        endCallWithFlag(userId, meetingId, true);
    }

    /**
     * Closes the mini window and asks the calling account to end the meeting; kickAll true ends it
     * for everyone. If that account is missing, endBlock is never called.
     */
    private void hangUpMeeting(Boolean kickAll, final CallCallbacks.CompletionCallback endBlock) {
        CallFloatController.getInstance().closeMiniFloatWindow(callingMeetingId);
        CallManager2 callUser = findCallUser(callingUserId);
        if (callUser == null) {
            return;
        }
        callUser.endCallWithListener(callingMeetingId, kickAll, endBlock);
    }

    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android 12 (S), so
     * older releases complete at once. The callback completes on denial as well, so Bluetooth is
     * not required to start a call.
     */
    private void checkOtherPermission(CallCallbacks.CompletionCallback callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            callBack.complete();
            return;
        }
        AndroidMPermissionHelper.requestPermissions(ApplicationLoader.applicationContext, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean isAllGranted) {
                callBack.complete();
            }

            @Override
            public void onDenied() {
                LogUtils.error(TAG, "checkOtherPermission permission onDenied");
                callBack.complete();
            }
        }, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Forwards the meeting name to the account's putMeetingStatus; ignored for an unknown account.
     */
    public void setMeetingNames(long userId, String meetingId, String meetingName) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        callUser.putMeetingStatus(meetingId, meetingName);
    }

    /**
     * Only the first role the user holds is handled, in the order calling, answer, waiting. Then
     * the user's account is removed, after hanging up first if it holds the calling meeting, and
     * every dialog observer is passed to queryUnreadCount on this user's router before the map is
     * emptied.
     */
    public void onLogout(long userId) {
        LogUtils.debug(TAG, "logout userId = " + userId);
        if (userId == callingUserId) {
            CallFloatController.getInstance().closeMiniFloatWindow(callingMeetingId);
        } else if (userId == answerUserId) {
            AppEventPoster.postEndAnswer();
        } else if (userId == waitingUserId) {
            CallFloatController.getInstance().closeWaitingMiniFloatWindow(waitingMeetingId);
            AppEventPoster.postEndWaiting();
        }
        if (callUsers.isEmpty()) {
            return;
        }
        for (CallManager2 callUser : callUsers) {
            if (callUser.getUserId() == userId) {
                if (userId == callingUserId) {
                    // hangUpCurrentCall ends the call while the account is still registered,
                    // because endCallInternal looks the account up by id.
                    hangUpCurrentCall();
                }
                callUser.release3Listeners();
                if (currentCallUser == callUser) {
                    currentCallUser = null;
                }
                // The loop breaks right after the removal, so the list is not iterated again after
                // being modified and no ConcurrentModificationException is raised.
                callUsers.remove(callUser);
                break;
            }
        }
        if (!recentObservers.isEmpty()) {
            for (Map.Entry<String, DialogChangeListeners.SaveMediaListener> entry : recentObservers.entrySet()) {
                ConversationRouter.getInstance(userId).queryUnreadCount(entry.getKey(), false, entry.getValue());
            }
            recentObservers.clear();

        }

    }

    /**
     * Entry point for the event observer. Any throwable, including the checked
     * InterruptedException that onCurrentUserChanged declares, is rethrown unchanged without being
     * wrapped.
     */
    public static void dispatchCurrentUserChanged(CallManager manager, EventBus.Event event) {
        try {
            manager.onCurrentUserChanged(event);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void onCurrentUserChanged(EventBus.Event event) throws InterruptedException {
        // The event's delay field is passed to switchCallUser as the user id to switch to.
        switchCallUser(event.delay);
    }

    /**
     * Generic cast erased at runtime: the compiler treats T as unchecked at the call site, so a
     * checked exception escapes without a throws clause. The return type lets callers write throw
     * sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Selects the account named in the options and initializes its default call. Unlike
     * applyCallOptions, the loop stops at the first match; an unknown user id changes nothing.
     */
    public void updateCallOptions(CallOptions callOptions) {
        if (currentCallUser != null && currentCallUser.getUserId() == callOptions.getUserId()) {
            currentCallUser.initDefaultCall(callOptions);
        } else {
            if (!callUsers.isEmpty()) {
                for (CallManager2 callUser : callUsers) {
                    if (callUser.getUserId() == callOptions.getUserId()) {
                        currentCallUser = callUser;
                        callUser.initDefaultCall(callOptions);
                        break;
                    }
                }
            }

        }
    }

    public boolean hasCallingMeeting() {
        return !TextUtils.isEmpty(callingMeetingId);
    }

    public boolean isCameraOn() {
        if (TextUtils.isEmpty(callingMeetingId)) {
            return false;
        }
        CallViewModel callViewModel = getViewModelFor(callingUserId, callingMeetingId);
        if (callViewModel != null && callViewModel.getMicStateLiveData().getValue() == DeviceState.ON) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards the flag to the account's setNeedCloseCall; ignored for an unknown account.
     */
    public void setVideoEnabled(long userId, boolean needCloseCall) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.setNeedCloseCall(needCloseCall);
        }
    }

    /**
     * False for an unknown account, otherwise the account's isDisableVideo value.
     */
    public boolean isCallReady(long userId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return false;
        }
        return callUser.isDisableVideo();
    }

    /**
     * Forwards the flag to the account's setPrivateEnable; ignored for an unknown account.
     */
    public void setMicEnabled(long userId, boolean isPrivateEnable) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.setPrivateEnable(isPrivateEnable);
        }
    }

    /**
     * False when there is no calling meeting or no room client for it; otherwise the room client's
     * own mic state.
     */
    public boolean isMicOn() {
        if (TextUtils.isEmpty(callingMeetingId)) {
            return false;
        }
        CallController roomClient = getRoomClientFor(callingUserId, callingMeetingId);
        return roomClient != null && roomClient.isMicOn();
    }

    /**
     * Forwards the flag to the account's setDisableVideo; ignored for an unknown account.
     */
    public void setCallMuted(long userId, boolean isMutePreview) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.setDisableVideo(isMutePreview);
        }
    }


    /**
     * An unknown account yields true. Otherwise the account's isPrivateEnable value is returned.
     */
    public boolean isCallEnded(long userId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return true;
        }
        return callUser.isPrivateEnable();
    }

    /**
     * Plain call creation, not tied to a meeting link.
     */
    public void createCall(Context context, long userId, String dialogId, String groupId, SessionTypeEnum sessionTypeEnum, long toUserId, String name) {
        createCallChecked(context,userId,dialogId,groupId,sessionTypeEnum,toUserId,name,false);
    }

    /**
     * Runs only with a network connection and this account's TCP connection in the connected
     * state. A callee that is itself an account on this device is refused with a toast. With no
     * session type, a call without a group id counts as one-to-one.
     */
    public void createCallChecked(final Context context, final long userId, final String dialogId, final String groupId, final SessionTypeEnum sessionTypeEnum, final long toUserId, final String name, boolean isLinkMeeting) {
        if(NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        NoDoubleClickUtils.isDoubleClick();
        LogUtils.debug(TAG, "toCreateCall userId = " + userId + " dialogId = " + dialogId
                + " groupId = " + groupId + " type = " + sessionTypeEnum + " toUserId = " + toUserId
                + " name = " + name + " linkMeeting = " + isLinkMeeting);
        // When dispatchIfActive reports true, creation is cancelled and only a log line is
        // written.
        if (StateHolder.getInstance().dispatchIfActive()) {
            LogUtils.error(TAG, "toCreateCall voice handling,cancel create");
            return;
        }
        if (NetworkUtil.isNetworkAvailable(context) && TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected) {
            if (toUserId > 0) {
                if (UserAccountManager2.getInstance().getUserInfoById(toUserId) != null) {
                    PopTipUtils.showShortToastRes(R.string.macall_cannot_call_account_in_device);
                    return;
                }
            }
            boolean isP2P;
            if (sessionTypeEnum != null) {
                isP2P = (sessionTypeEnum == SessionTypeEnum.P2P);
            } else {
                isP2P = TextUtils.isEmpty(groupId);
            }
            // Asks handleOldCall for a decision with a confirm dialog allowed, no immediate mini
            // view, the active state checked and no target meeting, so any existing call counts as
            // a different one.
            handleOldCall(userId, true, false, isP2P, true, null, (hasmeeting, cancelMeeting, isClosedCall, needCloseTip) -> createCallAfterCheck(context, userId, dialogId, groupId, sessionTypeEnum, toUserId, name, isLinkMeeting, hasmeeting, cancelMeeting, isClosedCall, needCloseTip));
        } else {
            PopTipUtils.showShortToastRes(R.string.network_is_not_available);
        }

    }

    /**
     * True when it matches the calling meeting and account; otherwise the account's
     * isCurrentMeeting decides, and an unknown account gives false.
     */
    public boolean isSameCall(long userId, String meetingId) {
        if (TextUtils.equals(meetingId, callingMeetingId) && userId == callingUserId) {
            return true;
        }
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return false;
        }
        return callUser.isCurrentMeeting(meetingId);
    }
    /**
     * Proceeds only when the second flag from handleOldCall is true, removing all float views
     * first. Otherwise the busy toast appears when the fourth flag is set. Trace: no existing call
     * gives (true, true, false, false), so the call is created; an existing private call gives
     * (true, false, false, true), so only the toast appears.
     */
    private void createCallAfterCheck(Context context, long userId, String dialogId,
                                      String groupId, SessionTypeEnum sessionTypeEnum, long toUserId,
                                      String name, boolean isLinkMeeting, boolean hasmeeting, boolean cancelMeeting, boolean isSamePrivateCall, boolean needCloseCurrentTip) {
        if (cancelMeeting) {
            CallFloatController.getInstance().removeAllFloatViews();
            startCallWithPermission(context, userId, dialogId, groupId, sessionTypeEnum, toUserId, name, isLinkMeeting);
        } else if (needCloseCurrentTip) {
            PopTipUtils.showShortToastRes(R.string.call_accounts_busy_device);
        }

    }


    /**
     * Room client of the account's current delegate; null when the account or the delegate is
     * missing.
     */
    public CallController getRoomClient2(long userId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null || callUser.getCurrentDelegate() == null) {
            return null;
        }
        return callUser.getCurrentDelegate().getRoomClient();
    }

    /**
     * View model of the account's current delegate; null when the account or the delegate is
     * missing.
     */
    public CallViewModel getViewModel2(long userId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null || callUser.getCurrentDelegate() == null) {
            return null;
        }
        return callUser.getCurrentDelegate().getViewModel();
    }

    /**
     * An empty meetingId selects the account's current delegate instead of a lookup by id; null
     * when the account or the delegate is missing.
     */
    public CallViewModel getViewModelFor(long userId2, String meetingId) {
        CallManager2 callUser = findCallUser(userId2);
        if (callUser == null) {
            return null;
        }
        if (!TextUtils.isEmpty(meetingId)) {
            CallDelegate delegate = callUser.getDelegateById(meetingId);
            if (delegate == null) {
                return null;
            }
            return delegate.getViewModel();
        } else {
            CallDelegate current = callUser.getCurrentDelegate();
            if (current == null) {
                return null;
            }
            return current.getViewModel();
        }
    }

    /**
     * Forwards an async RoomInfo request to the account. With no account, the listener is never
     * called.
     */
    public void setStatusCallback(long userId2, String meetingId, CallListeners.RoomInfoListener roomInfoListener) {
        CallManager2 callUser = findCallUser(userId2);
        if (callUser == null) {
            return;
        }
        callUser.getRoomInfoAsync(meetingId, roomInfoListener);
    }

    /**
     * Ids of zero or below mean no call was started, so nothing is looked up.
     */
    public void resumeCurrentCall() {
        if (callingUserId <= 0) {
            return;
        }
        CallManager2 callUser = findCallUser(callingUserId);
        if (callUser == null) {
            return;
        }
        callUser.clearOpenWithMiniView();
    }

    /**
     * Forwards the status to the account's updateCallMeetingStatus; ignored for an unknown
     * account.
     */
    public void updateMeetingStatus(long userId, String meetingId, RoomInfo.MeetingStatus status) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        callUser.updateCallMeetingStatus(meetingId, status);
    }

    public void startCall(long userId, String meetingId, String dialogId) {
        LogUtils.debug(TAG, "callStart userId = " + userId + " meetingId = " + meetingId + " dialogId = " + dialogId);
        // The call service is started with the new meeting id before callingMeetingId is
        // replaced.
        CallFloatController.getInstance().startCallService(meetingId);
        // Records the calling account and makes it current before notifying it, so lookups made
        // during onCallConnected already see this call.
        callingMeetingId = meetingId;
        this.callingUserId = userId;
        setCurrentCallUser(userId);
        CallManager2 callUser = findCallUser(userId);
        if (callUser != null) {
            callUser.onCallConnected(meetingId);
        }
        // Without a dialog id, or when that dialog is already observed, the method returns here.
        // The observer, the dialog-id clearing and the camera focus request are then skipped.
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        if (recentObservers.containsKey(dialogId)) {
            return;
        }
        DialogChangeListeners.SaveMediaListener dialogObserver = new DialogChangeListeners.SaveMediaListener() {
            @Override
            public void onSaveMediaEnableChanged(String key, boolean enable) {
                // Once the dialog enables the setting, this observer removes itself from the map,
                // is passed to queryUnreadCount for that dialog and the dialog's meeting records
                // are deleted; a false value is ignored.
                if (enable) {
                    recentObservers.remove(key);
                    ConversationRouter.getInstance(userId).queryUnreadCount(key, false, this);
                    getInstance().getMeetingService().deleteRecordsByDialog(userId, key);
                }
            }
        };
        recentObservers.put(dialogId, dialogObserver);
        ConversationRouter.getInstance(userId).queryConversationList(dialogId, false,dialogObserver);
        getInstance().getMeetingService().clearDialogIds();
        CameraFocusManager.getInstance().requestFocusInternal(true, mediaListener);
    }

    /**
     * Silences every call sound: the ringtone with its vibration and any sound-pool playback.
     */
    public void stopCallSoundForAll() {
        CallFloatController.getInstance().stopRingtone();
        CallFloatController.getInstance().stopSoundPlayback();
    }

    /**
     * Cancels work tasks only if the service already exists; it never creates one.
     */
    public void stopMeetingService() {
        if (meetingService != null) {
            meetingService.cancelWorkTasks();
        }
    }

    /**
     * Makes the signed-in user's account current, if it is registered.
     */
    private void syncCurrentCallUser() {
        setCurrentCallUser(CurrentUser.getUserId());
    }

    /**
     * Keeps the current account when it already matches. An id with no registered account leaves
     * currentCallUser unchanged.
     */
    private void setCurrentCallUser(long userId) {
        if (currentCallUser != null && currentCallUser.getUserId() == userId) {
            return;
        }
        for (CallManager2 callUser : callUsers) {
            if (userId == callUser.getUserId()) {
                currentCallUser = callUser;
                break;
            }
        }
    }

    public void hangUpCurrentCall() {
        hangUpCall(false);
    }

    /**
     * Ends the calling meeting of the calling account; kickAll is passed on to endCallInternal.
     */
    public void hangUpCall(Boolean kickAll) {
        endCallInternal(kickAll, callingUserId, callingMeetingId);
    }

    /**
     * Forwards the id to the account's revokeCallById; ignored for an unknown account.
     */
    public void setCallDialogName(long userId, String tokenId) {
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            return;
        }
        callUser.revokeCallById(tokenId);
    }

    /**
     * A positive toUserId builds a one-to-one private call on the earpiece with the mic on and
     * opens CallActivity without using context. Otherwise a group call gets the group id and is
     * opened through CallCreateActivity with context.
     */
    private static void createCallWithOptions(long userId, String dialogId, boolean isLinkMeeting, SessionTypeEnum sessionTypeEnum, String name, long toUserId, String groupId, Context context) {
        CallOptions callOptions = new CallOptions(userId);
        callOptions.setDialogId(dialogId);
        callOptions.setMeCreate(true);
        callOptions.setMeetingLink(isLinkMeeting);
        callOptions.setSessionTypeEnum(sessionTypeEnum);
        callOptions.setName(name);
        if (toUserId > 0) {
            CallFloatController.getInstance().prepareSounds();
            callOptions.setAudioDevice(AudioDevice.EARPIECE);
            callOptions.setMic(true);
            callOptions.setPrivate(true);
            callOptions.setCreatePrivate(true);
            callOptions.setToUserId(toUserId);
            callOptions.setCreatePrivate(true);
            callOptions.setSessionTypeEnum(SessionTypeEnum.P2P);
            CallActivity.startWithOptions(callOptions);
        } else {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId,false);
            // For a topic conversation the name is prefixed with its parent's display name, for
            // example "Team -> Topic"; an empty parent name keeps the plain name.
            if (conversation != null && conversation.isTopicConversation()) {
                Conversation parentConversation = ConversationRouter.getInstance(userId).getConversation(conversation.getPreviewNameOrDialogId(),true);
                String parentName = ConversationManager.getDisplayName(parentConversation);
                if (!TextUtils.isEmpty(parentName)) {
                    callOptions.setName(parentName + " -> " + name);
                }
            }
            callOptions.setGroupId(groupId);
            CallCreateActivity.start(context, callOptions);
        }
    }

    /**
     * The call is created only after checkPermission invokes the completion, which does not happen
     * when the main permissions are denied.
     */
    private void startCallWithPermission(final Context context, final long userId, final String dialogId, final String groupId, final SessionTypeEnum sessionTypeEnum, final long toUserId, final String name, final boolean isLinkMeeting) {
        checkPermission(() -> createCallWithOptions(userId,dialogId,isLinkMeeting,sessionTypeEnum,name,toUserId,groupId,context));
    }

    /**
     * Shows the mini window for the calling meeting. In a private call with a positive callee id
     * it shows the callee instead of callingUserId.
     */
    private void joinCallAsDelegate(boolean isPrivateMeeting, final CallDelegate delegate) {
        long showUserId = callingUserId;
        if (isPrivateMeeting && delegate.getCallOptions() != null && delegate.getCallOptions().getToUserId() > 0) {
            showUserId = delegate.getCallOptions().getToUserId();
        }
        CallFloatController.getInstance().showMiniFloatWindow(delegate.getCallOptions(), showUserId);
    }

    /**
     * The listener is released at once when there is no calling meeting or no room client for it.
     * Otherwise it is handed to pauseMeVideo on the room client.
     */
    public void requestCamera(final CallListeners.ReleaseListener listener) {
        LogUtils.debug(TAG, "requestCamera mCallingMeetingId = " + callingMeetingId);
        if (TextUtils.isEmpty(callingMeetingId)) {
            if (listener != null) {
                listener.onReleased();
            }
            return;
        }
        CallController roomClient = getRoomClientFor(callingUserId, callingMeetingId);
        if (roomClient == null) {
            LogUtils.error(TAG, "requestCamera error,roomClient is null");
            if (listener != null) {
                listener.onReleased();
            }
            return;
        }
        roomClient.pauseMeVideo(listener);
    }

    /**
     * Closes the camera through the room client only when the view model's mic live data reads ON;
     * any other state only writes the error log line below.
     */
    public void releaseCameraForCall() {
        LogUtils.debug(TAG, "releaseCamera mCallingMeetingId = " + callingMeetingId);
        if (TextUtils.isEmpty(callingMeetingId)) {
            return;
        }
        CallViewModel callViewModel = getViewModelFor(callingUserId, callingMeetingId);
        if (callViewModel != null && callViewModel.getMicStateLiveData().getValue() == DeviceState.ON) {
            CallController roomClient = getRoomClientFor(callingUserId, callingMeetingId);
            if (roomClient == null) {
                LogUtils.error(TAG, "releaseCamera error,roomClient is null");
                return;
            }
            roomClient.closeCamera();
            return;
        }
        LogUtils.error(TAG, "releaseCamera error,viewModel is null");
    }

    /**
     * Asks every registered account to release its camera.
     */
    public void retryReleaseCamera() {
        if (callUsers.isEmpty()) {
            return;
        }
        LogUtils.debug(TAG, "openCameraErrTryRelease");
        for (CallManager2 callUser : callUsers) {
            if (callUser != null) {
                callUser.releaseCamera();
            }
        }
    }

    /**
     * Same lookup rules as getRoomInfo: an empty meetingId selects the current delegate, and a
     * missing account or delegate gives null.
     */
    public CallController getRoomClientFor(long userId, String meetingId) {
        CallManager2 callUser = getInstance().findCallUser(userId);
        if (callUser == null) {
            return null;
        }
        if (!TextUtils.isEmpty(meetingId)) {
            CallDelegate delegate = callUser.getDelegateById(meetingId);
            if (delegate == null) {
                return null;
            }
            return delegate.getRoomClient();
        } else {
            CallDelegate current = callUser.getCurrentDelegate();
            if (current == null) {
                return null;
            }
            return current.getRoomClient();
        }
    }

    /**
     * Selects the signed-in user's account first when none is current; null when it is missing or
     * has no current delegate.
     */
    public CallController getCurrentRoomClient() {
        if (currentCallUser == null) {
            syncCurrentCallUser();
        }
        if (currentCallUser == null || currentCallUser.getCurrentDelegate() == null) {
            return null;
        }
        return currentCallUser.getCurrentDelegate().getRoomClient();
    }

    /**
     * Runs the task on the meeting service's data thread with no delay.
     */
    public void postToMeetingService(Runnable runnable) {
        postDelayedToMeetingService(runnable, 0);
    }

    /**
     * Creates the meeting service if needed, then schedules the task on its data thread after
     * delayMills.
     */
    public void postDelayedToMeetingService(Runnable runnable, int delayMills) {
        ensureMeetingService();
        meetingService.postToDataThreadDelayed(runnable, delayMills);
    }

    public void postToMeetingServiceNow(Runnable runnable) {
        postDelayedToMeetingServiceNow(runnable, 0);
    }

    /**
     * Same as the data-thread variant, but schedules on the meeting service's work thread.
     */
    public void postDelayedToMeetingServiceNow(Runnable runnable, int delayMills) {
        ensureMeetingService();
        meetingService.postToWorkThreadDelayed(runnable, delayMills);
    }

    private void ensureMeetingService() {
        if (meetingService == null) {
            meetingService = new MeetingManager();
        }
    }

    public MeetingManager getMeetingService() {
        ensureMeetingService();
        return meetingService;
    }

    /**
     * Not synchronized, unlike addCallUser. An unknown id creates and registers a new account;
     * unlike addCallUser, it does not refresh active meetings but clears the meeting service's
     * dialog ids.
     */
    public void switchCallUser(long userId) {
        for (final CallManager2 callUser : callUsers) {
            if (callUser.getUserId() == userId) {
                currentCallUser = callUser;
                return;
            }
        }
        currentCallUser = new CallManager2(userId);
        callUsers.add(currentCallUser);
        getInstance().getMeetingService().clearDialogIds();
    }

    /**
     * Adds the account if missing and refreshes its active meetings. It becomes current when it is
     * the signed-in account, and any listener queued for it is moved onto it.
     */
    public synchronized void addCallUser(long userId) {
        CallManager2 newUser = findCallUser(userId);
        if (newUser == null) {
            newUser = new CallManager2(userId);
            newUser.refreshActiveMeetings();
            callUsers.add(newUser);
        }
        if (UserAccountManager2.getInstance().isCurrentUser(userId)) {
            currentCallUser = newUser;
        }
        if (pendingStatusListeners != null) {
            CallListeners.LongStringListener pendingListener = pendingStatusListeners.remove(userId);
            if (pendingListener != null) {
                newUser.setOnCallStatusChangeListener(pendingListener);
            }
            // Dropping the empty map lets setCallStatusListener create a fresh one on its next
            // queue.
            if (pendingStatusListeners.isEmpty()) {
                pendingStatusListeners = null;
            }
        }
    }

    /**
     * On denial only a toast is shown and the completion never runs. On grant the Bluetooth check
     * follows, which always completes.
     */
    @SuppressLint("WrongConstant")
    public void checkPermission(final CallCallbacks.CompletionCallback completion) {
        AndroidMPermissionHelper.requestPermissions(ApplicationLoader.applicationContext, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean isAllGranted) {
                checkOtherPermission(completion);
            }

            @Override
            public void onDenied() {
                LogUtils.error(TAG, "permission onDenied");
                PopTipUtils.showShortToastRes(R.string.macall_permission_error);
            }
        }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reports through four flags: the second allows a new call to proceed (read as cancelMeeting),
     * the third marks that the old call was closed, and the fourth asks for the busy tip. With no
     * calling, answer or waiting meeting, it answers (true, true, false, false) at once. A calling
     * meeting is handled first, and its branch returns, so answer and waiting are checked only
     * without one.
     */
    public void handleOldCall(long userId, boolean showConfirmDialog, boolean showMiniViewImmediately, boolean isPrivateRequest, boolean checkActiveState, String targetMeetingId, @NonNull CallListeners.PermissionResultListener listener) {
        LogUtils.debug(TAG, "handleOldCall endCall = " + showConfirmDialog + " mCallingMeetingId = " + callingMeetingId + " mCallingUserId = " + callingUserId + " mAnswerMeetingId = " + answerMeetingId + " mWaitingMeetingId = " + waitingMeetingId);
        if (TextUtils.isEmpty(callingMeetingId) && TextUtils.isEmpty(answerMeetingId) && TextUtils.isEmpty(waitingMeetingId)) {
            listener.onPermissionResult(true, true, false, false);
            return;
        }
        if (!TextUtils.isEmpty(callingMeetingId)) {
            // Re-entering the meeting this account is already calling proceeds without touching
            // the existing call.
            if (userId == callingUserId && TextUtils.equals(callingMeetingId, targetMeetingId)) {
                listener.onPermissionResult(true, true, false, false);
                return;
            }
            CallManager2 callUser = findCallUser(callingUserId);
            // A calling id whose account or delegate is gone is treated as no call, so the request
            // may proceed.
            if (callUser == null) {
                listener.onPermissionResult(true, true, false, false);
                return;
            }
            CallDelegate currentDelegate = callUser.getDelegateById(callingMeetingId);
            if (currentDelegate == null) {
                listener.onPermissionResult(true, true, false, false);
                return;
            }
            final boolean isMeetingPrivate = callUser.isPrivateMeeting(callingMeetingId);
            // The mini window is posted to the main handler. For another account the delegate's
            // call is shown directly; for the signed-in account the usual role-based logic is
            // used.
            if (showMiniViewImmediately) {
                if (!UserAccountManager2.getInstance().isCurrentUser(userId)) {
                    CallFloatController.getInstance().postToMainHandler(() -> joinCallAsDelegate(isMeetingPrivate, currentDelegate));
                } else {
                    CallFloatController.getInstance().postToMainHandler(this::showMiniFloatOnAccountChange);
                }
            }
            if (isMeetingPrivate) {
                // A private call is ended only when confirming is allowed and the active state is
                // not checked, giving (true, true, true, false); every other case reports busy
                // with (true, false, false, true).
                if (showConfirmDialog && !checkActiveState) {
                    callUser.onCallEnd(callingMeetingId, true);
                    listener.onPermissionResult(true, true, true, false);
                } else {
                    listener.onPermissionResult(true, false, false, true);
                }
            } else {
                // A one-to-one request cannot replace a group call and gets the busy result.
                if (isPrivateRequest) {
                    listener.onPermissionResult(true, false, false, true);
                } else if (showConfirmDialog) {
                    // The host is asked whether to leave or end for everyone. Others leave at
                    // once, and the listener runs only after endCallWithListener completes.
                    boolean isCallHost = currentDelegate.getViewModel() != null && currentDelegate.getViewModel().isActiveCallHost();
                    if (isCallHost) {
                        showEndCallTip(listener);
                    } else {
                        CallFloatController.getInstance().closeMiniFloatWindow(callingMeetingId);
                        callUser.endCallWithListener(callingMeetingId, false, () -> listener.onPermissionResult(true, true, true, false));
                    }
                } else {
                    // Without a confirm dialog, the group call is kept and no new call proceeds.
                    listener.onPermissionResult(true, false, false, false);
                }
            }
            return;
        }
        if (!TextUtils.isEmpty(answerMeetingId)) {
            // Entering the meeting being answered proceeds as is. Any other meeting needs
            // confirmation; without it, everything is false.
            if (TextUtils.equals(targetMeetingId, answerMeetingId)) {
                listener.onPermissionResult(true, true, false, false);
                return;
            }
            if (!showConfirmDialog) {
                listener.onPermissionResult(false, false, false, false);
                return;
            }
            AppEventPoster.postEndAnswer();
            // The end-answer event is posted first and the listener runs 50 ms later on the main
            // handler.
            CallFloatController.getInstance().postDelayedToMainHandler(() -> listener.onPermissionResult(true, true, true, false), 50L);
        } else if (!TextUtils.isEmpty(waitingMeetingId)) {
            if (showConfirmDialog) {
                // For waiting, the same rules apply as for answer, except that confirmation is
                // checked before comparing the meeting ids.
                if (TextUtils.equals(waitingMeetingId, targetMeetingId)) {
                    listener.onPermissionResult(true, true, false, false);
                } else {
                    AppEventPoster.postEndWaiting();
                    CallFloatController.getInstance().postDelayedToMainHandler(() -> listener.onPermissionResult(true, true, true, false), 50L);
                }
            } else {
                listener.onPermissionResult(false, false, false, false);
            }
        }
    }

    /**
     * Without a foreground activity the dialog is not shown and the listener is never called.
     */
    private void showEndCallTip(final CallListeners.PermissionResultListener listener) {
        Context context = BaseActivity.instance;
        if (context == null) {
            LogUtils.error(TAG, "showEndCallTip failure context is null");
            return;
        }
        new ActionDialog.ActionDialogBuilder(context)
                .setMessageRes(R.string.will_end_meeting)
                .setLeftButtonRes(R.string.leave_call)
                .setLeftButtonColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor())
                .setRightButtonRes(R.string.end_call)
                .setRightButtonColor(ContextCompat.getColor(context, R.color.negative))
                .setLeftListener(v -> {
                    // Leave hangs up without kicking others. End, on the right button, passes
                    // kickAll true. Both report (true, true, true, false) after the hang-up
                    // completes, and cancelling reports all false.
                    hangUpMeeting(false, () -> listener.onPermissionResult(true, true, true, false));
                })
                .setRightListener(v -> {
                    hangUpMeeting(true, () -> listener.onPermissionResult(true, true, true, false));
                })
                .setMessageColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor())
                .setCancelListener(v -> listener.onPermissionResult(false, false, false, false))
                .show();
    }

    // Completes once the calling meeting is no longer closing, polling every 100ms
    public void completeAfterMeetingClosed(long userId, @NonNull final CallCallbacks.CompletionCallback complete) {
        // callingMeetingId is read again on each retry, so the callback also completes once the
        // calling meeting is cleared.
        if (TextUtils.isEmpty(callingMeetingId)) {
            complete.complete();
            return;
        }
        CallManager2 callUser = findCallUser(userId);
        if (callUser == null) {
            complete.complete();
            return;
        }
        // Example: a status that stays closing for 250 ms is checked at about 0, 100, 200 and 300
        // ms, and completion runs on the fourth check.
        if (callUser.getMeetingStatus(callingMeetingId) == RoomInfo.MeetingStatus.closing) {
            CallFloatController.getInstance().postDelayedToMainHandler(() -> retryCompleteAfterClose(userId, complete), 100L);
        } else {
            complete.complete();
        }
    }
    private void retryCompleteAfterClose(long userId, CallCallbacks.CompletionCallback complete) {
        completeAfterMeetingClosed(userId, complete);
    }

    /**
     * Registered with camera focus in startCall and released in endCallWithFlag. Losing or
     * regaining focus is mapped to the call's audio manager, and a suspension or release request
     * frees the camera for the other user.
     */
    public final CameraFocusManager.CameraFocusListener mediaListener = new CameraFocusManager.CameraFocusListener() {
        @Override
        public void onFocusGranted() {
        }

        @Override
        public void onReleaseCameraFocus(CallListeners.ReleaseListener listener) {
            // Delegates to requestCamera, which releases the listener at once when there is no
            // call to pause.
            CallManager.this.requestCamera(listener);
        }

        @Override
        public void onFocusDropped() {
            // The audio manager may be absent, so the callbacks skip it when it is null.
            CallAudioManager manager = CallFloatController.getInstance().getCallAudioManager();
            if (manager != null) {
                manager.onAudioFocusLost();
            }
        }

        @Override
        public void onFocusSuspended() {
            CallManager.this.releaseCameraForCall();
        }

        @Override
        public void onFocusRetained() {
            CallAudioManager manager = CallFloatController.getInstance().getCallAudioManager();
            if (manager != null) {
                manager.onAudioFocusGained();
            }
        }
    };

    /**
     * An empty meeting id does nothing. Otherwise the account is told the call ended with kickAll
     * as the flag, and every float view is removed even when the account is missing.
     */
    public void endCallInternal(Boolean kickAll, long userId, String meetingId) {
        LogUtils.debug(TAG, "endCall meetingId = " + meetingId + " userId = " + userId);
        if (TextUtils.isEmpty(meetingId)) {
            return;
        }
        CallManager2 callUser = findCallUser(userId);
        LogUtils.error(TAG, "endCall callUser = " + callUser);
        if (callUser != null) {
            callUser.onCallEnd(meetingId, kickAll);
        }
        CallFloatController.getInstance().removeAllFloatViews();
        // Resets the same two application flags as endCallWithFlag.
        ApplicationUtil.setTesting(false);
        ApplicationUtil.setDebug(false);
    }

}
