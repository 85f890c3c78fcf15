/*
 * Drives the in-call screen: a two-page ViewPager2 (page 0 is the call view, page 1 the screen
 * share), top and bottom control panels, and the dialogs and popups around them. The constructor
 * looks up the call options, room client and view model for one call id through CallManager, and
 * onCreate closes the activity if any of them is missing. Updates arrive through the overridden
 * base-class hooks and the LiveData observers registered in initViewModel, and user actions go
 * back out through roomClient. The share id in callOptions and the cached dialog and popup fields
 * are shared across these handlers. pagerAdapter only exists after setupEncryptionBackground, so
 * the handlers that use it return early until then.
 */
package com.im.chat.call.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.user.callback.CallJoinCallback;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallManager;
import com.im.chat.call.CallRecordLog;
import com.im.chat.call.adapter.CallContentAdapter;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.AudioLevel;
import com.im.chat.call.model.Badge;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallNotification;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.Me;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.call.service.ScreenRecordService;
import com.im.chat.call.ui.AbsCallActivity;
import com.im.chat.call.views.MeetingSpeakHintPopup;
import com.im.chat.call.views.MoreMenuPopup;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.string.StringUtils2;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.CircleView;
import com.im.common.widget.dialog.ActionDialog;
import com.im.main.MainActivity;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.dataManager.SettingsManager;
import com.im.user.uinfo.BaseUser;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;

import im.Meeting;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.internal.StringUtil;

/**
 * 通话页面
 */
@SuppressLint("NonConstantResourceId")
public class CallFragment extends CallControlFragment {

    /**
     * Holds the call content pages; setupEncryptionBackground turns off swiping and turns it back
     * on only while a screen share is active.
     */
    @BindView(R.id.view_main)
    ViewPager2 mContentViewPager;

    /**
     * Background area of the switch-camera control; updateCameraState shows or hides it together
     * with mIvSwitchCamera, and its right edge is used when adjustTitlePadding sizes the title.
     */
    @BindView(R.id.switch_camera_bg)
    View mSwitchCamera;

    @BindView(R.id.iv_switch_camera)
    ImageView mIvSwitchCamera;

    /**
     * Created on first use in showRaiseHandPopup and reused afterwards; it is shown above the more
     * button.
     */
    private MeetingSpeakHintPopup raiseHandPopup;

    @BindView(R.id.tv_room_title)
    TextView mTvRoomTitle;

    @BindView(R.id.tv_more)
    TextView mTvMore;

    @BindView(R.id.bottom_panel)
    View mBottomPanel;

    @BindView(R.id.top_panel)
    View mTopPanel;

    /**
     * Container for the two page dots, visible only while a share exists.
     */
    @BindView(R.id.layout_select_flag)
    View mLayoutSelectFlag;

    /**
     * selectPage colours the dot for the current page white and the other one at 40% white.
     */
    @BindView(R.id.select_flag_1)
    CircleView mSelectFlag1;//选中标志
    @BindView(R.id.select_flag_2)
    CircleView mSelectFlag2;

    @BindView(R.id.tv_talk_time)
    TextView mTvTime;//通话时长

    private View mTvEndCall;//挂断

    /**
     * The mirror/flip hint panel shown and hidden by toggleCameraHandle.
     */
    @BindView(R.id.camera_handle)
    View mCameraHandleView;//镜像翻转提示布局

    @BindView(R.id.send_message)
    TextView mSendMessage;//发消息按钮

    @BindView(R.id.view_badge)
    View mViewBadge;

    /**
     * In listener and raiseHand modes this replaces the mic and camera buttons;
     * updateRaiseHandState sets its icon and text.
     */
    @BindView(R.id.raise_hand)
    TintTextView mRaiseHand;

    /**
     * 话筒邀请对话框
     */
    private CommonDialog inviteSpeakDialog;
    /**
     * The request and mute-all dialogs are built once, cached, and shown again only when not
     * already showing; updateRoomInfo dismisses and clears the request dialogs when the host mutes
     * that device.
     */
    private CommonDialog requestCameraDialog;
    private CommonDialog requestMicDialog;
    private CommonDialog muteAllCameraDialog;
    private CommonDialog muteAllMicDialog;
    /**
     * Recreated by ensureMorePopup after disableMoreButton sets this to null when the popup is
     * dismissed.
     */
    private MoreMenuPopup morePopup;
    /**
     * Set by openChat; onMiniCallReceived reads it to choose between opening chat and showing the
     * mini window, and disableMoreButton clears it.
     */
    private boolean chatRequested;
    /**
     * Fetched on demand from ConversationRouter in openChat and kept, so later chat opens do not
     * look it up again.
     */
    private Conversation conversation;

    /**
     * Counts the delayed retries in endCall while the current uid is not ready yet; endCall resets
     * it to 0 once it continues.
     */
    private int retryCount2;
    /**
     * The raise-hand state last reported while not on stage; onClick passes it to
     * roomClient.raiseHand.
     */
    private boolean handRaised;
    /**
     * Created in setupEncryptionBackground and released in release2; while it is null, connection,
     * audio-level and room-info updates are not passed to the pages.
     */
    private CallContentAdapter pagerAdapter;

    private void onEnableMicClick(DialogInterface dialogInterface, int which) {
        // Confirm action of the mute-all mic dialog: sends an unmute of the local audio through
        // the room client.
        roomClient.setMediaMute("audio", false);

    }

    private void onEnableCameraClick(DialogInterface dialogInterface, int which) {
        // Confirm action of the mute-all camera dialog: sends an unmute of the local video.
        roomClient.setMediaMute("video", false);
    }

    /**
     * Keeps the camera hint open for another 3000 ms after the mirror or switch button is pressed.
     * Before the first toggleCameraHandle, hideCameraHandleRunnable is null and nothing is
     * rescheduled.
     */
    private void restartAutoHideTimer() {
        if (!isAdded() || mCameraHandleView == null) return;
        if (hideCameraHandleRunnable != null) {
            // The pending hide is removed before posting again, so only one hide is waiting at a
            // time.
            mCameraHandleView.removeCallbacks(hideCameraHandleRunnable);
            mCameraHandleView.postDelayed(hideCameraHandleRunnable, 3000);
        }
    }

    /**
     * Moves the pager and recolours the two dots; it is also called from the page-change callback,
     * so swipes and code-driven page changes both keep the dots in sync.
     */
    private void selectPage(int pos) {
        mContentViewPager.setCurrentItem(pos);
        if (pos == 0) {
            mSelectFlag1.setColor(getColorCompat(R.color.white_final));
            mSelectFlag2.setColor(getColorCompat(R.color.color_40_white));
        } else {
            mSelectFlag1.setColor(getColorCompat(R.color.color_40_white));
            mSelectFlag2.setColor(getColorCompat(R.color.white_final));
        }
    }

    /**
     * Admin-only choice shown by endCall: the first button leaves through onLeaveClick, the second
     * ends the call for everyone through onEndAllClick.
     */
    private void showEndCallDialog() {

        // It can be reached after a posted retry, when the fragment may already be detached and
        // requireContext would throw.
        if (!isAdded()) {
            return;
        }

        new ActionDialog.ActionDialogBuilder(requireContext())
                .setMessage(R.string.admin_end_call_tip)
                .setFirstButtonText(R.string.leave_call)
                .setFirstButtonColor(AppearanceManager.getThemeColor())
                .setSecondButtonText(R.string.end_call)
                .setSecondButtonColor(ContextCompat.getColor(requireContext(), R.color.negative))
                .setFirstButtonListener(this::onLeaveClick)
                .setSecondButtonListener(this::onEndAllClick)
                .setCancelButtonColor(AppearanceManager.getThemeColor())
                .show();
    }

    /**
     * 点击挂断
     */
    private void endCall() {
        // The check is guarded by the counter: with retryCount2 at 0 to 9 it retries after 200 ms,
        // so there are at most 10 retries (about 2 s). On the 11th entry the test fails, the
        // counter goes to 11 and is then reset to 0 below.
        if (TextUtils.isEmpty(CallManager.getInstance().getCurrentUid())
                && retryCount2++ < 10) {
            // The loading indicator stays up until updateConnectionState sees CONNECTED or some
            // other path hides it.
            showLoading();
            //ID尚未就绪时延迟重试
            ApplicationUtil.postToMainDelayed(this::endCall, 200);
            return;
        }

        retryCount2 = 0;
        // Admins choose between leaving and ending the call in a dialog; everyone else leaves at
        // once.
        if (viewModel != null && viewModel.isAdmin()) {
            showEndCallDialog();
        } else {
            // Outside the admin branch, dismiss follows whether the local user created the call,
            // and is false when there are no call options.
            boolean dismiss;
            if (viewModel != null && viewModel.isAdmin()) {
                dismiss = true;
            } else if (callOptions != null) {
                dismiss = callOptions.isMeCreate();
            } else {
                dismiss = false;
            }
            leaveCallWithRevoke(true, dismiss);

            boolean meCreate = callOptions != null && callOptions.isMeCreate();
            LogUtils.debug(debugTag, "end call dismiss = " + dismiss + " meCreate = " + meCreate + " isMeetingCreateSuccess = " + createSuccess);
            //如果没有创建成功的话，那么取消创建会议的请求
            if (!dismiss && meCreate && !createSuccess) {
                rejectCall();
                if (pendingReject) {
                    CallManager.getInstance().setVideoEnabled(userId, true);
                }
            } else {
                CallRecordLog.INSTANCE.showRateDialog(callOptions.getMeetingId());
            }
        }
    }

    /**
     * 显示申请发言popup
     */
    private void showRaiseHandPopup() {

        // Checked first so no popup is created or measured for non-admins, when detached, or when
        // the anchor is hidden.
        if (!isShowingRaiseHandAllowed()) {
            return;
        }
        //申请发言
        if (raiseHandPopup == null) {
            raiseHandPopup = new MeetingSpeakHintPopup(getContext());
        }
        if (raiseHandPopup.isShowing()) {
            return;
        }
        // Measures with unspecified specs so the popup can take the content's natural size before
        // it is placed.
        raiseHandPopup.getContentView().measure(0, 0);
        raiseHandPopup.setWidth(raiseHandPopup.getContentView().getMeasuredWidth());
        raiseHandPopup.setHeight(raiseHandPopup.getContentView().getMeasuredHeight());
        // The x offset right-aligns the popup with the more button and moves it left by the dp_8
        // dimension; for example a 300 px popup, a 60 px button and 24 px give -300 + 60 - 24 =
        // -264. The y offset lifts it above the button with a 12 dp gap.
        raiseHandPopup.showAsDropDown(mTvMore,
                -raiseHandPopup.getWidth() + mTvMore.getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.dp_8),
                -mTvMore.getMeasuredHeight() - raiseHandPopup.getHeight() - BaseAndroidUtilities.dp(12), Gravity.TOP);
        // Hides the raise-hand hint again after 1000 ms.
        mTvMore.postDelayed(() -> dismissMorePopup(), 1000);
    }

    /**
     * The raise-hand hint is anchored to the more button, so it is shown only to admins while that
     * button is visible.
     */
    private boolean isShowingRaiseHandAllowed() {
        return isAdded() && viewModel != null && viewModel.isAdmin() && mTvMore.getVisibility() == View.VISIBLE;
    }

    /**
     * The dialog is kept in inviteSpeakDialog so updateRoomInfo and handleInviteSpeak can close or
     * replace it; it cannot be cancelled, so the user has to accept or decline.
     */
    private void showInviteSpeakerDialog(String inviteName) {
        (inviteSpeakDialog = new CommonDialog.Builder(requireActivity())
                .setTitleRes(R.string.meeting_become_speaker)
                .setMessageText(getString(R.string.meeting_invited_speaker, inviteName))
                .setLeftButtonTextRes(R.string.av_call_pending_reject)
                .setRightButtonRes(R.string.agree)
                .setRightListener(this::onInviteSpeakerConfirm)
                .setLeftListener(this::onInviteSpeakerCancel)
                .setCancelable3(false).setTextBold(true).build()).show();
    }

    /**
     * Lists the invitees who did not join, as a comma-separated string built in
     * onAttendeesChanged; it has only an OK button.
     */
    private void showUnableToCallDialog(String rejectNames) {
        new CommonDialog.Builder(requireContext()).setTitleRes(R.string.unable_to_call)
                .setMessageText(getResources().getString(R.string.reject_call, rejectNames))
                .setRightButtonRes(R.string.ok).setRightDismissOnClick(true)
                .setLeftButtonLabel(null).show();
    }

    /**
     * 显示通话时长
     */
    private void startDurationTimer() {
        // Starts the once-a-second duration display based on the room's timestamp.
        LogUtils.debug(debugTag, "startUpdateDuration");
        // timeoutTimer doubles as a started flag, so calls from both updateRoomInfo and the
        // "ready" notification start only one timer.
        if (timeoutTimer != null) {
            return;
        }
        RoomInfo roomInfo = CallManager.getInstance().getRoomInfo(userId, callOptions.getMeetingId());
        if (roomInfo == null) {
            return;
        }
        // Returns without creating the timer when there is no room info yet, so a later call can
        // still start it.
        timeoutTimer = new Timer();
        long timestamp = roomInfo.getTimestamp();
        timeoutTimer.schedule(new TimerTask() {
            private void updateDuration(long timestamp) {
                // Elapsed time is the current millis minus the room timestamp; for example a
                // timestamp 65000 ms in the past passes 65000 to formatMediaTime.
                mTvTime.setText(ChatImageUtils.formatMediaTime(DateUtils2.getCurrentMillis() - timestamp, false));
            }

            @Override
            public void run() {
                // Timer tasks run on a background thread, so the text update is posted to the UI
                // thread.
                BaseAndroidUtilities.runOnUiThread(() -> updateDuration(timestamp));
            }
        }, 0L, 1000L);
    }

    /**
     * With overlay permission, it shows the mini floating window for the main call entity and then
     * opens the call's conversation in MainActivity. Without the permission, open=true asks the
     * activity to check the permission and open=false shows a permission toast.
     */
    private void openChat(boolean open) {
        // Stored before any early return, so onMiniCallReceived can later call back here with
        // open=false.
        chatRequested = open;
        if (getActivity() == null) {
            return;
        }
        AbsCallActivity activity = (AbsCallActivity) getActivity();
        if (OverlayPermissionHelper.hasFloatViewPermission(activity)) {
            CallEntity mainCallEntity = pagerAdapter.getMainCallEntity();
            if (mainCallEntity != null) {
                CallFloatController.getInstance().showMiniFloatWindow(callOptions, mainCallEntity.getAnonymousUserId());
            }
            if (getContext() instanceof BaseUI) {
                if (conversation == null) {
                    // Looked up without creating it (false argument); if it is still null, a
                    // data-error toast is shown instead of opening chat.
                    conversation = ConversationRouter.getInstance(userId).getConversation(callOptions.getDialogId(), false);
                }
                if (conversation == null) {
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                } else {
                    ((BaseUI) getContext()).startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, 0L, 0L, null);
                }
            }
        } else {
            if (open) {
                activity.checkPermissionAndProceed();
            } else {
                PopTipUtils.showShortToastRes(R.string.macall_permission_error);
            }
        }
    }

    /**
     * Created lazily in toggleCameraHandle as a reference to that same method; posted while the
     * hint is visible, it hides the hint, and restartAutoHideTimer uses it to reschedule.
     */
    private Runnable hideCameraHandleRunnable;

    //切换镜像提示布局的显示/隐藏
    private void toggleCameraHandle() {
        // Each call flips the hint: if it is gone, it is shown and a hide is scheduled for 3000 ms
        // after the 200 ms animation; otherwise it is animated and then set to GONE.
        if (!isAdded()) {
            return;
        }
        if (hideCameraHandleRunnable != null) {
            // A hide that is already pending is removed so it cannot fire right after a manual
            // toggle.
            mCameraHandleView.removeCallbacks(hideCameraHandleRunnable);
        } else {
            hideCameraHandleRunnable = this::toggleCameraHandle;
        }
        if (mCameraHandleView.getVisibility() == View.GONE) {
            mCameraHandleView.setVisibility(View.VISIBLE);
            // The 0 to 0.1 translation is hardly visible; the animation mostly serves as a 200 ms
            // delay before the listener runs.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCameraHandleView, "translationY", 0F, 0.1F).setDuration(200);

            objectAnimator.start();
            // The listener is added after start(); it still receives the end callback, since the
            // animation ends 200 ms later on the same thread.
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    objectAnimator.removeAllListeners();
                    mCameraHandleView.postDelayed(hideCameraHandleRunnable, 3000);
                }
            });
        } else {
            // The hide animation goes back from 0.1 to 0, and its end listener sets the view to
            // GONE so the next toggle takes the show branch.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCameraHandleView, "translationY", 0.1F, 0).setDuration(200);
            objectAnimator.start();
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    objectAnimator.removeAllListeners();
                    mCameraHandleView.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * The dot is shown only when the badge is added, has not been clicked, and the user is admin;
     * INVISIBLE keeps the dot's layout space.
     */
    private void updateBadge(Badge badge) {
        boolean add = !badge.isClick() && badge.isAdded() && viewModel.isAdmin();
        mViewBadge.setVisibility(add ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 获取当前本地用户的最新状态
     *
     * @param me 本地用户状态
     */
    private void updateMeState(Me me) {
        // Local state comes from the view model's mic and camera values, or from the local call
        // entity's mute flags when that entity exists.
        if (me == null) {
            return;
        }
        CallEntity meCallEntity = viewModel.getMeCallEntity();
        DeviceState micState = viewModel.getMicStateLiveData().getValue();
        DeviceState camState = viewModel.getCameraState();
        //更新本地用户的音视频图标状态
        if (meCallEntity != null) {
            // The attendee's mute flags take priority over the stored device states: not muted
            // maps to ON, muted to OFF.
            micState = !meCallEntity.getAttendee().isAudioMute() ? DeviceState.ON : DeviceState.OFF;
            camState = !meCallEntity.getAttendee().isVideoMute() ? DeviceState.ON : DeviceState.OFF;
        }

        LogUtils.debug(debugTag, "updateMe, me: " + me + " meCallEntity:" + meCallEntity
                + " connect = " + viewModel.isConnected()
                + " micState = " + micState + " camState = " + camState);

        viewModel.setMicState(micState);
        viewModel.setCameraState(camState);
        // While a camera change is in progress, switch camera and the camera button are not
        // clickable, so a second request cannot start.
        mSwitchCamera.setClickable(!me.isCamInProgress());
        cameraButton.setClickable(!me.isCamInProgress());
    }

    /**
     * 状态监听之举手状态变化
     *
     * @param isAttendee 是否已上台
     * @param hand       是否申请发言
     */
    private void updateRaiseHandState(boolean isAttendee, boolean hand) {
        // On stage shows the on-stage icon and text. Otherwise the hand icon is tinted when a
        // request is pending, and handRaised is updated only in this branch.
        if (isAttendee) {
            mRaiseHand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.call_on_stage, 0, 0);
            mRaiseHand.setTint(false);
            mRaiseHand.setText(R.string.meeting_on_stage);
        } else {
            mRaiseHand.setText(R.string.meeting_raise_hand);
            if (hand) {
                mRaiseHand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.call_hand_check, 0, 0);
                mRaiseHand.setTint(true);
            } else {
                mRaiseHand.setTint(false);
                mRaiseHand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.call_hand, 0, 0);
            }
            handRaised = hand;
        }
    }

    /**
     * "raiseHand" and "listener" give the audience layout (raise hand, send message and
     * participants shown; mic, camera, share and more hidden). Any other value, null included,
     * gives the speaker layout.
     */
    private void updateUiForMode(String mode) {
        if (TextUtils.equals(mode, "raiseHand") || TextUtils.equals(mode, "listener")) {
            micButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            mRaiseHand.setVisibility(View.VISIBLE);
            mSendMessage.setVisibility(View.VISIBLE);
            participantsView.setVisibility(View.VISIBLE);
            mTvMore.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            micButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            mRaiseHand.setVisibility(View.GONE);
            mSendMessage.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            mTvMore.setVisibility(View.VISIBLE);
            participantsView.setVisibility(View.GONE);
        }

        //同步处于申请状态
        updateRaiseHandState(viewModel.isOnStage(), TextUtils.equals(mode, "raiseHand"));
    }

    /**
     * Fed from getCallIdLiveData; non-admins may share only when the value is "all". Otherwise an
     * active share is stopped, the user is told, and the share id is cleared so later checks treat
     * the share as gone.
     */
    private void onShareStateChanged(String mode) {
        boolean allowShare = viewModel.isAdmin()
                || TextUtils.equals("all", mode);
        if (!allowShare && !TextUtils.isEmpty(callOptions.getShareId())) {
            roomClient.stopShare(callOptions.getShareId());
            showShareDisabledDialog();
            callOptions.setShareId("");
        }
    }

    /**
     * Without a title it shows the chat name; without that, the nicknames of entities at least at
     * CALLING, joined by commas. For example three entities where only the first and third qualify
     * give "nick1,nick3".
     */
    private void updateRoomTitle(String roomTitle) {
        if (!TextUtils.isEmpty(roomTitle)) {
            mTvRoomTitle.setText(roomTitle);
        } else {
            //标题为空，默认显示是通话的用户
            StringBuilder stringBuilder = new StringBuilder();
            if (viewModel != null && viewModel.getChatInfo() != null
                    && !TextUtils.isEmpty(viewModel.getChatInfo().getName())) {
                stringBuilder.append(viewModel.getChatInfo().getName());
            } else {
                if (viewModel != null) {
                    List<CallEntity> callEntities = viewModel.getCallEntities();
                    if (callEntities == null) {
                        // If there is no entity list yet, the method returns before setting text
                        // or visibility, so the previous title stays.
                        return;
                    }
                    for (int i = 0; i < callEntities.size(); i++) {
                        CallEntity info = callEntities.get(i);
                        if (info.getAttendee() != null
                                && info.getAttendee().isAtLeast(Attendee.Status.CALLING)) {
                            // A comma is added only before the second and later names, so the
                            // result has no leading separator.
                            stringBuilder.append(stringBuilder.length() > 0 ? "," : "");
                            stringBuilder.append(info.getAttendee().getUserNick());
                        }
                    }
                }
            }
            mTvRoomTitle.setText(stringBuilder);
        }
        if (mTvRoomTitle.getVisibility() == View.GONE) {
            mTvRoomTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the title the same padding on both sides so it stays centred while clearing the
     * switch-camera control and the end-call button. Example: switch right edge 120 plus 48 gives
     * 168; end-call width 150 plus padding 12 plus 48 gives 210; with a current padding of 0 both
     * sides become 210.
     */
    private void adjustTitlePadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
        int rightEndCall = mSwitchCamera.getRight() + padding;
        int leftEndCall = mTvEndCall.getRight() - mTvEndCall.getLeft() + mTvEndCall.getPaddingRight() + padding;
        int paddingLeft = mTvRoomTitle.getPaddingLeft();
        // Padding is only ever increased here; it is left as is when both needs already fit.
        if (rightEndCall > paddingLeft || leftEndCall > paddingLeft) {
            int realPadding = Math.max(rightEndCall, leftEndCall);
            mTvRoomTitle.setPadding(realPadding, 0, realPadding, 0);
        }
    }

    /**
     * The popup is built with this::onMorePopupClick as its click handler and kept until
     * disableMoreButton sets it to null.
     */
    private void ensureMorePopup() {
        if (morePopup != null) {
            return;
        }
        morePopup = new MoreMenuPopup(getContext(), viewModel, this::onMorePopupClick);


    }

    /**
     * Sends the current media state to every other participant by numeric uid, skipping the local
     * entity. Enabled passes 0 for both state arguments, disabled passes 2 for both.
     */
    private void sendMediaStateToAttendees(boolean enabled) {
        List<CallEntity> callEntities = viewModel.getCallEntities();
        List<Long> uids = new ArrayList<>();
        for (CallEntity callEntity : callEntities) {
            if (callEntity.isMe()) {
                continue;
            }
            uids.add(StringUtils2.toLong(callEntity.getUid()));
        }

        roomClient.sendMediaState(0L, uids, enabled ? 0 : 2, !enabled ? 2 : 0);
    }

    /**
     * Acts as a toggle: a tap while the popup is open closes it; otherwise the popup is built if
     * needed, measured, and placed above the more button.
     */
    private void toggleMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            return;
        }

        ensureMorePopup();

        morePopup.getContentView().measure(0, 0);
        morePopup.setHeight(morePopup.getContentView().getMeasuredHeight());
        // The x offset right-aligns a popup of dp_250 width with the more button, inset by dp_8;
        // the y offset puts it above the button with a BaseLayout.getDp10() gap.
        morePopup.showAt(mTvMore, -getResources().getDimensionPixelSize(R.dimen.dp_250) + mTvMore.getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.dp_8), -mTvMore.getMeasuredHeight() - morePopup.getHeight() - BaseLayout.getDp10(), Gravity.TOP);
        // Group-chat entry visibility follows the current audio route, checked every time the
        // popup is shown.
        morePopup.setGroupChatVisible(viewModel.isAudioRouteSpeaker());

        //弹窗关闭后短暂禁用更多按钮
        morePopup.setOnDismissListener(this::disableMoreButton);
    }


    /**
     * 被邀请上麦的处理
     */
    private void handleInviteSpeak(CallNotification notification) {
        // Only "inviteSpeak" notifications are handled here; everything else is left for
        // onCallNotification.
        if (!TextUtils.equals(notification.getType(), "inviteSpeak")) {
            return;
        }
        // Replaces the notification in the LiveData, so a later delivery to an observer does not
        // carry this invite again.
        viewModel.getCallNotificationLiveData().setValue(new CallNotification());
        RoomInfo roomInfo = notification.getRoomInfo();
        Attendee me = roomInfo.getMe();
        if (me != null && me.isInvitedSpeak()) {
            // An existing invite dialog is closed first, so only one stays on screen with the
            // newest inviter.
            if (inviteSpeakDialog != null) {
                inviteSpeakDialog.dismiss();
                inviteSpeakDialog = null;
            }

            // When no nickname came with the invite, the inviter's name is looked up in group or
            // single-chat info, using the dialog id and the inviter id cast to int.
            if (TextUtils.isEmpty(me.getOrgInvitingSpeakNickname()) || StringUtil.isBlank(me.getOrgInvitingSpeakNickname())) {
                ChatInfoManager.UserSimpleInfo userInfo = null;
                //获取通话邀请人的名称
                if (StringUtils2.isGroupDialog(roomInfo.getDialogId())) {
                    userInfo = ChatInfoManager.getInstance().getUserInfoMapFromGroup(userId,
                            TeamUtils.parseGroupId(roomInfo.getDialogId()), (int) me.getInvitingSpeak(), false);
                } else {
                    userInfo = ChatInfoManager.getInstance().getUserInfoFromSingleChat(userId,
                            roomInfo.getDialogId(), (int) me.getInvitingSpeak(), false);
                }

                if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
                    me.setInvitingSpeakNickname(userInfo.getName());
                }
            }

            showInviteSpeakerDialog(me.getInvitingSpeakNickname());
        }
    }


    /**
     * Handles clicks from the more popup: the participant entry marks the badge clicked before
     * showing participants, the setting entry opens the settings fragment, chat opens the
     * conversation, and step_down asks the room to move this user off stage.
     */
    private void onMorePopupClick(View view) {
        switch (view.getId()) {
            case R.id.layout_participant:
                viewModel.getBadge().setClick(true);
                showParticipants();
                break;

            case R.id.setting:
                openParticipants();
                break;


            case R.id.tv_chat:
                openChat(true);
                break;

            case R.id.step_down:
                // Only a failure gives feedback (a toast); success is shown through later room
                // updates.
                roomClient.stepDown(callOptions.getAnonymousUserId(), new CallJoinCallback() {

                    @Override
                    public void onFailure() {
                        PopTipUtils.showShortToastRes(R.string.fail);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
                break;
            default:
                break;
        }
    }

    private void enableMoreButton() {
        mTvMore.setEnabled(true);
        mTvMore.setClickable(true);
    }

    /**
     * Dismiss listener of the more popup: disables the button, re-enables it after 500 ms, and
     * clears the popup so ensureMorePopup rebuilds it with fresh state next time.
     */
    private void disableMoreButton() {
        mTvMore.setEnabled(false);
        mTvMore.setClickable(false);
        mTvMore.postDelayed(this::enableMoreButton, 500);
        chatRequested = false;
        morePopup = null;
    }

    /**
     * Confirm action of the host's video request: unmutes local video.
     */
    private void onRequestVideoConfirm(DialogInterface dialogInterface, int which) {
        roomClient.setMediaMute("video", false);
    }

    /**
     * Confirm action of the host's voice request: unmutes local audio.
     */
    private void onRequestVoiceConfirm(DialogInterface dialogInterface, int which) {
        roomClient.setMediaMute("audio", false);
    }

    /**
     * Posted from setupEncryptionBackground so the adapter is bound to the view model and this
     * fragment's lifecycle after the pager has been laid out.
     */
    private void bindPagerAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.bindLifecycle(viewModel, this);
        }
    }

    /**
     * The stop button on the share page: it returns to page 0 first, then asks the room to stop
     * the share under the stored share id.
     */
    private void onStopShareClick(View view) {
        selectPage(0);
        roomClient.stopShare(callOptions.getShareId());
    }

    /**
     * Any change to the active call entity re-reads the local user's state and refreshes the mic
     * and camera states.
     */
    private void onSelfEntityChanged(CallEntity callEntity) {
        //维护本地的用户状态信息更新
        updateMeState(viewModel.getMeLiveData().getValue());
    }

    /**
     * Posted 2000 ms after onCreateView for call creators.
     */
    private void enableShareButton() {
        shareButton.setEnabled(true);
        shareButton.setClickable(true);
    }

    /**
     * Passes false to leaveCall, unlike onEndAllClick, which revokes and dismisses the call for
     * all.
     */
    private void onLeaveClick(View view) {
        leaveCall(false);
    }

    private void onEndAllClick(View view) {
        leaveCallWithRevoke(true, true);
    }

    /**
     * Hides the raise-hand hint; it is posted from showRaiseHandPopup, where the popup already
     * exists.
     */
    private void dismissMorePopup() {
        raiseHandPopup.dismiss();
    }

    private void onInviteSpeakerConfirm(DialogInterface dialogInterface, int which) {
        // Accepts the speaker invite and reports the result with a toast.
        roomClient.acceptSpeakInvite(0, false, true, new CallJoinCallback() {
            @Override
            public void onFailure() {
                PopTipUtils.showShortToastRes(R.string.fail);
            }

            @Override
            public void onSuccess() {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
            }
        });
    }

    private void onInviteSpeakerCancel(DialogInterface dialogInterface, int which) {
        // Declines the speaker invite and reports the result with a toast.
        roomClient.rejectSpeakInvite(0, true, new CallJoinCallback() {
            @Override
            public void onFailure() {
                PopTipUtils.showShortToastRes(R.string.fail);
            }

            @Override
            public void onSuccess() {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
            }
        });
    }

    /**
     * At value 0 both panels sit fully off screen (top above, bottom below) and transparent; at 1
     * they are in place. For example a 200 px top panel at 0.5 is shifted by -100 px with alpha
     * 0.5.
     */
    private void onPanelAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        //Y轴设置动画值
        mTopPanel.setTranslationY(-mTopPanel.getMeasuredHeight() * (1 - value));
        mTopPanel.setAlpha(value);

        mBottomPanel.setTranslationY(mBottomPanel.getMeasuredHeight() * (1 - value));
        mBottomPanel.setAlpha(value);
    }

    /**
     * The 200 ms slide-in of both panels, started from onViewReady once the panels are measured.
     */
    private void animatePanelsIn() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(this::onPanelAnimationUpdate);
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * Resolves the call's options, room client and view model from CallManager using userId and
     * the given call id.
     */
    public CallFragment(String cid) {
        this.callOptions = CallManager.getInstance().getCallOptions(userId, cid);
        this.roomClient = CallManager.getInstance().getRoomClientFor(userId, cid);
        this.viewModel = CallManager.getInstance().getViewModelFor(userId, cid);
    }

    @Override
    public void onStatusChanged(boolean isLost, boolean isWifi, boolean isMobile) {
        // After a network change, media state is sent again only when the sync setting differs
        // from the last value sent, so repeated callbacks with the same setting send nothing.
        super.onStatusChanged(isLost, isWifi, isMobile);
        LogUtils.debug(debugTag, "onNetChanged isLost = " + isLost
                + " isWifi = " + isWifi + " isMobile = " + isMobile);
        if (isLost) {
            return;
        }
        boolean flag = SettingsManager.getInstance().isMediaSyncEnabled();
        if (flag == pendingStateFlag) {
            return;
        }

        pendingStateFlag = flag;
        //主动同步媒体变化到参会人
        sendMediaStateToAttendees(pendingStateFlag);
    }

    @Override
    public void release2() {
        // Drops the pager views and the adapter, so the handlers that need pagerAdapter return
        // early afterwards.
        super.release2();
        if (pagerAdapter != null) {
            pagerAdapter.releaseViews();
            pagerAdapter = null;
        }

    }

    @Override
    protected void onShareEnabled(boolean enabled) {
        mTvEndCall.setClickable(enabled || !callOptions.isMeCreate());
        if (callOptions.isMeCreate() && viewModel.getConnectionStateLiveData().getValue() == ConnectionState.CONNECTING
                && StringUtils2.isNotEmpty(callOptions.getClientMessageId())) {
            mTvEndCall.setClickable(false);
        }

        mTvEndCall.setClickable(true);
    }

    @Override
    protected void onViewReady() {
        // Posted so the measured panel heights used by onPanelAnimationUpdate are known before the
        // animation starts.
        mTopPanel.post(this::animatePanelsIn);
    }

    @Override
    protected void onMiniCallReceived() {
        // A chat request that went through the permission path is finished here with open=false;
        // otherwise a connected call switches to the mini window.
        if (chatRequested) {
            openChat(false);
        } else {
            if (viewModel.isConnected()) {
                try {
                    if (pagerAdapter == null) {
                        LogUtils.error(debugTag, "toMiniView error adapter is null");
                        return;
                    }
                    CallEntity callEntity = pagerAdapter.getMainCallEntity();
                    if (callEntity == null) {
                        LogUtils.error(debugTag, "toMiniView error callEntity is null");
                        return;
                    }
                    // The activity closes only when the float controller reports that the mini
                    // window was shown, so the call screen stays if it was not.
                    if (CallFloatController.getInstance().showMiniFloatWindow(callOptions, callEntity.getAnonymousUserId())) {
                        closeActivity();
                    }
                } catch (Exception e) {
                    LogUtils.error(debugTag, "to MiniFloatView err: " + e);
                }
            }
        }
    }

    @Override
    protected void onAudioLevelChanged(AudioLevel audioLevel) {
        // Level updates arrive before the adapter exists and are dropped until then.
        if (pagerAdapter != null) {
            pagerAdapter.updateAudioLevel(audioLevel);
        }
    }

    @Override
    protected void updateCameraState(DeviceState state) {
        // OFF and UNSUPPORTED both show the grey closed-camera icon and hide the switch control;
        // ON shows the white icon and the switch control. A null state is ignored after the base
        // class handles it.
        super.updateCameraState(state);
        if (state == null) return;
        switch (state) {
            case OFF:
            case UNSUPPORTED:
                cameraButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ChatViewUtilities.tintDrawable(getDrawableCompat(R.drawable.av_call_camera_close),
                                getColorCompat(R.color.color_day_99_ffffff)), null, null);
                cameraButton.setTextColor(getColorCompat(R.color.color_day_99_ffffff));
                cameraButton.setText(R.string.av_call_open_camera);
                //是否展示切换摄像头按钮
                mIvSwitchCamera.setVisibility(View.GONE);
                mSwitchCamera.setVisibility(View.GONE);
                break;
            case ON:
                cameraButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        getDrawableCompat(R.drawable.av_call_camera_open), null, null);
                cameraButton.setTextColor(Color.WHITE);
                cameraButton.setText(R.string.av_call_close_camera);
                //是否展示切换摄像头按钮
                mIvSwitchCamera.setVisibility(View.VISIBLE);
                mSwitchCamera.setVisibility(View.VISIBLE);
                // Title padding is recalculated because showing the switch control changes the
                // right edge that adjustTitlePadding measures.
                adjustTitlePadding();
                break;
        }
    }

    /**
     * The expected count is the invitees plus the local user. Example: invitees A, B and C with
     * attendees self, A and C gives 3 instead of 4; B is not matched by user id, the text becomes
     * "B,", and the trailing comma is removed before the dialog is shown.
     */
    @Override
    protected void  onAttendeesChanged(List<Meeting.Attendee> attendees) {
        //检查被邀请的成员是否都已加入
        if (callOptions.getInvites() != null && !callOptions.getInvites().isEmpty()
                && (attendees == null || attendees.size() != callOptions.getInvites().size() + 1)) {
            StringBuilder stringBuilder = new StringBuilder();
            //获取没有连接上的成员
            for (BaseUser invite : callOptions.getInvites()) {
                boolean isConnect = false;
                if (attendees != null) {
                    for (Meeting.Attendee attendee : attendees) {
                        if (attendee.getUserId() == invite.getUserId()) {
                            isConnect = true;
                            break;
                        }
                    }
                    if (!isConnect) {
                        stringBuilder.append(invite.getUserName()).append(",");
                    }
                } else {
                    // With no attendee list at all, every invitee counts as not connected.
                    stringBuilder.append(invite.getUserName()).append(",");
                }
            }

            String memberNames = null;
            if (!TextUtils.isEmpty(stringBuilder)) {
                memberNames = stringBuilder.substring(0, stringBuilder.length() - 1);
            }

            if (!TextUtils.isEmpty(memberNames)) {
                showUnableToCallDialog(memberNames);
            }
        }
    }


    @Override
    protected void updateConnectionState(ConnectionState state) {
        super.updateConnectionState(state);
        // Clears the loading indicator shown by endCall's retry or the raise-hand request once the
        // connection is up.
        if (state == ConnectionState.CONNECTED) {
            hideLoading();
        }

        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.updateConnectionState(state);
    }

    /**
     * Hides this fragment and adds the settings fragment on the back stack, so going back shows
     * the call screen again.
     */
    protected void openParticipants() {
        CallSettingFragment fragment = new CallSettingFragment(callOptions.getMeetingId());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .hide(this)
                .add(com.zenlenix.R.id.container, fragment)
                .commit();
    }

    @Override
    protected void updateRoomInfo(RoomInfo roomInfo) {
        super.updateRoomInfo(roomInfo);
        // Nothing happens here until both the room info and the pages exist.
        if (roomInfo == null || pagerAdapter == null) {
            return;
        }

        //会议主题，清空之后使用参会人名拼接展示
        String roomTitle = roomInfo.getName();
        updateRoomTitle(roomTitle);
        updateRaiseHandState(viewModel.isOnStage(), TextUtils.equals(viewModel.getMode(), "raiseHand"));
        //展示通话时长
        if (roomInfo.isShowDuration()) {
            startDurationTimer();
        }

        // If the adapter reports false, the remaining handling (popup role, dialogs, toasts,
        // invite state) is skipped for this update.
        if (!pagerAdapter.updateRoomInfo(roomInfo)) {
            return;
        }

        Attendee me = roomInfo.getMe();


        if (me == null) {
            return;
        }

        if (morePopup != null) {
            morePopup.updateGroupState(me.isHost(), me.getRole());
        }

        // A host mute makes an open request to unmute that device out of date, so the request
        // dialog is closed and cleared.
        if (me.isAudioMuteByHost()) {
            if (requestMicDialog != null && requestMicDialog.isShowing()) {
                requestMicDialog.dismiss();
                requestMicDialog = null;
            }
        }

        if (me.isVideoMuteByHost()) {
            if (requestCameraDialog != null && requestCameraDialog.isShowing()) {
                if (requestCameraDialog != null && requestCameraDialog.isShowing()) {
                    requestCameraDialog.dismiss();
                    requestCameraDialog = null;
                }
            }
        }

        // Toasts only appear on a change from the old to the new host-mute flag, and not when the
        // local user caused the muteAll; audio takes priority over video in the same event. The
        // video toast is not shown when isCallReady is true.
        if (TextUtils.equals(roomInfo.getEventType(), "muteAll")
                && !me.isOldAudioMuteByHost() && me.isAudioMuteByHost()
                && !StringUtils2.isEqual(roomInfo.getOperator(), me.getId())) {//全员静音
            PopTipUtils.showShortToastRes(R.string.av_call_host_mute_audio_tip);
        } else if (TextUtils.equals(roomInfo.getEventType(), "muteAll")
                && !me.isOldVideoMuteByHost() && me.isVideoMuteByHost()
                && !StringUtils2.isEqual(roomInfo.getOperator(), me.getId())) {
            if (!CallManager.getInstance().isCallReady(userId)) {
                PopTipUtils.showShortToastRes(R.string.av_call_host_mute_video_tip);
            }
        } else if (StringUtils2.isEqual(roomInfo.getDataUserId(), userId)
                && TextUtils.equals(roomInfo.getEventType(), "roleChange") && me.isListener()) {
            CallFloatController.getInstance().playOtherSoundAsync();
            PopTipUtils.showShortToastRes(R.string.meeting_remove_speaker_tip);
        }

        //全员静音解除后，提示自己开启麦克风/摄像头
        if (!viewModel.isAdmin()
                && !me.isHost() && !roomInfo.isIgnoreMediaChange() && TextUtils.equals(roomInfo.getEventType(), "muteAll")) {
            roomInfo.setIgnoreMediaChange(false);
            if (me.isAudioMute() && me.isOldAudioMuteByHost() && !me.isAudioMuteByHost()) {//主持人解除了全员静音
                if (muteAllMicDialog == null) {
                    muteAllMicDialog = new CommonDialog.Builder(requireActivity())
                            .setTitleRes(R.string.av_call_enable_mic)
                            .setMessageRes(R.string.av_call_enable_mic_tip)
                            .setLeftButtonTextRes(R.string.av_call_keep_disable)
                            .setRightButtonRes(R.string.av_call_enable)
                            .setRightListener(this::onEnableMicClick)
                            .setCancelable3(false).setTextBold(true).build();
                }
                if (!muteAllMicDialog.isShowing()) {
                    muteAllMicDialog.show();
                }
            }

            if (!viewModel.isAdmin() && !me.isHost() && !CallManager.getInstance().isCallReady(userId)) {
                if (!TextUtils.equals(roomInfo.getEventType(), "broadcast")) {
                    if (me.isVideoMute() && me.isOldVideoMuteByHost() && !me.isVideoMuteByHost()) {//主持人解除了全员关闭摄像头
                        if (muteAllCameraDialog == null) {
                            muteAllCameraDialog = new CommonDialog.Builder(requireActivity())
                                    .setTitleRes(R.string.av_call_enable_camera)
                                    .setMessageRes(R.string.av_call_enable_camera_tip)
                                    .setLeftButtonTextRes(R.string.av_call_keep_disable)
                                    .setRightButtonRes(R.string.av_call_enable)
                                    .setRightListener(this::onEnableCameraClick)
                                    .setCancelable3(false).setTextBold(true).build();
                        }
                        if (!muteAllCameraDialog.isShowing()) {
                            muteAllCameraDialog.show();
                        }
                    }
                }
            }
        }

        //通过消息的状态判断对话框展示
        if (!me.isInvitedSpeak()) {
            //关闭邀请对话框
            if (inviteSpeakDialog != null && inviteSpeakDialog.isShowing()) {
                inviteSpeakDialog.dismiss();
            }
            inviteSpeakDialog = null;
        }

        if (me.isInvitedSpeak()) {
            if (inviteSpeakDialog == null) {
                showInviteSpeakerDialog(me.getInvitingSpeakNickname());
            }

        }

    }

    @Override
    protected void onCallNotification(CallNotification notification) {
        super.onCallNotification(notification);
        if (notification == null) {
            return;
        }

        // Handles room notifications by type; inviteSpeak is handled separately in
        // handleInviteSpeak.
        String type = notification.getType();
        RoomInfo roomInfo = notification.getRoomInfo();
        LogUtils.debug(debugTag, "handlePushEvent type = " + type);

        switch (type) {

            case "ready":
                // The duration timer may already be running from updateRoomInfo;
                // startDurationTimer returns early in that case anyway.
                if (timeoutTimer == null && roomInfo.isShowDuration()) {
                    //显示通话时长
                    startDurationTimer();
                }

                shareButton.setEnabled(true);
                shareButton.setClickable(true);
                // The operator is compared with both the user id and the anonymous id, since
                // either can identify the local user.
                if (StringUtils2.isEqual(notification.getOperator(), userId)
                        || StringUtils2.isEqual(notification.getOperator(), callOptions.getAnonymousUserId())) {
                    Attendee me = roomInfo.getMe();
                    if (me != null) {
                        viewModel.setAudioRoute(me.getRole());
                    }
                }
                break;
            case "join":
                // The setting is saved into pendingStateFlag while it is read, so onStatusChanged
                // compares against the value current at join, and sync is sent only when it is
                // enabled.
                if (pendingStateFlag = SettingsManager.getInstance().isMediaSyncEnabled()) {
                    //主动同步媒体变化到参会人
                    sendMediaStateToAttendees(true);
                }
                shareButton.setEnabled(true);
                shareButton.setClickable(true);
                break;
            case "timeout":
            case "leave":
            case "kicked":
            case "reject":
                String targetId = notification.getUid();
                String operator = notification.getOperator();
                // When the notification has no target uid, the operator is treated as the target.
                if (TextUtils.isEmpty(targetId)) {
                    targetId = operator;
                }
                if (TextUtils.isEmpty(targetId)
                        || TextUtils.isEmpty(type)) {
                    return;
                }

                // For the local user, only kicked and leave end the call (kicked also plays the
                // end sound); timeout and reject for the local user change nothing here. For
                // anyone else, their entity is removed.
                if (targetId.equals(userId + "")) {
                    if ("kicked".equals(type) || "leave".equals(type)) {
                        if ("kicked".equals(type)) {
                            CallFloatController.getInstance().playEndSoundAsync();
                        }
                        leaveCall(null);
                    }

                } else {
                    //移除对应的CallEntity
                    viewModel.removeCallByUid(targetId);
                }
                break;
            case "dismiss":
                leaveCall(null);
                break;
            case "raiseHand":
                showRaiseHandPopup();
                break;
            case "request_video":
            case "request_voice":
                // Requests the local user made (as user id or anonymous id) are ignored; voice
                // requests show a dialog only while audio is muted, video requests only while
                // video is muted and isCallReady is false.
                if (!TextUtils.equals(callOptions.getAnonymousUserId() + "", notification.getOperator())
                        && !TextUtils.equals(userId + "", notification.getOperator())) {
                    Attendee me = roomInfo.getMe();
                    if (me != null) {
                        if ("request_voice".equals(type) && me.isAudioMute()) {
                            CallFloatController.getInstance().playRequestSoundAsync();
                            if (requestMicDialog == null) {
                                requestMicDialog = new CommonDialog.Builder(requireActivity())
                                        .setTitleRes(R.string.av_call_enable_mic)
                                        .setMessageRes(R.string.av_call_request_mic_tip)
                                        .setLeftButtonTextRes(R.string.av_call_keep_disable)
                                        .setRightButtonRes(R.string.av_call_enable)
                                        .setRightListener(this::onRequestVoiceConfirm)
                                        .setCancelable3(false).setTextBold(true).build();
                            }

                            if (!requestMicDialog.isShowing()) {
                                requestMicDialog.show();
                            }
                        } else if ("request_video".equals(type) && me.isVideoMute()) {
                            if (!CallManager.getInstance().isCallReady(userId)) {
                                CallFloatController.getInstance().playRequestSoundAsync();
                                if (requestCameraDialog == null) {
                                    requestCameraDialog = new CommonDialog.Builder(requireActivity())
                                            .setTitleRes(R.string.av_call_enable_camera)
                                            .setMessageRes(R.string.av_call_request_video_tip)
                                            .setLeftButtonTextRes(R.string.av_call_keep_disable)
                                            .setRightButtonRes(R.string.av_call_enable)
                                            .setRightListener(this::onRequestVideoConfirm)
                                            .setCancelable3(false).setTextBold(true).build();
                                }
                                if (!requestCameraDialog.isShowing()) {
                                    requestCameraDialog.show();
                                }
                            }
                        }
                    }
                }
                break;
            case "share":
                // Only a share started by the local user moves to page 1, stores the share id,
                // shows the dots and enables swiping.
                if (pagerAdapter != null
                        && (StringUtils2.isEqual(notification.getOperator(), userId)
                        || StringUtils2.isEqual(notification.getOperator(), callOptions.getAnonymousUserId()))) {
                    callOptions.setShareId(notification.getShareId());
                    mLayoutSelectFlag.setVisibility(View.VISIBLE);
                    selectPage(1);
                    mContentViewPager.setUserInputEnabled(true);
                }
                break;
            case "closeShare":
                if (pagerAdapter != null
                        && (StringUtils2.isEqual(notification.getOperator(), userId)
                        || StringUtils2.isEqual(notification.getOperator(), callOptions.getAnonymousUserId()))) {
                    // The reverse of "share": stops the screen-record service, goes back to page
                    // 0, hides the dots, clears the share id and turns off swiping.
                    getContext().stopService(new Intent(getContext(), ScreenRecordService.class));
                    selectPage(0);
                    mLayoutSelectFlag.setVisibility(View.GONE);
                    callOptions.setShareId("");
                    mContentViewPager.setUserInputEnabled(false);
                }
                break;
        }
    }

    @OnClick({R.id.mirror_camera, R.id.encryption_mask, R.id.switch_camera, R.id.tv_end_call, R.id.tv_room_title, R.id.raise_hand, R.id.send_message})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mirror_camera:
                // Mirror and switch-camera taps keep the hint open through restartAutoHideTimer.
                restartAutoHideTimer();
                roomClient.setMirror(!roomClient.isMirrorEnabled());
                break;
            case R.id.encryption_mask:
                restartEncryptionTipTimer();
                break;
            case R.id.switch_camera:
                restartAutoHideTimer();
                // Camera switching is sent only while connected.
                if (viewModel.isConnected()) {
                    roomClient.switchCamera();
                }
                break;
            case R.id.tv_end_call:
                endCall();
                break;
            case R.id.tv_room_title:
                showEncryptionInfo();
                break;
            case R.id.raise_hand:
                // Rapid repeat taps are dropped; the loading indicator is hidden by the callback,
                // which runs on the UI thread for both results.
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }
                NoDoubleClickUtils.isDoubleClick();
                showLoading();
                roomClient.raiseHand(handRaised, new CallJoinCallback() {
                    private void showFailure() {
                        hideLoading();
                        PopTipUtils.showShortToastRes(R.string.str_option_fail);
                    }

                    private void hideLoadingOnly() {
                        hideLoading();
                    }

                    @Override
                    public void onFailure() {
                        runOnUi(this::showFailure);
                    }

                    @Override
                    public void onSuccess() {
                        runOnUi(this::hideLoadingOnly);
                    }
                });
                break;
            case R.id.send_message:
                openChat(true);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any missing dependency closes the activity; onCreateView then returns no view for this
        // fragment.
        if (callOptions == null || roomClient == null || viewModel == null) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            LogUtils.error(debugTag, "onCreate data error mCallOptions = " + callOptions
                    + " mRoomClient = " + roomClient + " mViewModel = " + viewModel);
            closeActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (callOptions == null || roomClient == null || viewModel == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_avcall, container, false);
        ButterKnife.bind(this, view);
        // These controls are fields of the base class and are looked up by id rather than bound.
        speakerButton = view.findViewById(R.id.tv_speaker);// 扬声器
        micButton = view.findViewById(R.id.tv_mic);//麦克风
        cameraButton = view.findViewById(R.id.tv_camera);//摄像头
        participantsView = view.findViewById(R.id.tv_participant);//参与者
        minimizeView = view.findViewById(R.id.iv_shrink);//缩小会议界面
        encryptionTipView = view.findViewById(R.id.tv_encryption);//加密提示文本显示
        encryptionContainer = view.findViewById(R.id.encryption_mask);//加密布局
        mTvEndCall = view.findViewById(R.id.tv_end_call);//挂断
        shareButton = view.findViewById(R.id.tv_share);//分享


        // A call creator's share button stays disabled for 2000 ms and is turned back on by
        // enableShareButton.
        if (callOptions.isMeCreate()) {
            //若创建人，分享按钮需要等待两秒在进行点击
            shareButton.setEnabled(false);
            shareButton.setClickable(false);
            shareButton.postDelayed(this::enableShareButton, 2000);
        }

        // Switch-camera taps within 500 ms of each other are dropped before toggleCameraHandle
        // runs.
        mSwitchCamera.setOnClickListener(new DebouncedClickListener<View>(500) {
            @Override
            protected void onSafeClick(View v) {
                toggleCameraHandle();
            }
        });

        mTvMore.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                toggleMorePopup();
            }
        });

        onShareEnabled(false);
        setupClickListeners();

        {
            // Rounded translucent background for the page dots, built in code.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getColorCompat(R.color.color_40_black));
            drawable.setCornerRadius(BaseAndroidUtilities.dp(60));
            mLayoutSelectFlag.setBackground(drawable);
        }

        //背景的处理
        mTvEndCall.setSelected(true);
        // The initial hand state assumes no pending request until a mode or room update says
        // otherwise.
        updateRaiseHandState(viewModel.isOnStage(), false);
        mTvEndCall.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the padding is adjusted once, after the
                // end-call button has its size.
                mTvEndCall.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustTitlePadding();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void setupEncryptionBackground() {
        // Builds the pager and its adapter; before this, pagerAdapter is null and the updates that
        // need it are skipped.
        if (mContentViewPager == null) {
            return;
        }
        mContentViewPager.setKeepScreenOn(true);
        mContentViewPager.setOffscreenPageLimit(1);
        mContentViewPager.setAdapter(pagerAdapter = new CallContentAdapter());
        // Posted so the adapter is bound after the pager is attached.
        mContentViewPager.post(this::bindPagerAdapter);
        mContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectPage(position);
            }
        });
        // Swiping is off by default and turned on only while a share exists, so a user cannot
        // swipe to an empty share page.
        mContentViewPager.setUserInputEnabled(false);
        pagerAdapter.setStopClickListener(this::onStopShareClick);

        // If a share is already active when the view is rebuilt, the dots and swiping are
        // restored, starting on page 0.
        if (!TextUtils.isEmpty(callOptions.getShareId())) {
            mLayoutSelectFlag.setVisibility(View.VISIBLE);
            selectPage(0);
            mContentViewPager.setUserInputEnabled(true);
        }
        // The camera button is hidden while isCallReady is true for this user.
        cameraButton.setVisibility(CallManager.getInstance().isCallReady(userId) ? View.GONE : View.VISIBLE);
    }


    @Override
    protected void initViewModel() {
        // All observers use the view lifecycle owner, so they stop when the view is destroyed and
        // are added again with a new view.
        super.initViewModel();
        //监听发起通话者变化
        viewModel.getActiveCallLiveData().observe(getViewLifecycleOwner(), this::onSelfEntityChanged);
        //我的会议状态发生变化
        viewModel.getMeLiveData().observe(getViewLifecycleOwner(), me -> updateMeState(me));
        //会议中的实时语音动画展示
        viewModel.getAudioLevelLiveData().observe(getViewLifecycleOwner(), this::onAudioLevelChanged);
        //状态监听，是否有消息点击
        viewModel.getBadgeLiveData().observe(getViewLifecycleOwner(), badge -> updateBadge(badge));
        //监听分享状态
        viewModel.getCallIdLiveData().observe(getViewLifecycleOwner(), mode -> onShareStateChanged(mode));

        //全局模式的变化的监听
        viewModel.getModeData().observe(getViewLifecycleOwner(), mode -> updateUiForMode(mode));

        viewModel.getCallNotificationLiveData().observe(getViewLifecycleOwner(), callNotification -> handleInviteSpeak(callNotification));
    }

    @Override
    public boolean isGroupCall() {
        // True while the view model exists and the connection state is anything other than
        // CONNECTED.
        return viewModel != null
                && viewModel.getConnectionStateLiveData().getValue() != ConnectionState.CONNECTED;
    }

    /**
     * Sets none of the call fields; if they stay null, onCreate shows an error and closes the
     * activity.
     */
    public CallFragment() {
    }
}
