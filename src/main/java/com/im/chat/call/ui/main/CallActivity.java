/*
 * Runs a call screen. onCreate resolves CallOptions from a meeting id extra, a serialized options
 * extra or a fallback lookup, then shows a private or group control fragment, reusing one the
 * system restored into the container. Lifecycle events are forwarded to that fragment: network
 * changes, activity results, window focus and permission grants. Static starters build the launch
 * intent. A receiver for closed system dialogs reacts when the user leaves through home or
 * recents. Back presses minimize the call unless a participant, attendee, settings or waiting-room
 * fragment is shown.
 */
package com.im.chat.call.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.CallManager;
import com.im.chat.call.ui.AbsCallActivity;
import com.im.chat.call.views.dialog.AttendeeDialog;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.call.CallFloatController;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.CameraFocusManager;
import com.im.common.util.LibraryLoadChecker;
import com.lorrotor.ApplicationLoader;

import java.util.List;

public class CallActivity extends AbsCallActivity {

    static {
        // The native library is loaded once, when this class is first initialized, and only if the
        // checker does not already report it loaded.
        if (!LibraryLoadChecker.isLibraryLoaded("mediasoupclient_so")) {
            System.loadLibrary("mediasoupclient_so");
        }
    }

    private CallControlFragment callPage;

    /**
     * Runs from the floating tip's dismiss listener. isReady is set before the permission dialog
     * opens.
     */
    private void onFloatingTipConfirmed(DialogInterface dialog) {
        isReady = true;
        showPermissionDialog();
    }

    private void showFloatingTip() {
        new CommonDialog.Builder(this).setTitleRes(R.string.tip).setMessageRes(R.string.floating_window_tip).setRightButtonRes(R.string.ok).setRightDismissOnClick(true).setDismissListener(dialog -> onFloatingTipConfirmed(dialog)).show();
    }

    /**
     * onCreate checks this meeting id extra before the serialized options extra. NEW_TASK is
     * required when starting an activity from a non-Activity context.
     */
    public static void startWithMeetingId(Context context, String meetingId) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("extra_meeting_id", meetingId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Prefers BaseActivity.instance and falls back to the application context. Null options leave
     * the extra out, so onCreate falls through to getCallOptions2.
     */
    public static void startWithOptions(CallOptions options) {
        Context context = BaseActivity.instance;
        if (context == null) {
            context = ApplicationLoader.getContext();
        }
        Intent intent = new Intent(context, CallActivity.class);
        if (options != null) {
            intent.putExtra("extra_call_options", options);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Also reached from HomeKeyReceiver, so leaving via home or recents has the same effect on the
     * fragment as a granted permission.
     */
    @Override
    protected void onPermissionGranted() {
        if (callPage != null) {
            callPage.onMiniCallReceived();
        }
    }

    /**
     * Releases the fragment and unregisters the receiver before super.finish(). Nulling both
     * fields keeps onDestroy from unregistering a second time, which would throw
     * IllegalArgumentException.
     */
    @Override
    public void finish() {
        if (callPage != null) {
            callPage.release2();
            callPage = null;
        }
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        ApplicationUtil.setDebug(false);
        super.finish();
    }

    @Override
    protected void onNetChanged(boolean connected, boolean wifi, boolean changed) {
        super.onNetChanged(connected, wifi, changed);
        if (callPage != null) {
            callPage.onStatusChanged(connected, wifi, changed);
        }
    }

    @Override
    public void initStatusBar(boolean flag, int bgRes) {
        super.initStatusBar(flag, bgRes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callPage != null) {
            callPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean useSwipe() {
        return false;
    }

    /**
     * Back handling is checked in order: overlay fragments first, then the waiting room, then
     * minimizing the call.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            // Any one of these anywhere in the fragment list hands the press to the default
            // handling.
            if ((fragment instanceof CallParticipantFragment ||
                    fragment instanceof AttendeeDialog || fragment instanceof CallSettingFragment)) {
                super.onBackPressed();
                return;
            }
        }
        List<Fragment> fs = fm.getFragments();
        // Only the last fragment is checked for the waiting room. An empty list gives null and
        // skips this branch.
        Fragment fragment = fs.size() > 0 ? fs.get(fs.size() - 1) : null;
        if (fragment != null && fragment.isAdded() && (fragment instanceof WaitingRoomFragment)) {
            fm.popBackStack();
            return;
        }
        // No overlay is showing, so the call is minimized instead of the activity being closed.
        if (callPage != null) {
            callPage.clickMinimize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: a non-empty meeting id looks up options by user and meeting. With no id, the
        // serialized extra is used. If either gives null, getCallOptions2(userId) is tried.
        String meetingId = getIntent().getStringExtra("extra_meeting_id");
        if (!TextUtils.isEmpty(meetingId)) {
            callOptions = CallManager.getInstance().getCallOptions(userId, meetingId);
        } else {
            callOptions = (CallOptions) getIntent().getSerializableExtra("extra_call_options");
        }
        if (callOptions == null) {
            callOptions = CallManager.getInstance().getCallOptions2(userId);
        }
        // Without options there is nothing to show, so the activity finishes before any layout is
        // set. callPage is still null at this point, so finish() skips the release step.
        if (callOptions == null) {
            LogUtils.error(debugTag, "callOptions is null meetingId = " + meetingId + " userId = " + userId);
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            finish();
            return;
        }
        // These flags let the call screen show over the lock screen, wake the display and keep it
        // on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_avcall);
        ButterKnife.bind(this);

        // After recreation the retained control fragment is already in the container and is reused
        // instead of being built again.
        Fragment restored = getSupportFragmentManager().findFragmentById(com.zenlenix.R.id.container);
        if (callOptions.isPrivate()) {
            callPage = restored instanceof CallControlFragment ? (CallControlFragment) restored : new PrivateCallFragment(callOptions);
        } else {
            callPage = restored instanceof CallControlFragment ? (CallControlFragment) restored : new CallFragment(callOptions.getMeetingId());
            // Only group calls set up the audio manager here, with the meeting's view model and
            // the chosen audio device.
            CallViewModel model = CallManager.getInstance().getViewModelFor(userId, callOptions.getMeetingId());
            CallFloatController.getInstance().initCallAudioManager(getApplicationContext(), model, callOptions.getAudioDevice());
        }
        if (callPage == null) {
            return;
        }
        // The fragment is added only when it is new. A restored one is already attached, and
        // adding it again would duplicate it.
        if (callPage != restored) {
            getSupportFragmentManager().beginTransaction().add(com.zenlenix.R.id.container, callPage).commit();
        }
        callPage.setRetainInstance(true);

        // Without permission, the tip is shown first and its dismissal opens the permission
        // dialog.
        if (!hasPermission()) {
            showFloatingTip();
        }

        CameraFocusManager.getInstance().requestFocusInternal(true, CallManager.getInstance().mediaListener);
        // The pending flag set here is cleared in onDestroy.
        CallManager.getInstance().setCameraPending(true);

        // The receiver is registered last and unregistered in finish() or onDestroy().
        homeKeyReceiver = new HomeKeyReceiver();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        // finish() may already have unregistered the receiver. The null check makes this step run
        // at most once.
        CallFloatController.getInstance().unregisterSensor();
        CallManager.getInstance().setCameraPending(false);
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Volume keys go to the call audio manager when it exists and report its result as handled.
     * The boolean argument is false for up and true for down. Without a manager, or for other
     * keys, the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (CallFloatController.getInstance().getCallAudioManager() == null) {
                return super.onKeyDown(keyCode, event);
            }
            return CallFloatController.getInstance().getCallAudioManager().adjustStreamVolume(0, false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (CallFloatController.getInstance().getCallAudioManager() == null) {
                return super.onKeyDown(keyCode, event);
            }
            return CallFloatController.getInstance().getCallAudioManager().adjustStreamVolume(0, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sharing follows window focus, so it is disabled while another window covers the call.
        if (callPage != null) {
            callPage.setShareEnabled(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Reacts when the system closes its dialogs because the user left the call screen (home, recents, etc.)
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a reason extra is ignored.
            String reason = intent.getStringExtra("reason");
            if (TextUtils.isEmpty(reason)) {
                return;
            }
            switch (reason) {
                // These reasons run the minimize path. Any other reason does nothing.
                case "homekey":
                case "recentapps":
                case "dream":
                case "assist":
                case "fs_gesture":
                    onPermissionGranted();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set only in onCreate. It is cleared by whichever of finish() or onDestroy() unregisters it
     * first.
     */
    private HomeKeyReceiver homeKeyReceiver;

}
