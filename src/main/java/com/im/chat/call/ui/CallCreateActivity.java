/*
 * Runs the screen shown before a meeting starts: the user names the meeting, turns the mic and
 * camera on or off, picks the audio output and chooses invitees, then asks CallManager to create
 * the meeting. onCreate reads CallOptions from the intent, then initViews and initCallData tie the
 * shared callOptions to the views. They also register a local broadcast receiver for group member
 * picks and observe the current CallViewModel. Tapping create calls applyCallOptions, and the
 * result comes back through the media event LiveData to onCallStateChanged, which either sends
 * invites for meeting links or opens CallActivity. Camera capture is resumed and stopped in
 * onResume and onPause through CallFloatController. onDestroy releases the renderer and, unless
 * the meeting was entered, the audio manager.
 */
package com.im.chat.call.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.group.GroupMemberSelectCallback;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallAudioManager;
import com.im.chat.call.CallConstants;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.ui.main.CallSettingFragment;
import com.im.chat.call.utils.CallEglUtils;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.views.dialog.AudioOutputDialog;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.group.activity.GroupSelectMemberActivity;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.recent.UnreadTextView;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.common.dialog.CommonDialog;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.LengthLimitFilter;
import com.im.contact.GroupManager;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.BaseUser;
import com.im.user.uinfo.UserAccountManager2;
import com.util.WaitDialog;
import com.lorrotor.utilities.BaseAndroidUtilities;

import im.DeviceMessage;
import im.meeting.MeetingInviteResp;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceViewRenderer;

/**
 * 发起会议界面
 */
@SuppressLint("NonConstantResourceId")
public class CallCreateActivity extends AbsCallActivity implements View.OnClickListener {

    /**
     * Tapping this outer container hides the soft keyboard (see onClick).
     */
    @BindView(R.id.content_container)
    View mContentContainer;
    /**
     * Stays hidden until the settings button is tapped, then hosts CallSettingFragment; its id
     * comes from the com.zenlenix R class.
     */
    @BindView(com.zenlenix.R.id.container)
    View mFragmentContainer;
    @BindView(R.id.tv_create)
    TextView mTvCreate;
    @BindView(R.id.input_call_name)
    EditText mInputCallName;
    /**
     * Camera preview target, set up lazily by initSurfaceRenderer on the first camera tap;
     * onDestroy releases it and sets it to null.
     */
    @BindView(R.id.surface_renderer)
    SurfaceViewRenderer mSurfaceRenderer;
    @BindView(R.id.tv_mic)
    TextView mTvMic;
    @BindView(R.id.tv_camera)
    TextView mTvCamera;
    @BindView(R.id.tv_invite)
    TextView mTvInvite;
    @BindView(R.id.tv_setting)
    TextView mTvSetting;
    @BindView(R.id.tv_speaker)
    TextView mTvSpeaker;
    /**
     * Visible only while callOptions has the camera on, as set by updateMicCameraViews.
     */
    @BindView(R.id.iv_switch)
    ImageView mIvSwitchCamera;
    /**
     * Badge with the number of invitees; hidden when the count is zero.
     */
    @BindView(R.id.tv_invite_count)
    UnreadTextView mTvInviteCount;

    /**
     * Shown while a create request is pending; dismissLoadingWaitDialog clears the reference once
     * it has closed a showing dialog.
     */
    private WaitDialog loadingDialog;
    //是否正在创建会议
    private boolean creatingCall;
    //是否成功进入会议
    private boolean isMeetingEntered;
    /**
     * Taken from CallManager in initCallData; if it is null there, the activity finishes before
     * any observers are attached.
     */
    private CallViewModel callViewModel;
    /**
     * Used by showAudioOutputDialog; switchAudioOutput looks up its own local instance instead of
     * reading this field.
     */
    private CallAudioManager audioManager;
    //默认会议名称，群名称
    private String defaultCallName;
    //当前用户群成员的id
    private int selfUid;
    //是否通过了Surface创建和初始化
    private boolean surfaceInitialized;

    //选择群/班级成员后发送的广播
    private final BroadcastReceiver selectMemberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action string registered in initCallData. If the extra is missing,
            // members is null and updateInvites clears all invites and hides the badge.
            if ("action.select.group_member".equals(intent.getAction())) {
                @SuppressWarnings("unchecked")
                List<IContact> members = (List<IContact>) intent.getSerializableExtra("extra_select_group_member");
                // Passing the list as contacts replaces the whole invite list with the new
                // selection.
                updateInvites(members, null, null);
            }
        }
    };

    /**
     * A dialog that exists but is no longer showing is left referenced; only a visible one is
     * dismissed and dropped.
     */
    private void dismissLoadingWaitDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Falls back to defaultCallName when the field is empty. defaultCallName stays null if the
     * team lookup failed, so onClick then reports an empty name.
     */
    private String getInputCallName() {
        if (mInputCallName != null && mInputCallName.getText() != null) {
            String name = mInputCallName.getText().toString();
            return TextUtils.isEmpty(name) ? defaultCallName : name;
        }
        return defaultCallName;
    }

    //监听会议状态
    private void onCallStateChanged(CallConstants.CallStatus status) {
        //重置创建状态
        creatingCall = false;
        //关闭loading对话框
        dismissLoadingWaitDialog();
        //根据创建会议的结果做不同的case处理
        switch (status.status) {
            // By this point, every status, including unlisted ones, has reset creatingCall and
            // closed the loading dialog, so the create button works again.
            case "create_success":
                //更新会议id
                if (!TextUtils.isEmpty(status.meetingId)) {
                    // The meeting id is overwritten only by a non-empty value; otherwise the
                    // previous id is kept.
                    callOptions.setMeetingId(status.meetingId);
                }
                //对于多人会议链接生成，且有邀请成员的场景。需要单独调用邀请发送接口。
                if (callOptions.isMeetingLink() && callOptions.getInvites() != null && !callOptions.getInvites().isEmpty()) {
                    // sendMeetingInvites calls enterMeeting on every error path and after a fully
                    // successful invite; after a partial one, the unable-to-call dialog's confirm
                    // enters instead.
                    sendMeetingInvites();
                } else {
                    enterMeeting();
                }
                break;
            // Revocations for another dialog id are ignored; only a match with this screen's
            // dialog closes it.
            case "revoked":
                //服务端撤销掉会议信息
                if (callOptions != null && TextUtils.equals(status.dialogId, callOptions.getDialogId())) {
                    finish();
                }
                break;
            // Shows the mapped error text; the user can tap create again because creatingCall was
            // already reset.
            case "create_fail":
                PopTipUtils.showShortToast(CallUtils.getErrorMessageByCode(status.errorCode));
                break;
        }
    }

    //初始化数据
    private void initCallData() {
        // Hands the options to CallManager before the receiver, invites and view model are set up.
        CallManager.getInstance().updateCallOptions(callOptions);
        //注册广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(selectMemberReceiver,
                new IntentFilter("action.select.group_member"));
        //获取群详情
        IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), Integer.parseInt(callOptions.getGroupId()), true);
        // When the team is not found, defaultCallName stays null and selfUid stays 0, so the later
        // invite filter only skips members whose uid is 0.
        if (team != null) {
            //默认会议名称为群名称
            defaultCallName = team.getGroupName();
            //设置默认名称
            mInputCallName.setText(callOptions.getName());
            //限制会议名称长度
            mInputCallName.setFilters(new InputFilter[]{new LengthLimitFilter(20)});
            //获取群成员自己的id,以便邀请时排除自己
            selfUid = GroupMemberUtils.getSelfUid(userId, team);
        }
        //会议链接不添加默认邀请
        if (!callOptions.isMeetingLink()) {
            // The default invite list is built only for non-link meetings.
            List<IMTeamMember> nonBotMembers = GroupMemberUtils.getNonBotMembers(CurrentUser.getUserId(), Integer.parseInt(callOptions.getGroupId()));
            //成员不超过9人时默认邀请所有人
            if (nonBotMembers != null && nonBotMembers.size() <= 9) {
                // Up to nine non-bot members are all offered as invitees. For example, nine
                // members, one being self and one for which isSessionOnlineById is true, give a
                // count of 7.
                updateInvites(null, null, nonBotMembers);
            }
        }
        //获取当前会议的ViewModel
        callViewModel = CallManager.getInstance().getCurrentViewModel();
        // Without a view model there is nothing to observe or attach audio to, so the screen
        // closes.
        if (callViewModel == null) {
            //ViewModel为空，无法继续
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            finish();
            return;
        }
        //获取音频管理器
        audioManager = CallFloatController.getInstance()
                .initCallAudioManager(getApplicationContext(), callViewModel, callOptions.getAudioDevice());
        //监听会议状态
        callViewModel.getMediaEventLiveData().observe(this, this::onCallStateChanged);
        //音频设备变化通知
        callViewModel.getAudioDeviceLiveData().observe(this, this::updateSpeakerIcon);
    }

    /**
     * Sets the flag before init, so repeated camera taps don't set up the renderer or capture
     * again.
     */
    private void initSurfaceRenderer() {
        if (surfaceInitialized) {
            return;
        }
        surfaceInitialized = true;
        // The renderer shares the EGL context from CallEglUtils, then capture is bound to it.
        mSurfaceRenderer.init(CallEglUtils.getEglContext(), null);
        CallFloatController.getInstance().initCapture2(getApplicationContext(), mSurfaceRenderer);
    }

    //初始化View
    private void initViews() {
        //创建会议按钮的背景
        GradientDrawable corner8 = new GradientDrawable();
        // Corner radius of dp(80) for the create button, filled with the user's theme color.
        corner8.setCornerRadius(BaseAndroidUtilities.dp(40 * 2));
        corner8.setColor(SettingManager.getInstance(userId).getThemeColor());
        mTvCreate.setBackground(corner8);
        //输入框的背景
        GradientDrawable corner4 = new GradientDrawable();
        // Corner radius of dp(8) for the name input.
        corner4.setCornerRadius(BaseAndroidUtilities.dp(4 * 2));
        corner4.setColor(ContextCompat.getColor(getApplicationContext(), R.color.gray_40));
        mInputCallName.setBackground(corner4);
        // The key listener swallows Enter so the name stays on one line.
        mInputCallName.setOnKeyListener((v, keyCode, event) -> onInputKey(v, keyCode, event));
        //设置会议名称
        if (!TextUtils.isEmpty(callOptions.getName())) {
            mInputCallName.setText(callOptions.getName());
        } else if (defaultCallName != null) {
            mInputCallName.setText(defaultCallName);
        }
        mTvInviteCount.setFillColor(AppearanceManager.getThemeColor());
        mTvCreate.setOnClickListener(this);
        mTvMic.setOnClickListener(this);
        mTvCamera.setOnClickListener(this);
        //视频会议
        mTvCamera.setVisibility(CallManager.getInstance().isCallReady(userId) ? View.GONE : View.VISIBLE);
        mTvSpeaker.setOnClickListener(this);
        mTvInvite.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mIvSwitchCamera.setOnClickListener(this);
        //注意：这里查找的是关闭图标的id
        findView(com.dorlalor.im.R.id.iv_close).setOnClickListener(this);
        mContentContainer.setOnClickListener(this);
        // Sets the mic, camera, invite and setting controls from callOptions.
        updateMicCameraViews();
    }

    /**
     * Caller guarantees a non-empty invite list. It first fetches device messages for the dialog,
     * then sends inviteToMeeting with them. Both error callbacks still enter the meeting.
     */
    private void sendMeetingInvites() {
        //邀请列表
        List<BaseUser> invites = callOptions.getInvites();
        // Invitee ids are narrowed to int for the signal and meeting APIs.
        List<Integer> userIds = new ArrayList<>(invites.size());//邀请的成员id
        for (BaseUser user : invites) {
            userIds.add((int) user.getUserId());
        }
        //获取成员的设备消息后发送邀请
        SignalManager.getInstance(userId).getDeviceMessages(callOptions.getDialogId(), userIds,
                new Callback2<List<DeviceMessage>>() {
                    @Override
                    public void onSuccess(List<DeviceMessage> deviceMessages) {
                        //邀请用户
                        CallManager.getInstance().getMeetingService()
                                .inviteToMeeting(userId, callOptions.getMeetingId(), userIds, deviceMessages, false, new CallListeners.ResultCallback<MeetingInviteResp>() {
                                    @Override
                                    public void onSuccess(MeetingInviteResp response) {
                                        // 判断邀请是否有失败的人员
                                        boolean isEnterCall = checkInviteResult(callOptions.getInvites(), response.getSuccMembersList());
                                        // On false, checkInviteResult has already shown the
                                        // unable-to-call dialog, whose confirm button enters the
                                        // meeting.
                                        if (isEnterCall) {
                                            CallCreateActivity.this.enterMeeting();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, Packet packet, Throwable error, boolean timeout) {
                                        //发邀请出问题，依然进入会议
                                        CallCreateActivity.this.enterMeeting();
                                    }
                                });
                    }

                    @Override
                    public void onError(int code) {
                        //获取设备消息失败，依然进入会议
                        CallCreateActivity.this.enterMeeting();
                    }
                });
    }

    //输入会议名称完成回调
    private static boolean onInputKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes both the down and up events for Enter, so no newline reaches the
        // text.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;//点掉完成，不发送换行符
        }
        return false;
    }

    private void setSpeakerDisabled(Boolean disabled) {
        callOptions.setDisableSpeaker(!disabled);
    }

    /**
     * Static, so the delayed post in startCameraPreview does not capture the activity.
     */
    private static void resetCameraPreview() {
        CallFloatController.getInstance().resumeCapture2();
    }

    /**
     * Even after some invites fail, confirming the dialog still opens the meeting.
     */
    private void onUnableDialogConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        enterMeeting();
    }

    /**
     * Always clears the current invites first, then uses only the first non-null source, in the
     * order contacts, members, teamMembers. For the first two the count is the list size; for team
     * members it counts only those actually added. All three null leave zero invites and a hidden
     * badge.
     */
    private void updateInvites(List<IContact> contacts, List<BaseUser> members, List<IMTeamMember> teamMembers) {
        callOptions.getInvites().clear();
        int count = 0;
        if (contacts != null) {
            count = contacts.size();
            for (IContact contact : contacts) {
                callOptions.addInvite(contact);
            }
        } else if (members != null) {
            count = members.size();
            for (BaseUser user : members) {
                callOptions.addInvite(user);
            }
        } else if (teamMembers != null) {
            for (IMTeamMember member : teamMembers) {//遍历所有人
                // Skips the user's own member uid and any member for which isSessionOnlineById
                // returns true.
                if (!UserAccountManager2.getInstance().isSessionOnlineById(member.getUid()) && selfUid != member.getUid()) {//不邀请自己
                    ++count;
                    callOptions.addInvite(member);//添加到邀请列表性当中
                }
            }
        }
        //邀请人数
        mTvInviteCount.setText(String.valueOf(count));
        //邀请数量为0不显示
        mTvInviteCount.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Tries to resume capture into this renderer. If that returns false, capture is initialized
     * again and a resume is posted on mTvCamera 200 ms later.
     */
    private void startCameraPreview() {
        if (!CallFloatController.getInstance().resumeCaptureWithRenderer(mSurfaceRenderer)) {
            CallFloatController.getInstance().initCapture2(getApplicationContext(), mSurfaceRenderer);
            //延迟200ms恢复Camera预览
            mTvCamera.postDelayed(CallCreateActivity::resetCameraPreview, 200);
        }
    }

    /**
     * Does nothing when initCallData never got an audio manager.
     */
    private void showAudioOutputDialog() {
        if (audioManager == null) {
            return;
        }
        new AudioOutputDialog(audioManager).show(getSupportFragmentManager(), "AudioOut");
    }

    /**
     * Single-button dialog: the left button label is null, and the right button dismisses and
     * enters the meeting.
     */
    private void showUnableToCallDialog(String user) {
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.unable_to_call)
                .setMessageText(getResources().getString(R.string.reject_call, user))
                .setRightButtonRes(R.string.ok).setRightListener(this::onUnableDialogConfirm)
                .setLeftButtonLabel(null)
                .show();
    }

    //外部调用
    public static void start(Context context, CallOptions callOptions) {
        // The options travel serialized under extra_call_options, which onCreate reads back.
        context.startActivity(new Intent(context, CallCreateActivity.class)
                .putExtra("extra_call_options", callOptions));
    }

    /**
     * The flag is set before finish so onDestroy keeps the call audio manager for the meeting.
     */
    private void enterMeeting() {
        isMeetingEntered = true;
        CallActivity.startWithMeetingId(this, callOptions.getMeetingId());
        finish();
    }


    //设置耳机图标
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateSpeakerIcon(AudioDevice audioDevice) {
        LogUtils.debug(debugTag, "updateSpeakerView, audioDevice: " + audioDevice);
        // LiveData may deliver null before any device is chosen; the icon is left as it is.
        if (audioDevice == null) {
            return;
        }
        Drawable drawable = null;
        // SPEAKER and WIRED_HEADSET share the open icon, EARPIECE gets a dimmed closed icon and
        // BLUETOOTH its own icon.
        switch (audioDevice) {
            case SPEAKER:
            case WIRED_HEADSET:
                drawable = getDrawable(R.drawable.av_call_speaker_open);
                mTvSpeaker.setTextColor(Color.WHITE);
                break;
            case EARPIECE:
                drawable = getDrawable(R.drawable.av_call_speaker_close);
                drawable = ChatViewUtilities.tintDrawable(drawable, Color.parseColor("#99ffffff"));
                mTvSpeaker.setTextColor(Color.parseColor("#99ffffff"));
                break;
            case BLUETOOTH:
                drawable = getDrawable(R.drawable.av_call_speaker_bluetooth);
                mTvSpeaker.setTextColor(Color.WHITE);
                break;
            default:
                // Any other device leaves the current icon and color as they are.
                return;
        }
        mTvSpeaker.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
    }

    //更新麦克风和摄像头按钮
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateMicCameraViews() {
        // Dimmed color for the off state of the mic and camera buttons.
        int unselectedColor = Color.parseColor("#99ffffff");
        // 显示成员选择按钮
        if (callOptions.getSessionTypeEnum() == SessionTypeEnum.Team) {
            mTvInvite.setVisibility(View.VISIBLE);
            mTvSetting.setVisibility(View.VISIBLE);
        } else {
            mTvInvite.setVisibility(View.GONE);
            mTvSetting.setVisibility(View.GONE);
        }
        //音频图标
        Drawable drawable = callOptions.isMic() ?
                getDrawable(R.drawable.av_call_mic_unmute) :
                ChatViewUtilities.tintDrawable(getDrawable(R.drawable.av_call_mic_mute), unselectedColor);
        mTvMic.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        mTvMic.setTextColor(callOptions.isMic() ? Color.WHITE : unselectedColor);
        mTvMic.setText(callOptions.isMic() ? R.string.av_call_mute : R.string.av_call_unmute);
        //摄像头图标
        drawable = callOptions.isCamera() ?
                getDrawable(R.drawable.av_call_camera_open) :
                ChatViewUtilities.tintDrawable(getDrawable(R.drawable.av_call_camera_close), unselectedColor);
        mTvCamera.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        mTvCamera.setTextColor(callOptions.isCamera() ? Color.WHITE : unselectedColor);
        mTvCamera.setText(callOptions.isCamera() ? R.string.av_call_close_camera : R.string.av_call_open_camera);

        // Switching cameras only makes sense while the camera is on.
        mIvSwitchCamera.setVisibility(callOptions.isCamera() ? View.VISIBLE : View.GONE);
    }

    //切换扬声器
    private void switchAudioOutput() {
        // Records that the user chose the output by hand.
        callOptions.setUserChangeSpeaker(true);
        // May be null, which falls through to the output dialog below.
        AudioDevice audioDevice = callViewModel.getAudioDeviceLiveData().getValue();
        //先去FloatController中拿audioManager,有可能没有
        CallAudioManager audioManager = CallFloatController.getInstance().getCallAudioManager();
        if (audioManager == null) {
            audioManager = CallFloatController.getInstance()
                    .initCallAudioManager(getApplicationContext(), callViewModel, callOptions.getAudioDevice());
        }
        // Without an audio manager, only the view model is toggled between SPEAKER and EARPIECE.
        if (audioManager == null) {
            if (audioDevice == AudioDevice.SPEAKER) {
                callViewModel.setAudioDevice(AudioDevice.EARPIECE);
            } else if (audioDevice == AudioDevice.EARPIECE) {
                callViewModel.setAudioDevice(AudioDevice.SPEAKER);
            } else {
                showAudioOutputDialog();
            }
            return;
        }
        //判断当前的播放设备
        if (audioManager.isWiredHeadsetConnected() || audioManager.hasBluetoothHeadset()) {
            //耳机/蓝牙连接，需要显示切换设备的对话框
            showAudioOutputDialog();
        } else {
            // With no headset, tapping toggles both the view model and the audio manager: SPEAKER
            // goes to EARPIECE and EARPIECE goes to SPEAKER; any other device shows the dialog.
            if (audioDevice == AudioDevice.SPEAKER) {
                //当前是外置扬声器，则切换为听筒
                callViewModel.setAudioDevice(AudioDevice.EARPIECE);
                audioManager.selectAudioDevice(AudioDevice.EARPIECE);
            } else if (audioDevice == AudioDevice.EARPIECE) {
                callViewModel.setAudioDevice(AudioDevice.SPEAKER);
                audioManager.selectAudioDevice(AudioDevice.SPEAKER);
            } else {
                showAudioOutputDialog();
            }
        }
    }

    //检查邀请结果
    private boolean checkInviteResult(List<BaseUser> invites, List<Integer> successUids) {
        // Fast path that compares only sizes. For example, 3 invitees and 3 success ids return
        // true without matching the ids.
        if (successUids != null && successUids.size() == invites.size()) {
            return true;
        }
        //拼接邀请失败的人员
        StringBuilder failName = new StringBuilder();
        boolean exist;
        for (BaseUser info : invites) {
            exist = false;
            if (successUids != null) {
                for (Integer uid : successUids) {
                    // The boxed uid is unboxed and compared numerically with the invitee's id.
                    if (uid == info.getUserId()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    failName.append(info.getUserName()).append(",");
                }
            } else {
                // A null success list marks every invitee as failed.
                failName.append(info.getUserName()).append(",");
            }
        }
        String memberStr = null;
        if (!TextUtils.isEmpty(failName)) {
            // Strips the trailing comma, so "A,B," becomes "A,B".
            memberStr = failName.substring(0, failName.length() - 1);
        }
        if (!TextUtils.isEmpty(memberStr)) {
            showUnableToCallDialog(memberStr);
            return false;
        }

        // Reached when every invitee was found, for example 2 invitees and 3 success ids that
        // include both.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the contact picker started for meeting links; the picked users
        // arrive under "data".
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<BaseUser> allBase = (List<BaseUser>) data.getSerializableExtra("data");
            updateInvites(null, allBase, null);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                //发起会议
                if (creatingCall) {
                    return;
                }
                creatingCall = true;
                String callName = getInputCallName();
                if (TextUtils.isEmpty(callName)) {
                    //会议名称不能为空
                    PopTipUtils.showShortToastRes(R.string.input_meeting_name);
                    creatingCall = false;
                    return;
                }
                // The loading dialog stays up until onCallStateChanged receives a media event.
                loadingDialog = WaitDialog.show(this);
                callOptions.setName(callName);//设置会议名称
                // Starts creation; the outcome arrives through the view model's media event
                // LiveData.
                CallManager.getInstance().applyCallOptions(callOptions);
                break;
            case R.id.tv_mic:
                //麦克风
                callOptions.setMic(!callOptions.isMic());
                updateMicCameraViews();
                break;
            case R.id.tv_camera:
                //摄像头
                initSurfaceRenderer();
                AndroidMPermissionHelper.requestPermissions(this, new AndroidMPermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(boolean allPermissionsGranted) {
                        //切换摄像头开关
                        callOptions.setCamera(!callOptions.isCamera());
                        if (callOptions.isCamera()) {
                            // A transparent background lets the video frames show; turning the
                            // camera off sets a solid background instead.
                            mSurfaceRenderer.setBackgroundColor(Color.TRANSPARENT);
                            mSurfaceRenderer.setMirror(true);
                            mSurfaceRenderer.setVisibility(View.VISIBLE);
                            startCameraPreview();
                            LogUtils.debug(debugTag, "setMirror tv_camera " + true);
                        } else {
                            //关闭视频预览
                            CallFloatController.getInstance().stopCapture2();
                            //设置背景色
                            mSurfaceRenderer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.media_browse_bg));
                        }
                        updateMicCameraViews();
                    }

                    @Override
                    public void onDenied() {
                        PopTipUtils.showShortToastRes(R.string.permission_camera);
                    }
                }, Manifest.permission.CAMERA);
                break;
            case R.id.tv_invite:
                //邀请成员
                if (callOptions.isMeetingLink()) {
                    //邀请联系人，需要选择列表
                    ArrayList<Long> selectContacts = new ArrayList<>();
                    for (BaseUser memberInfo : callOptions.getInvites()) {
                        selectContacts.add(memberInfo.getUserId());
                    }
                    // Current invitee ids are passed so the picker can show them as already
                    // chosen.
                    startActivityForResult(CallSelectContactActivity.createIntent(this, selectContacts, false), 1000);
                } else {
                    ArrayList<String> selectGroupMeb = new ArrayList<>();
                    for (BaseUser memberInfo : callOptions.getInvites()) {
                        selectGroupMeb.add(memberInfo.getUserIdStr());
                    }
                    // Group member selection takes the group id parsed as an int and the current
                    // invitee ids as strings.
                    startActivity(GroupSelectMemberActivity.createIntent(this, Integer.parseInt(callOptions.getGroupId()), 1, getString(R.string.group_invite),
                            new GroupMemberSelectCallback(), selectGroupMeb, true, true, true));
                }
                break;
            case R.id.tv_setting:
                //显示设置容器
                mFragmentContainer.setVisibility(View.VISIBLE);
                //会议设置
                CallSettingFragment fragment = new CallSettingFragment(callOptions.isDisableSpeaker(), this::setSpeakerDisabled);
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack("setting")
                        .add(com.zenlenix.R.id.container, fragment)
                        .commit();
                break;
            case R.id.tv_speaker:
                //切换扬声器
                switchAudioOutput();
                break;
            case R.id.iv_switch:
                //切换摄像头
                if (callOptions.isCamera()) {
                    CallFloatController.getInstance().switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean isFrontCamera) {
                            mSurfaceRenderer.setMirror(isFrontCamera);//设置预览画面
                            callOptions.setCameraFront(isFrontCamera);//更新摄像头状态
                            LogUtils.debug(debugTag, "setMirror onCameraSwitchDone " + callOptions.isCameraFront());
                        }

                        @Override
                        public void onCameraSwitchError(String errorDescription) {
                            LogUtils.error(debugTag, "onCameraSwitchError " + errorDescription);
                        }
                    });
                }
                break;
            case R.id.content_container:
                //关闭键盘
                scheduleHideKeyboard();
                break;
            case com.dorlalor.im.R.id.iv_close:
                //关闭页面
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_call_create);
        // Missing options close the screen before ButterKnife binds any view.
        callOptions = (CallOptions) getIntent().getSerializableExtra("extra_call_options");
        if (callOptions == null) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            finish();
            return;
        }
        // Binding must happen before initViews touches the views.
        ButterKnife.bind(this);
        //初始化View
        initViews();
        //初始化数据
        initCallData();

    }

    @Override
    protected void onDestroy() {
        // The controller lets go of the renderer before the renderer itself is released and nulled
        // below.
        CallFloatController.getInstance().releaseRenderer(mSurfaceRenderer);
        super.onDestroy();
        dismissLoadingWaitDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectMemberReceiver);
        //界面销毁时需要判断是否进入了会议
        if (!isMeetingEntered) {
            // When the meeting was entered, the audio manager is kept for it; otherwise it is
            // released with this screen.
            CallFloatController.getInstance().releaseCallAudioManager();
        }
        if (mSurfaceRenderer != null) {
            mSurfaceRenderer.release();
            mSurfaceRenderer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Capture stops while the screen is hidden and restarts in onResume.
        if (callOptions.isCamera()) {
            CallFloatController.getInstance().stopCapture2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the mirror from cameraFront before resuming, so a switched camera keeps its
        // orientation.
        if (callOptions.isCamera()) {
            if (mSurfaceRenderer != null) {
                mSurfaceRenderer.setMirror(callOptions.isCameraFront());
            }
            startCameraPreview();
        } else {
            //未开启摄像头时停止采集
            CallFloatController.getInstance().stopCapture2();
        }
    }

}
