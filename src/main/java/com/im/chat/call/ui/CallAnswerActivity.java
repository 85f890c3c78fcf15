/*
 * Runs the incoming-call screen for one meeting, where the user can set camera, mic and speaker
 * before answering or declining. onCreate reads the meeting id, loads the call options from
 * CallManager, picks the private or group layout, subscribes to event-bus events and observes the
 * meeting's view model, whose room updates fill in the caller or attendee list. Answering goes
 * through CallManager's old-call check, then runtime permissions, then a short fade animation that
 * starts CallActivity and finishes. finish() does the teardown and ends the call unless
 * navigatingToAvCall was set first, so any path that hands the call on must set that flag before
 * finishing.
 */
package com.im.chat.call.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.common.pbManageCenter.Packet;
import com.im.R;
import com.im.chat.call.CallAudioManager;
import com.im.chat.call.CallConstants;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.AnswerAvatarAdapter;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.utils.CallEglUtils;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.views.dialog.AudioOutputDialog;
import com.im.chat.call.viewmodel.CallingAnimView;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.common.notice.NoticeManager3;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.util.ScreenUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceViewRenderer;

/**
 * Incoming-call activity; every button is routed through its own onClick switch on the view id.
 */
@SuppressLint("NonConstantResourceId")
public class CallAnswerActivity extends AbsCallActivity implements View.OnClickListener {

    @BindView(com.dorlalor.im.R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_answer)
    TextView mTvAnswer;
    @BindView(R.id.tv_decline)
    TextView mTvDecline;
    @BindView(R.id.iv_switch_camera)
    ImageView mIvSwitchCamera;
    @BindView(R.id.surface_renderer)
    SurfaceViewRenderer mSurfaceRenderer;
    @BindView(R.id.rv_answer)
    RecyclerView mRvAnswer;
    @BindView(R.id.iv_shrink)
    View mShrinkView;
    @BindView(R.id.tv_invite)
    TextView mTvInvite;
    @BindView(R.id.tv_speaker)
    TextView mTvSpeaker;
    @BindView(R.id.tv_mic)
    TextView mTvMic;
    @BindView(R.id.tv_camera)
    TextView mTvCamera;
    @BindView(R.id.layout_private)
    View mLayoutPrivate;
    @BindView(R.id.private_iv_head)
    HeadImageView mPrivateHeadImageView;
    @BindView(R.id.private_name)
    TextView mPrivateName;
    @BindView(R.id.private_answer)
    TextView mPrivateAnswer;
    @BindView(R.id.layout_group)
    View mLayoutGroup;
    @BindView(R.id.private_anim_view)
    CallingAnimView mPrivateCallingAnimView;
    /**
     * Taken from CallManager for this user and meeting in init; it stays null until init runs, so
     * toggleSpeaker and answerCall depend on onCreate having got that far.
     */
    private CallViewModel callViewModel;
    /**
     * Set only by loadPrivateContact when the peer's contact is found; it stays 0 for group calls,
     * and onClick uses that to decide whether to ask for a speaker choice.
     */
    private long contactId;
    private String displayName;
    protected AnswerAvatarAdapter attendeeAdapter;
    /**
     * Starts true and is only read when an EVENT_CURRENT_NO_MEETING event arrives, which closes
     * the screen only while it is true.
     */
    protected boolean isSelfAnswering = true;
    /**
     * When true, finish() keeps the call alive (no audio release, no endCall); it is set just
     * before handing off to the call screen or the mini float window.
     */
    protected boolean navigatingToAvCall;
    /**
     * Guards initSurfaceRenderer so the renderer and capture are set up once, on the first camera
     * toggle.
     */
    private boolean surfaceInitialized;
    /**
     * True when another meeting is in progress and overlay permission is missing; it changes what
     * onPermissionGranted does.
     */
    private boolean pendingOldCall;
    /**
     * Audio manager from init; used for the volume keys and the audio output dialog, and may be
     * null.
     */
    private CallAudioManager audioManager;
    /**
     * For group calls, the inviter of the current user's attendee entry; for private calls, the
     * other attendee's id; 0 when none is found.
     */
    private long inviterId;

    /**
     * Starts the screen for a meeting id; from a non-Activity context Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(Context context, String meetingId) {
        Intent intent = new Intent(context, CallAnswerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_meeting_id", meetingId);
        context.startActivity(intent);
    }

    protected int getLayoutId() {
        return R.layout.activity_av_call_answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags go on before setContentView so the screen stays lit, shows over the lock
        // screen and draws under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // From Android P, content is laid out into the display cutout and the system bars are
        // hidden, giving a full-screen incoming call view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            WindowCutoutUtils.setCutoutMode(attr, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attr);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        String meetingId = getIntent().getStringExtra("extra_meeting_id");
        // Without a meeting id nothing can be loaded, so the user gets a data-error toast and the
        // screen closes.
        if (TextUtils.isEmpty(meetingId)) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            finish();
            return;
        }
        // No stored options for this meeting means the call is already gone; finish() then skips
        // endCall because callOptions is null.
        callOptions = CallManager.getInstance().getCallOptions(userId, meetingId);
        if (callOptions == null) {
            finish();

            return;
        }
        // setShowWhenLocked replaces the window flag from Android 8.1; older versions still use
        // the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (callOptions.isPrivate()) {
            mLayoutGroup.setVisibility(View.GONE);
            mLayoutPrivate.setVisibility(View.VISIBLE);
            mPrivateCallingAnimView.startRipples();
        } else {
            mLayoutGroup.setVisibility(View.VISIBLE);
            mLayoutPrivate.setVisibility(View.GONE);
        }
        // Records this meeting as the one being answered; finish() clears it again with (0, null).
        CallManager.getInstance().setAnswerInfo(userId, callOptions.getMeetingId());
        // Event subscriptions are made before init so that kick, end or mini-window events that
        // arrive during setup are handled.
        registerNetworkListener();
        init();
        // The incoming-call notification is cancelled because this screen now stands in for it.
        NoticeManager3.cancelNotification(callOptions.getNoticeId());
        CallFloatController.getInstance().closeAnswerFloatWindowWithRing(false);
        // May show the overlay permission dialog when another meeting is already running.
        checkPendingOldCall();
        stopCallSound();
        CallManager.getInstance().updateMeetingStatus(userId, callOptions.getMeetingId(), RoomInfo.MeetingStatus.waitingAnswer);
    }

    /**
     * Wires all buttons, creates the attendee adapter and draws the initial mic and camera state;
     * it runs from init, before refreshRoomInfo fills the views.
     */
    protected void initViews() {
        mTvSpeaker.setOnClickListener(this);
        mTvMic.setOnClickListener(this);
        // The camera button is shown only while CallManager does not report the call as ready.
        mTvCamera.setVisibility(CallManager.getInstance().isCallReady(userId) ? View.GONE : View.VISIBLE);
        mTvCamera.setOnClickListener(this);
        findViewById(R.id.iv_switch_camera).setOnClickListener(this);
        mTvDecline.setOnClickListener(this);
        mTvAnswer.setOnClickListener(this);
        mShrinkView.setOnClickListener(this);
        attendeeAdapter = new AnswerAvatarAdapter();
        mRvAnswer.setAdapter(attendeeAdapter);
        updateMediaButtons();
        mTvSpeaker.setMaxWidth(ScreenUtils.getScreenHeight() / 3);
        mTvMic.setMaxWidth(ScreenUtils.getScreenHeight() / 3);
        mTvCamera.setMaxWidth(ScreenUtils.getScreenHeight() / 3);
    }

    protected void stopCallSound() {
        CallFloatController.getInstance().startRinging();
    }

    /**
     * Returns quietly when the room or its attendees are not loaded yet; the room LiveData
     * observer calls this again on each change.
     */
    protected void refreshRoomInfo() {
        RoomInfo roomInfo = CallManager.getInstance().getRoomInfo(userId, callOptions.getMeetingId());
        if (roomInfo == null || roomInfo.getAttendees() == null) {
            return;
        }
        if (roomInfo.isPrivate()) {
            loadPrivateContact(roomInfo);
        } else {
            showGroupAttendees(roomInfo);
        }
    }

    /**
     * Fills the group layout: the title is the room name, or, when that is empty, the joined names
     * of the other attendees who are calling or active. The invite line names whoever invited the
     * current user. Example: attendees self, A CALLING, B with another status, C ACTIVE give the
     * avatar list [A, C].
     */
    protected void showGroupAttendees(RoomInfo roomInfo) {
        List<Long> mAttendees = new ArrayList<>();
        for (Attendee attendee : roomInfo.getAttendees()) {
            if (userId == attendee.getId()) {
                continue;
            }
            if (attendee.getId() == callOptions.getAnonymousUserId()) {
                continue;
            }
            if (TextUtils.equals(attendee.getStatus(), Attendee.Status.CALLING.name())
                    || TextUtils.equals(attendee.getStatus(), Attendee.Status.ACTIVE.name())) {
                // 只统计呼叫中或通话中的成员
                mAttendees.add(attendee.getId());
            }
        }
        // An empty room name falls back to names built from the filtered attendee ids for this
        // dialog.
        String meetingName = TextUtils.isEmpty(roomInfo.getName())
                ? CallUtils.getDisplayNames(mAttendees, callOptions.getDialogId(), false)
                : roomInfo.getName();

        // One-slot holder for the inviter id; it stays 0 when neither the user nor the anonymous
        // id appears in the list.
        long[] mUid = new long[1];
        for (Attendee attendee : roomInfo.getAttendees()) {
            // The anonymous user id is accepted too, so a user who joined anonymously still gets
            // an inviter shown.
            if (attendee.getId() == userId || attendee.getId() == callOptions.getAnonymousUserId()) {
                this.inviterId = attendee.getInviter();
                mUid[0] = this.inviterId;
                break;
            }
        }
        String users = CallUtils.getUserDisplayNames(mUid[0], callOptions.getDialogId());
        mTvInvite.setText(getString(R.string.av_call_invite_join_call, users));
        mTvTitle.setText(meetingName);
        if (attendeeAdapter != null) {
            // The inviter is marked in the adapter through setSpeakingUserId.
            attendeeAdapter.setSpeakingUserId(mUid[0]);
            // Changing adapter data while RecyclerView is computing a layout is not allowed, so
            // the update is posted to run after the current layout pass.
            if (mRvAnswer.isComputingLayout()) {
                mRvAnswer.post(() -> submitAttendees(mAttendees));
            } else {
                attendeeAdapter.setUserIds(mAttendees);
            }
        }
    }

    private void submitAttendees(List<Long> attendees) {
        attendeeAdapter.setUserIds(attendees);
    }

    @Override
    protected boolean interceptBackPress() {
        return true;
    }

    protected void onRoomInfoChanged(RoomInfo roomInfo) {
        refreshRoomInfo();
    }

    /**
     * Private rooms have two attendees; the loop keeps the last attendee that is not the user,
     * which is the peer. A missing peer or contact leaves the name and avatar unset and contactId
     * at 0.
     */
    private void loadPrivateContact(RoomInfo roomInfo) {
        long contactId = 0L;
        for (Attendee attendee : roomInfo.getAttendees()) {
            if (userId == attendee.getId()) {
                continue;
            }
            contactId = attendee.getId();
        }
        this.inviterId = contactId;
        if (contactId == 0) {
            return;
        }
        ContactBean contact = ContactManager.getInstance(userId).getContact(contactId);
        if (contact == null) {
            return;
        }
        this.contactId = contact.getContactIdL();
        displayName = contact.getDisplayName();
        // runOnUiThread runs the view update at once on the main thread and otherwise posts it
        // there.
        runOnUiThread(this::showPrivateUser);
    }

    private void showPrivateUser() {
        mPrivateHeadImageView.loadBuddyAvatar((int) contactId, displayName, true);
        mPrivateName.setText(displayName);
    }

    /**
     * With a pending old call, it only silences all call sounds. Otherwise it tries to move the
     * answer into the mini float window for this meeting, keyed by the inviter or, when that is 0,
     * the user's own id. The flag is set before finish so the call survives, and it is cleared
     * again when the window could not be shown.
     */
    @Override
    protected void onPermissionGranted() {
        if (pendingOldCall) {
            CallManager.getInstance().stopCallSoundForAll();
        } else {
            navigatingToAvCall = true;
            String meetingId = callOptions.getMeetingId();
            long contactId = this.inviterId == 0 ? userId : this.inviterId;
            CallFloatController controller = CallFloatController.getInstance();
            if (controller.showAnswerMiniFloatWindow(meetingId, contactId)) {
                finish();
            } else {
                navigatingToAvCall = false;
            }
        }
    }

    /**
     * Both ringtone stop calls run first so the ring ends even when the rest of teardown takes
     * time.
     */
    @Override
    public void finish() {
        CallFloatController.getInstance().stopRingtoneInternal();
        CallFloatController.getInstance().stopRingtone();
        CallManager.getInstance().setAnswerInfo(0, null);
        // The renderer is released and nulled, so camera callbacks that arrive later see null and
        // return early.
        CallFloatController.getInstance().releaseRenderer(mSurfaceRenderer);
        if(mSurfaceRenderer != null) {
            mSurfaceRenderer.release();
            mSurfaceRenderer = null;
        }
        super.finish();
        // Only a real exit (decline, kick, revoke, end) releases audio and ends the call;
        // hand-offs set navigatingToAvCall and skip this.
        if (!navigatingToAvCall) {
            CallFloatController.getInstance().releaseCallAudioManager();
            if (callOptions != null) {
                CallManager.getInstance().endCall(userId, callOptions.getMeetingId());
            }
        }
        // Unsubscribes the same four event types that registerNetworkListener added under
        // debugTag.
        EventBus.getInstance().cancelEventsFor("meeting_call_kicked", debugTag);
        EventBus.getInstance().unsubscribe("meeting_call_kicked", debugTag);
        EventBus.getInstance().unsubscribe("EVENT_TO_MINI_ANSWER", debugTag);
        EventBus.getInstance().unsubscribe("EVENT_CURRENT_NO_MEETING", debugTag);
        EventBus.getInstance().unsubscribe("EVENT_END_ANSWER", debugTag);
        // The private layout's ripple animation is stopped because onCreate started it for private
        // calls.
        if(mPrivateCallingAnimView != null) {
            mPrivateCallingAnimView.stopRipples();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_speaker:
                toggleSpeaker();
                break;
            case R.id.tv_mic:
                toggleMic();
                break;
            case R.id.tv_camera:
                toggleCamera();
                break;
            case R.id.iv_switch_camera:
                switchCamera();
                break;
            case R.id.tv_decline:
                declineCall(true);
                break;
            case R.id.tv_answer:
                // A private call with a known contact is answered at once with false; otherwise
                // the choose-speaker dialog's boolean result is passed to answerCall.
                if (contactId > 0) {
                    answerCall(false);
                } else {
                    CallManager.getInstance().showChooseSpeakerDialog(this, callOptions,
                            isSpeaker -> answerCall((boolean) isSpeaker));
                }
                break;
            case R.id.iv_shrink:
                // Shrinking goes through the permission check, which on success leads to
                // onPermissionGranted and the mini float window.
                checkPermissionAndProceed();
                break;
            default:
                break;
        }
    }

    /**
     * The renderer is set up before the permission prompt, once only. On grant the camera flag is
     * flipped: turning it on shows the preview, mirrored for the front camera, and attaches
     * capture; turning it off hides the preview and stops capture. A renderer already released by
     * finish ends the callback early.
     */
    protected void toggleCamera() {
        initSurfaceRenderer();
        AndroidMPermissionHelper.requestPermissions(this, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean userGranted) {
                if(mSurfaceRenderer == null) {
                    return;
                }
                callOptions.setCamera(!callOptions.isCamera());
                if (callOptions.isCamera()) {
                    mSurfaceRenderer.setVisibility(View.VISIBLE);
                    mSurfaceRenderer.setMirror(callOptions.isCameraFront());
                    attachCameraRenderer();
                    LogUtils.debug(debugTag, "setMirror tv_camera true");
                } else {
                    mSurfaceRenderer.setVisibility(View.GONE);
                    CallFloatController.getInstance().stopCapture2();
                }
                updateMediaButtons();
            }

            @Override
            public void onDenied() {
                PopTipUtils.showShortToastRes(R.string.permission_camera);
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Does nothing while the camera is off. The switch result arrives asynchronously, so a
     * finished activity or released renderer is checked before the view is touched.
     */
    private void switchCamera() {
        if (callOptions.isCamera()) {
            CallFloatController.getInstance().switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(CallAnswerActivity.this) || mSurfaceRenderer == null) {
                        return;
                    }
                    LogUtils.debug(debugTag, "setMirror onCameraSwitchDone " + callOptions.isCameraFront());
                    // The stored front-camera flag is toggled and the mirroring is applied again,
                    // so the front camera preview stays mirrored.
                    callOptions.setCameraFront(!callOptions.isCameraFront());
                    mSurfaceRenderer.setMirror(callOptions.isCameraFront());
                }

                @Override
                public void onCameraSwitchError(String errorDescription) {
                    LogUtils.error(debugTag, "onCameraSwitchError " + errorDescription);
                }
            });
        }
    }

    /**
     * Only the stored option and the button's look change here.
     */
    protected void toggleMic() {
        callOptions.setMic(!callOptions.isMic());
        updateMediaButtons();
    }

    /**
     * An enabled mic or camera gets a white icon and label; a disabled one gets a tinted icon and
     * #99ffffff text, which is white at alpha 0x99 (153 of 255). Each label names the action a tap
     * will take, e.g. "mute" while the mic is on.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateMediaButtons() {
        int unSelectColor = Color.parseColor("#99ffffff");
        mTvMic.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                callOptions.isMic()
                        ? getDrawable(R.drawable.av_call_mic_unmute)
                        : ScreenUtils.tintDrawable(getDrawable(R.drawable.av_call_mic_mute), unSelectColor),
                null, null);
        mTvMic.setTextColor(callOptions.isMic() ? Color.WHITE : unSelectColor);
        mTvMic.setText(callOptions.isMic() ? R.string.av_call_mute : R.string.av_call_unmute);

        mTvCamera.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                callOptions.isCamera()
                        ? getDrawable(R.drawable.av_call_camera_open)
                        : ScreenUtils.tintDrawable(getDrawable(R.drawable.av_call_camera_close), unSelectColor),
                null, null);
        mTvCamera.setTextColor(callOptions.isCamera() ? Color.WHITE : unSelectColor);
        mTvCamera.setText(callOptions.isCamera() ? R.string.av_call_close_camera : R.string.av_call_open_camera);

        // The switch-camera button appears only while the camera is on.
        mIvSwitchCamera.setVisibility(callOptions.isCamera() ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateSpeakerView(AudioDevice audioDevice) {
        LogUtils.debug(debugTag, "updateSpeakerView, audioDevice: " + audioDevice);
        if (audioDevice == null) {
            return;
        }
        callOptions.setAudioDevice(audioDevice);
        switch (audioDevice) {
            // A wired headset and the loudspeaker share the "speaker open" look; the earpiece gets
            // the dimmed one.
            case WIRED_HEADSET:
            case SPEAKER:
                mTvSpeaker.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.av_call_speaker_open), null, null);
                mTvSpeaker.setTextColor(Color.WHITE);
                break;
            case EARPIECE:
                Drawable drawable = ScreenUtils.tintDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.av_call_speaker_close)
                        , ContextCompat.getColor(getApplicationContext(), R.color.color_day_99_ffffff));
                mTvSpeaker.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                mTvSpeaker.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_day_99_ffffff));
                break;
            case BLUETOOTH:
                mTvSpeaker.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.av_call_speaker_bluetooth), null, null);
                mTvSpeaker.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }

    /**
     * Marks that the user chose the output. With no audio manager even after trying to create one,
     * it only flips speaker and earpiece in the view model. With a wired or Bluetooth headset
     * there are more than two outputs, so a picker dialog opens. Example: device SPEAKER and no
     * headset moves the view model and the manager to EARPIECE, and the observer then redraws the
     * button.
     */
    private void toggleSpeaker() {
        callOptions.setUserChangeSpeaker(true);
        // The current device is read before any manager is created, so the flip is based on what
        // the view shows.
        AudioDevice audioDevice = callViewModel.getAudioDeviceLiveData().getValue();
        CallAudioManager audioManager1 = CallFloatController.getInstance().getCallAudioManager();
        if (audioManager1 == null) {
            audioManager1 = CallFloatController.getInstance().initCallAudioManager(getApplicationContext(), callViewModel, callOptions.getAudioDevice());
        }
        if (audioManager1 == null) {
            if (audioDevice == AudioDevice.SPEAKER) {
                callViewModel.setAudioDevice(AudioDevice.EARPIECE);
            } else if (audioDevice == AudioDevice.EARPIECE) {
                callViewModel.setAudioDevice(AudioDevice.SPEAKER);
            } else {
                showAudioOutputDialog();
            }
            return;
        }
        if (audioManager1.isWiredHeadsetConnected() || audioManager1.hasBluetoothHeadset()) {
            showAudioOutputDialog();
        } else if (audioDevice == AudioDevice.SPEAKER) {
            callViewModel.setAudioDevice(AudioDevice.EARPIECE);
            audioManager1.selectAudioDevice(AudioDevice.EARPIECE);
        } else if (audioDevice == AudioDevice.EARPIECE) {
            callViewModel.setAudioDevice(AudioDevice.SPEAKER);
            audioManager1.selectAudioDevice(AudioDevice.SPEAKER);
        } else {
            showAudioOutputDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is not captured while the screen is in the background; onResume attaches it
        // again.
        if (callOptions.isCamera()) {
            CallFloatController.getInstance().stopCapture2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirroring is set again on return, since the renderer may have been recreated or its
        // state reset.
        if (callOptions.isCamera()) {
            if(mSurfaceRenderer != null) {
                mSurfaceRenderer.setMirror(callOptions.isCameraFront());
            }
            attachCameraRenderer();
        } else {
            // With the camera off, capture is stopped again in case it was started elsewhere.
            CallFloatController.getInstance().stopCapture2();
        }
    }

    private void attachCameraRenderer() {
        // Tries to reuse the existing capture with this renderer; when that fails, capture is set
        // up again and resumed after 200 ms. The delayed task is a static method, so it holds no
        // reference to the activity.
        if (!CallFloatController.getInstance().resumeCaptureWithRenderer(mSurfaceRenderer)) {
            // 恢复失败时重新初始化摄像头采集
            CallFloatController.getInstance().initCapture2(getApplicationContext(), mSurfaceRenderer);
            mTvCamera.postDelayed(CallAnswerActivity::restartCameraPreview, 200);
        }
    }

    private void initSurfaceRenderer() {
        if (surfaceInitialized) {
            return;
        }
        surfaceInitialized = true;
        // The renderer shares the call's EGL context, and capture is tied to it right after.
        mSurfaceRenderer.init(CallEglUtils.getEglContext(), null);
        CallFloatController.getInstance().initCapture2(getApplicationContext(), mSurfaceRenderer);
    }

    private static void restartCameraPreview() {
        CallFloatController callUtils = CallFloatController.getInstance();
        callUtils.resumeCapture2();
    }

    /**
     * Views are set up before the room is read so refreshRoomInfo has targets. The LiveData
     * observers are tied to this activity's lifecycle, so they stop by themselves on destroy and
     * receive the latest value once the activity starts.
     */
    private void init() {
        initViews();
        refreshRoomInfo();
        callViewModel = CallManager.getInstance().getViewModelFor(userId, callOptions.getMeetingId());
        // 通话被撤回时关闭页面
        callViewModel.getMediaEventLiveData().observe(this, this::handleCallStatus);
        callViewModel.getRoomInfoLiveData().observe(this, this::onRoomInfoChanged);
        callViewModel.getAudioDeviceLiveData().observe(this, this::updateSpeakerView);
        // The manager starts with the audio device stored in callOptions.
        audioManager = CallFloatController.getInstance().initCallAudioManager(getApplicationContext(), callViewModel, callOptions.getAudioDevice());
    }

    private void registerNetworkListener() {
        // All four event types share one listener, and all are tagged with debugTag so finish can
        // remove them by the same tag.
        CallAnswerEventListener callAnswerEventListener = new CallAnswerEventListener(this);
        EventBus.getInstance().subscribe("meeting_call_kicked", debugTag, false, callAnswerEventListener);
        EventBus.getInstance().subscribe("EVENT_TO_MINI_ANSWER", debugTag, false, callAnswerEventListener);
        EventBus.getInstance().subscribe("EVENT_CURRENT_NO_MEETING", debugTag, false, callAnswerEventListener);
        EventBus.getInstance().subscribe("EVENT_END_ANSWER", debugTag, false, callAnswerEventListener);
    }

    /**
     * Static entry point that the event listener calls with the activity instance.
     */
    public static void onEventReceived(CallAnswerActivity activity, EventBus.Event event) {
        activity.showNetworkUnavailableToast(event);
    }

    /**
     * Fields of the event are reused: target carries the event type, payload the meeting id and
     * delay the user id. Events for another user are ignored. A kick closes only this meeting's
     * screen, the mini event starts the shrink path, no-meeting closes while isSelfAnswering, and
     * end-answer rejects without waiting for the reply and closes.
     */
    private void showNetworkUnavailableToast(EventBus.Event event) {
        String eventType = (String) event.target;
        String meetingId = (String) event.payload;
        long mUserId = event.delay;
        if (mUserId != CurrentUser.getUserId()) {
            return;
        }
        if (TextUtils.equals(eventType, "meeting_call_kicked") && TextUtils.equals(meetingId, callOptions.getMeetingId())) {
            LogUtils.debug(debugTag, "receiver kicked event finish");
            finish();
        } else if (TextUtils.equals(eventType, "EVENT_TO_MINI_ANSWER")) {
            checkPermissionAndProceed();
        } else if (TextUtils.equals(eventType, "EVENT_CURRENT_NO_MEETING") && isSelfAnswering) {
            LogUtils.debug(debugTag, "receiver current no meeting event,finish");
            finish();
        } else if (TextUtils.equals(eventType, "EVENT_END_ANSWER")) {
            LogUtils.debug(debugTag, "receiver end answer event");
            declineCall(false);
            finish();
        }
    }

    /**
     * Stops the ring, ends the call on this side and then rejects on the server. With refreshUI
     * the screen closes when the reply arrives; on error it also shows a toast and records
     * "reject" through setMeetingNames. Without refreshUI the caller must finish, as the
     * end-answer event does.
     */
    private void declineCall(boolean refreshUI) {
        CallFloatController.getInstance().stopRingtoneInternal();
        if (callOptions == null) {
            finish();
            return;
        }
        CallManager.getInstance().endCall(userId, callOptions.getMeetingId());
        CallManager.getInstance().getMeetingService().rejectMeeting(userId, callOptions.getMeetingId(), true, new CallListeners.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (refreshUI) {
                    finish();
                }
            }

            @Override
            public void onError(int code, Packet response, Throwable throwable, boolean fromCache) {
                PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(code, fromCache));
                if (refreshUI) {
                    CallManager.getInstance().setMeetingNames(userId, callOptions.getMeetingId(), "reject");
                    finish();
                }
            }
        });
    }

    /**
     * Choosing speaker mode stops the camera preview. For a private call with a known peer, the
     * peer is pushed into the view model as an active attendee. Whether answering may go on is
     * then decided by CallManager.handleOldCall, whose result comes back through handleOldCall
     * below.
     */
    private void answerCall(boolean isSpeaker) {
        if (isSpeaker) {
            CallFloatController.getInstance().stopCapture2();
        }
        CallFloatController.getInstance().stopRingtoneInternal();
        if (contactId > 0 && !TextUtils.isEmpty(displayName)) {
            Attendee attendee = new Attendee();
            attendee.setId(contactId);
            attendee.setUserNick(displayName);
            attendee.setStatus(Attendee.Status.ACTIVE.name());
            callViewModel.syncAttendee(attendee);
        }
        callOptions.setChooseListener(isSpeaker);
        CallManager.getInstance().handleOldCall(userId, true, false, false, false, callOptions.getMeetingId(), this::handleOldCall);
    }

    /**
     * When answering is allowed, permissions come next, and endOld makes the hand-off wait 200 ms.
     * Otherwise the meeting is rejected with no callback, and the screen stays open.
     */
    private void handleOldCall(boolean result, boolean bool, boolean endOld, boolean bool2) {
        LogUtils.debug(debugTag, "handleOldCall result canAccept = " + result + " endCall = " + endOld);
        if (result) {
            requestPermissionsAndAnswer(endOld);
        } else {
            CallManager.getInstance().getMeetingService().rejectMeeting(userId, callOptions.getMeetingId(), false, null);
        }
    }

    /**
     * A revoke closes the screen when it names this meeting, or when its dialog id and message id
     * both match this call's invite.
     */
    private void handleCallStatus(CallConstants.CallStatus callStatus) {
        if (TextUtils.equals(callStatus.status, "revoked")) {
            if (TextUtils.equals(callOptions.getMeetingId(), callStatus.meetingId)
                    || ( TextUtils.equals(callStatus.dialogId,callOptions.getDialogId())&&
                    callStatus.messageId == callOptions.getMsgId())) {
                LogUtils.debug(debugTag, "handleCallStatus call revoked " + callStatus);
                finish();
            }
        }
    }

    @Override
    protected boolean useSwipe() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the call can only be left through answer, decline or shrink.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Volume keys adjust the ring volume through the audio manager (false for up, true for
        // down); without a manager the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (audioManager == null) {
                return super.onKeyDown(keyCode, event);
            }
            return audioManager.adjustRingVolume(false);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (audioManager == null) {
                return super.onKeyDown(keyCode, event);
            }
            return audioManager.adjustRingVolume(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reset first; it is set only when overlay permission is missing and CallManager reports
     * another meeting in progress, and then the permission dialog is shown.
     */
    private void checkPendingOldCall() {
        pendingOldCall = false;
        if (OverlayPermissionHelper.hasFloatViewPermission(this)) {
            return;
        }
        if (TextUtils.isEmpty(CallManager.getInstance().getCallingMeetingId())) {
            return;
        }
        pendingOldCall = true;
        showPermissionDialog();
    }

    /**
     * Needs microphone, camera and storage permissions. After a grant the activity may already be
     * closed, so that is checked first. A denial does nothing and leaves the screen up.
     */
    private void requestPermissionsAndAnswer(boolean isTemp) {
        AndroidMPermissionHelper.requestPermissions(this, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean userGranted) {
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(CallAnswerActivity.this)) {
                    return;
                }
                if (isTemp) {
                    // When an old call is being ended, the hand-off waits 200 ms before opening
                    // the call screen.
                    mTvAnswer.postDelayed(() -> navigateToAvCall(CallAnswerActivity.this), 200);
                } else {
                    CallAnswerActivity.this.navigateToAvCall();
                }
            }

            private void navigateToAvCall(CallAnswerActivity activity) {
                activity.navigateToAvCall();
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The flag is set before the animation so the finish at its end keeps the call alive. The
     * animation runs from 0 to 1 over 200 ms.
     */
    private void navigateToAvCall() {
        navigatingToAvCall = true;
        LogUtils.debug(debugTag, "toAVCallActivity");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(valueAnimator1 -> onAnswerAnimationUpdate(valueAnimator, valueAnimator1));
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * Slides answer and decline down by their own height and fades the other controls as value
     * rises; e.g. at 0.5 each button has moved half its height and every alpha is 0.5. At 0.8 or
     * more, the animator is cancelled so no later frame opens CallActivity a second time, and the
     * screen closes.
     */
    private void onAnswerAnimationUpdate(ValueAnimator animation, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        mTvAnswer.setTranslationY(mTvAnswer.getMeasuredHeight() * value);
        mTvDecline.setTranslationY(mTvDecline.getMeasuredHeight() * value);
        mTvAnswer.setAlpha(1 - value);
        mTvDecline.setAlpha(1 - value);
        mIvSwitchCamera.setAlpha(1 - value);
        mTvTitle.setAlpha(1 - value);
        mTvInvite.setAlpha(1 - value);
        mRvAnswer.setAlpha(1 - value);
        mTvSpeaker.setAlpha(1 - value);
        mTvMic.setAlpha(1 - value);
        mTvCamera.setAlpha(1 - value);
        if (value >= 0.8f) {
            animation.cancel();
            CallActivity.startWithMeetingId(CallAnswerActivity.this, callOptions.getMeetingId());
            finish();
        }
    }

    /**
     * Uses the audio manager field from init; when that is null, no dialog opens.
     */
    private void showAudioOutputDialog() {
        if (audioManager == null) {
            return;
        }
        AudioOutputDialog audioOutputDialog = new AudioOutputDialog(audioManager);
        audioOutputDialog.show(getSupportFragmentManager(), "AudioOut");
    }
}
