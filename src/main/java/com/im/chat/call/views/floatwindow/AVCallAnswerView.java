/*
 * Shows a floating incoming-call card where the user can answer or decline an audio or video call,
 * and switch the microphone and camera before joining. Construction inflates the layout and paints
 * the toggle icons from callOptions. It then starts a background load of the room details and
 * subscribes to the call view model's media events. A revoked status, a kick event on the event
 * bus, or the user's own attendee leaving the calling state makes CallFloatController close the
 * window. onDetachedFromWindow removes the observers and listeners added during setup, and it
 * stops the ringtone unless setNeedStopRing(false) was called.
 */
package com.im.chat.call.views.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.AppFileUtils;
import com.im.R;
import com.im.chat.call.CallConstants;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.helper.input.audiorecord.RomUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.glide.GlideUtils;
import com.im.common.pbManageCenter.Packet;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UserObject.UserListener so the avatar is redrawn when the inviter's user record
 * changes. callOptions, callViewModel, userId and logTag are inherited from BaseCallMiniView.
 */
@SuppressLint("NonConstantResourceId")
public class AVCallAnswerView extends BaseCallMiniView implements UserObject.UserListener {
    @BindView(com.dorlalor.im.R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_invite)
    TextView mTvInvite;
    @BindView(R.id.iv_head)
    ImageView mIvHead;
    @BindView(R.id.iv_mic)
    ImageView mIvMic;
    @BindView(R.id.iv_camera)
    ImageView mIvCamera;
    // 退出时是否需要停止铃声
    private boolean needStopRing = true;
    /**
     * Set on a worker thread by loadRoomInfo for the inviter. It is null until then, so
     * onUpdateHead and onDetachedFromWindow check it first.
     */
    private UserObject userObject;

    /**
     * Kept in a field so that the same instance passed to observeForever in onInitialized can be
     * removed in onDetachedFromWindow. A new method reference created there would not match it.
     */
    private final Observer<CallConstants.CallStatus> callStatusObserver = this::handleCallStatus;

    /**
     * callOptions and callViewModel must be set before init runs, because init reads callOptions
     * for the icons and onInitialized needs the view model.
     */
    public AVCallAnswerView(Context context, CallOptions options) {
        super(context, options.getUserId());
        this.callOptions = options;
        this.callViewModel = CallManager.getInstance()
            .getViewModelFor(userId, callOptions.getMeetingId());
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_av_call_answer, this);
        ButterKnife.bind(this, view);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(BaseLayout.getDp14());
        background.setColor(Color.parseColor("#1c1c1e"));
        view.setBackground(background);
        view.setPadding(0, 0, 0, BaseLayout.getDp16());

        // loadRoomInfo returns at once and fills in the title later. onInitialized runs last, so
        // observing starts only after the views are bound.
        updateToggleIcons();
        loadRoomInfo();
        onInitialized();
    }

    private void handleCallStatus(final CallConstants.CallStatus status) {
        // && binds tighter than ||, so the call closes on a revoked status when either the meeting
        // id matches, or both the dialog id and the message id match. For example, a different
        // meeting id with the same dialog but another message id leaves the window open.
        if (TextUtils.equals(status.status, "revoked") && (
            TextUtils.equals(callOptions.getMeetingId(), status.meetingId)
                || TextUtils.equals(status.dialogId, callOptions.getDialogId())
                && status.messageId == callOptions.getMsgId()
        )) {
            LogUtils.debug(logTag, "handleCallStatus call revoked " + status);
            CallFloatController.getInstance().closeAnswerFloatWindow();
        }
    }

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
     * The meeting id travels as an extra, and the intent is routed through UserIntentHelper for
     * this userId.
     */
    private void openCallActivity() {
        final TargetIntent intent = new TargetIntent(CallActivity.class);
        if (!(getContext() instanceof Activity)
        ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_meeting_id", callOptions.getMeetingId());
        UserIntentHelper.startMainActivity(getContext(), userId, intent);
    }

    /**
     * Static entry used by AVCallAnswerEventListener. An InterruptedException restores the
     * thread's interrupt flag instead of being dropped.
     */
    static void handleEvent(AVCallAnswerView view, EventBus.Event event) {
        try {
            view.handleKickedEvent(event);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handleKickedEvent(final EventBus.Event inputEvent) throws InterruptedException {
        final String kickedAction = (String) inputEvent.target;
        String meetingId = (String) inputEvent.payload;
        // All three must hold: the event's delay field equals userId, target is the kick action,
        // and payload is this meeting id. A kick for another meeting or another user leaves the
        // window open.
        if (inputEvent.delay == userId && TextUtils.equals(
            kickedAction,
            "meeting_call_kicked"
        ) && TextUtils.equals(meetingId, callOptions.getMeetingId())) {
            LogUtils.debug(logTag, "receiver kicked event finish");
            CallFloatController.getInstance().closeAnswerFloatWindow();
        }
    }

    /**
     * Subscribes with logTag as the key, so unregisterKickedListener removes the same
     * subscription. This is called on each attach.
     */
    private void registerKickedListener() {
        final EventBus eventBus = EventBus.getInstance();
        eventBus.subscribe("meeting_call_kicked", logTag, false,
            new AVCallAnswerEventListener(this));
    }

    private void unregisterKickedListener() {
        final EventBus eventBus = EventBus.getInstance();
        eventBus.unsubscribe("meeting_call_kicked", logTag);
    }

    private void loadRoomInfo() {
        // Runs on a worker thread. It reads the room, splits the attendees into this user's
        // inviter and everyone else, then passes the results to the UI thread.
        TaskRunner.execute(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                RoomInfo roomInfo = CallManager.getInstance()
                    .getRoomInfo(userId, callOptions.getMeetingId());
                // With no room or no attendee list, the title, invite text and avatar keep their
                // current content.
                if (roomInfo == null || roomInfo.getAttendees() == null) {
                    return;
                }

                List<Long> others = new ArrayList<>();
                // A one-element array lets the loop write a value that the UI lambda can still
                // read, since the lambda needs effectively final locals. It stays 0 if no attendee
                // matches.
                long[] inviter = new long[1];
                for (Attendee attendee : roomInfo.getAttendees()) {
                    // An attendee matching either the real id or the anonymous id counts as this
                    // user, and its inviter is taken. With several matches the last one wins. All
                    // other attendees go into others for the fallback title.
                    if (attendee.getId() == userId
                        || attendee.getId() == callOptions.getAnonymousUserId()
                    ) {
                        inviter[0] = attendee.getInviter();
                    } else {
                        others.add(attendee.getId());
                    }
                }

                String name;
                // When the room has no name, the title is built from the other attendees' display
                // names.
                if (TextUtils.isEmpty(roomInfo.getName())) {
                    name = CallUtils.getDisplayNames(others, callOptions.getDialogId(), false);
                } else {
                    name = roomInfo.getName();
                }
                // update inviter value to userObject
                userObject = Depot.getUserObject((int) userId, callOptions.getDialogId(), (int) inviter[0], callOptions.getGroupId(), BaseLayout.getDp12());
                if (userObject != null)
                    userObject.addListener(AVCallAnswerView.this);
                String finalName = CallUtils.getUserDisplayNames(inviter[0], callOptions.getDialogId());
                // Views may only be changed on the UI thread, so the text and avatar updates are
                // posted there.
                BaseAndroidUtilities.runOnUiThread(() -> updateUi(inviter, finalName, name));
            }

            private void updateUi(long[] inviter, String inviterName, String name) {
                onUpdateHead((int) inviter[0]);
                mTvInvite.setText(getResources().getString(R.string.av_call_invite_join_call, inviterName));
                mTvTitle.setText(name);
            }
        });
    }

    private void updateToggleIcons() {
        mIvMic.setImageResource(callOptions.isMic() ? R.drawable.av_call_mic_unmute : R.drawable.av_call_mic_mute);
        mIvCamera.setImageResource(callOptions.isCamera() ? R.drawable.av_call_camera_open : R.drawable.av_call_camera_close);
    }

    @Override
    protected void onDrag(MotionEvent event, WindowManager.LayoutParams layoutParams) {
        // Moves the card vertically only, then clamps it between getDp32 from the top and getDp32
        // above the bottom. Example: with a height of 2000 px, a card of 300 px and getDp32 of 96
        // px, y is kept within 96..1604, so a drag to 1700 stops at 1604.
        final int original = layoutParams.y;
        layoutParams.y = (int) (original + (event.getRawY() - lastTouch.y));
        layoutParams.y = Math.max(layoutParams.y, BaseLayout.getDp32());
        layoutParams.y = Math.min(layoutParams.y, getResources().getDisplayMetrics().heightPixels - getMeasuredHeight() - BaseLayout.getDp32());
    }

    @Override
    protected void onCallStatus(CallConstants.CallStatus status) {
        super.onCallStatus(status);

        // Here any revoked status closes the window, with no meeting or message check, unlike
        // handleCallStatus.
        if (TextUtils.equals(status.status, "revoked")) {
            CallFloatController.getInstance().closeAnswerFloatWindow();
        }
    }

    public String getMeetingId() {
        // Returns null while no options are set.
        return callOptions == null ? null : callOptions.getMeetingId();
    }

    @Override
    protected void onRoomInfoUpdate(RoomInfo roomInfo) {
        super.onRoomInfoUpdate(roomInfo);

        // Closes when an attendee list exists and this user is either absent from it or no longer
        // CALLING. The room info is reloaded afterwards in every case.
        if (roomInfo.getAttendees() != null) {
            final Attendee attendee = roomInfo.getMe();
            if (attendee == null || attendee.getStatusEnum() != Attendee.Status.CALLING)
                CallFloatController.getInstance().closeAnswerFloatWindow();
        }
        loadRoomInfo();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();

        // Without a view model no media events are observed, and onDetachedFromWindow likewise
        // skips the removal.
        if (callViewModel == null) {
            return;
        }
        // observeForever has no lifecycle owner, so the observer stays active until it is removed
        // in onDetachedFromWindow.
        callViewModel.getMediaEventLiveData().observeForever(callStatusObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerKickedListener();
    }

    @OnClick({R.id.iv_decline, R.id.iv_answer, R.id.iv_camera, R.id.iv_mic})
    void onClick(View view) {
        switch (view.getId()) {
            // The mic and camera taps flip the flags in callOptions and repaint the icons. Nothing
            // else happens until the call is answered.
            case R.id.iv_mic:
                callOptions.setMic(!callOptions.isMic());
                updateToggleIcons();
                break;
            case R.id.iv_camera:
                callOptions.setCamera(!callOptions.isCamera());
                updateToggleIcons();
                break;
            case R.id.iv_answer:
                CallFloatController.getInstance().stopRingtoneInternal();
                // With background-start permission, every float view is removed and CallActivity
                // opens 100 ms later on the UI thread. Without it, the app's settings page opens
                // with a toast and the card stays.
                if (RomUtils.hasBackgroundStartPermission(getContext())) {
                    CallFloatController.getInstance()
                        .removeAllFloatViews();
                    BaseAndroidUtilities.runOnUiThread(() -> openCallActivity(), 100);
                } else {
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    // Started from BaseActivity.instance, not from this view's context.
                    BaseActivity.instance.startActivity(intent);
                    PopTipUtils.showShortToastRes(R.string.permission_start_activity);
                }
                break;
            case R.id.iv_decline:
                CallFloatController.getInstance().stopRingtoneInternal();
                // Both outcomes close the window. On error, the message for the code, or a default
                // message, is shown first.
                CallManager.getInstance().getMeetingService().rejectMeeting(userId, callOptions.getMeetingId(), false,
                    new CallListeners.ResultCallback<Object>() {
                        @Override
                        public void onError(int code, Packet packet, Throwable ex, boolean isDefault) {
                            PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(code, isDefault));
                            CallFloatController.getInstance().closeAnswerFloatWindow();
                        }

                        @Override
                        public void onSuccess(Object resultInfo) {
                            CallFloatController.getInstance().closeAnswerFloatWindow();
                        }
                    });
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (needStopRing) {
            CallFloatController.getInstance().stopRingtoneInternal();
        }
        if (userObject != null)
            userObject.removeListener(this);
        unregisterKickedListener();
        if (callViewModel != null) {
            callViewModel.getMediaEventLiveData().removeObserver(callStatusObserver);
        }
    }

    @Override
    public void onUpdateHead(int uid) {
        if (userObject != null) {
            if (AppFileUtils.pathExists(userObject.getSourcePath())) {
                GlideUtils.withView(mIvHead).load(userObject.getSourcePath())
                    .centerCrop().placeholder(new ColorDrawable(Color.BLACK)).into(mIvHead);
            } else if (!TextUtils.isEmpty(userObject.getName()))
                mIvHead.setImageDrawable(new AvatarDrawable(userObject.getName().toString(), userObject.getUserId()));
        }
    }

    /**
     * Name updates leave the card unchanged.
     */
    @Override
    public void onUpdateName(int uid, CharSequence finalName) {
    }

    @Override
    public void onUpdateNickName(int uid, CharSequence nn) {
        // Nickname and identity updates are forwarded to UserListenerNotifier with this view as
        // the listener.
        UserListenerNotifier.notifyUserNote(this, uid, nn);
    }

    @Override
    public void onUpdateIdentityId(int uid, String userUid) {
        UserListenerNotifier.notifyUserIdentity(this, uid, userUid);
    }

    /**
     * Replaces the options without repainting the icons or reloading the room.
     */
    public void setCreateOptions(CallOptions callOptions) {
        this.callOptions = callOptions;
    }

    /**
     * Passing false makes a later detach leave the ringtone playing.
     */
    public void setNeedStopRing(boolean needStopRing) {
        this.needStopRing = needStopRing;
    }
}
