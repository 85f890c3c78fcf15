/*
 * Keeps one shared controller for calls that manages four kinds of system-overlay call windows,
 * the join-meeting dialog, the incoming ring with its vibration, screen wake and keyguard, a
 * proximity-sensor wake lock, one camera capturer shared by several renderers, and a SoundPool of
 * twelve call tones. Each overlay view sits in its own field while it is added to the
 * WindowManager, and its meeting id lets callers close only the views for one meeting. Camera
 * setup, camera switching and sound loading are posted to the main Handler, and stopCapture2 runs
 * on a named TaskRunner pool. Sound requests go through loadSoundAndPlay to initSound, which
 * builds the pool once and calls the caller's callback when all twelve samples have loaded, or at
 * once if the pool already exists; that callback then calls playSound with a slot index.
 * cleanUpCall ends a call's side effects: it stops the ring, re-enables the keyguard, queues
 * release of the sound pool and clears the call task queue.
 */
package com.im.chat.call;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.SystemInfoUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.service.CallService;
import com.im.chat.call.ui.AbsCallActivity;
import com.im.chat.call.utils.CallEglUtils;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.views.dialog.JoinMeetingDialog;
import com.im.chat.call.views.floatwindow.AVCallAnswerView;
import com.im.chat.call.views.floatwindow.AVCallWaitingMiniView;
import com.im.chat.call.views.floatwindow.CallAnswerMiniView;
import com.im.chat.call.views.floatwindow.CallMiniView;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import com.im.user.setting.SelectAccountDialog;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.ApplicationLoader;

import im.MeetingLink;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public class CallFloatController {
    private static final String TAG = "CALL_DEBUG_TAG_" + CallFloatController.class.getSimpleName();

    /**
     * Each of these four view fields is non-null only while its view is added to mWindowManager;
     * the show methods check it to avoid adding a second view, and the close methods set it to
     * null after removeView.
     */
    private AVCallWaitingMiniView mWaitingFloatView;
    private CallMiniView mMiniFloatView;
    private AVCallAnswerView mAnswerFloatView;
    private CallAnswerMiniView mAnswerMiniView;
    /**
     * Fetched on first need by ensureWindowManager; a non-null overlay field implies it was
     * already set, because every show method calls ensureWindowManager before adding a view.
     */
    private WindowManager mWindowManager;
    /**
     * Account picked in SelectAccountDialog, passed back to the join dialog when it reopens;
     * dismissJoinDialog clears it.
     */
    private UserInfo mUserInfo;
    private JoinMeetingDialog mJoinMeetingDialog;
    private Vibrator vibrator;
    private Ringtone ringtone;
    private PowerManager powerManager;
    private SensorManager sensorManager;
    /**
     * Created by registerSensor; held while the proximity sensor reports near, released when it
     * reports far or on unregisterSensor.
     */
    private PowerManager.WakeLock proximityWakeLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Disabled by startRinging through disableKeyguard and re-enabled by cleanUpCall.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    private @Nullable
    CallAudioManager callAudioManager;
    /**
     * One slot per call tone, and also the SoundPool's maximum number of streams; slot indexes 0
     * to 11 used by the play methods match the soundResIds table built in initSound.
     */
    private final static int SOUND_STREAM_COUNT = 12;
    /**
     * Raw resource for each slot; playSound also uses it to read a one-shot tone's length through
     * MediaPlayer.
     */
    private int[] soundResIds;
    /**
     * Load callbacks counted since the pool was last built; the caller's listener fires when this
     * equals soundStreamIds.length.
     */
    private int loadedSoundCount;
    /**
     * Slot now playing, or -1; playSound ignores a request for the slot that is already playing.
     */
    private int currentSoundIndex;
    /**
     * Stream id returned by SoundPool.play for the current tone, or -1 (INVALID_ID) when nothing
     * plays.
     */
    private int currentStreamId;

    /**
     * Set by the busy and end tones; while true, releaseSoundPool postpones release and
     * reschedules itself through onRingRepeat.
     */
    private boolean ringing;
    /**
     * Number of postponements since the last busy or end tone started; onRingRepeat clears ringing
     * once it reaches 4.
     */
    private int ringRepeatCount;

    /**
     * One capturer is shared by every renderer in surfaceRenderers; frames go only to
     * currentRenderer, so a different view can take the preview by changing that field without
     * reopening the camera.
     */
    private CameraVideoCapturer cameraCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private SurfaceViewRenderer currentRenderer;
    /**
     * Acts as a reference list: the camera is torn down only when releaseRenderer leaves it empty.
     */
    private List<SurfaceViewRenderer> surfaceRenderers;

    /**
     * Last mini-window position given by setMiniX/setMiniY; zero or negative means
     * getMiniX/getMiniY fall back to defaults.
     */
    private int miniY;
    private int miniX;
    private final int INVALID_ID = -1;
    /**
     * A proximity reading of exactly 0.0 is treated as near and any other value as far; near
     * acquires the screen-off lock with a 2-hour cap (2 * 60 * 60 * 1000 = 7,200,000 ms), so the
     * lock ends even if no far event arrives, and far releases it.
     */
    private final SensorEventListener proximitySensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LogUtils.debug(TAG, "registerSensor onAccuracyChanged accuracy = " + accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            LogUtils.debug(TAG, "registerSensor onSensorChanged event = " + event);
            if (event.values[0] == 0.0) {//贴近手机
                if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
                    // 申请设备电源锁
                    proximityWakeLock.acquire(2 * 60 * 60 * 1000L);
                }
            } else {//正常状态
                if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
                    // 释放设备电源锁
                    proximityWakeLock.release();
                }
            }
        }
    };
    /**
     * Null until the first initSound and again after releaseSoundPool.
     */
    private SoundPool soundPool;
    /**
     * Holds the sample ids returned by SoundPool.load for each slot, which playSound passes to
     * SoundPool.play.
     */
    private int[] soundStreamIds;
    /**
     * Used only to read a one-shot tone's duration so playSound can schedule its stop.
     */
    private MediaPlayer mediaPlayer;
    private final AudioManager systemAudioManager;
    private final static String CALL_TASK_THREAD_NAME = "call_task_thread";
    /**
     * Counts failed camera setups since the last release; releaseRenderer resets it to 0 before
     * tearing down.
     */
    private int captureRetryCount;
    private final Handler mainHandler;

    /**
     * The holder idiom creates the instance when getInstance is first called, and JVM class
     * initialization makes that creation happen once.
     */
    public static CallFloatController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final CallFloatController INSTANCE = new CallFloatController();
    }

    /**
     * Starts both sound markers at -1 (nothing playing) and sets the call task pool to two threads
     * only when TaskRunner reports a negative thread count for that name.
     */
    private CallFloatController() {
        currentSoundIndex = -1;
        currentStreamId = -1;
        mainHandler = ApplicationUtil.getMainHandler();
        if (TaskRunner.getThreadCount(CALL_TASK_THREAD_NAME) < 0) {
            TaskRunner.setPoolSize(CALL_TASK_THREAD_NAME, 2);
        }
        systemAudioManager = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true when overlay permission is missing, and callers then abort their show. It asks
     * the foreground activity to show the permission dialog only if that activity is an
     * AbsCallActivity, and shows the toast in either case.
     */
    private boolean showPermissionErrorIfDenied() {
        boolean error = !OverlayPermissionHelper.hasFloatViewPermission(ApplicationUtil.getContext());
        if (error) {
            BaseActivity activity = BaseActivity.instance;
            if (activity instanceof AbsCallActivity) {
                ((AbsCallActivity) activity).showPermissionDialog();
            }
        }
        if (error) {
            PopTipUtils.showShortToastRes(R.string.macall_permission_error);
        }
        return error;
    }

    private void ensureWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) ApplicationLoader.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public void closeAnswerFloatWindow() {
        closeAnswerFloatWindowWithRing(true);
    }

    /**
     * Does nothing when no answer banner is shown. Otherwise it passes needStopRing to the view
     * before removing it and clears the field, so a later showAnswerFloatWindow can add a new
     * banner.
     */
    public void closeAnswerFloatWindowWithRing(final boolean needStopRing) {
        if (mAnswerFloatView == null)
            return;
        LogUtils.debug(TAG, "closeAnswerFloatWindow");
        ensureWindowManager();
        mAnswerFloatView.setNeedStopRing(needStopRing);
        mWindowManager.removeView(mAnswerFloatView);
        mAnswerFloatView = null;
    }

    /**
     * Returns false only when no answer mini view exists; when one exists it returns true even if
     * its meeting id differs and the view stays on screen.
     */
    public boolean closeAnswerMiniFloatWindow(String meetingId) {
        if (mAnswerMiniView == null) {
            return false;
        }
        boolean isSameMeeting = TextUtils.equals(meetingId, mAnswerMiniView.getMeetingId());
        if (isSameMeeting) {
            mWindowManager.removeView(mAnswerMiniView);
            mAnswerMiniView = null;
        }
        return true;
    }

    /**
     * Unlike the answer and waiting variants, this returns true only when it actually removed the
     * view; a missing window manager or a different meeting gives false.
     */
    public boolean closeMiniFloatWindow(String meetingId) {
        if (mMiniFloatView == null || mWindowManager == null) {
            return false;
        }
        LogUtils.debug(TAG, "closeMiniFloatWindow meetingId = " + meetingId);
        if (TextUtils.equals(meetingId, mMiniFloatView.getMeetingId())) {
            mWindowManager.removeView(mMiniFloatView);
            mMiniFloatView = null;
            return true;
        }
        return false;
    }

    /**
     * Same contract as closeAnswerMiniFloatWindow: true whenever a waiting view exists, but it is
     * removed only when the meeting id matches.
     */
    public boolean closeWaitingMiniFloatWindow(String meetingId) {
        if (mWaitingFloatView == null) {
            return false;
        }
        boolean isSameMeeting = TextUtils.equals(meetingId, mWaitingFloatView.getMeetingId());
        if (isSameMeeting) {
            mWindowManager.removeView(mWaitingFloatView);
            mWaitingFloatView = null;
        }
        return true;
    }

    /**
     * An empty or null meeting id always gives false, even if a waiting view is shown.
     */
    public boolean isWaitingMiniFloatWindowShowing(String meetingId) {
        if (!TextUtils.isEmpty(meetingId)) {
            if (mWaitingFloatView != null
                    && TextUtils.equals(meetingId, mWaitingFloatView.getMeetingId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the incoming-call banner and starts ringing. It returns without ringing when
     * permission is denied, callOptions is null or a banner already exists. The banner is centred
     * at the top, lowered by getDp32, and as wide as the screen minus twice getDp14; for example,
     * a 1080-pixel screen with getDp14 returning 42 gives 1080 - 84 = 996 pixels.
     */
    public void showAnswerFloatWindow(CallOptions callOptions) {
        LogUtils.debug(TAG, "showAnswerFloatWindow " + callOptions);
        if (showPermissionErrorIfDenied() || callOptions == null) {
            return;
        }
        ensureWindowManager();
        if (mAnswerFloatView != null) {
            return;
        }
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay type accepted from Android O on; older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0+系统
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        param.width = BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels - 2 * BaseLayout.getDp14();
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.x = 0;
        param.y = BaseLayout.getDp32();
        // Not focusable and not touch-modal, so touches outside the banner and key input still
        // reach the app or screen below it.
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mAnswerFloatView = new AVCallAnswerView(ApplicationLoader.getContext(), callOptions);
        mWindowManager.addView(mAnswerFloatView, param);
        startRinging();
    }

    /**
     * Returns true at once if the mini view for this meeting is already shown, and false when
     * permission is denied, the id is empty or no CallOptions exist for the current user and this
     * meeting. The view is getDp100 + getDp20 wide and twice getDp100 tall, placed at the saved or
     * default mini position.
     */
    public boolean showAnswerMiniFloatWindow(String meetingId, long senderId) {
        LogUtils.debug(TAG, "showAnswerMiniFloatWindow, meetingId = " + meetingId);
        if (showPermissionErrorIfDenied() || TextUtils.isEmpty(meetingId)) {
            return false;
        }

        ensureWindowManager();

        if (mAnswerMiniView != null
                && TextUtils.equals(meetingId, mAnswerMiniView.getMeetingId())) {
            return true;
        }
        CallOptions callOptions = CallManager.getInstance().getCallOptions(CurrentUser.getUserId(), meetingId);
        if (callOptions == null) {
            LogUtils.error(TAG, "showAnswerMiniFloatWindow error,callOptions is null");
            return false;
        }

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0+系统
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.START | Gravity.TOP;
        param.width = BaseLayout.getDp100() + BaseLayout.getDp20();
        param.height = BaseLayout.getDp100() * 2;
        param.x = getMiniX();
        param.y = getMiniY();
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        mAnswerMiniView = new CallAnswerMiniView(ApplicationLoader.getContext(), meetingId, senderId);

        mWindowManager.addView(mAnswerMiniView, param);
        return true;
    }

    public void showJoinMeetingDialog(Activity activity, MeetingLink meetingLink) {
        showJoinMeetingDialogWithFinish(activity, meetingLink, false);
    }

    /**
     * Any join dialog still showing is dismissed before the new one replaces it. When isFinish is
     * true, the dismiss listener finishes the activity whenever the dialog is dismissed.
     */
    public void showJoinMeetingDialogWithFinish(Activity activity, MeetingLink meetingLink, boolean isFinish) {
        if (activity == null || activity.isFinishing() || meetingLink == null) {
            LogUtils.error(TAG, "showJoinMeetingDialog error,param is err");
            return;
        }
        if (mJoinMeetingDialog != null && mJoinMeetingDialog.isShowing()) {
            mJoinMeetingDialog.dismiss();
            mJoinMeetingDialog = null;
        }
        mJoinMeetingDialog = new JoinMeetingDialog(activity, meetingLink);
        // Uses hide rather than dismiss, so the join dialog keeps its state and its dismiss
        // listener, which may finish the activity, does not run while the account picker is open.
        mJoinMeetingDialog.setAvatarClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                showUserInfoDialog(activity);
                mJoinMeetingDialog.hide();
            }
        });
        mJoinMeetingDialog.setOnDismissListener(dialog -> {
            if (isFinish) {
                activity.finish();
            }
        });
        mJoinMeetingDialog.show();

    }

    private void setUserInfo(UserInfo info) {
        this.mUserInfo = info;
    }

    /**
     * The picked account is stored through setUserInfo, and dismissing the picker calls
     * reopenJoinDialog, which shows the hidden join dialog again with that account.
     */
    private void showUserInfoDialog(Context context) {
        SelectAccountDialog dialog = new SelectAccountDialog(context, mUserInfo, false);
        dialog.setOnAccountSelectedListener(this::setUserInfo);
        dialog.setOnDismissListener(this::reopenJoinDialog);
        dialog.show();
    }

    private void reopenJoinDialog(DialogInterface dialogInterface) {
        if (mJoinMeetingDialog != null) {
            mJoinMeetingDialog.setUserInfo(mUserInfo);
            mJoinMeetingDialog.show();
        }
    }

    /**
     * Dismissing here runs the dialog's dismiss listener, so with isFinish set the activity
     * finishes too; both fields are cleared even if the dialog was not showing.
     */
    public void dismissJoinDialog() {
        if (mJoinMeetingDialog != null && mJoinMeetingDialog.isShowing()) {
            mJoinMeetingDialog.dismiss();
        }
        mJoinMeetingDialog = null;
        mUserInfo = null;
    }

    /**
     * callOptions must be non-null because its meeting id is read before any check. The same
     * meeting already shown gives true with no change; a mini view for another meeting is removed
     * first and replaced by one for this meeting.
     */
    public boolean showMiniFloatWindow(CallOptions callOptions, long participantId) {
        LogUtils.debug(TAG, "showMiniFloatWindow targetUserId = " + participantId + " callOptions = " + callOptions);
        if (showPermissionErrorIfDenied()) {
            return false;
        }
        if (mMiniFloatView != null
                && TextUtils.equals(callOptions.getMeetingId(), mMiniFloatView.getMeetingId())) {
            return true;
        }

        ensureWindowManager();

        if (mMiniFloatView != null) {
            mWindowManager.removeView(mMiniFloatView);
        }

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.START | Gravity.TOP;
        param.width = BaseLayout.getDp100() + BaseLayout.getDp20();
        param.height = BaseLayout.getDp100() * 2;
        param.x = getMiniX();
        param.y = getMiniY();
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        mMiniFloatView = new CallMiniView(ApplicationLoader.getContext(), callOptions, participantId);

        mWindowManager.addView(mMiniFloatView, param);
        return true;
    }

    /**
     * Returns true without adding a view when the waiting view for this meeting is already shown;
     * it uses the same size, position and flags as the other mini windows.
     */
    public boolean showWaitingMiniFloatWindow(String meetingId) {
        LogUtils.debug(TAG, "showWaitingMiniFloatWindow, meetingId = " + meetingId);
        if (showPermissionErrorIfDenied() || TextUtils.isEmpty(meetingId)) {
            return false;
        }

        ensureWindowManager();

        if (mWaitingFloatView != null
                && TextUtils.equals(meetingId, mWaitingFloatView.getMeetingId())) {
            return true;
        }

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0+系统
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.START | Gravity.TOP;
        param.width = BaseLayout.getDp100() + BaseLayout.getDp20();
        param.height = BaseLayout.getDp100() * 2;
        param.x = getMiniX();
        param.y = getMiniY();
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        mWaitingFloatView = new AVCallWaitingMiniView(ApplicationLoader.getContext(), meetingId);

        mWindowManager.addView(mWaitingFloatView, param);

        return true;
    }

    public void setMiniY(int y) {
        this.miniY = y;
    }

    public void setMiniX(int x) {
        this.miniX = x;
    }

    /**
     * A saved value of 0 or less falls back to getDp72, so the first mini window appears near the
     * top edge until a position is set.
     */
    private int getMiniY() {
        return miniY <= 0 ? BaseLayout.getDp72() : miniY;
    }

    private int getMiniX() {
        return miniX <= 0 ? BaseLayout.getDp4() : miniX;
    }

    /**
     * True while any of the four overlay views is on screen; the join dialog does not count.
     */
    public boolean hasFloatWindow() {
        return mMiniFloatView != null
                || mAnswerMiniView != null
                || mAnswerFloatView != null
                || mWaitingFloatView != null;
    }

    /**
     * Runs the waiting view's click listener as if the user had tapped it; does nothing when no
     * waiting view is shown.
     */
    public void performWaitingMiniViewClick() {
        if (mWaitingFloatView != null) {
            mWaitingFloatView.callOnClick();
        }
    }

    /**
     * Removes every overlay view whatever its meeting id and clears each field.
     */
    public void removeAllFloatViews() {
        ensureWindowManager();
        LogUtils.debug(TAG, "closeAnswerFloatWindow");
        if (mMiniFloatView != null) {
            mWindowManager.removeView(mMiniFloatView);
            mMiniFloatView = null;
        }

        if (mAnswerFloatView != null) {
            mWindowManager.removeView(mAnswerFloatView);
            mAnswerFloatView = null;
        }

        if (mWaitingFloatView != null) {
            mWindowManager.removeView(mWaitingFloatView);
            mWaitingFloatView = null;
        }

        if (mAnswerMiniView != null) {
            mWindowManager.removeView(mAnswerMiniView);
            mAnswerMiniView = null;
        }
    }

    /**
     * An empty id returns without removing anything. The answer mini view is left to
     * closeAnswerMiniFloatWindow, which removes it only for a matching id.
     */
    public void closeFloatViewsForMeeting(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) {
            return;
        }
        ensureWindowManager();

        LogUtils.debug(TAG, "revokeCloseFloatView meetingId = " + meetingId);
        if (mMiniFloatView != null
                && TextUtils.equals(mMiniFloatView.getMeetingId(), meetingId)) {
            mWindowManager.removeView(mMiniFloatView);
            mMiniFloatView = null;
        }

        if (mAnswerFloatView != null
                && TextUtils.equals(mAnswerFloatView.getMeetingId(), meetingId)) {
            mWindowManager.removeView(mAnswerFloatView);
            mAnswerFloatView = null;
        }

        if (mWaitingFloatView != null
                && TextUtils.equals(mWaitingFloatView.getMeetingId(), meetingId)) {
            mWindowManager.removeView(mWaitingFloatView);
            mWaitingFloatView = null;
        }
        closeAnswerMiniFloatWindow(meetingId);
    }

    /**
     * While another meeting is in progress (non-empty calling meeting id) it only vibrates, so the
     * active call is not drowned out; otherwise it plays the default ringtone and vibrates. The
     * pattern {500, 500, 500, 500} with repeat index 0 loops from the start until cancel. Play and
     * vibrate start only when the ringtone is not already playing, so repeated calls do not
     * restart it. Either way it then wakes the screen and disables the keyguard.
     */
    public void startRinging() {
        if (vibrator == null) {
            vibrator = (Vibrator) ApplicationUtil.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (!TextUtils.isEmpty(
                CallManager.getInstance().getCallingMeetingId())) {
            vibrator.vibrate(new long[]{500, 500, 500, 500}, 0);
        } else {
            if (ringtone == null) {
                Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(ApplicationLoader.getContext(), RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(ApplicationLoader.getContext(), ringtoneUri);
                // Ringtone.setLooping exists only from Android P, so older versions play the
                // ringtone once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ringtone.setLooping(true);
                }
            }
            if (!ringtone.isPlaying()) {
                ringtone.play();
                vibrator.vibrate(new long[]{500, 500, 500, 500}, 0);
            }
        }
        wakeScreen();
        disableKeyguard();
    }

    /**
     * Cancels vibration and drops both objects, so the next startRinging fetches a fresh Vibrator
     * and reloads the current default ringtone.
     */
    public void stopRingtone() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (ringtone == null)
            return;
        stopRingtoneInternal();
        ringtone = null;
    }

    /**
     * Stops sound and vibration but keeps both objects for reuse.
     */
    public void stopRingtoneInternal() {
        if (ringtone != null) {
            ringtone.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    //点亮屏幕
    public void wakeScreen() {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
        // released straight away, so it only causes the wake and the 10-minute timeout is just an
        // upper bound.
        PowerManager powerManager = (PowerManager) BaseApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        }
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        wakeLock.release();
    }

    //解锁屏幕
    private void disableKeyguard() {
        // One KeyguardLock is created and reused across rings; cleanUpCall calls reenableKeyguard
        // on it.
        KeyguardManager mKeyguardManager = (KeyguardManager) ApplicationLoader.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = mKeyguardManager.newKeyguardLock(TAG);
        }
        keyguardLock.disableKeyguard();
    }

    public AudioManager getSystemAudioManager() {
        return systemAudioManager;
    }

    public CallAudioManager getCallAudioManager() {
        return callAudioManager;
    }

    /**
     * 初始化 AudioManager
     */
    public @Nullable
    CallAudioManager initCallAudioManager(Context context, @Nullable CallViewModel callViewModel, AudioDevice audioDevice) {
        // A device already stored on the view model takes priority over the audioDevice argument.
        if (callViewModel != null && callViewModel.getAudioDevice() != null) {
            audioDevice = callViewModel.getAudioDevice();
        }
        LogUtils.debug(TAG, "initCallAudioManager viewModel = " + callViewModel + " audioDevice = " + audioDevice);

        // When the current manager belongs to this view model, it only switches device instead of
        // creating a new manager.
        if (callAudioManager != null && callAudioManager.isCallOwner(callViewModel)) {
            callAudioManager.selectAudioDevice(audioDevice);
            return callAudioManager;
        }

        // Without a view model or a device no manager is created and null is returned; a non-null
        // manager is created and started with the chosen device.
        if (callViewModel == null || audioDevice == null) {
            LogUtils.error(TAG);
            return null;
        }
        callAudioManager = CallAudioManager.create(context, callViewModel);
        callAudioManager.start(audioDevice);
        return callAudioManager;
    }

    /**
     * For a non-empty meeting id it skips starting when CallService is already running; an empty
     * or null id always calls startService.
     */
    public void startCallService(String meetingId) {
        if (!TextUtils.isEmpty(meetingId)) {
            if (SystemInfoUtils.isServiceRunning(CallService.class.getSimpleName())) {
                return;
            }
        }
        ApplicationLoader.getContext().startService(new Intent(ApplicationLoader.applicationContext, CallService.class));
    }

    public void cleanUpCall() {
        stopRingtone();
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        // Release is posted to the main handler; if a busy or end tone is still ringing,
        // releaseSoundPool postpones it through onRingRepeat.
        releaseSoundPoolDelayed();

        ExecutorsManager.clearQueue(CALL_TASK_THREAD_NAME);
    }

    public void releaseCallAudioManager() {
        if (callAudioManager != null) {
            callAudioManager.stop();
            callAudioManager = null;
        }
    }

    /**
     * Requests 640x480 at 30 fps; cameraCapturer must be non-null, which resumeCapture2 and
     * resumeCaptureWithRenderer check before scheduling this.
     */
    private void startCaptureInternal() {
        cameraCapturer.startCapture(640, 480, 30);
    }

    /**
     * Runs on the call task pool, so stopping the camera does not block the caller;
     * runOnCallThread logs any exception.
     */
    public void stopCapture2() {
        LogUtils.debug(TAG, "stopCapture()");
        if (cameraCapturer != null) {
            runOnCallThread(this::stopCaptureInternal);
        }
    }

    private void stopCaptureInternal() {
        try {
            cameraCapturer.stopCapture();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void releaseCapture2() {
        releaseRenderer(currentRenderer);
    }

    /**
     * Works like reference counting. The renderer is removed from surfaceRenderers, and the camera
     * is torn down only when the list is then empty, is null, or renderer is null. For example,
     * with renderers A and B registered, releasing A leaves [B] and capture keeps running;
     * releasing B empties the list and teardown follows. When the SurfaceTextureHelper still
     * exists, teardown is posted to its handler; otherwise it runs on the caller's thread.
     */
    public void releaseRenderer(SurfaceViewRenderer renderer) {
        LogUtils.debug(TAG, "releaseCapture()");
        boolean release = true;
        if (renderer != null) {
            if (surfaceRenderers != null) {
                surfaceRenderers.remove(renderer);
                release = surfaceRenderers.isEmpty();
            } else {
                release = true;
            }
            if (renderer == currentRenderer) {
                currentRenderer = null;
            }
        }
        LogUtils.debug(TAG, "releaseCapture() release = " + release + " mSurfaceList = " + surfaceRenderers);
        if (!release) return;

        Handler handler = surfaceTextureHelper != null ? surfaceTextureHelper.getHandler() : null;
        captureRetryCount = 0;
        if (handler != null) {
            handler.post(this::doReleaseCapture2);
        } else {
            doReleaseCapture2();
        }
    }

    /**
     * The capturer is disposed in finally, so it is freed even if stopCapture is interrupted; the
     * texture helper it was initialized with is disposed afterwards, and the renderer list is
     * dropped.
     */
    private void doReleaseCapture2() {
        LogUtils.debug(TAG, "doReleaseCapture() mCamCapture = " + cameraCapturer);

        if (cameraCapturer != null) {
            try {
                cameraCapturer.stopCapture();
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            } finally {
                cameraCapturer.dispose();
                cameraCapturer = null;
            }
        }

        if (surfaceTextureHelper != null) {
            try {
                surfaceTextureHelper.dispose();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            surfaceTextureHelper = null;
        }
        if (surfaceRenderers != null) {
            surfaceRenderers.clear();
            surfaceRenderers = null;
        }
    }

    // 切换摄像头
    public synchronized void switchCamera(final CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        postDelayedToMainHandler(() -> doSwitchCamera(cameraSwitchHandler), 500);
    }

    /**
     * Slot 0 with a null listener only builds and loads the pool; nothing plays.
     */
    public void prepareSounds() {
        // 预加载
        playSoundAsync(0, null);
    }

    /**
     * Each play method pairs a slot index in the soundResIds table with the callback that plays
     * it, for example slot 11 (voip_doorbell) here.
     */
    public void playDoorbellSoundAsync() {
        playSoundAsync(11, this::playDoorbellSound);
    }

    public void playHandsUpSoundAsync() {
        playSoundAsync(10, this::playHandsUpSound);
    }

    public void playOtherSoundAsync() {
        playSoundAsync(8, this::playOtherSound);
    }

    public void playReconnectSoundAsync() {
        playSoundAsync(9, this::playReconnectSound);
    }

    public void playRequestSoundAsync() {
        playSoundAsync(5, this::playRequestSound);
    }

    public void playRequestJoinSoundAsync() {
        playSoundAsync(6, this::playRequestJoinSound);
    }

    public void playRequestYesSoundAsync() {
        playSoundAsync(7, this::playRequestYesSound);
    }

    /**
     * Posting to the main handler makes the release run after sound work already queued there.
     */
    public void releaseSoundPoolDelayed() {
        postToMainHandler(this::releaseSoundPool);
    }

    public void playSoundAsync(int soundId, SoundPool.OnLoadCompleteListener onLoadCompleteListener) {
        loadSoundAndPlay(soundId, false, onLoadCompleteListener);
    }


    /**
     * The busy and end tones set ringing in their callbacks, which keeps the pool alive while they
     * play.
     */
    public void playBusySoundAsync() {
        playSoundAsync(0, this::playBusySoundDone);
    }

    public void playConnectingSoundAsync() {
        playSoundAsync(1, this::playConnectingSound);
    }

    /**
     * Uses isInit = true, so when the pool must be built, slot 2 is loaded before the other slots;
     * with an existing pool the path is the same as playSoundAsync.
     */
    public void playEndSoundAsync() {
        loadSoundAndPlay(2, true, this::playEndSoundDone);
    }

    public void playFailedSoundAsync() {
        playSoundAsync(3, this::playFailedSound);
    }

    public void playRingbackSoundAsync() {
        playSoundAsync(4, this::playRingbackSound);
    }

    public void stopSoundPlayback() {
        stopSound();
    }

    /**
     * Once sensorManager is assigned, later calls return at once, including after an earlier call
     * stopped because no proximity sensor or PowerManager was found.
     */
    public void registerSensor() {
        if (sensorManager != null)
            return;
        sensorManager = (SensorManager) ApplicationLoader.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            LogUtils.error(TAG, "registerSensor error sensorManager is null");
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) {
            LogUtils.error(TAG, "registerSensor error sensor is null");
            return;
        }
        powerManager = (PowerManager) ApplicationLoader.getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            LogUtils.error(TAG, "registerSensor error powerManger is null");
            return;
        }
        proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        sensorManager.registerListener(proximitySensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Releases a held proximity lock and clears the three fields, so the next registerSensor
     * builds everything again.
     */
    public void unregisterSensor() {
        if (sensorManager == null)
            return;
        sensorManager.unregisterListener(proximitySensorListener);
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
        proximityWakeLock = null;
        sensorManager = null;
        powerManager = null;
    }

    /**
     * Before creating a new camera it calls releaseCapture2, which releases the current renderer.
     * It then registers the renderer, creates the capturer, creates a SurfaceTextureHelper on a
     * "CaptureThread" thread with the shared EGL context, and initializes the capturer with an
     * observer that forwards each frame to currentRenderer.
     */
    private void doInitCapture2(Context context, SurfaceViewRenderer renderer) {
        try {
            LogUtils.debug(TAG, "doInitCapture()");
            releaseCapture2();
            currentRenderer = renderer;
            if (surfaceRenderers == null)
                surfaceRenderers = new ArrayList<>();
            if (!surfaceRenderers.contains(renderer))
                surfaceRenderers.add(renderer);
            cameraCapturer = CallUtils.createCameraCapturer(
                    context, new CameraVideoCapturer.CameraEventsHandler() {
                        @Override
                        public void onCameraError(String errorDescription) {
                            LogUtils.debug(TAG, "capture onCameraError " + errorDescription);
                        }

                        @Override
                        public void onCameraDisconnected() {
                            LogUtils.debug(TAG, "capture onCameraDisconnected ");
                        }

                        @Override
                        public void onCameraFreezed(String errorDescription) {
                            LogUtils.debug(TAG, "capture onCameraFreezed " + errorDescription);
                        }

                        @Override
                        public void onCameraOpening(String cameraName) {
                            LogUtils.debug(TAG, "capture onCameraOpening " + cameraName);
                        }

                        @Override
                        public void onFirstFrameAvailable() {
                            LogUtils.debug(TAG, "capture onFirstFrameAvailable ");
                        }

                        @Override
                        public void onCameraClosed() {
                            LogUtils.debug(TAG, "capture onCameraClosed ");
                        }
                    }, true);
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", CallEglUtils.getEglContext());
            if (surfaceTextureHelper == null) {
                LogUtils.debug(TAG, "create surfaceTextureHelper failed");
                throw new IllegalStateException("SurfaceTextureHelper create fail");
            }
            cameraCapturer.initialize(surfaceTextureHelper, context, new CapturerObserver() {
                @Override
                public void onCapturerStarted(boolean success) {
                    LogUtils.debug(TAG, "capture onCapturerStarted " + success);
                }

                @Override
                public void onCapturerStopped() {
                    LogUtils.debug(TAG, "capture onCapturerStopped ");
                }

                @Override
                public void onFrameCaptured(VideoFrame videoFrame) {
                    if (currentRenderer != null) {
                        currentRenderer.onFrame(videoFrame);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception schedules another initCapture2 200 ms later while captureRetryCount is
            // at most 5. Failures at counts 0 through 5 each schedule one retry, so there are at
            // most six retries before the count reaches 6 and retrying stops.
            LogUtils.error(TAG, "initCapture exception " + e.getMessage() + " retryCount = " + captureRetryCount);
            if (captureRetryCount <= 5) {
                captureRetryCount++;
                mainHandler.postDelayed(() -> retryInitCapture(context, renderer), 200);
            }
        }
    }

    private void retryInitCapture(Context context, SurfaceViewRenderer renderer) {
        initCapture2(context, renderer);
    }

    /**
     * The wrapper logs any exception, so a failing task does not propagate out of the pool thread.
     */
    public void runOnCallThread(@NonNull Runnable runnable) {
        TaskRunner.execute(CALL_TASK_THREAD_NAME, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Exceptions from the task are logged instead of reaching the main looper.
     */
    public void postToMainHandler(@NonNull Runnable runnable) {
        mainHandler.post(() -> runSafelyOnMainHandler(runnable));
    }

    public void postDelayedToMainHandler(@NonNull Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(() -> runSafelyDelayed(runnable), delayMillis);
    }

    private static void runSafelyOnMainHandler(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    private static void runSafelyDelayed(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    private void doSwitchCamera(CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera(cameraSwitchHandler);
        }
    }

    /**
     * Capture restarts 500 ms later on the main thread.
     */
    private void resumeCaptureDelayed() {
        postDelayedToMainHandler(this::startCaptureInternal, 500);
    }

    public void resumeCapture2() {
        LogUtils.debug(TAG, "resumeCapture()");
        if (cameraCapturer != null) {
            resumeCaptureDelayed();
        }
    }

    /**
     * currentRenderer is set even when no capturer exists; the result tells whether a resume was
     * scheduled.
     */
    public boolean resumeCaptureWithRenderer(SurfaceViewRenderer renderer) {
        currentRenderer = renderer;
        LogUtils.debug(TAG, "resumeCapture()");
        if (cameraCapturer != null) {
            resumeCaptureDelayed();
            return true;
        }
        return false;
    }

    /**
     * Null arguments are ignored. If a capturer and texture helper already exist, frames are just
     * redirected to this view; otherwise the camera is fully set up through doInitCapture2.
     */
    public void initCapture2(Context context, SurfaceViewRenderer surfaceView) {
        if (context == null || surfaceView == null)
            return;
        if (surfaceRenderers == null)
            surfaceRenderers = new ArrayList<>();
        surfaceRenderers.add(surfaceView);
        LogUtils.debug(TAG, "initCapture() mSurfaceList = " + surfaceRenderers);
        if (cameraCapturer == null || surfaceTextureHelper == null) {
            doInitCapture2(context, surfaceView);
        } else {
            currentRenderer = surfaceView;
        }
    }

    /**
     * When NoDoubleClickUtils reports a double click the request is dropped, so nothing loads or
     * plays for it. Accepted requests are posted to the main handler, where all SoundPool setup
     * and playback happen.
     */
    public void loadSoundAndPlay(int soundId, boolean isInit, SoundPool.OnLoadCompleteListener onLoadCompleteListener) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        NoDoubleClickUtils.isDoubleClick();
        postToMainHandler(() -> initSound(soundId, isInit, onLoadCompleteListener));
    }

    /**
     * If the pool already exists, the listener is called at once with soundId as the sample id and
     * 10000 as the status; the play callbacks ignore these arguments. Otherwise it builds the pool
     * with media usage and sonification content, fills the twelve-slot resource table and loads
     * every slot with priority 1.
     */
    private void initSound(int soundId, boolean isInit, SoundPool.OnLoadCompleteListener onLoadCompleteListener) {
        LogUtils.debug(TAG, "initSound soundId = " + soundId + " onlyInit = " + isInit + " mSoundPool = " + soundPool);
        if (soundPool != null) {
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.onLoadComplete(soundPool, soundId, 10000);
            }
            return;
        }
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(SOUND_STREAM_COUNT)
                .setAudioAttributes(audioAttributes)
                .build();
        soundResIds = new int[SOUND_STREAM_COUNT];
        soundResIds[0] = R.raw.voip_busy;
        soundResIds[1] = R.raw.voip_connecting;
        soundResIds[2] = R.raw.voip_end;
        soundResIds[3] = R.raw.voip_failed;
        soundResIds[4] = R.raw.voip_ringback;
        soundResIds[5] = R.raw.voip_request;
        soundResIds[6] = R.raw.voip_request_join;
        soundResIds[7] = R.raw.voip_request_yes;
        soundResIds[8] = R.raw.voip_other;
        soundResIds[9] = R.raw.voip_reconnect;
        soundResIds[10] = R.raw.voip_handsup;
        soundResIds[11] = R.raw.voip_doorbell;

        soundStreamIds = new int[SOUND_STREAM_COUNT];
        // isInit only changes the load order so the requested slot is loaded first; both branches
        // end with all twelve samples loaded.
        if (isInit) {
            int soundStreamId = soundPool.load(ApplicationLoader.getContext(), soundResIds[soundId], 1);
            for (int i = 0; i < SOUND_STREAM_COUNT; i++) {
                soundStreamIds[i] = i == soundId ? soundStreamId : soundPool.load(ApplicationLoader.getContext(), soundResIds[i], 1);
            }
        } else {
            soundStreamIds[0] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_busy, 1);
            soundStreamIds[1] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_connecting, 1);
            soundStreamIds[2] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_end, 1);
            soundStreamIds[3] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_failed, 1);
            soundStreamIds[4] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_ringback, 1);
            soundStreamIds[5] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_request, 1);
            soundStreamIds[6] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_request_join, 1);
            soundStreamIds[7] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_request_yes, 1);
            soundStreamIds[8] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_other, 1);
            soundStreamIds[9] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_reconnect, 1);
            soundStreamIds[10] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_handsup, 1);
            soundStreamIds[11] = soundPool.load(ApplicationLoader.getContext(), R.raw.voip_doorbell, 1);
        }
        // The count is reset before the listener is installed, so completions are counted only for
        // this pool.
        loadedSoundCount = 0;
        soundPool.setOnLoadCompleteListener((loadedPool, sampleId, status) -> onSoundLoaded(onLoadCompleteListener, loadedPool, sampleId, status));
    }

    /**
     * 音频准备完成的回调
     */
    private void onSoundLoaded(SoundPool.OnLoadCompleteListener onLoadCompleteListener, SoundPool loadedPool, int sampleId, int status) {
        loadedSoundCount++;
        LogUtils.debug(TAG, "load complete i = " + sampleId + " i1 = " + status);
        if (onLoadCompleteListener != null && soundStreamIds != null && loadedSoundCount == soundStreamIds.length) {
            onLoadCompleteListener.onLoadComplete(loadedPool, sampleId, status);
        }
    }

    /**
     * Does nothing when no stream is playing. If a busy or end tone was ringing, it clears that
     * flag and queues release of the pool.
     */
    private void stopSound() {
        if (currentStreamId == INVALID_ID || soundPool == null)
            return;
        soundPool.stop(currentStreamId);
        currentSoundIndex = -1;
        currentStreamId = -1;
        if (ringing) {
            ringing = false;
            releaseSoundPoolDelayed();
        }
    }

    /**
     * Requesting the slot already playing is ignored. Otherwise the current stream stops first. A
     * loop of -1 repeats until stopped and 0 plays once; for a one-shot tone the length is read
     * through MediaPlayer and stopSound is scheduled after that many milliseconds.
     */
    private void playSound(int soundId, int loop) {
        if (currentSoundIndex == soundId)
            return;
        if (soundStreamIds == null || soundPool == null)
            return;
        stopSound();
        currentSoundIndex = soundId;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        currentStreamId = soundPool.play(soundStreamIds[soundId], 1, 1, 1, loop, 1.0f);
        LogUtils.debug(TAG, "startPlayRing index = " + soundId + " loop = " + loop);
        if (loop == 0) {
            mediaPlayer = MediaPlayer.create(ApplicationLoader.applicationContext, soundResIds[soundId]);
            int duration = mediaPlayer.getDuration();
            int playedStreamId = currentStreamId;
            // The captured stream id makes the timer stop only the stream it was set for; if a
            // newer tone replaced it, currentStreamId no longer matches and the timer does
            // nothing.
            mainHandler.postDelayed(() -> {
                if (currentStreamId == playedStreamId) {
                    stopSound();
                }
            }, duration);
        }
    }

    /**
     * While ringing it waits 10 seconds through onRingRepeat instead of releasing. Otherwise it
     * releases the pool and the MediaPlayer and resets every sound field, so the next request
     * builds the pool again.
     */
    private void releaseSoundPool() {
        if (soundPool == null) {
            return;
        }
        if (ringing) {
            mainHandler.postDelayed(this::onRingRepeat, 10000);
        } else {
            for (int i = 0; i < soundStreamIds.length; i++) {
                soundPool.stop(i);
                soundPool.unload(i);
            }
            soundPool.release();
            soundPool = null;
            soundStreamIds = null;
            soundResIds = null;
            currentSoundIndex = -1;
            currentStreamId = -1;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Starting from 0 when the busy or end tone began, release attempts at counts 0 to 3 each wait
     * 10 more seconds, and at count 4 ringing is cleared so the next attempt releases. That is at
     * most five 10-second waits, or fewer if stopSound clears ringing when the tone's timer ends
     * it.
     */
    private void onRingRepeat() {
        if (ringRepeatCount >= 4) {
            ringing = false;
        }
        ringRepeatCount += 1;
        releaseSoundPoolDelayed();
    }

    /**
     * Ringback loops until stopSound or another slot replaces it; connecting does the same.
     */
    private void playRingbackSound(SoundPool soundPool, int sampleId, int status) {
        playSound(4, -1);
    }

    private void playFailedSound(SoundPool soundPool, int sampleId, int status) {
        playSound(3, 0);
    }

    /**
     * ringing is set and the count reset before playing, so a release queued while the end tone
     * plays is postponed.
     */
    private void playEndSoundDone(SoundPool soundPool, int sampleId, int status) {
        ringing = true;
        ringRepeatCount = 0;
        playSound(2, 0);
    }

    private void playConnectingSound(SoundPool soundPool, int sampleId, int status) {
        playSound(1, -1);
    }

    /**
     * Same as the end tone: the busy tone plays once with ringing set, so the pool outlives queued
     * release requests until the tone stops.
     */
    private void playBusySoundDone(SoundPool soundPool, int sampleId, int status) {
        ringing = true;
        ringRepeatCount = 0;
        playSound(0, 0);
    }

    private void playDoorbellSound(SoundPool soundPool, int sampleId, int status) {
        playSound(11, 0);
    }

    private void playHandsUpSound(SoundPool soundPool, int sampleId, int status) {
        playSound(10, 0);
    }

    private void playOtherSound(SoundPool soundPool, int sampleId, int status) {
        playSound(8, 0);
    }

    private void playReconnectSound(SoundPool soundPool, int sampleId, int status) {
        playSound(9, 0);
    }

    private void playRequestSound(SoundPool soundPool, int sampleId, int status) {
        playSound(5, 0);
    }

    private void playRequestJoinSound(SoundPool soundPool, int sampleId, int status) {
        playSound(6, 0);
    }

    private void playRequestYesSound(SoundPool soundPool, int sampleId, int status) {
        playSound(7, 0);
    }
}
