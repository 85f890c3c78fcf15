/*
 * Runs the control panel of an active audio or video call: it joins the meeting, connects the room
 * client, wires the control buttons to the room client and reflects view model state back onto
 * those buttons. onViewCreated is the entry point. It needs callOptions, roomClient and viewModel
 * to be set already, then sets up audio and observers and either resyncs the room or calls
 * joinMeeting. joinMeeting may first fetch a media server URL over TCP, then
 * checkPermissionsAndJoin connects. Mic and camera taps made while disconnected are saved in
 * pending flags, and updateConnectionState replays them once the state becomes CONNECTED.
 */
package com.im.chat.call.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.call.CallAudioManager;
import com.im.chat.call.CallConstants;
import com.im.chat.call.CallController;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.CallRecordLog;
import com.im.chat.call.model.AudioLevel;
import com.im.chat.call.model.CallNotification;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.call.service.ScreenRecordService;
import com.im.chat.call.ui.AbsCallActivity;
import com.im.chat.call.ui.CallBaseFragment;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.call.viewmodel.EventObserver;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.call.views.dialog.AudioOutputDialog;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.utils.CryptoUtils;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.dataManager.SettingsManager;
import com.lorrotor.ApplicationLoader;

import im.Meeting;
import im.meeting.JoinMeetingResp;

import app.user.callback.CallJoinCallback;

import java.util.List;
import java.util.Timer;

public abstract class CallControlFragment extends CallBaseFragment {

    /**
     * Read by isShareAllowed together with whether the activity is still alive; written through
     * setShareEnabled.
     */
    protected boolean shareEnabled;
    protected CallAudioManager audioManager;
    protected CallController roomClient;
    protected CallViewModel viewModel;
    /**
     * Set to true by minimizeCall and reset by onResume; onDestroyView turns the debug flag off
     * only while this is false.
     */
    protected boolean isMinimized;
    /**
     * Captured once when the fragment is constructed. It is the key for the TCP request manager,
     * the event observer and every CallManager call made here.
     */
    protected final long userId = CurrentUser.getUserId();
    protected boolean pendingStateFlag;
    /**
     * Flipped on each mic tap made while disconnected, so two such taps cancel out;
     * updateConnectionState consumes it on CONNECTED.
     */
    protected boolean pendingMicToggle;
    /**
     * Same scheme as pendingMicToggle, for camera taps made while disconnected.
     */
    protected boolean pendingCameraToggle;
    /**
     * Set to true by a "create_success" media event and cleared at the start of onDestroy.
     */
    protected boolean createSuccess;
    /**
     * Counts delayed retries of checkPermissionsAndJoin while no activity is attached. It is
     * capped at 10 and reset in onCreate.
     */
    protected int retryCount;
    /**
     * Must be non-null before onViewCreated runs; most methods here dereference it without a
     * check.
     */
    protected CallOptions callOptions;
    /**
     * Set when rejectCall has neither a meeting id nor a client message id to reject with; cleared
     * when a reject request is actually sent.
     */
    protected boolean pendingReject;
    /**
     * Last non-null state passed to updateCameraState; onResume pushes it back to the room client
     * when the room is still active.
     */
    protected DeviceState cameraState;
    /**
     * Cancelled and set to null in onDestroyView when present.
     */
    protected Timer timeoutTimer;

    /**
     * The update and click-setup methods use these buttons without null checks, so they must be
     * bound before those methods run.
     */
    protected TextView speakerButton;
    protected TextView micButton;
    protected TextView cameraButton;
    protected TextView shareButton;
    protected TextView participantsView;

    /**
     * Visible only while the connection is CONNECTED; clickMinimize goes through its click
     * listener.
     */
    protected View minimizeView;

    protected View headerView;

    /**
     * Only onDestroyView and restartEncryptionTipTimer check this for null; showEncryptionInfo and
     * hideEncryptionTip assume it is bound.
     */
    protected TextView encryptionTipView;
    protected View encryptionContainer;

    /**
     * Kept so showShareDisabledDialog can tell whether one is already on screen.
     */
    private CommonDialog shareDisabledDialog;

    /**
     * Matches the screen capture consent result in onActivityResult.
     */
    private final int screenCaptureRequestCode = 1;
    /**
     * Created lazily once, so the same Runnable instance can later be removed from the view's
     * message queue.
     */
    private Runnable hideEncryptionTipTask;


    /**
     * Registered with observeForever, so it is not tied to the view lifecycle; unobserveViewModel
     * must remove it.
     */
    private final EventObserver<CallNotification> notificationObserver = new EventObserver<>(this::onCallNotification);
    /**
     * Also a forever observer, removed together with notificationObserver.
     */
    private final Observer<CallConstants.CallStatus> callEventObserver = this::onCallEvent;

    /**
     * Registered in registerReceivers and removed in unregisterReceivers. On "KSendMsgGotClientId"
     * it casts the event data to DefaultImplMessage, stores its client message id in callOptions
     * and calls the onShareEnabled hook with true.
     */
    private final EventActionManager.Observer eventSubscriber = new EventActionManager.Observer(userId)
            .addHandler("KSendMsgGotClientId", new EventHandler(true) {
                @Override
                protected void handle(EventActionManager.Event event) {
                    DefaultImplMessage mImBody = (DefaultImplMessage) event.getData();
                    callOptions.setClientMessageId(mImBody.getMsgClientId());
                    onShareEnabled(true);
                }
            });

    public CallControlFragment() {
        super();
    }

    /**
     * Always opens the output picker and returns true, which consumes the long press so no click
     * follows it.
     */
    private boolean onSpeakerLongClick(View view) {
        showAudioOutputDialog();
        return true;
    }


    /**
     * Forwards the local "EVENT_TO_MINI_CALL" broadcast to the onMiniCallReceived hook.
     */
    private final BroadcastReceiver miniCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMiniCallReceived();
        }
    };


    /**
     * Fades the tip from opaque to transparent over 200 ms. The tip and its container are set to
     * GONE only in onAnimationEnd, so the fade stays visible before the views are removed.
     */
    private void hideEncryptionTip() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                encryptionTipView.setVisibility(View.GONE);
                encryptionContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        encryptionTipView.startAnimation(animation);
    }

    /**
     * Called from initViewModel; undone by unregisterReceivers in onDestroyView.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("EVENT_TO_MINI_CALL");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(miniCallReceiver, filter);
        EventActionManager.addObserver(eventSubscriber);
    }

    /**
     * Removes only the two forever observers, because the lifecycle-bound ones detach with the
     * view lifecycle. It is called from both onDestroy and release2, and removing an observer that
     * is no longer registered is a no-op in LiveData.
     */
    private void unobserveViewModel() {
        if (viewModel != null) {
            viewModel.getCallNotificationLiveData().removeObserver(notificationObserver);
            viewModel.getMediaEventLiveData().removeObserver(callEventObserver);
        }
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(miniCallReceiver);
        EventActionManager.removeObserver(eventSubscriber);
    }

    /**
     * With no activity attached, it reposts itself every 1000 ms up to 10 times and then stops
     * without joining. Once attached, it requests audio, camera and storage permissions. Denial
     * closes the activity. On grant, a false result from connect makes it re-initialise the
     * CallManager delegate for this meeting and connect once more.
     */
    private void checkPermissionsAndJoin() {
        if (getActivity() == null) {
            LogUtils.error(debugTag, "getActivity is null");
            if (retryCount < 10) {
                retryCount++;
                ApplicationUtil.postToMainDelayed(this::checkPermissionsAndJoin, 1000);
            }
            return;
        }
        AndroidMPermissionHelper.requestPermissions(getActivity(), new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
                closeActivity();
            }

            @Override
            public void onGranted(boolean all) {
                if (roomClient == null) {
                    LogUtils.error(debugTag, "RoomClient is null");
                    return;
                }

                if (!roomClient.connect(callOptions.getMediaServerUrl())) {
                    CallManager.getInstance().initDelegate(userId, callOptions.getMeetingId());
                    roomClient.connect(callOptions.getMediaServerUrl());
                }
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Has two paths. With no media server URL, it asks the server to join over TCP, passing the
     * negation of the optimized-line setting, and continues only after onSuccess stores the
     * returned URL. With a URL already set, it goes straight to the permission check.
     */
    protected void joinMeeting() {
        if (TextUtils.isEmpty(callOptions.getMediaServerUrl())) {
            boolean callOptimizedLine = SettingsManager.getInstance().isCallOptimizedLine();
            callOptions.setCallOptimizedLine(callOptimizedLine);
            LogUtils.debug(debugTag, "joinMeeting CreateOptions = " + callOptions + " callOptimizedLine = " + callOptimizedLine);
            ReqManager.getInstance(userId).joinMeeting(callOptions.getMeetingId(), callOptions.getNonce(), !callOptimizedLine, new TcpReqObserver<JoinMeetingResp>(false) {
                @Override
                public void onSuccess(JoinMeetingResp joinMeetingResp) {
                    LogUtils.debug(debugTag, "joinSuccess, resp: " + joinMeetingResp
                            + " meetingLink = " + callOptions.isMeetingLink() + " meCreate = " + callOptions.isMeCreate());
                    callOptions.setMediaServerUrl(joinMeetingResp.getMediaServerUrl());
                    CallRecordLog.INSTANCE.init(joinMeetingResp.getMediaServerUrl(), userId);
                    checkPermissionsAndJoin();
                }

                @Override
                public JoinMeetingResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                    return JoinMeetingResp.parseFrom(packet.getContent());
                }

                @Override
                public void onError(int errCode, Packet packet) {
                    LogUtils.debug(debugTag, "joinFailed, errCode: " + errCode);
                    // meetingDeleted is true when this user created the call or the call is
                    // private, and null otherwise, which is why it is a Boolean. The call is torn
                    // down before the isAdded check, so teardown still happens when the fragment
                    // has been detached.
                    leaveCall(callOptions.isMeCreate() || callOptions.isPrivate() ? true : null);
                    if (!isAdded()) {
                        return;
                    }
                    String message = CallUtils.getErrorMessageByCode(errCode);
                    // A specific server message is shown as is. Only the generic server error text
                    // is replaced by a creation-failed toast for the creator or a connect-failed
                    // toast for a joiner.
                    if (!TextUtils.equals(getString(R.string.server_err_after_try), message))
                        PopTipUtils.showShortToast(message);
                    else {
                        if (callOptions.isMeCreate())
                            PopTipUtils.showShortToastRes(R.string.creation_failed);
                        else
                            PopTipUtils.showShortToastRes(R.string.connect_fail);
                    }
                }

                @Override
                public void onException(Throwable err, boolean networkError) {
                    LogUtils.debug(debugTag, "joiFailed, err: " + err + " netError = " + networkError);
                    // Uses the same teardown rule as onError; the toast then only separates
                    // network errors from other failures.
                    leaveCall(callOptions.isMeCreate() || callOptions.isPrivate() ? true : null);
                    if (!isAdded()) {
                        return;
                    }
                    if (networkError) {
                        PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
                    } else {
                        PopTipUtils.showShortToastRes(R.string.connect_fail);
                    }
                }
            });
        } else {
            LogUtils.debug(debugTag, "join, mediaServerUrl: " + callOptions.getMediaServerUrl());
            callOptions.setMediaServerUrl(callOptions.getMediaServerUrl());
            checkPermissionsAndJoin();
        }
    }

    public void leaveCall(Boolean meetingDeleted) {
        leaveCallWithRevoke(meetingDeleted, false);
    }

    /**
     * Returns without doing anything when NoDoubleClickUtils.isDoubleClick() returns true.
     * Otherwise it closes the activity first. With no meeting recorded as in progress, it ends the
     * call through endCallInternal using this fragment's meeting id; otherwise it hangs up the
     * current call.
     */
    public void leaveCallWithRevoke(Boolean meetingDeleted, boolean isRevoke) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        NoDoubleClickUtils.isDoubleClick();
        LogUtils.debug(debugTag, "leaveCall dismissMeeting = " + meetingDeleted + " needSetRevoke = " + isRevoke + " callOptions = " + callOptions);
        closeActivity();
        if (TextUtils.isEmpty(CallManager.getInstance().getCallingMeetingId())) {
            CallManager.getInstance().endCallInternal(meetingDeleted, userId, callOptions.getMeetingId());
            String callId = callOptions.getMeetingId();
        } else {
            CallManager.getInstance().hangUpCall(meetingDeleted);
            String meetingId = CallManager.getInstance().getCallingMeetingId();
        }
    }

    /**
     * Default answers of false; subclasses can override them.
     */
    public boolean isGroupCall() {
        return false;
    }

    public boolean isVideoCallEnabled() {
        return false;
    }

    /**
     * Goes through minimizeView's listener from setupClickListeners, so a programmatic minimize
     * takes the same path as a tap.
     */
    public void clickMinimize() {
        minimizeView.performClick();
    }

    /**
     * Empty hook with no default behaviour.
     */
    public void onStatusChanged(boolean reconnect, boolean muteChanged, boolean closedChanged) {

    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    /**
     * Chooses the id to reject: the meeting id first, then the client message id. For example, an
     * empty meeting id with client id "c1" rejects "c1". With both empty, it only records
     * pendingReject and sends nothing. The rate dialog for that id appears on both success and
     * error.
     */
    protected void rejectCall() {
        LogUtils.debug(debugTag, "reject meetingId = " + callOptions.getMeetingId() + " clientMessageId = " + callOptions.getClientMessageId());
        String id;
        if (!TextUtils.isEmpty(callOptions.getMeetingId())) {
            id = callOptions.getMeetingId();
        } else if (!TextUtils.isEmpty(callOptions.getClientMessageId())) {
            id = callOptions.getClientMessageId();
        } else {
            pendingReject = true;
            return;
        }
        pendingReject = false;
        CallManager.getInstance().getMeetingService().rejectMeeting(userId, id, false, new CallListeners.ResultCallback<Object>() {
            @Override
            public void onError(int errorCode, Packet packet, Throwable error, boolean isNetError) {
                CallRecordLog.INSTANCE.showRateDialog(id);
            }

            @Override
            public void onSuccess(Object result) {
                CallRecordLog.INSTANCE.showRateDialog(id);
            }
        });
    }


    /**
     * Only detaches the forever observers; everything else stays registered.
     */
    public void release2() {
        LogUtils.debug(debugTag, "release()");
        unobserveViewModel();
    }

    /**
     * Sharing is allowed in a private call, for the call host, or when the call id LiveData holds
     * "all"; any other case shows the disabled dialog. With no active share id, it asks the system
     * for capture consent, and the result arrives in onActivityResult. With an active share, it
     * closes that share and removes this user's share from the view model, so the method works as
     * a toggle.
     */
    protected void startScreenShare() {
        if (!callOptions.isPrivate() && !viewModel.isActiveCallHost() && !TextUtils.equals("all", viewModel.getCallIdLiveData().getValue())) {
            showShareDisabledDialog();
            return;
        }
        if (TextUtils.isEmpty(callOptions.getShareId())) {
            MediaProjectionManager manager = (MediaProjectionManager) getContext().getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), screenCaptureRequestCode);
        } else {
            roomClient.closeShare(callOptions.getShareId());
            viewModel.removeScreenShareByUid(String.valueOf(userId));
        }
    }


    /**
     * Ignores other request codes and any result other than RESULT_OK. It passes the result code
     * and data to ScreenRecordService, which receives the consent result that way. From API 26
     * onward the service is started with startForegroundService.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null) {
            return;
        }
        if (requestCode == screenCaptureRequestCode) {
            if (resultCode != Activity.RESULT_OK) return;

            Intent intent = new Intent(getActivity(), ScreenRecordService.class);
            intent.putExtra("EXTRA_RESULT_CODE", resultCode);
            intent.putExtra("EXTRA_RESULT_INTENT_DATA", data);
            intent.putExtra("extra_meeting_id", callOptions.getMeetingId());
            intent.putExtra("EXTRA_USER_ID", userId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Hook that eventSubscriber calls with true once a client message id arrives; empty by
     * default.
     */
    protected void onShareEnabled(boolean shareEnabled) {
    }

    /**
     * Returns early while a previous dialog is still showing, so repeated taps never stack
     * dialogs. The dialog has a single OK button because the left label is null.
     */
    protected void showShareDisabledDialog() {
        if (shareDisabledDialog != null && shareDisabledDialog.isShowing()) {
            return;
        }
        shareDisabledDialog = new CommonDialog.Builder(getContext())
                .setMessageRes(R.string.call_share_disabled)
                .setRightButtonRes(R.string.ok)
                .setRightDismissOnClick(true)
                .setTextBold(true)
                .setLeftButtonLabel(null)
                .build();
        shareDisabledDialog.show();
    }

    protected boolean isShareAllowed() {
        return shareEnabled && !isActivityGone();
    }

    /**
     * Resets the retry budget so each fragment instance gets its own 10 permission-check retries.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retryCount = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Does nothing until audioManager exists. It is shown through the parent fragment manager with
     * the tag "AudioOut".
     */
    protected void showAudioOutputDialog() {
        if (audioManager == null) {
            return;
        }
        AudioOutputDialog audioOutputDialog = new AudioOutputDialog(audioManager);
        audioOutputDialog.show(getParentFragmentManager(), "AudioOut");
    }

    /**
     * Stops with a toast when there is no view model, or when room info forbids turning on one's
     * own camera. It applies the current camera-side view model value to the room client before
     * requesting the toggle, and applies it again on failure. While disconnected, it only flips
     * pendingCameraToggle for updateConnectionState to replay.
     */
    protected void toggleCamera() {
        if (viewModel == null) {
            PopTipUtils.showShortToastRes(R.string.group_data_error);
            LogUtils.error(debugTag, "changeCamera error,viewModel is null");
            return;
        }
        RoomInfo roomInfo = viewModel.getRoomInfo();
        if (roomInfo != null && !roomInfo.isCanOpenCameraWithSelf()) {
            PopTipUtils.showShortToastRes(R.string.av_call_cant_unmute_video_self);
            return;
        }
        LogUtils.debug(debugTag, "changeCamera toggleCam connect = " + viewModel.isConnected());
        roomClient.applyCameraState(viewModel.getMicStateLiveData().getValue());
        if (viewModel.isConnected()) {
            roomClient.toggleCameraState(viewModel.getMicStateLiveData().getValue(), new CallJoinCallback() {
                @Override
                public void onFailure() {
                    PopTipUtils.showShortToastRes(R.string.str_option_fail);
                    roomClient.applyCameraState(viewModel.getMicStateLiveData().getValue());
                }

                @Override
                public void onSuccess() {

                }
            });
        } else {
            pendingCameraToggle = !pendingCameraToggle;
        }
    }

    /**
     * Runs only when both the key and the nonce are non-empty. It hashes the nonce's bytes in the
     * platform default charset followed by the Base64-decoded key; for example, a 12-byte nonce
     * and a 32-byte decoded key give 44 bytes. The fingerprint line appears only when the hash
     * splits into exactly four parts.
     */
    protected void showEncryptionInfo() {
        if (!TextUtils.isEmpty(callOptions.getKey()) && !TextUtils.isEmpty(callOptions.getNonce())) {
            byte[] nonceBytes = callOptions.getNonce().getBytes();
            byte[] keyBytes = Base64.decode(callOptions.getKey(), Base64.NO_WRAP);
            byte[] bytes = new byte[nonceBytes.length + keyBytes.length];
            System.arraycopy(nonceBytes, 0, bytes, 0, nonceBytes.length);
            System.arraycopy(keyBytes, 0, bytes, nonceBytes.length, keyBytes.length);
            byte[] bb = CallUtils.sha256(bytes);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getString(R.string.av_call_encrption)).append("\n\n");
            // The 14sp span covers only the heading and the two line breaks appended so far,
            // because its end is builder.length() at this point.
            builder.setSpan(new AbsoluteSizeSpan(BaseLayout.getSp14()), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String[] split = CryptoUtils.toFingerprintParts(bb);
            if (split.length == 4) {
                builder.append(split[0]).append(" ").append(split[1]).append(" ").append(split[2]).append(" ").append(split[3]).append("\n\n");
            }
            builder.append(getString(R.string.av_call_encrption_tip));
            encryptionTipView.setText(builder);
            encryptionTipView.setVisibility(View.VISIBLE);
            encryptionContainer.setVisibility(View.VISIBLE);
            if (hideEncryptionTipTask == null) {
                hideEncryptionTipTask = this::hideEncryptionTip;
            }
            // Removing the pending task first means repeated taps restart the 5000 ms hide
            // countdown instead of queuing several hides.
            encryptionTipView.removeCallbacks(hideEncryptionTipTask);
            encryptionTipView.postDelayed(hideEncryptionTipTask, 5000);
        }
    }

    /**
     * Hook called at the end of a successful onViewCreated; empty by default.
     */
    protected void onViewReady() {

    }

    /**
     * Has the same guards as toggleCamera. It applies the view model value that feeds
     * updateMicState before the request, and toggles only while connected; otherwise it flips
     * pendingMicToggle for later replay.
     */
    protected void toggleMic() {
        if (viewModel == null) {
            PopTipUtils.showShortToastRes(R.string.group_data_error);
            LogUtils.error(debugTag, "changeMic viewModel is null");
            return;
        }
        RoomInfo roomInfo = viewModel.getRoomInfo();
        if (roomInfo != null && !roomInfo.isCanOpenMicWithSelf()) {
            PopTipUtils.showShortToastRes(R.string.av_call_cant_unmute_audio_self);
            return;
        }
        roomClient.applyMicState(viewModel.getCameraStateLiveData().getValue());
        if (viewModel.isConnected()) {
            roomClient.toggleMicState(viewModel.getCameraStateLiveData().getValue(), new CallJoinCallback() {
                private void showToggleFailure() {
                    PopTipUtils.showShortToastRes(R.string.str_option_fail);
                    updateMicState(viewModel.getCameraStateLiveData().getValue());
                }

                @Override
                public void onFailure() {
                    // The failure callback may arrive off the main thread, so the toast and the
                    // button reset are posted through runOnUi.
                    runOnUi(this::showToggleFailure);
                }

                @Override
                public void onSuccess() {
                    // Records in callOptions whether the view model value that feeds
                    // updateMicState is ON after the toggle succeeded.
                    callOptions.setMic(viewModel.getCameraStateLiveData().getValue() == DeviceState.ON);
                }
            });
        } else {
            pendingMicToggle = !pendingMicToggle;
        }
    }

    /**
     * Hook for the mini-call broadcast; empty by default.
     */
    protected void onMiniCallReceived() {

    }

    /**
     * Gives the tip a filled background with 18dp rounded corners.
     */
    protected void setupEncryptionBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(encryptionTipView.getContext(), R.color.color_75_1e));
        gd.setCornerRadius(BaseLayout.getDp18());
        encryptionTipView.setBackground(gd);
    }

    /**
     * A missing view model shows an error and closes the activity before anything is registered.
     * Most observers are bound to getViewLifecycleOwner, so this must run after the view is
     * created. The two forever observers outlive the view and rely on unobserveViewModel for
     * removal.
     */
    protected void initViewModel() {
        if (viewModel == null) {
            LogUtils.error(debugTag, "initViewModel error,viewModel is null");
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            closeActivity();
            return;
        }
        registerReceivers();
        viewModel.getAudioDeviceLiveData().observe(getViewLifecycleOwner(), this::updateSpeakerView);
        viewModel.getCameraStateLiveData().observe(getViewLifecycleOwner(), this::updateMicState);
        viewModel.getMicStateLiveData().observe(getViewLifecycleOwner(), this::updateCameraState);
        viewModel.getConnectionStateLiveData().observe(getViewLifecycleOwner(), this::updateConnectionState);
        viewModel.getRoomInfoLiveData().observe(getViewLifecycleOwner(), this::updateRoomInfo);
        viewModel.getCallNotificationLiveData().observeForever(notificationObserver);
        viewModel.getMediaEventLiveData().observeForever(callEventObserver);
        viewModel.getScreenStateLiveData().observe(getViewLifecycleOwner(), this::updateShareState);
        viewModel.getAudioLevelLiveData().observe(getViewLifecycleOwner(), this::onAudioLevelChanged);
    }

    /**
     * createSuccess is cleared before super.onDestroy, and the forever observers are detached
     * after it.
     */
    @Override
    public void onDestroy() {
        createSuccess = false;
        super.onDestroy();
        unobserveViewModel();
    }

    /**
     * Undoes what the view setup started: receivers, the timer, and any pending hide task, which
     * could otherwise touch the tip view after the view is gone. The debug flag that onViewCreated
     * turned on stays on while the call is minimized.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceivers();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (!isMinimized) {
            ApplicationUtil.setDebug(false);
        }
        if (encryptionTipView != null) {
            encryptionTipView.removeCallbacks(hideEncryptionTipTask);
        }
    }

    /**
     * Clears the minimized flag. If a meeting is in progress, it takes the room client from
     * CallManager when none is held. An active room gets the last seen camera state back, or OFF
     * when no state was seen but callOptions says the camera was open. An inactive room is resumed
     * instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        isMinimized = false;
        if (!TextUtils.isEmpty(CallManager.getInstance().getCallingMeetingId())) {
            if (roomClient == null) {
                roomClient = CallManager.getInstance().getCurrentRoomClient();
            }
            if (roomClient == null) {
                return;
            }
            if (roomClient.isRoomActive()) {
                if (cameraState != null) {
                    roomClient.setCameraState(cameraState);
                } else if (callOptions.isCameraOpen()) {
                    roomClient.setCameraState(DeviceState.OFF);
                }
            } else {
                roomClient.resumeRoom();
            }
        }
    }

    /**
     * Without callOptions, roomClient and viewModel, it shows an error and closes the activity.
     * initViewModel runs before prepareRoom and before the initial device states are set, so the
     * observers are already attached when those values are posted.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((CallActivity) requireActivity()).initStatusBar(true, R.color.navigationBarColor);
        if (callOptions != null && roomClient != null && viewModel != null) {
            audioManager = CallFloatController.getInstance().initCallAudioManager(getContext(), viewModel, callOptions.getAudioDevice());
            ApplicationUtil.setDebug(true);
            setupEncryptionBackground();
            initViewModel();
            roomClient.prepareRoom();
            viewModel.setCameraOn(callOptions.isCameraFront());
            viewModel.setMicState(callOptions.isMic() ? DeviceState.ON : DeviceState.OFF);
            viewModel.setCameraState(callOptions.isCamera() ? DeviceState.ON : DeviceState.OFF);
            // Already connected: only resync, otherwise join the meeting first
            if (viewModel.getConnectionStateLiveData().getValue() == ConnectionState.CONNECTED) {
                roomClient.syncRoomState();
            } else {
                joinMeeting();
            }
            onViewReady();
            return;
        }
        PopTipUtils.showShortToastRes(R.string.common_data_error);
        closeActivity();
    }

    /**
     * True when the fragment is detached or its activity is finishing.
     */
    protected boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Null values are ignored. Otherwise it switches the audio manager to the device and then
     * restyles the button: a grey tinted closed icon for the earpiece, a white open icon for the
     * speaker or a wired headset, and a Bluetooth icon for Bluetooth. Any other value leaves the
     * button unchanged.
     */
    protected void updateSpeakerView(AudioDevice audioDevice) {
        LogUtils.debug(debugTag, "updateSpeakerView, audioDevice: " + audioDevice);
        if (audioDevice == null) {
            return;
        }
        if (audioManager != null)
            audioManager.switchAudioDevice(audioDevice);
        switch (audioDevice) {
            case EARPIECE:
                speakerButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ChatViewUtilities.tintDrawable(getDrawableCompat(R.drawable.av_call_speaker_close), getColorCompat(R.color.color_day_99_ffffff)), null, null);
                speakerButton.setTextColor(getColorCompat(R.color.color_day_99_ffffff));
                break;
            case SPEAKER:
            case WIRED_HEADSET:
                speakerButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableCompat(R.drawable.av_call_speaker_open), null, null);
                speakerButton.setTextColor(Color.WHITE);
                break;
            case BLUETOOTH:
                speakerButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableCompat(R.drawable.av_call_speaker_bluetooth), null, null);
                speakerButton.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Hook for audio level updates; empty by default.
     */
    protected void onAudioLevelChanged(AudioLevel audioLevel) {

    }

    /**
     * Acts only while connected. Unlike mic and camera, a tap made while disconnected is not saved
     * for later.
     */
    protected void toggleScreenShare() {
        if (viewModel == null) {
            PopTipUtils.showShortToastRes(R.string.group_data_error);
            LogUtils.error(debugTag, "changeScreenShare error,viewModel is null");
            return;
        }
        LogUtils.debug(debugTag, "changeScreenShare toggleScreen connect = " + viewModel.isConnected());
        if (viewModel.isConnected()) {
            roomClient.toggleScreenState(viewModel.getScreenStateLiveData().getValue(), new CallJoinCallback() {
                @Override
                public void onFailure() {
                    PopTipUtils.showShortToastRes(R.string.str_option_fail);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    /**
     * Uses the shared audio manager from CallFloatController and creates one with the application
     * context when none exists. With a wired or Bluetooth headset present, it opens the picker.
     * Otherwise it swaps speaker and earpiece; any other current value, including null, opens the
     * picker.
     */
    protected void switchSpeaker() {
        AudioDevice localAudio = viewModel.getAudioDeviceLiveData().getValue();
        CallAudioManager audioManager = CallFloatController.getInstance().getCallAudioManager();
        if (audioManager == null) {
            audioManager = CallFloatController.getInstance().initCallAudioManager(ApplicationLoader.getContext(), viewModel, callOptions.getAudioDevice());
        }
        if (audioManager == null) {
            return;
        }
        if (audioManager.isWiredHeadsetConnected() || audioManager.hasBluetoothHeadset()) {
            showAudioOutputDialog();
            return;
        }
        if (localAudio == AudioDevice.SPEAKER) {
            audioManager.selectAudioDevice(AudioDevice.EARPIECE);
        } else if (localAudio == AudioDevice.EARPIECE) {
            audioManager.selectAudioDevice(AudioDevice.SPEAKER);
        } else {
            showAudioOutputDialog();
        }
    }

    /**
     * Only records the state so onResume can reapply it; nulls are ignored.
     */
    protected void updateCameraState(DeviceState state) {
        if (state == null) {
            return;
        }
        cameraState = state;
        LogUtils.debug(debugTag, "updateCam, state: " + state);
    }

    /**
     * Hook for attendee list changes; empty by default.
     */
    protected void onAttendeesChanged(List<Meeting.Attendee> attendeeList) {
    }

    /**
     * Hides the minimize button with INVISIBLE, which keeps its layout space. On CONNECTED, each
     * pending toggle is replayed as the opposite of the current value; for example, a current OFF
     * is sent as ON. CLOSED leaves the call without marking the meeting deleted. Any other state
     * only affects the minimize button.
     */
    protected void updateConnectionState(ConnectionState connectionState) {
        LogUtils.debug(debugTag, "updateConnectionState connectionState: " + connectionState);
        minimizeView.setVisibility(connectionState == ConnectionState.CONNECTED ? View.VISIBLE : View.INVISIBLE);
        if (connectionState == ConnectionState.CONNECTED) {
            if (pendingMicToggle) {
                pendingMicToggle = false;
                DeviceState deviceState = viewModel.getCameraStateLiveData().getValue() == DeviceState.OFF ? DeviceState.ON : DeviceState.OFF;
                roomClient.setMicState(deviceState);
            }
            if (pendingCameraToggle) {
                LogUtils.debug(debugTag, "updateConnectionState isCameraChangeWithNoNet");
                pendingCameraToggle = false;
                DeviceState deviceState = viewModel.getMicStateLiveData().getValue() == DeviceState.OFF ? DeviceState.ON : DeviceState.OFF;
                roomClient.setCameraState(deviceState);
            }
        } else if (connectionState == ConnectionState.CLOSED) {
            leaveCall(false);
        }
    }

    protected void updateMicState(DeviceState state) {
        if (state == null) {
            return;
        }
        LogUtils.debug(debugTag, "updateMic, state: " + state);
        // UNSUPPORTED is shown the same as OFF, with the grey muted icon and the unmute label.
        switch (state) {
            case ON:
                micButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableCompat(R.drawable.av_call_mic_unmute), null, null);
                micButton.setTextColor(Color.WHITE);
                micButton.setText(R.string.av_call_mute);
                break;
            case OFF:
            case UNSUPPORTED:
                micButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ChatViewUtilities.tintDrawable(getDrawableCompat(R.drawable.av_call_mic_mute), getColorCompat(R.color.color_day_99_ffffff)), null, null);
                micButton.setTextColor(getColorCompat(R.color.color_day_99_ffffff));
                micButton.setText(R.string.av_call_unmute);
                break;
        }
    }

    /**
     * Default implementation only logs.
     */
    protected void updateRoomInfo(RoomInfo roomInfo) {
        LogUtils.debug(debugTag, "updateRoomInfo, roomInfo: " + roomInfo);
    }

    protected void onCallEvent(CallConstants.CallStatus status) {
        // A revoke applies only to this dialog. A stored message id of 0 matches any revoked
        // message; a non-zero id must match exactly. For example, a stored id of 0 and equal
        // dialog ids lead to leaveCall(true) and then closeActivity.
        if (TextUtils.equals(status.status, "revoked")) {
            if (callOptions == null) {
                return;
            }
            if (TextUtils.equals(status.dialogId, callOptions.getDialogId()) && (callOptions.getMsgId() == 0 || status.messageId == callOptions.getMsgId())) {
                leaveCall(true);
                closeActivity();
            }
        } else if (TextUtils.equals(status.status, "create_success")) {
            createSuccess = true;
        }
    }

    /**
     * Any value other than ON, including null, shows the share label and clears this user's screen
     * and whiteboard entries from the view model.
     */
    protected void updateShareState(DeviceState state) {
        LogUtils.debug(debugTag, "updateShare state = " + state);
        if (state == DeviceState.ON) {
            shareButton.setText(R.string.meeting_stop_share);
            shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableCompat(R.drawable.stop_share), null, null);
        } else {
            shareButton.setText(R.string.av_call_share);
            shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableCompat(R.drawable.av_call_share_close), null, null);
            viewModel.clearScreenAndWhiteBoardByUid(String.valueOf(userId));
        }
    }

    protected void restartEncryptionTipTimer() {
        if (encryptionTipView == null || hideEncryptionTipTask == null) return;
        encryptionTipView.removeCallbacks(hideEncryptionTipTask);
        // This posts the hide task again after 5000 ms, so the countdown starts over. It does
        // nothing until showEncryptionInfo has created the task.
        encryptionTipView.postDelayed(hideEncryptionTipTask, 5000);
    }

    /**
     * Does nothing without a room client. It hides this fragment, adds the participant list to the
     * container and puts the transaction on the back stack, so Back removes the list and shows
     * this fragment again.
     */
    protected void showParticipants() {
        if (roomClient == null) {
            return;
        }
        CallParticipantFragment participantFragment = new CallParticipantFragment(callOptions.getMeetingId());
        // Puts the participant list into the activity's container
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                        .hide(CallControlFragment.this)
                        .add(com.zenlenix.R.id.container, participantFragment).commit();
    }

    protected void onCallNotification(CallNotification notification) {
        // Default no-op hook for subclasses.
    }

    /**
     * Only an AbsCallActivity context receives the permission check that continues the minimize.
     */
    protected void minimizeCall() {
        isMinimized = true;
        if (getContext() instanceof AbsCallActivity) {
            ((AbsCallActivity) getContext()).checkPermissionAndProceed();
        }
    }

    /**
     * Camera and share buttons are hidden when CallManager.isCallReady(userId) is true; otherwise
     * they get listeners. Every click goes through a DebouncedClickListener, and the mic listener
     * is built with 500 as its argument.
     */
    protected void setupClickListeners() {
        speakerButton.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View view) {
                // Records that the user changed the speaker manually before the output is
                // switched.
                callOptions.setUserChangeSpeaker(true);
                switchSpeaker();
            }
        });        //麦克风
        micButton.setOnClickListener(new DebouncedClickListener<View>(500) {
            @Override
            protected void onSafeClick(View view) {
                toggleMic();
            }
        });
        if (CallManager.getInstance().isCallReady(userId)) {
            cameraButton.setVisibility(View.GONE);
        } else {
            cameraButton.setOnClickListener(new DebouncedClickListener<View>() {
                @Override
                protected void onSafeClick(View view) {
                    toggleCamera();
                }
            });
        }
        participantsView.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View view) {
                showParticipants();
            }
        });
        minimizeView.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View view) {
                //手动点击了最小化按钮，则隐藏标记值为false
                callOptions.setCreatePrivate(false);
                minimizeCall();
            }
        });
        // A long press always opens the output picker, even when a plain tap would only swap
        // speaker and earpiece.
        speakerButton.setOnLongClickListener(this::onSpeakerLongClick);
        if (CallManager.getInstance().isCallReady(userId)) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setOnClickListener(new DebouncedClickListener<Long>() {
                @Override
                protected void onSafeClick(View view) {
                    startScreenShare();
                }
            });
        }
    }

}
