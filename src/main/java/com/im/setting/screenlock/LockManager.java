/*
 * Process-wide singleton that decides when the app must be locked and launches LockActivity.
 * Per-user state lives in SettingManager storage: the locked flag, the auto-lock start time, the
 * destroyed-mode flag, the failed-attempt count with its cooldown deadline, and the time of the
 * last fingerprint error. shouldLock combines the locked flag with the time elapsed since the
 * screen went off. Changes to the locked flag and to destroyed mode are pushed to registered
 * listeners. The private constructor registers a screen on/off receiver and an incognito event
 * handler, and the auto-lock timer runs on the main handler.
 */
package com.im.setting.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.util.CooldownFormatter;

import com.zenlenix.Marker2;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ListenerSet;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.audio.PlayerManager;
import com.im.common.notice.NoticeManager3;
import com.im.main.CurrentUser;
import com.im.notebook.offline.OfflineNotesActivity;
import com.im.setting.manager.SettingManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Stack;

import kotlin.Unit;

/**
 * 验证锁的管理类
 **/
public class LockManager {
    /**
     * Values for lockType; with MODE_DESTROYED, LockActivity treats the destruction and incognito
     * passwords as wrong.
     */
    public static final int MODE_NORMAL = 0;// normal
    public static final int MODE_DESTROYED = 1;// destroy
    // 指纹错误后的等待窗口
    private static final long FINGER_ERROR_WINDOW = 61000L;

    /**
     * Notified only when the stored locked flag actually changes.
     */
    ListenerSet<LockStatusListener> lockStatusListeners = new ListenerSet<>();
    // 模式变化的监听
    ListenerSet<ModelChangeListener> modelChangeListeners = new ListenerSet<>();

    private final Handler handler = ApplicationUtil.getMainHandler();
    private static volatile LockManager instance;
    /**
     * A launch to run after a successful unlock; setPendingAction filters what is stored here, and
     * LockActivity clears it after use.
     */
    private LaunchRequest pendingAction;

    /**
     * Set only in startLockScreen and kept in memory, so it reflects the lock screen most recently
     * started, not the stored destroyed mode.
     */
    private int lockType;// 验证锁的类型
    private String lockSource; // 验证锁的来源
    private final boolean isDefaultFlag = true;

    /**
     * 定义一个Runnable对象，用于执行锁定操作
     */
    private final Runnable lockTimeoutRunnable = this::lockIfNeeded;

    private final EventActionManager.Observer eventListener;

    /**
     * 延时移除Activity的锁背景
     *
     * @param activity 传入的Activity对象
     */
    private void removeLockBackgroundLater(Activity activity) {
        // Runs from the task that addLockBackground posts with a 2000 ms delay.
        removeLockBackground(activity);
    }

    /**
     * 如果需要锁定则设置锁定状态为true
     */
    private void lockIfNeeded() {
        // Run by the auto-lock timer; the locked flag is raised only if shouldLock agrees, for
        // example once the interval since the screen went off has elapsed.
        if (shouldLock()) {
            setLockedSetting(true);
        }
    }

    /**
     * 通知锁状态改变
     *
     * @param isLock   是否锁定
     * @param listener 监听器
     * @return null
     */
    private static Unit notifyLockStatus(boolean isLock, LockStatusListener listener) {
        listener.onLockStatusChanged(isLock);
        return null;
    }

    /**
     * 当模型发生变化时调用该方法，通知监听者
     *
     * @param isDestroyModel 是否是毁灭模式
     * @param listener       监听者
     * @return null
     */
    private static Unit notifyModelChange(boolean isDestroyModel, ModelChangeListener listener) {
        listener.onModelChanged(isDestroyModel);
        return null;
    }

    /**
     * The pending action is stored even when locking is disabled. In normal mode the stored locked
     * flag is raised and the auto-lock timer is cancelled because the lock is now active;
     * destroyed mode leaves the flag alone. isDestroyedModel is passed to LockActivity as
     * back_enable, so a destroyed-mode lock screen can be dismissed with back.
     */
    private void startLockScreen(Context context, boolean lockForeground, boolean isDestroyedModel, String source, Intent launcherIntent) {
        // 如果intent不为空，构建一个启动请求
        if (launcherIntent != null) {
            // 创建请求并设置为挂起操作
            LaunchRequest request = new LaunchRequest<>(launcherIntent);
            setPendingAction(request);
        }

        // 如果上下文不为空且锁屏功能启用
        if (context != null && isLockEnabled()) {
            // 设置锁屏来源和锁类型
            lockSource = source;
            lockType = isDestroyedModel ? MODE_DESTROYED : MODE_NORMAL;

            // 如果不是自毁模式，设置为锁定状态并移除所有回调
            if (!isDestroyedModel) {
                setLockedSetting(true);
                handler.removeCallbacks(this.lockTimeoutRunnable);
            }

            // 要求前台启动或应用处于活动状态时在前台锁定
            boolean foreground = lockForeground || ApplicationUtil.isAppActive();

            // 使用LockActivity启动锁屏界面
            LockActivity.start(context, foreground, isDestroyedModel);

            // 记录当前启动的详细信息
            LogUtils.debug("LockConstant", "lock foreground:" + foreground + "|" + launcherIntent);
        }
    }

    private void onLockStatusChange(boolean isLock){
        LogUtils.debug("LockConstant", "onLockStatusChange:"+isLock);
        lockStatusListeners.dispatch(listener -> notifyLockStatus(isLock, listener));
    }

    private void onModelChange(boolean isDestroyedModel){
        LogUtils.debug("LockConstant", "onModelChange:"+isDestroyedModel);
        modelChangeListeners.dispatch(listener -> notifyModelChange(isDestroyedModel, listener));
    }

    /**
     * 移除Activity窗口背景
     *
     * @param activity 需要移除背景的Activity
     */
    private void removeLockBackground(Activity activity) {
        // 获取当前Activity的窗口
        Window window = activity.getWindow();
        // If the window, decor view or cover is absent, there is nothing to remove.
        if (window == null) return;

        // 获取窗口的根布局
        ViewGroup rootLayout = (ViewGroup) window.getDecorView();
        if (rootLayout == null) return;

        // 查找锁背景视图
        View lockBackgroundView = rootLayout.findViewById(R.id.lockBackground);
        if (lockBackgroundView == null) return;

        // 移除锁背景视图
        rootLayout.removeView(lockBackgroundView);
    }

    /**
     * A listener that implements both interfaces is removed from both sets.
     */
    public static void unregisterListener(Marker2 listener) {
        if (listener instanceof LockStatusListener) {
            getInstance().lockStatusListeners.remove((LockStatusListener) listener);
        }

        // Check if the listener is an instance of ModelChangeListener
        if (listener instanceof ModelChangeListener) {
            getInstance().modelChangeListeners.remove((ModelChangeListener) listener);
        }
    }

    public static boolean isLockEnabled() {
        // Lock type 0 means no screen lock is configured for the current user.
        return ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getLockType() != 0;
    }

    public static boolean isFingerprintAvailable() {
        // The platform fingerprint API starts at API 23; both hardware and at least one enrolled
        // fingerprint are required.
        if (Build.VERSION.SDK_INT < 23) return false;

        FingerprintManagerCompat manager = FingerprintManagerCompat.from(ApplicationUtil.getContext());
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    private int getErrorCount() {
        // Per-user failed-attempt count; 0 when never stored.
        return SettingManager.getInstance(CurrentUser.getUserId()).getStorage().getInt2("un_lock_error_count", 0);
    }

    private int saveErrorCount(int count){
        SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putInt("un_lock_error_count", count);
        return count;
    }

    private long getErrorRealTime() {
        // Cooldown deadline in SystemClock.elapsedRealtime milliseconds; 0 means none.
        return SettingManager.getInstance(CurrentUser.getUserId()).getStorage().getLong2("un_lock_error_real_time", 0L);
    }

    private void saveErrorRealTime(long time) {
        SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putLong("un_lock_error_real_time", time);
    }


    public long getRemainingErrorTime() {
        // Zero or negative once the deadline has passed. elapsedRealtime restarts at boot, so a
        // deadline saved before a reboot can lie more than the 5-unit maximum ahead. In that case
        // the penalty is re-derived from the error count, a new deadline is saved from now, and
        // its full length is returned.
        long remainTime = getErrorRealTime() - SystemClock.elapsedRealtime();
        if (remainTime > CooldownFormatter.PENALTY_UNIT * 5) {// 剩余时间超过最大惩罚时间，重新计算时间
            remainTime = applyErrorPenalty();
        }
        return remainTime;
    }

    /**
     * 根据错误次数应用惩罚，错误次数达到6次及以上时需要等待一段时间
     *
     * @return 返回惩罚时间，单位为毫秒
     */
    private long applyErrorPenalty() {
        // Counts up to 5 carry no penalty and clear the deadline; 6 gives 1 PENALTY_UNIT, 7 gives
        // 3 and 8 or more gives 5. Example: the seventh failure sets the deadline to now plus 3
        // units. The return value is the penalty length, which equals the remaining time only
        // right after saving.
        int errorCount = getErrorCount();
        long penaltyTimeMillis = 0L;

        if (errorCount == 6) {
            penaltyTimeMillis = CooldownFormatter.PENALTY_UNIT;
        } else if (errorCount == 7) {
            penaltyTimeMillis = CooldownFormatter.PENALTY_UNIT * 3;
        } else if (errorCount >= 8) {
            penaltyTimeMillis = CooldownFormatter.PENALTY_UNIT * 5;
        }

        saveErrorRealTime(penaltyTimeMillis != 0L ? SystemClock.elapsedRealtime() + penaltyTimeMillis : 0L);
        return penaltyTimeMillis;
    }

    /**
     * Synchronized with recordUnlockError so that a count update and a reset cannot interleave.
     */
    public synchronized void resetErrorCount(){
        saveErrorCount(0);
        saveErrorRealTime(0L);
    }

    /** 保存初始时间 */
    public void saveFingerErrorTime(long errorTime) {
        SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putLong("SETTING_SCREEN_LOCK_FINGER_ERROR_TIME", errorTime);
    }

    /** 获得初始时间 */
    public long getFingerErrorTime() {
        return SettingManager.getInstance(CurrentUser.getUserId()).getStorage().getLong2("SETTING_SCREEN_LOCK_FINGER_ERROR_TIME", 0L);
    }

    /** 是否在指纹窗口内，用来决定指纹窗口存在的时间 */
    public boolean isWithinFingerWindow() {
        // Compares wall-clock times. With no error recorded (0), the difference is huge and the
        // result is false.
        return System.currentTimeMillis() - getFingerErrorTime() <= FINGER_ERROR_WINDOW;
    }

    /** 是否处于解锁错误的等待时间内 */
    public boolean isErrorLocked() {
        // True only while the saved deadline lies ahead; a deadline of 0 never does.
        return getErrorRealTime() > SystemClock.elapsedRealtime();
    }

    public void clearLockStateIfLoggedOut() {
        // Clears only when no user is logged in.
        if (CurrentUser.isLoggedIn()) {
            return;
        }
        getInstance().clearLockState();
    }

    public boolean shouldLock() {
        long lockInterval = ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getAutoLockInterval();
        long now = System.currentTimeMillis();
        // Time-based locking needs a positive interval and a recorded start time (-1 means none).
        // Example: with an interval of 300000 ms and start time T, locking applies from T + 300000
        // on; a current time before T, as after the clock is set back, also locks. Nothing locks
        // while the lock is disabled.
        boolean shouldLockForTimeEscape = lockInterval > 0 && getAutoStartTime() != -1 && (now - getAutoStartTime() >= lockInterval || now < getAutoStartTime());
        return isLockEnabled() && (shouldLockForTimeEscape || isLockedSetting());
    }

    public void clearLockState() {
        // Cancels the timer, sets the start time to -1 so time-based locking stops, and lowers the
        // locked flag, notifying listeners if it was raised.
        handler.removeCallbacks(this.lockTimeoutRunnable);
        setAutoStartTime(-1);
        setLockedSetting(false);
    }

    /**
     * 设置错误标志，记录错误次数和当前时间
     */
    public synchronized void recordUnlockError() {
        int errorCount = getErrorCount();
        saveErrorCount(errorCount + 1);
        // The penalty is recomputed from the new count, so the sixth failure starts the first
        // cooldown.
        applyErrorPenalty();
    }

    /**
     * 设置并保存自动启动时间
     *
     * @param autoStartTime 自动启动时间
     */
    public void setAutoStartTime(long autoStartTime) {
        SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putLong("SETTING_SCREEN_LOCK_AUTO_START_TIME", autoStartTime);
    }

    public boolean isLockedSetting() {
        return SettingManager.getInstance(CurrentUser.getUserId()).getStorage().getBoolean2("SETTING_SCREEN_IS_LOCK", false);
    }

    /** 是否是自毁模式 */
    public boolean isDestroyedMode() {
        return SettingManager.getInstance(CurrentUser.getUserId()).getStorage().getBoolean2("SETTING_SCREEN_LOCK_DESTROYED_MODE", false);
    }

    /** 是否处于隐私模式 */
    public boolean isSecurityMode() {
        return ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode();
    }

    /** 将自毁模式写入到本地 */
    public boolean setDestroyedMode(boolean isDestroyed){
        // Writes and notifies only on an actual change; the return value tells callers whether the
        // mode switched.
        if(isDestroyedMode() != isDestroyed){
            SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putBoolean("SETTING_SCREEN_LOCK_DESTROYED_MODE", isDestroyed);
            onModelChange(isDestroyed);

            return true;
        }
        return false;
    }

    private long getAutoStartTime() {
        // -1 when no auto-lock timing is running.
        return SettingManager.getInstance(CurrentUser.getUserId()).getStorage().getLong2("SETTING_SCREEN_LOCK_AUTO_START_TIME", -1L);
    }

    private LockManager() {
        // 在 LockManager 的构造函数中创建广播接收器并注册
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        ScreenReceiver screenReceiver = new ScreenReceiver();
        ApplicationUtil.getContext().registerReceiver(screenReceiver, filter);

        // When incognito mode turns on, all notifications are cancelled and the audio player is
        // closed.
        eventListener = new EventActionManager.Observer(Long.MIN_VALUE).addHandler(
                "SCREEN_LOCK_INCOGNITO_MODE_ON", new EventHandler(true) {
                    private static void closeAudioPlayer(PlayerManager audioController) {
                        audioController.closePlayer();
                    }

            @Override
            protected void handle(EventActionManager.Event event) {
                NoticeManager3.cancelAllNotifications();
                PlayerManager.postWithInstance(audioController -> closeAudioPlayer(audioController));
            }
        }).register();
    }

    public boolean isFingerprintSupported(){
        // Returns true unconditionally, which sends LockActivity's results through its
        // password-type handling.
        return true;
    }

    public static LockManager getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager();
                }
            }
        }
        return instance;
    }

    public void setPendingAction(LaunchRequest newPendingAction) {
        // null is always accepted and clears the request. A request built from a launcher intent
        // is kept only if it also carries a target intent; otherwise it is ignored and any earlier
        // request stays.
        if (newPendingAction == null || !newPendingAction.isLauncherIntent() || newPendingAction.hasTargetIntent()) {
            this.pendingAction = newPendingAction;
        }
    }


    public void setLockedSetting(boolean isLocked) {
        // The flag is written every time, but listeners hear only about a change, so repeated
        // calls with the same value are silent.
        boolean shouldNotify = false;
        // 如果当前锁设置状态与要设置的状态不同，则设置notifyNeeded为true
        if (isLockedSetting() != isLocked) {
            shouldNotify = true;

        }
        SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putBoolean("SETTING_SCREEN_IS_LOCK", isLocked);

        // 如果notifyNeeded为true，则通知锁状态变化事件。
        if (shouldNotify) {
            onLockStatusChange(isLocked);
        }
    }

    public void scheduleAutoLock() {
        // The earlier timer is cancelled first so that only one auto-lock is pending.
        handler.removeCallbacks(this.lockTimeoutRunnable);
        if (isLockEnabled() && ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getAutoLockInterval() > 0) {
            handler.postDelayed(this.lockTimeoutRunnable, ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getAutoLockInterval());
        }
    }

    /**
     * 如果当前不需要锁定，记录自动锁定开始时间并启动自动锁定计时
     */
    public void onScreenOff() {
        // 判断是否需要锁屏
        if (!shouldLock()) {
            // 记录自动锁屏开始时间
            setAutoStartTime(System.currentTimeMillis());
            // 启动自动锁屏
            scheduleAutoLock();
        }
    }

    public void recordFingerError() {
        long now = System.currentTimeMillis();
        //两次距离大于指纹存在时间
        if (getFingerErrorTime() == 0 || now - getFingerErrorTime() > FINGER_ERROR_WINDOW) {
            saveFingerErrorTime(now);
        }

    }

    /**
     * 判断上下文是否是BaseUI，并且事务是否允许提交，如果是则返回true，否则返回false。
     *
     * @param ctx 需要判断的上下文
     * @return 如果上下文是BaseUI并且事务允许提交，则返回true；否则返回false
     */
    public static boolean isBaseUiTop(Context ctx) {
        // True only for a BaseUI whose isTransactionAllowed returns true; any other context,
        // including null, gives false.
        return ctx != null && ctx instanceof BaseUI && ((BaseUI) ctx).isTransactionAllowed();
    }

    /**
     * 按需锁屏，并添加或移除锁屏背景
     */
    public boolean lockOnBack(Context context, Intent intent) {
        // Locks in the foreground and clears the lock state when no lock is needed. An Activity
        // gets a full-screen cover while locking, removed after 2000 ms; otherwise any leftover
        // cover is removed.
        boolean shouldLock = lockOnHome(context, true, true, intent);
        // 如果当前上下文是Activity，则添加或移除锁屏背景
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // 如果需要锁屏，则添加锁屏背景，否则移除锁屏背景
            if (shouldLock) {
                addLockBackground(activity);
            } else {
                removeLockBackground(activity);
            }
        }
        return shouldLock;
    }

    /**
     * 需要锁屏时启动锁屏界面；处于隐私模式时打开离线记录界面
     */
    private boolean lockOnHome(Context context, boolean foreground, boolean destroyedModel, Intent intent) {
        // 如果需要锁屏，启动锁屏界面并返回true
        if (shouldLock()) {
            // Always starts a normal-mode lock screen; destroyedModel only controls the clearing
            // further down, which runs when no lock is needed.
            startLockScreen(context, foreground, false, "HOME", intent);
            return true;
        }

        // 检查用户设置是否为隐私模式，并判断当前界面是否允许离线记录
        boolean isIncognitoMode = ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode();
        // In incognito mode, offline notes opens unless a transaction-ready BaseUI is the given
        // context or on top of the activity stack; either way the method reports the case as
        // handled.
        boolean handled = isIncognitoMode && !LockManager.isBaseUiTop(context);

        if (handled) {
            // 获取当前Activity堆栈
            Stack<Activity> activityStack = ActivityStack.getInstance().copyStack();

            // 如果堆栈为空或者栈顶Activity不允许离线记录，则显示离线记录界面
            if (activityStack.empty() || !LockManager.isBaseUiTop(activityStack.peek())) {
                OfflineNotesActivity.launch(context);
            }
        }

        if (destroyedModel) {
            // Resets the auto-lock start time and the locked flag when no lock was started.
            clearLockState();
        }

        return handled;
    }


    public void lockOnHomeSimple(final Context c) {
        // Starts a normal-mode foreground lock from HOME with no pending action; the null action
        // clears any earlier one.
        lockWithSource(c, null, "HOME", false);
    }

    public void lockWithSource(final Context c, final LaunchRequest<?> action, final String source, final boolean isDestroyed) {
        setPendingAction(action);
        // The intent argument is null so that the action set just above is not replaced.
        startLockScreen(c, true, isDestroyed, source, null);
    }

    /**
     * 获取有效剩余的锁定时间
     *
     * @return 剩余的锁定时间
     */
    public long getRemainingLockTime() {
        // A saved fingerprint error time in the future, as after the wall clock moves back, is
        // moved to now, which gives a full window. Example: an error 20 s ago leaves 41000 ms, and
        // one 60.5 s ago gives 500, raised to 1000. With no error inside the window, the full
        // 61000 ms is returned.
        final long currentTime = System.currentTimeMillis();

        // 如果当前时间小于之前保存的错误时间，则将当前时间保存为新的错误时间
        if (currentTime < getFingerErrorTime()) {
            saveFingerErrorTime(currentTime);
        }

        // 计算从上次错误时间到当前时间的差值
        long deltaTime = currentTime - getFingerErrorTime();

        // 如果差值在指纹窗口内，则计算剩余时间
        if (deltaTime <= FINGER_ERROR_WINDOW) {
            // 计算有效剩余的锁定时间
            long validLockTime = getFingerErrorTime() + FINGER_ERROR_WINDOW - currentTime;

            // 如果有效锁定时间小于1秒，则将其设置为1秒
            if (validLockTime < 1000L) {
                validLockTime = 1000L;
            }

            // 如果有效锁定时间不超过指纹窗口，则返回有效锁定时间
            if (validLockTime <= FINGER_ERROR_WINDOW) {
                return validLockTime;
            }
        }

        // 否则返回整个指纹窗口的时间
        return FINGER_ERROR_WINDOW;
    }

    public LaunchRequest getPendingAction() {
        return pendingAction;
    }

    public int getLockType() {
        return lockType;
    }

    public String getLockSource() {
        return lockSource;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LOCK_TYPE {
    }

    public interface LockStatusListener extends Marker2 {

        void onLockStatusChanged(boolean lockStatus);
    }

    // 模式变化的监听
    public interface ModelChangeListener extends Marker2 {

        void onModelChanged(boolean isDestroyed);
    }

    public static void registerListener(Marker2 listener) {
        // A listener that implements both interfaces joins both sets and is called at once with
        // the current locked flag and destroyed mode, so it starts in step with the stored state.
        if (listener == null) {
            return;
        }
        // Check if the listener is an instance of LockStatusListener
        if (listener instanceof LockStatusListener) {
            LockStatusListener lockStatusListener = (LockStatusListener) listener;
            // Set lock status after adding listener
            getInstance().lockStatusListeners.add(lockStatusListener);
            lockStatusListener.onLockStatusChanged(getInstance().isLockedSetting());
        }
        if (listener instanceof ModelChangeListener) {
            ModelChangeListener modelChangeListener = (ModelChangeListener) listener;
            // Set destroyed mode after adding listener
            getInstance().modelChangeListeners.add(modelChangeListener);
            modelChangeListener.onModelChanged(getInstance().isDestroyedMode());
        }
    }

    private void addLockBackground(Activity activity) {
        ViewGroup rootLayout = (ViewGroup) activity.getWindow().getDecorView();

        // 检查当前Activity是否已经添加了锁屏背景
        View lockBackgroundView = rootLayout.findViewById(R.id.lockBackground);
        // Only one cover per window: a second call while it exists does nothing and posts no
        // further removal.
        if (lockBackgroundView != null) return;

        // 创建锁屏背景视图
        lockBackgroundView = new View(activity);
        lockBackgroundView.setId(R.id.lockBackground);

        // 根据当前锁屏状态设置背景颜色
        int backgroundColor = shouldLock() ? R.color.lock_bg : R.color.white;
        // The colour follows shouldLock at the moment the cover is added.
        lockBackgroundView.setBackgroundResource(backgroundColor);

        // 设置视图大小为父布局大小
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        lockBackgroundView.setLayoutParams(layoutParams);

        // 将锁屏背景视图添加到根布局中
        rootLayout.addView(lockBackgroundView);

        // 在一定时间后移除锁屏背景
        ApplicationUtil.postToMainDelayed(() -> removeLockBackgroundLater(activity), 2000L);
    }

}
