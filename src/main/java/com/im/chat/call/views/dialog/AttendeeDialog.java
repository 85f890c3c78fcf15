/*
 * Shows a full-screen menu for one call attendee, combining a live preview view, a per-listener
 * volume slider and host-only actions such as muting, removing, promoting or messaging that
 * attendee. A caller must run setCallArguments before the view is created, because it resolves the
 * call controller, options and the target's call entity, and onViewCreated dismisses at once when
 * no controller was found. Once the view exists, LiveData observers for room info and the call
 * entity list refresh the preview and call updateViews. updateViews picks which actions are
 * visible from the attendee's status, the room type, the audience flag and whether the local user
 * is host. Each action click runs in onClick, which forwards to the controller or opens a
 * confirmation or chat and then dismisses the dialog.
 */
package com.im.chat.call.views.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallController;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.TransparentActivity;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.views.AVCallVolumeView;
import com.im.chat.call.views.AbsCallView;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactDialogUtils;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.model.ServerData.ErrorUtils;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群聊人名列表菜单
 */
@SuppressLint("NonConstantResourceId")
public class AttendeeDialog extends DialogFragment {

    private static final String TAG = "CALL_DEBUG_TAG_" + AttendeeDialog.class.getSimpleName();


    @BindView(R.id.container_menu)
    ViewGroup mContainerMenu;
    @BindView(R.id.tv_mute_for_me)
    TextView mTvMuteForMe;
    @BindView(R.id.tv_send_msg)
    TextView mTvMsg;
    @BindView(R.id.tv_audio)
    TextView mTvAudio;
    @BindView(R.id.tv_video)
    TextView mTvVideo;
    @BindView(R.id.call_view)
    AbsCallView mCallView;
    @BindView(com.dorlalor.im.R.id.progress)
    AVCallVolumeView mViewProgress;
    @BindView(com.dorlalor.im.R.id.tv_remove)
    View mRemove;
    @BindView(com.dorlalor.im.R.id.line)
    View mLine;
    @BindView(R.id.tv_make_host)
    TextView mMakeHost;

    /**
     * Equals the what value 1 that onProgressChanged and progressHandler use literally for the
     * throttled volume message.
     */
    private static final int MSG_SET_VOLUME = 1;
    /**
     * Captured when the dialog object is created; every controller, contact and permission lookup
     * here is made for this user.
     */
    private final long localUserId = CurrentUser.getUserId();
    /**
     * When true, host actions, removal and messaging stay hidden even if the local user is host;
     * the no-argument constructor passes false.
     */
    private final boolean audienceMode;
    private long targetAttendeeId;
    /**
     * Host id supplied by setCallArguments; when it is zero or negative, onRoomInfoChanged fills
     * it from the first attendee flagged as host.
     */
    private long hostId;
    /**
     * Room-info view of the target attendee, refreshed on each room info change; updateViews
     * dismisses the dialog while this or callEntity is null.
     */
    private Attendee attendee;
    private CallOptions callOptions;
    private int roomType;
    private CallEntity callEntity;
    private CallController callController;

    public AttendeeDialog() {
        this(false);
    }

    public AttendeeDialog(boolean audienceMode) {
        this.audienceMode = audienceMode;
    }

    /**
     * Both observers are bound to the view lifecycle, so they stop with the view; callController
     * must be non-null, which onViewCreated checks first.
     */
    private void observeViewModel() {
        CallViewModel viewModel = callController.getViewModel();
        viewModel.getRoomInfoLiveData().observe(getViewLifecycleOwner(), this::onRoomInfoChanged);
        viewModel.getCallEntityListLiveData().observe(getViewLifecycleOwner(), list -> this.onAttendeesUpdated(viewModel, list));
    }

    private void setupViews() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(BaseAndroidUtilities.dp(14f));
        gradientDrawable.setColor(ContextCompat.getColor(mContainerMenu.getContext(), R.color.color_ff212121_ff212121));
        mContainerMenu.setBackground(gradientDrawable);

        // The slider scale is volume times ten, so a volume of 5.0 starts the slider at 50.
        if (callEntity != null) {
            mViewProgress.setProgress((int) (callEntity.getVolume() * 10));
        }
        mViewProgress.setOnSeekBarChangeListener((seekBar, progress) -> this.onProgressChanged(seekBar, progress));
        mTvVideo.setVisibility(CallManager.getInstance().isCallReady(localUserId) ? View.GONE : View.VISIBLE);

        updateViews();
    }

    /**
     * Host match is by local user id or, when options exist, by the anonymous user id in the call
     * options, so a host who joined anonymously still counts.
     */
    private boolean isLocalUserHost() {
        return localUserId == hostId || callOptions != null && callOptions.getAnonymousUserId() == hostId;
    }

    private void onRoomInfoChanged(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }

        // A host id passed in by the caller wins; only a missing one is looked up, and the first
        // attendee with isHost sets it.
        if (hostId <= 0) {
            for (Attendee atd : roomInfo.getAttendees()) {
                if (atd.isHost()) {
                    hostId = atd.getId();
                    break;
                }
            }
        }

        // A missing target leaves the previous attendee's preview and buttons unchanged.
        this.attendee = roomInfo.getTargetAttendee(targetAttendeeId);
        if (attendee != null) {
            mCallView.updateAttendee(attendee);
            updateViews();
        }
    }


    /**
     * When the held entity is no longer in the list, the preview gets the held entity again;
     * otherwise the entity is looked up again by target id so the preview shows the list's current
     * instance.
     */
    private void onAttendeesUpdated(CallViewModel callViewModel, CopyOnWriteArrayList<CallEntity> attendeeList) {
        if (!attendeeList.contains(callEntity)) {
            mCallView.updateCallEntity(callEntity);
        } else {
            callEntity = callViewModel.findCallByNumericUid(targetAttendeeId);
            mCallView.updateCallEntity(callEntity);
        }
    }

    /**
     * Throttles slider changes: a message is queued only when none is pending, so at most one
     * volume update goes out per 50 ms, carrying the progress seen when it was queued.
     */
    private void onProgressChanged(View seekBar, int progress) {
        if (!progressHandler.hasMessages(1)) {
            Message message = Message.obtain(progressHandler, 1, progress, progress);
            progressHandler.removeMessages(1);
            progressHandler.sendMessageDelayed(message, 50);
        }
    }

    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == 1) {
                // Progress maps back to a 0 to 10 volume against the slider maximum; with a
                // maximum of 100, progress 50 gives 5.0, and the min caps any overshoot at 10.
                float volume = Math.min(10f, message.arg1 * 1F / mViewProgress.getMax() * 10f);
                callController.setVolume(callEntity, volume);
            }
        }
    };

    /**
     * Runs from the confirmation dialog's right button and asks the controller to change the
     * target's audio mute for the call, naming the target by a uid entry holding the attendee id.
     */
    private void sendAudioMuteRequest(boolean enable, DialogInterface dialogInterface, int which) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("uid", attendee.getId());
        callController.sendMuteRequest("audio", enable, attrs, true);
    }

    private void sendVideoMuteRequest(boolean enable, DialogInterface dialogInterface, int which) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("uid", attendee.getId());
        callController.sendMuteRequest("video", enable, attrs, true);
    }

    /**
     * Taps on the root view outside the menu close the dialog.
     */
    private void onBackgroundClicked(View v) {
        dismiss();
    }

    /**
     * Callback of the asynchronous member private-mode check; a true result shows the private-mode
     * warning, while the message flow started in sendMessageToAttendee is not stopped by it.
     */
    private void showNickIfAllowed(String nick, Boolean forbid) {
        if (forbid) {
            ContactDialogUtils.showPrivateModeWarning(getContext(), nick);
        }
    }

    /**
     * Callback for the conversation query: a null conversation shows a toast for the error code;
     * otherwise, when handleErrorCode does not consume the code, the chat opens only if the mini
     * float window for this call is shown.
     */
    private void openConversation(BaseUI baseUI, CallOptions callOptions1, Conversation conversation, Integer integer) {
        if (conversation == null) {
            PopTipUtils.showShortToast(ErrorUtils.getErrorTipStrRes(integer), true);
        } else if (!ContactDialogUtils.handleErrorCode(baseUI, integer, conversation.getDisplayName())) {
            if (CallFloatController.getInstance().showMiniFloatWindow(callOptions1, targetAttendeeId)) {
                baseUI.startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, 0, 0, null);
            }
        }
    }

    /**
     * Checks run in order: a blacklisted contact stops with a toast, then group private modes stop
     * with a warning, then the conversation is queried and opened.
     */
    private void sendMessageToAttendee() {
        if (getContext() == null) return;

        ContactManager contact = ContactManager.getInstance(localUserId);
        ContactBean contactBean = contact.getContactByUserId(attendee.getAnonymousGroupRealUserId());
        if (contactBean != null && contactBean.isInBlackList()) {
            PopTipUtils.showShortToast(getString(R.string.new_inputpanel_black));
            return;

        }
        // The contact's display name is preferred, falling back to the attendee nick for
        // non-contacts.
        String userNick = contactBean == null ? attendee.getUserNick() : contactBean.getDisplayName();

        CallOptions callOptions1 = callController.getCallOptions();
        if (callOptions1 != null && callOptions1.getGroupIdL() > 0) {
            // The group id is narrowed to int for the permission calls, as is the attendee id.
            int groupIdL = (int) callOptions1.getGroupIdL();
            if (GroupPermissionManager.getInstance().isMemberPrivateModeIgnoreRole(localUserId, groupIdL, (int) attendee.getId()) || GroupPermissionManager.getInstance().isGroupPrivateMode(localUserId, groupIdL)) {
                ContactDialogUtils.showPrivateModeWarning(getContext(), userNick);
                return;
            } else {
                GroupPermissionManager.getInstance().isMemberPrivateModeIgnoreRoleAsync(localUserId, groupIdL, (int) attendee.getId(), false, forbid -> this.showNickIfAllowed(userNick, forbid));
            }
        }

        long groupId = 0;
        int conversationType = 0;

        // Any non-empty group id string makes this a group chat of type 2; otherwise the target is
        // a one-to-one chat with group 0 and type 0.
        if (callOptions1 != null && !TextUtils.isEmpty(callOptions1.getGroupId())) {
            groupId = Long.parseLong(callOptions1.getGroupId());
            conversationType = 2;
        }

        MessageTarget messageTarget = new MessageTarget(attendee.getAnonymousGroupRealUserId(), groupId, conversationType);
        // The cast requires the hosting context to be a BaseUI.
        BaseUI baseUI = (BaseUI) getContext();
        ConversationRouter.getInstance(localUserId).queryConversationByTarget(messageTarget, false,
                (conversation, integer) -> this.openConversation(baseUI, callOptions1, conversation, integer));
    }

    /**
     * Must be called before the dialog is shown. With no controller for this dialog id, the dialog
     * dismisses itself one second later; otherwise the target's call entity and its attendee are
     * captured, and both stay null if the target is not in the call.
     */
    public void setCallArguments(long targetAttendeeId, int roomType, String dialogId, long hostId) {
        callController = CallManager.getInstance().getRoomClientFor(localUserId, dialogId);
        if (callController == null) {
            ApplicationUtil.getMainHandler().postDelayed(this::dismissAllowingStateLoss, 1000);
            return;
        }

        this.hostId = hostId;
        this.callOptions = CallManager.getInstance().getCallOptions(localUserId, dialogId);
        this.targetAttendeeId = targetAttendeeId;
        this.roomType = roomType;

        this.callEntity = callController.getViewModel().findCallByNumericUid(targetAttendeeId);
        if (callEntity != null) {
            attendee = callEntity.getAttendee();
        }
    }

    /**
     * Called at setup and after each room info change; each visibility is set explicitly every
     * time, so no state from an earlier call lingers.
     */
    private void updateViews() {
        if (attendee == null || callEntity == null) {
            LogUtils.error(TAG, "updateViews error attendee is null");
            dismiss();
            return;
        }

        // Volume and mute-for-me appear only for an active attendee in room type 2, and the host
        // actions also need host rights outside audience mode; any other status or room type hides
        // all of them.
        if (attendee.getStatusEnum() == Attendee.Status.ACTIVE && roomType == 2) {
            mViewProgress.setVisibility(View.VISIBLE);
            mTvMuteForMe.setVisibility(View.VISIBLE);

            if (!audienceMode && isLocalUserHost()) {
                mLine.setVisibility(View.VISIBLE);
                mTvAudio.setVisibility(View.VISIBLE);
                mTvVideo.setVisibility(View.VISIBLE);
                mMakeHost.setVisibility(View.VISIBLE);
            } else {
                mLine.setVisibility(View.GONE);
                mTvAudio.setVisibility(View.GONE);
                mTvVideo.setVisibility(View.GONE);
                mMakeHost.setVisibility(View.GONE);
            }

        } else if (attendee.getStatusEnum() == Attendee.Status.ACTIVE && roomType != 2) {
            mViewProgress.setVisibility(View.GONE);
            mTvMuteForMe.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mTvAudio.setVisibility(View.GONE);
            mTvVideo.setVisibility(View.GONE);
            mMakeHost.setVisibility(View.GONE);
        } else {
            mViewProgress.setVisibility(View.GONE);
            mTvMuteForMe.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mTvAudio.setVisibility(View.GONE);
            mTvVideo.setVisibility(View.GONE);
            mMakeHost.setVisibility(View.GONE);
        }

        // Removal is offered to a host outside audience mode, never for the local user's own
        // entry.
        mRemove.setVisibility(!audienceMode && isLocalUserHost() && localUserId != targetAttendeeId
                ? View.VISIBLE : View.GONE);
        // Messaging needs a non-timed-out call entity and an attendee that is not an
        // anonymous-group member.
        mTvMsg.setVisibility(!audienceMode && callEntity != null && !callEntity.isTimeout() && !attendee.isAnonymousGroup() ? View.VISIBLE : View.GONE);

        // Mute-for-me is the local listener's own mute; while it is on, the slider shows 0 instead
        // of the stored volume.
        boolean waitToMute = !attendee.isAudioMuteByConsumer();
        mTvMuteForMe.setText(waitToMute ? R.string.mute_for_me : R.string.unmute_for_me);
        mTvMuteForMe.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(waitToMute
                ? R.drawable.av_call_dialog_mute_for_me : R.drawable.av_call_dialog_unmute_for_me),
                null);

        if (!waitToMute) {
            mViewProgress.setProgress(0);
        } else if (callEntity != null) {
            mViewProgress.setProgress((int) (callEntity.getVolume() * 10));
        }

        // These flags come from the host-side mute: when the attendee is not muted by the host,
        // the labels and icons offer muting, otherwise unmuting.
        boolean isAudioMuted = !attendee.isAudioMuteByHost();
        mTvAudio.setText(
                isAudioMuted ? R.string.av_call_participant_mute_audio :
                        R.string.av_call_participant_unmute_audio);
        mTvAudio.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(
                isAudioMuted ? R.drawable.av_call_dialog_audio_mute : R.drawable.av_call_dialog_audio_unmute),
                null);

        boolean isVideoMuted = !attendee.isVideoMuteByHost();
        mTvVideo.setText(
                isVideoMuted ?
                        R.string.av_call_participant_stop_video :
                        R.string.av_call_participant_start_video);
        mTvVideo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(
                isVideoMuted ? R.drawable.av_call_dialog_video_mute : R.drawable.av_call_dialog_video_unmute),
                null);

    }

    @OnClick({R.id.tv_make_host, com.dorlalor.im.R.id.tv_remove, R.id.tv_send_msg, R.id.tv_mute_for_me, R.id.tv_audio,
            R.id.tv_video})
    void onClick(View v) {
        // Display names are looked up before the switch for the confirmation text, so attendee and
        // the controller's options must be non-null here.
        String displayNames = CallUtils.getUserDisplayNames(attendee.getId(), callController.getCallOptions().getDialogId());
        switch (v.getId()) {

            case R.id.tv_send_msg:
                // With overlay permission the chat opens directly; otherwise a transparent
                // activity is started with the attendee id, the entity uid parsed as a long and
                // the call options.
                if (OverlayPermissionHelper.hasFloatViewPermission(ApplicationUtil.getContext())) {
                    sendMessageToAttendee();
                } else {
                    TransparentActivity.startForUser(((Activity) getContext()), attendee.getId(), Long.parseLong(callEntity.getUid()), callController.getCallOptions());
                }

                break;

            case R.id.tv_video:
                if (attendee != null) {
                    // enable is true when the host has not yet stopped this attendee's video, so
                    // confirming stops it; otherwise confirming restarts it.
                    boolean enable = !attendee.isVideoMuteByHost();
                    int titleRes = enable ? R.string.av_call_participant_stop_video : R.string.av_call_participant_start_video;
                    SpannableString message = new SpannableString(getString(enable ? R.string.av_call_host_ask_mute_video : R.string.av_call_host_ask_unmute_video, displayNames));
                    // Bold covers the first occurrence of the name; for a message "Stop video for
                    // Ann?" and the name "Ann", start is 15 and end is 18.
                    int start = message.toString().indexOf(displayNames);
                    int end = start + displayNames.length();
                    message.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The confirmation dialog outlives this one, since dismiss runs right after
                    // show.
                    new CommonDialog.Builder(requireContext()).setTitleRes(titleRes).setMessageText(message)
                            .setEmojiEnabled(false).setLeftButtonTextRes(R.string.cancel).setRightButtonRes(R.string.ok)
                            .setTextBold(true).setRightListener((dialogInterface, which) -> this.sendVideoMuteRequest(enable, dialogInterface, which)).show();
                }
                break;

            case R.id.tv_audio:
                if (attendee != null) {
                    boolean enable = !attendee.isAudioMuteByHost();
                    int titleRes = enable ? R.string.av_call_participant_mute_audio : R.string.av_call_participant_unmute_audio;
                    SpannableString message = new SpannableString(getString(enable ? R.string.av_call_host_ask_mute_audio : R.string.av_call_host_ask_unmute_audio, displayNames));
                    int start = message.toString().indexOf(displayNames);
                    int end = start + displayNames.length();
                    message.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new CommonDialog.Builder(requireContext()).setTitleRes(titleRes).setMessageText(message)
                            .setEmojiEnabled(false).setLeftButtonTextRes(R.string.cancel).setRightButtonRes(R.string.ok)
                            .setTextBold(true).setRightListener((dialogInterface, which) -> this.sendAudioMuteRequest(enable, dialogInterface, which)).show();
                }
                break;

            case R.id.tv_mute_for_me:
                if (callEntity != null && attendee != null) {
                    // Toggles the local listener mute through volume: 0 mutes, and unmuting
                    // restores 5.0, which the slider shows as 50.
                    float volume = !attendee.isAudioMuteByConsumer() ? 0.0F : 5.0F;
                    callController.setVolume(callEntity, volume);
                }
                break;

            case com.dorlalor.im.R.id.tv_remove:
                // Remove and make-host go straight to the controller without confirmation.
                callController.removeAttendee(targetAttendeeId);
                break;

            case R.id.tv_make_host:
                callController.makeHost(targetAttendeeId);
                break;
        }

        // Every branch ends here, so each handled click closes the menu.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        LayoutParams layoutParams = window.getAttributes();
        // Only the open and close animation is changed; the window is otherwise left as created.
        layoutParams.windowAnimations = R.style.PopupContextAnimation;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_av_call_attendee, container, false);
        // Binding fills the @BindView fields and routes the listed clicks into onClick.
        ButterKnife.bind(this, v);
        v.setOnClickListener(this::onBackgroundClicked);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCallView != null) {
            // The preview's renderer is released and the field cleared, and pending volume
            // messages are dropped so the handler cannot reach the controller after destroy.
            mCallView.releaseRenderer();
            mCallView = null;
        }
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Guards the case where setCallArguments found no controller or was never called.
        if (callController == null) {
            dismissAllowingStateLoss();
            return;
        }
        observeViewModel();
        setupViews();
    }

}
