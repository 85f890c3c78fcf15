/*
 * Full-screen unlock screen that checks a typed passcode or a fingerprint and routes the user
 * according to which password matched. A passcode arrives through onPasswordComplete and a
 * fingerprint result through onBiometricResult. Both end either in handleUnlockResult or, on
 * failure, in unlockWithType, which counts the error in LockManager and refreshes the cooldown
 * display. The cooldown is polled by re-posting errorTimeRunnable on the main handler; onPause
 * stops it and onCreate and onResume restart it. The main password clears the lock and runs any
 * pending launch request, the destruction password logs every account out, and the incognito
 * password opens offline notes.
 */
package com.im.setting.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtils;
import com.im.R;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.notebook.offline.OfflineNotesActivity;
import com.im.setting.bean.ScreenLockLog;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;

/**
 * 解锁界面
 **/
public class LockActivity extends BaseUI implements LockListener {

    /**
     * Created by onFingerprintRequested when none is showing, and reused while it is still on
     * screen.
     */
    private FingerprintDialog lockDialog;
    /**
     * Built in createLockView and also used as the content view; onLocked, onUnlocked and
     * onUnlockFailed make it reflect each outcome.
     */
    private ScreenLockCallback lockView;

    private final LockManager lockManager = LockManager.getInstance();
    private final Handler handler = ApplicationUtil.getMainHandler();
    /**
     * Copied from the back_enable extra in onCreate; when true, back closes the screen and clears
     * the lock instead of hiding the task.
     */
    private boolean backEnable;

    private final long userId= CurrentUser.getUserId();// 当前用户id

    /**
     * A single instance, so removeCallbacks can cancel the pending tick before a new one is
     * posted.
     */
    private final Runnable errorTimeRunnable = this::checkUnlockErrorTime;

    /**
     * Shows the cooldown in whole minutes rounded up and schedules the next check for the next
     * minute boundary. Example: 125 s left is 2 minutes and 5 s, so it shows 3 and rechecks in 5
     * s. At 120 s it shows 2 and rechecks in 1 s. At 45 s it shows 1 and rechecks in 46 s.
     */
    private void startErrorTimeCheck() {
        handler.removeCallbacks(errorTimeRunnable);
        int minutes = 0;
        int time = 0;
        // Remaining cooldown in whole seconds. Below one second, or once the deadline has passed,
        // this is 0 or negative, so nothing is posted and 0 minutes is reported.
        long millions = lockManager.getRemainingErrorTime() / 1000;
        if(millions > 0) {
            minutes = (int) (millions/60);
            if(minutes == 0) {
                minutes = 1;
                time = (int) ((millions+1) * 1000);
            } else {
                int second = (int) (millions%60);
                if (second!=0) {
                    minutes++;
                }
                time = (second==0) ? 1: second;
                time = time * 1000;
            }
            handler.postDelayed(errorTimeRunnable, time);
            LogUtils.debug(tag, "checkUnlockErrorTime postDelayed:" +minutes+"|"+time);
        }
        LogUtils.debug(tag, "checkUnlockErrorTime minutes:" +minutes);
        // Runs on every check, including with 0 when there is no cooldown, so the view always
        // matches the current state.
        lockView.onUnlockFailed(minutes);
    }

    private void checkUnlockErrorTime() {
        startErrorTimeCheck();
    }

    /**
     * A successful fingerprint clears the stored finger error time and unlocks as if the main
     * password matched; a failure is counted like a wrong passcode.
     */
    private void onBiometricResult(boolean isSuccess){
        if (isSuccess) {
            lockManager.saveFingerErrorTime(0L);
            handleUnlockResult(0);
            ScreenLock.getInstanceForUid().recordUnlock(1, "BIOMETRIC");
        } else {
            unlockWithType("BIOMETRIC");
        }
    }

    /**
     * Cancelling the fingerprint dialog returns the passcode view to its input state.
     */
    private void onDialogCancel(DialogInterface dialogInterface) {
        lockView.onUnlocked();
    }

    /**
     * 是否需要打开离线笔记页面
     */
    private boolean isBackAllowed(boolean wasLocked){
        // Returns false only when incognito mode was already on, this activity is not the task
        // root, and the activity beneath it is a BaseUI that allows transactions; in that case the
        // screen beneath stays visible and offline notes is not launched again.
        if(wasLocked){
            if(!this.isTaskRoot()){
                Context context = ActivityStack.getInstance().getPreviousTop();
                boolean isBack = !LockManager.isBaseUiTop(context);
                return isBack;
            }
        }
        return true;
    }

    /**
     * Records the failed attempt, raises the error count (which may start a cooldown), shows the
     * locked state and refreshes the countdown.
     */
    private void unlockWithType(@ScreenLockLog.UnlockType String unlockType) {
        ScreenLock.getInstanceForUid().recordUnlock(0, unlockType);
        lockManager.recordUnlockError();
        lockView.onLocked();
        startErrorTimeCheck();
    }

    private void handleUnlockResult(int type) {
        // LockManager.isFingerprintSupported returns true, so results go through
        // handleLockTypeResult.
        if (lockManager.isFingerprintSupported()) {
            handleLockTypeResult(type);
        } else {
            handleNormalLockResult(type);
        }
        // The count is reset after every accepted password, including the destruction and
        // incognito ones.
        lockManager.resetErrorCount();
    }

    private void unlockAndReturn() {
        // The incognito state is read before it is switched off. A pending launch request, if
        // there is one, is started and cleared; otherwise a user leaving incognito is sent to the
        // main screen. The fade-out makes the lock screen disappear without a slide.
        boolean wasLocked = ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode();
        ScreenLock.getInstanceForUid(CurrentUser.getUserId()).setIncognitoMode(false);
        lockManager.clearLockState();
        LaunchRequest launchRequest = lockManager.getPendingAction();
        if (launchRequest != null) {
            launchRequest.launch(this);
            lockManager.setPendingAction(null);
            LogUtils.debug("LockConstant", " startActivity:" + launchRequest);
        } else {
            if (wasLocked) {
                goToMain();
            }
        }
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void openOfflineNotes() {
        // Turns incognito on and clears the lock. Offline notes is launched unless isBackAllowed
        // finds it already beneath, and any pending launch request is dropped.
        boolean wasLocked = ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode();
        ScreenLock.getInstanceForUid(CurrentUser.getUserId()).setIncognitoMode(true);
        lockManager.clearLockState();
        if (isBackAllowed(wasLocked)) {
            OfflineNotesActivity.launch(LockActivity.this);
        }
        lockManager.setPendingAction(null);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /** 处理普通锁后的操作结果 */
    private void handleNormalLockResult(Integer type){
        if(type == 0){ // 使用正确密码解锁
            // setDestroyedMode returns true only when the stored mode actually changed, so the
            // main screen is reopened only on a mode switch; otherwise the user returns to where
            // they were.
            if (lockManager.setDestroyedMode(false)) {
                goToMain();
            } else {
                unlockAndReturn();
            }
        } else if (1 == type) { // 使用破坏者密码解锁
            ScreenLock.getInstanceForUid(CurrentUser.getUserId()).setIncognitoMode(false);
            if (lockManager.setDestroyedMode(true)) {
                goToMain();
            } else {
                // Already in destroyed mode: the lock is cleared and the screen closes without
                // reopening the main screen.
                lockManager.clearLockState();
                finish();
            }
        }
    }

    /** 处理有密码类型的操作结果 */
    private void handleLockTypeResult(Integer type){
        // Any type other than 0, 1 or 2 leaves the screen as it is.
        if(type == 0){ // 使用正确密码解锁
           unlockAndReturn();
        } else if (1 == type) { // 使用破坏者密码解锁
            logoutOnDestruction();
        } else if (2 == type) { // 使用离线密码解锁
            openOfflineNotes();
        }
    }

    /**
     * 使用破坏者密码解锁后执行登出操作。
     */
    private void logoutOnDestruction() {
        // A wait dialog stays up while every account is logged out. isRestorable is true when the
        // destruction password's type is 1 and is passed to logoutAll, whose completion callback
        // clears the lock state.
        showWaitDialog(false);

        boolean isRestorable = ScreenLock.getInstanceForUid(userId).getDestructionPassword().getType() == 1;
        LogUtils.warn("FW190", "destruction logout, recoverable: " + isRestorable);

        UserAccountManager2.getInstance().logoutAll(isRestorable, () -> {
            logoutUser();
        });
    }


    @NonNull
    private ScreenLockCallback createLockView(){
        RelativeLayout view;
        ScreenLockCallback lockView;
        // The passcode style picks the view: Alphanumeric gets the long-password view and any
        // other style the keypad view. Both are RelativeLayouts that implement ScreenLockCallback,
        // so the same object serves as the callback and, later, as the content view.
        if (ScreenLock.getInstanceForUid().getPasscodeStyle() == PasscodeStyle.Alphanumeric){
            LongPasswordLockScreenView _view = new LongPasswordLockScreenView(this, this);
            lockView = _view;
            view = _view;
        } else {
            LockScreenView _view = new LockScreenView(this, this);
            lockView = _view;
            view = _view;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return lockView;
    }

    /**
     * 登出完成后执行：清除锁屏状态，没有账号时发送退出事件。
     */
    private static void logoutUser() {
        // 清除锁屏状态
        LockManager.getInstance().clearLockState();

        // When logout leaves no account, an app exit event is posted.
        if (!UserAccountManager.getInstance().hasAccounts()) {
            AppEventPoster.postExitApp();
        }
    }


    protected static void start(Context context, boolean lockForeground,boolean backEnable) {
        Intent intent = new Intent(context, LockActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context. From an Activity, the transition is suppressed so the lock appears at once.
        if (!(context instanceof Activity)) {//不是在activity上下文环境中
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//需要创建一个新的任务栈。
        }
        intent.putExtra("lock_foreground", lockForeground);
        intent.putExtra("back_enable", backEnable);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private void goToMain() {
        // The lock is cleared before the main screen opens, and the intent is marked with
        // skip_type fromLock.
        lockManager.clearLockState();
        Intent intent = new Intent();
        intent.putExtra("skip_type", "fromLock");
        MainActivity.startMainWithIntent(this, intent);
    }

    @Override
    protected int getLayoutResId() {
        return ContextCompat.getColor(this, R.color.lock_bg);
    }

    @Override
    public int getBiometricType() {
        // Maps the stored lock type to a biometric mode: lock type 3 gives 1, lock type 2 gives 2
        // only when fingerprint hardware and an enrolled finger exist, and anything else gives 0.
        // Only mode 2 makes onResume open the fingerprint dialog.
        if (3 == ScreenLock.getInstanceForUid(userId).getLockType()) {
            return 1;
        }

        if (2 == ScreenLock.getInstanceForUid(userId).getLockType() && LockManager.isFingerprintAvailable()) {
            return 2;
        }

        return 0;
    }

    @Override
    public boolean isLockCheckEnabled() {
        return false;
    }

    @Override
    public boolean isFingerprintDisabled() {
        // Reports true while the fingerprint dialog is on screen.
        return lockDialog != null && lockDialog.isShowing();
    }

    @Override
    public void onErrorWaitStarted() {
        // Closes the fingerprint dialog once a cooldown begins.
        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.dismiss();
        }
    }

    @Override
    public void onPasswordComplete(String password) {
        // Checks run in a fixed order. During a cooldown every input is refused, even the correct
        // one. After that come the main password, the destruction password and the incognito
        // password. When LockManager's in-memory lock type is MODE_DESTROYED, the destruction and
        // incognito passwords count as failures, so only the main password opens the screen.
        if (LockManager.getInstance().isErrorLocked()) {
            lockView.onLocked();
        } else if (ScreenLock.getInstanceForUid(userId).getPassword().checkPasscode(password)) {
            //登入密码进去
            handleUnlockResult(0);
            ScreenLock.getInstanceForUid().recordUnlock(1, "PASSWORD");
        } else if (ScreenLock.getInstanceForUid(userId).getDestructionPassword().checkPasscode(password)) {
            //登出密码进去
            if (LockManager.getInstance().getLockType() == LockManager.MODE_DESTROYED) {//已经是登出模式
                unlockWithType("PASSWORD");
            } else {
                handleUnlockResult(1);
            }

        } else if (ScreenLock.getInstanceForUid(userId).getIncognitoPassword().checkPasscode(password)) {
            //离线密码进去
            if (LockManager.getInstance().getLockType() == LockManager.MODE_DESTROYED) {//已经是登出模式
               unlockWithType("PASSWORD");
            } else {
                handleUnlockResult(2);
            }

        } else {
            unlockWithType("PASSWORD");
        }
    }

    @Override
    public void onBackPressed() {
        if (this.backEnable) {
            lockManager.clearLockState();
            finish();
        } else {
            // Without back_enable the app goes to the background and the lock stays in place.
            moveTaskToBack(true);
        }
    }

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取从 Intent 中传递的参数
        boolean lockForeground = this.getIntent().getBooleanExtra("lock_foreground", false);
        this.backEnable = this.getIntent().getBooleanExtra("back_enable", false);

        // 检查是否需要锁屏，如果不需要且没有 back_enable 参数，则结束当前 Activity
        if (!LockManager.getInstance().shouldLock() && this.backEnable == false) {
            // finish() only schedules closing; the setup below still runs, so lockView exists for
            // any later callback.
            finish();
        }

        // 如果不在前台锁定，则将任务移至后台
        if (!lockForeground) {
            this.moveTaskToBack(true);
        }

        StatusBarUtils.setNavigationBarColor2(this, ContextCompat.getColor(this, R.color.lock_bg));
        this.lockView = createLockView();
        setContentView((View) this.lockView);
        // Shows the countdown at once if a cooldown from an earlier attempt is still running.
        startErrorTimeCheck();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // A new start request while this screen exists closes it if locking is no longer required.
        if (!LockManager.getInstance().shouldLock()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown tick is restarted by onResume through startErrorTimeCheck.
        handler.removeCallbacks(errorTimeRunnable);
        // Fingerprint scanning is paused while the screen is hidden; onResume calls
        // onFingerprintRequested, which resumes it.
        if (this.lockDialog != null && this.lockDialog.isShowing())
            this.lockDialog.pauseAuthentication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the view to its input state before the fingerprint dialog is decided and the
        // cooldown is refreshed, which may lock the view again.
        this.lockView.onUnlocked();
        if (this.getBiometricType() == 2) {
            this.onFingerprintRequested();
        }
        startErrorTimeCheck();
    }

    @Override
    public void onFingerprintRequested() {
        // No dialog is shown during a cooldown or while finishing. A dialog already showing
        // restarts scanning only after the 61-second window since the last fingerprint error has
        // passed; otherwise a new dialog is created and wired to onBiometricResult and
        // onDialogCancel.
        if (!LockManager.getInstance().isErrorLocked() && !this.isFinishing()) {
            if (this.lockDialog != null && this.lockDialog.isShowing()) {
                if (!LockManager.getInstance().isWithinFingerWindow()) {
                    this.lockDialog.startAuthentication();
                }
            } else {
                this.lockDialog = new FingerprintDialog(this, this::onBiometricResult);
                this.lockDialog.setOnCancelListener(this::onDialogCancel);
                this.lockDialog.show();
                this.lockView.onUnlocked();
            }
        }
    }
}
