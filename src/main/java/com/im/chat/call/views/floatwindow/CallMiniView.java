/*
 * Draggable floating mini window for an ongoing call: it embeds a compact CallView showing one
 * participant and keeps it in sync with the call's view model. Construction builds the view and
 * its click handling. onInitialized then registers four forever-observers (room info, call
 * entities, notifications, audio levels) that feed the handlers below, and onDetachedFromWindow
 * releases the renderer and removes them. currentUserId selects which participant is shown and
 * moves to another entity when that participant leaves. Tapping reopens the full CallActivity,
 * while hang-up, dismiss, kick and revoke all close the window through endCall.
 */
package com.im.chat.call.views.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallConstants;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.AudioLevel;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallNotification;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.views.CallView;
import com.im.chat.call.viewmodel.EventObserver;
import com.im.chat.call.CallFloatController;
import com.im.chat.chatwindow.helper.input.audiorecord.RomUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.string.StringUtils2;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ApplicationLoader;

import java.util.List;

@SuppressLint("ViewConstructor")
public class CallMiniView extends BaseCallMiniView {
    private static final String TAG = "CALL_DEBUG_TAG_" + CallMiniView.class.getSimpleName();

    /**
     * Id of the participant whose entity is shown. It starts as the constructor value and is
     * reassigned by switchCallEntity; userId from the base class stays the owning account.
     */
    private long currentUserId;

    /**
     * The observers are kept in fields because observeForever registrations must be removed with
     * the same instances in onDetachedFromWindow.
     */
    private Observer<RoomInfo> roomInfoObserver2;
    private Observer<List<CallEntity>> callEntitiesObserver;
    private Observer<CallNotification> notificationObserver;
    private Observer<AudioLevel> audioLevelObserver;

    public CallMiniView(Context context, CallOptions callOptions, long currentUserId) {
        super(context, callOptions.getUserId());
        // callOptions must be set before init(), because init reads it for the view model lookup
        // and inside every override.
        this.callOptions = callOptions;
        this.currentUserId = currentUserId;
        init();
    }

    private void init() {
        // The view model is looked up per account and meeting. If it is null, onInitialized skips
        // observer registration and the view shows no live updates.
        callViewModel = CallManager.getInstance().getViewModelFor(callOptions.getUserId(), callOptions.getMeetingId());
        mainView = new CallView(getContext()) {
            @Override
            protected void initView() {
                super.initView();
                audioLevelView.setScaleX(0.6f);
                audioLevelView.setScaleY(0.6f);
            }

            @Override
            protected ConstraintLayout.LayoutParams createHeadLayoutParams(Attendee attendee) {
                // The head view reuses anchorView's layout params, so the avatar occupies exactly
                // the anchor's slot in the mini layout.
                return (ConstraintLayout.LayoutParams) anchorView.getLayoutParams();
            }

            @Override
            protected int getLayoutId() {
                return R.layout.layout_call_mini;
            }

            @Override
            public boolean updateAttendee(Attendee attendee) {
                // Only the shown participant (or the anonymous id) is accepted. Any other attendee
                // returns false without touching the view, so updateAttendeeState can pass
                // non-matching attendees safely.
                if (currentUserId == attendee.getId() || attendee.getId() == callOptions.getAnonymousUserId()) {
                    if (super.updateAttendee(attendee)) {
                        // The anchor (avatar slot) is visible only while that attendee's video is
                        // muted, hiding it when video renders.
                        anchorView.setVisibility(isVideoMuted(attendee) ? View.VISIBLE : View.GONE);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void setStatus(String status) {
                // In a private call where this side is connected but allConnected has not been set
                // yet, the status reads "waiting for other to accept" instead of the supplied
                // status.
                if (callOptions.isPrivate() && callOptions.isMeConnected() && !callOptions.isAllConnected()) {
                    showStatusText(R.string.wait_other_accept);
                } else {
                    super.setStatus(status);
                }
            }
        };
        setRadius(BaseLayout.getDp4());
        mainView.setBackgroundColor(Color.BLACK);
        mainView.setPadding(0, 0, 0, 0);
        addView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new DebouncedClickListener(500L) {
            @Override
            protected void onSafeClick(View v) {
                if (BaseApplication.sHasStarted || RomUtils.hasBackgroundStartPermission(getContext())) {//判断是否有后台弹出权限
                    // The room state is reset and the mini window closed before launching, so the
                    // floating view is gone when CallActivity opens.
                    CallManager.getInstance().resetRoomState(userId);
                    CallFloatController.getInstance().closeMiniFloatWindow(callOptions.getMeetingId());
                    // The camera state is carried into callOptions from whether video is currently
                    // visible, so the full screen resumes in the same state.
                    callOptions.setCameraOpen(mainView.isVideoVisible());
                    final Context context;
                    boolean addFlag;
                    if (BaseActivity.instance != null) {
                        context = BaseActivity.instance;
                        addFlag = false;
                    } else {
                        context = ApplicationLoader.getContext();
                        // Without a foreground activity the application context is used, and
                        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // non-Activity context. The flag is applied only on the TargetIntent path
                        // below.
                        addFlag = true;
                    }
                    // For an account other than the current one, the launch goes through
                    // UserIntentHelper.startMainActivity with a CallActivity target carrying the
                    // meeting id; otherwise CallActivity is started directly.
                    if (!UserAccountManager2.getInstance().isCurrentUser(userId)) {
                        TargetIntent intent = new TargetIntent(CallActivity.class);
                        if (addFlag) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putExtra("extra_meeting_id", callOptions.getMeetingId());
                        UserIntentHelper.startMainActivity(context, userId, intent);
                    } else {
                        CallActivity.startWithMeetingId(context, callOptions.getMeetingId());
                    }
                } else {
                    // Without the permission, the app's system details settings page is opened
                    // with a toast explaining the needed permission. If there is no activity to
                    // start it from, the failure is only logged.
                    if (BaseActivity.instance != null) {
                        Intent appIntent = new Intent();
                        appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        BaseActivity.instance.startActivity(appIntent);
                        PopTipUtils.showShortToastRes(R.string.permission_start_activity);
                    } else {
                        LogUtils.error(TAG, "BaseActivity.currAct is null,open setting error");
                    }
                }
            }
        });
        onInitialized();
    }

    /**
     * Moves the shown participant to the entity after the current one, wrapping around. Example:
     * with entities [A, B, C] and C current, i becomes 3, which is not below size 3, so A is
     * chosen.
     */
    private void switchCallEntity() {
        List<CallEntity> entities = callViewModel.getCallEntities();
        for (int i = 0; i < entities.size(); i++) {
            CallEntity entity = entities.get(i);
            if (entity.getUid().equals(currentUserId + "") || (entity.getAnonymousUserId() == currentUserId)) {
                i++;
                try {
                    if (i < entities.size()) {
                        entity = entities.get(i);
                    } else {
                        entity = entities.get(0);
                    }
                    // A uid that is not numeric makes parseLong throw. The catch logs it and
                    // leaves currentUserId and the view unchanged, and the loop still stops at the
                    // break.
                    currentUserId = Long.parseLong(entity.getUid());
                    mainView.updateCallEntity(entity);
                } catch (Exception e) {
                    LogUtils.debug(TAG, "change callEntity err: " + e);
                }
                break;
            }
        }
    }

    /**
     * Pushes room attendee state into the view. The attendee whose id matches the shown entity's
     * uid wins; if none matches, the last attendee checked is used as a fallback, which the
     * updateAttendee override accepts only if it is the shown user or the anonymous id.
     */
    private void updateAttendeeState(RoomInfo info) {
        if (info == null || info.getAttendees() == null) {
            return;
        }
        boolean update = false;
        Attendee me = null;
        for (Attendee attendee : info.getAttendees()) {
            // Nothing is matched or remembered until the shown entity and its device exist, so
            // without them no update happens.
            if (mainView.getCallEntity() != null && mainView.getCallEntity().getDevice() != null) {
                if (TextUtils.equals(attendee.getId() + "", mainView.getCallEntity().getUid())) {
                    mainView.updateAttendee(attendee);
                    update = true;
                    break;
                }
                me = attendee;
            }
        }
        if (!update && me != null) {
            mainView.updateAttendee(me);
        }
    }

    /**
     * Refreshes the view with the first entity belonging to currentUserId or the anonymous id; if
     * none matches, the view keeps its previous entity.
     */
    private void onCallEntitiesChanged(List<CallEntity> entities) {
        if (entities == null) {
            return;
        }
        for (CallEntity callEntity : entities) {
            if (callEntity.getUid().equals(currentUserId + "") || (callEntity.getAnonymousUserId() == currentUserId)) {
                mainView.updateCallEntity(callEntity);
                break;
            }
        }
    }

    private void onCallNotification(CallNotification notification) {
        if (notification == null) {
            return;
        }

        String type = notification.getType();
        LogUtils.debug(TAG, "notification type = " + type);

        switch (type) {
            case "dismiss": {
                endCall(true, true);
                break;
            }
            case "ready": {
                // Recomputes connection flags for private calls: meConnected from the own (or
                // anonymous) attendee, and targetReady from the toUserId attendee being ACTIVE.
                // allConnected is only ever set true here, never cleared by this branch.
                if (callOptions.isPrivate() && notification.getRoomInfo() != null) {
                    boolean targetReady = false;
                    for (Attendee attendee : notification.getRoomInfo().getAttendees()) {
                        if (attendee.getId() == userId || attendee.getId() == callOptions.getAnonymousUserId()) {
                            callOptions.setMeConnected(attendee.getStatusEnum() == Attendee.Status.ACTIVE);
                        } else if (attendee.getId() == callOptions.getToUserId()) {
                            if (attendee.getStatusEnum() == Attendee.Status.ACTIVE) {
                                targetReady = true;
                            } else {
                                targetReady = false;
                            }
                        }
                    }
                    if (targetReady && callOptions.isMeConnected()) {
                        callOptions.setAllConnected(true);
                    }
                }
                break;
            }
            case "kicked":
            case "leave":
            case "reject":
            case "timeout": {
                // The affected user comes from uid, or from operator when uid is empty. With
                // neither present, the notification is ignored.
                String uid = notification.getUid();
                if (TextUtils.isEmpty(uid)) {
                    uid = notification.getOperator();
                }
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(type)) {
                    return;
                }

                // An event about the owning account ends the window only for kicked or leave
                // (kicked also plays the end sound). reject and timeout break out without removing
                // anything.
                if (uid.equals(userId + "") || StringUtils2.isEqual(uid, callOptions.getAnonymousUserId())) {
                    if ("kicked".equals(type) || "leave".equals(type)) {
                        if ("kicked".equals(type)) {
                            CallFloatController.getInstance().playEndSoundAsync();
                        }
                        endCall(true, false);
                    }
                    break;
                } else if (uid.equals(currentUserId + "") || StringUtils2.isEqual(uid, callOptions.getAnonymousUserId())) {
                    switchCallEntity();
                }

                callViewModel.removeCallByUid(uid);
                break;
            }
        }
    }

    private void onAudioLevelChanged(AudioLevel audioLevel) {
        // Audio levels for other participants are dropped; only the shown user's (or the anonymous
        // id's) level drives the indicator.
        if (TextUtils.equals(currentUserId + "", audioLevel.getUserId()) || StringUtils2.isEqual(audioLevel.getUserId(), callOptions.getAnonymousUserId())) {
            mainView.setAudioLevel(audioLevel.getAudioLevel());
        }
    }

    @Override
    protected void onDrag(MotionEvent event, WindowManager.LayoutParams layoutParams) {
        // The window moves by the raw finger delta since lastTouch, then is clamped on screen.
        layoutParams.x = (int) (layoutParams.x + (event.getRawX() - lastTouch.x));
        layoutParams.y = (int) (layoutParams.y + (event.getRawY() - lastTouch.y));

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        layoutParams.x = Math.max(layoutParams.x, BaseLayout.getDp4());
        // x is clamped to a getDp4() margin on both sides. Example: a 1080-pixel screen, a
        // 300-pixel window and a 12-pixel margin limit x to 12..768.
        layoutParams.x = Math.min(layoutParams.x, screenWidth - layoutParams.width - BaseLayout.getDp4());

        int statusBarHeight = BaseLayout.getDp16();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        layoutParams.y = Math.max(layoutParams.y, statusBarHeight);
        // y keeps a getDp16() gap from the top and bottom edges, using the window height.
        layoutParams.y = Math.min(layoutParams.y, screenHeight - layoutParams.height - statusBarHeight);
    }

    @Override
    protected void onCallStatus(CallConstants.CallStatus status) {
        super.onCallStatus(status);
        // The window closes only when a revoke refers to this call's own dialog and message;
        // revokes of other messages pass through after the base handling.
        if (TextUtils.equals(status.status, "revoked")
                && TextUtils.equals(status.dialogId, callOptions.getDialogId())
                && status.messageId == callOptions.getMsgId()) {
            endCall(true, true);
        }
    }

    public String getMeetingId() {
        if (callOptions != null) {
            return callOptions.getMeetingId();
        }
        // Returns an empty string rather than null when there are no call options.
        return "";
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();

        if (callViewModel == null) {
            LogUtils.error(TAG, "initViewModel error viewModel is null");
            return;
        }

        roomInfoObserver2 = info -> updateAttendeeState(info);
        callViewModel.getRoomInfoLiveData().observeForever(roomInfoObserver2);

        callEntitiesObserver = callEntities -> onCallEntitiesChanged(callEntities);
        callViewModel.getCallEntityListLiveData().observeForever(callEntitiesObserver);

        // Notifications pass through an EventObserver wrapper before onCallNotification; the other
        // three observers call their handlers directly.
        notificationObserver = new EventObserver<>(notification -> onCallNotification(notification));
        callViewModel.getCallNotificationLiveData().observeForever(notificationObserver);

        audioLevelObserver = audioLevel -> onAudioLevelChanged(audioLevel);
        callViewModel.getAudioLevelLiveData().observeForever(audioLevelObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The renderer is released and mainView nulled first. The observers must then be removed,
        // because observeForever registrations otherwise keep calling into this detached view.
        super.onDetachedFromWindow();

        if (mainView != null) {
            mainView.releaseRenderer();
            mainView = null;
        }
        if (callViewModel == null) {
            return;
        }
        callViewModel.getRoomInfoLiveData().removeObserver(roomInfoObserver2);
        callViewModel.getCallEntityListLiveData().removeObserver(callEntitiesObserver);
        callViewModel.getCallNotificationLiveData().removeObserver(notificationObserver);
        callViewModel.getAudioLevelLiveData().removeObserver(audioLevelObserver);
    }

    public void hangUp(Boolean actively) {
        endCall(actively, false);
    }

    public void endCall(Boolean actively, Boolean showResult) {
        // Only an active hang-up ends the call in CallManager; otherwise, and in every case, the
        // meeting's mini window is closed. showResult does not change what happens here.
        if (actively) {
            CallManager.getInstance().hangUpCurrentCall();
        }
        CallFloatController.getInstance().closeMiniFloatWindow(callOptions.getMeetingId());
    }
}
