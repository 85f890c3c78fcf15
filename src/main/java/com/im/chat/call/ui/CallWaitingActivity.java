/*
 * Shows the screen a user sees while waiting to be admitted to a meeting reached by link, built on
 * the answer screen. onCreate registers a local broadcast receiver and marks the user as waiting
 * in CallManager. Each room update then decides one of four outcomes: admitted (enter the call),
 * meeting emptied (end), still pending, or rejected. Leaving, by button or by broadcast, ends the
 * call and leaves by link. finish clears the waiting state unless the screen is closing into the
 * mini float window, and listener-only options block the mic and camera toggles.
 */
package com.im.chat.call.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.pbManageCenter.Packet;

import im.MeetingLink;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class CallWaitingActivity extends CallAnswerActivity implements Runnable {

    /**
     * A context that is not an activity, such as the application context, needs
     * FLAG_ACTIVITY_NEW_TASK for startActivity.
     */
    public static void start(Context ctx, String meetingId) {
        Intent intent = new Intent(ctx, CallWaitingActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_meeting_id", meetingId);
        ctx.startActivity(intent);
    }

    @BindView(R.id.tv_leave)
    TextView mTvLeave;

    /**
     * True while handing off to the waiting mini float window, so finish keeps CallManager's
     * waiting state instead of clearing it.
     */
    private boolean callEnded;
    /**
     * Set as soon as leaveWaiting starts; it suppresses the rejection toast in onRoomInfoChanged
     * once the user has chosen to leave.
     */
    private boolean leaving;

    /**
     * Handles two local broadcast actions: one moves the wait into the mini float through the
     * permission check, the other leaves just as the leave button does.
     */
    private final BroadcastReceiver waitingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "EVENT_TO_MINI_WAIT")) {
                LogUtils.debug(debugTag, "receiver to mini wait");
                checkPermissionAndProceed();
            } else if (TextUtils.equals(intent.getAction(), "EVENT_END_WAITING")) {
                LogUtils.debug(debugTag, "receiver end waiting");
                leaveWaiting();
            }
        }
    };

    /**
     * Only isMsg is read: when true it opens the call screen for this meeting, otherwise the
     * screen just closes. navigatingToAvCall is set before finish runs.
     */
    private void enterCall(boolean isOffer, boolean isMsg, boolean isUserFloat, boolean isUserFloatKeep) {
        navigatingToAvCall = true;
        if (isMsg) {
            CallActivity.startWithMeetingId(CallWaitingActivity.this, callOptions.getMeetingId());
        }
        finish();
    }

    /**
     * Touches views, so it must run on the UI thread, where showGroupAttendees posts it. The
     * attendee list is skipped while no adapter exists.
     */
    private void updateTitles(String user, String title, List users) {
        mTvInvite.setText(getString(R.string.av_call_answer_as, user));
        mTvTitle.setText(title);
        if (attendeeAdapter != null) {
            attendeeAdapter.setUserIds(users);
        }
    }

    /**
     * This user is still pending with CALLING status: the invite line says it waits to be
     * admitted, as the waiting mini view does.
     */
    private void showWaitingAdmission() {
        mTvInvite.setText(R.string.av_call_waiting_admission);
    }

    /**
     * leaving is set before the null check, so the rejection toast is suppressed even without
     * options. The local call ends first, then the meeting service leaves by link; success and
     * error both toast and close.
     */
    private void leaveWaiting() {
        leaving = true;
        if (callOptions == null) return;
        // The link is rebuilt from the token and link id held in the call options.
        final MeetingLink meetingLink = MeetingLink.newBuilder()
                .setToken(callOptions.getMeetingLinkToken())
                .setId(callOptions.getLinkId())
                .build();
        CallManager.getInstance().endCall(userId, callOptions.getMeetingId());
        CallManager.getInstance().getMeetingService().leaveMeetingByLink(userId, meetingLink, true, new CallListeners.ResultCallback<Object>() {
            @Override
            public void onError(int result, Packet pbResponse, Throwable exception, boolean timeout) {
                PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(result, timeout));
                finish();
            }

            @Override
            public void onSuccess(Object o) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                finish();
            }
        });
    }

    /**
     * Despite its name, it registers the waiting receiver for the two local broadcast actions;
     * onDestroy unregisters it.
     */
    private void registerNetworkListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("EVENT_TO_MINI_WAIT");
        filter.addAction("EVENT_END_WAITING");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(waitingReceiver, filter);
    }

    /**
     * Before unregistering the receiver, also drops any EventBus subscriptions under debugTag for
     * the same two action names.
     */
    private void unregisterNetworkListener() {
        EventBus.getInstance().unsubscribe("EVENT_TO_MINI_WAIT", debugTag);
        EventBus.getInstance().unsubscribe("EVENT_END_WAITING", debugTag);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(waitingReceiver);
    }

    /**
     * A no-op, so the parent's stop-sound step does nothing on this screen.
     */
    @Override
    protected void stopCallSound() {

    }

    /**
     * Sets both flags before trying the mini float, so finish keeps the waiting state. If the
     * float cannot be shown, the flags are rolled back and the screen stays open.
     */
    @Override
    protected void onPermissionGranted() {
        navigatingToAvCall = true;
        //mini float
        callEnded = true;
        if (CallFloatController.getInstance().showWaitingMiniFloatWindow(callOptions.getMeetingId())) {
            finish();
        } else {
            callEnded = false;
            navigatingToAvCall = false;
        }
    }

    @Override
    protected void onRoomInfoChanged(RoomInfo roomInfo) {
        // The first update after start is used only to clear isStarting. Updates that arrive while
        // finishing or destroyed, or without room info, are dropped.
        if (isFinishing() || isDestroyed() || isStarting || roomInfo == null) {
            LogUtils.error(debugTag, "isFirstCreate = " + isStarting + " roomInfo = " + roomInfo);
            isStarting = false;
            return;
        }
        LogUtils.debug(debugTag, "handleUpdateRoomInfo " + roomInfo);
        // needAdmission is true only if this user is among the pending attendees with status
        // CALLING; the first entry with this user's id decides.
        boolean needAdmission = false;
        if (roomInfo.getPendingAttendees() != null && !roomInfo.getPendingAttendees().isEmpty()) {
            for (Attendee attendee : roomInfo.getPendingAttendees()) {
                if (userId == attendee.getId()) {
                    needAdmission = TextUtils.equals(attendee.getStatus(), Attendee.Status.CALLING.name());
                    break;
                }
            }
        }
        boolean calling = false;
        boolean afterAdmit = false;
        // A missing or empty attendee list sets afterAdmit; otherwise calling is set if this user
        // is among the attendees.
        if (roomInfo.getAttendees() == null || roomInfo.getAttendees().isEmpty()) {
            afterAdmit = true;
        } else {
            for (Attendee attendee : roomInfo.getAttendees()) {
                if (userId == attendee.getId()) {
                    calling = true;
                    break;
                }
            }
        }
        LogUtils.debug(debugTag, "handleUpdateRoomInfo result agreeMe = " + calling + " optionKey = " + callOptions.getKey() + " roomInfoKey = " + roomInfo.getKey());
        // Checked in this order: admitted, room emptied, still pending, rejected. Example: if the
        // user is an attendee but the options key is empty, the update only logs, and a later
        // update has to carry the key.
        if (calling) {
            if (!TextUtils.isEmpty(callOptions.getKey())) {
                // handleOldCall hands four flags to enterCall, which opens the call screen only
                // when isMsg is true.
                CallManager.getInstance().handleOldCall(userId, true, false, false, false, callOptions.getMeetingId(),
                        (isOffer, isMsg, isUserFloat, isUserFloatKeep) -> enterCall(isOffer, isMsg, isUserFloat, isUserFloatKeep));
            } else {
                LogUtils.debug(debugTag, "waiting msg decrypt");
            }
        } else if (afterAdmit) {
            CallManager.getInstance().endCall(userId, callOptions.getMeetingId());
            PopTipUtils.showShortToastRes(R.string.macall_finished);
            finish();
        } else if (needAdmission) {
            showWaitingAdmission();
        } else {
            // The rejection toast shows only if the user has not chosen to leave. The call ends
            // and the screen closes only when the update is a server push; otherwise the screen
            // stays open.
            if (!leaving) {
                PopTipUtils.showShortToast(getString(R.string.av_call_waiting_reject, roomInfo.getName()));
            }
            if (roomInfo.isUpdateServerPush()) {
                CallManager.getInstance().endCall(userId, callOptions.getMeetingId());
                finish();
            }
        }
    }

    @Override
    protected void showGroupAttendees(RoomInfo roomInfo) {
        // Collects the ids of all attendees except this user; they serve both as the fallback
        // title and as the adapter's list.
        List<Long> userIds = new ArrayList<>();
        for (Attendee attendee : roomInfo.getAttendees()) {
            if (userId == attendee.getId()) continue;
            userIds.add(attendee.getId());
        }
        // An unnamed room takes its title from the other attendees' display names; the invite line
        // uses this user's own display name.
        final String title = TextUtils.isEmpty(roomInfo.getName()) ? CallUtils.getDisplayNames(userIds, callOptions.getDialogId(), false) : roomInfo.getName();
        final String user = CallUtils.getUserDisplayNames(userId, callOptions.getDialogId());
        runOnUiThread(() -> {
            updateTitles(user, title, userIds);
        });
    }

    @Override
    protected void toggleCamera() {
        // Listener-only participants get a tip instead of a toggle; the same rule applies to the
        // mic.
        if (callOptions.isListener()) {
            PopTipUtils.showShortToastRes(R.string.meeting_remove_speaker_tip);
            return;
        }
        super.toggleCamera();
    }

    @Override
    protected void toggleMic() {
        if (callOptions.isListener()) {
            PopTipUtils.showShortToastRes(R.string.meeting_remove_speaker_tip);
            return;
        }
        super.toggleMic();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Gives the leave button a rounded red background built in code, with its radius from
        // BaseLayout.getDp22.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(BaseLayout.getDp22());
        drawable.setColor(Color.parseColor("#ff5454"));
        mTvLeave.setBackground(drawable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_av_call_waiting;
    }

    /**
     * super.finish runs first. Afterwards CallManager's waiting state is reset to user 0 and no
     * meeting, unless callEnded marks a hand-off to the mini float.
     */
    @Override
    public void finish() {
        super.finish();
        boolean ignore0 = callEnded;
        if (ignore0) return;
        CallManager.getInstance().setWaiting(0, null);
    }

    /**
     * The receiver is registered before the callOptions check, so it is active even on a screen
     * without options; onDestroy unregisters it either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelfAnswering = false;
        registerNetworkListener();
        if (callOptions == null) return;
        // Marks this user as waiting on the meeting, wires the leave button, then reports the
        // status waitingHandleLink.
        CallManager.getInstance().setWaiting(userId, callOptions.getMeetingId());
        mTvLeave.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                leaveWaiting();
            }
        });
        CallManager.getInstance().updateMeetingStatus(userId, callOptions.getMeetingId(), RoomInfo.MeetingStatus.waitingHandleLink);
    }

    @Override
    protected void onDestroy() {
        unregisterNetworkListener();
        super.onDestroy();
    }

    /**
     * Runnable entry that reports a failed join: it shows a toast and closes the screen.
     */
    @Override
    public void run() {
        PopTipUtils.showShortToastRes(R.string.av_call_join_failed);
        finish();
    }
}
