/*
 * Shows toasts and wait or result dialogs for the app's activities, moving the work onto the main
 * thread through ApplicationUtil, runOnUiThread or a main-looper Handler. A dialog is stored in a
 * BaseActivity's dialog field, usually that of BaseActivity.instance. That instance's stateFlag
 * marks whether a show is still wanted: show paths set it true, dismiss paths set it false, and a
 * deferred wait-dialog show quits if the flag went false in the meantime. Result dialogs schedule
 * the shared dismissTask one second later, and dismiss paths remove it. The convenience overloads
 * all lead to showToast or showOptionDialog.
 */
package com.zenlenix.utils;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.BaseDialog;
import com.zenlenix.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * 弹窗相关类，如Toast和Dialog等。
 */
public class PopTipUtils {
    /**
     * Holds the last toast shown so that a later call with cancelLast can cancel it; a soft
     * reference lets the toast be collected, and a cleared reference just skips the cancel.
     */
    private static SoftReference<Toast> toastRef;
    /**
     * Bound to the main looper and used only to post and remove the delayed auto-dismiss of result
     * dialogs.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so scheduling it again points it at the newest activity, and one
     * removeCallbacks clears any pending dismiss.
     */
    private static WeakDismissTask dismissTask = new WeakDismissTask() {
        @Override
        public void run() {
            super.run();
        }
    };

    /**
     * 展示Toast。在非主线程调用时，会抛到主线程弹出。
     * @param message 提示文本
     * @param duration 保留时长，如：Toast.LENGTH_SHORT。
     * @param gravity 显示位置参数，交由ToastUtils处理。
     * @param cancelLast 是否取消之前显示的Toast。
     */
    public static void showToast(final String message, final int duration, final int gravity, boolean cancelLast) {
        try {
            // A null or empty message returns before anything is posted.
            if (TextUtils.isEmpty(message)) return;
            ApplicationUtil.getMainHandler().post(new ArgsRunnable(message, duration, gravity, cancelLast) {
                @Override
                public void run() {
                    // The casts read args by index in the same order they were passed to the
                    // ArgsRunnable constructor; changing one side without the other breaks the
                    // casts.
                    String message = (String) args[0];
                    int duration = (Integer) args[1];
                    int gravity = (Integer) args[2];
                    boolean cancelLast = (Boolean) args[3];
                    // With cancelLast set, the earlier toast is cancelled before the new one
                    // replaces toastRef.
                    if (cancelLast && toastRef != null) {
                        Toast toast = toastRef.get();
                        if (toast != null) {
                            toast.cancel();
                        }
                    }
                    toastRef = new SoftReference<Toast>(ToastUtils.showToast(BaseApplication.getInstance(), message, duration, gravity));
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void showShortToast(String message, boolean cancelLast) {
        // The gravity value 1 is passed to ToastUtils unchanged; the long-toast overloads below
        // use the same value.
        showToast(message, Toast.LENGTH_SHORT, 1, cancelLast);
    }

    public static void showShortToastRes(int resId) {
        showToastRes(resId, false);
    }

    public static void showToastRes(int resId, boolean cancelLast) {
        // Resolves the string through BaseActivity.instance, so that instance must be non-null
        // when this is called; this lookup is outside any try block.
        showToast(BaseActivity.instance.getResources().getString(resId), Toast.LENGTH_SHORT, 1, cancelLast);
    }

    public static void showShortToast(String message) {
        showShortToast(message, false);
    }

    /** The short toast under the name some callers use. */
    public static void showTip(String message) {
        showShortToast(message, false);
    }

    public static void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG, 1, false);
    }

    public static void showLongToast(String message, boolean cancelLast) {
        showToast(message, Toast.LENGTH_LONG, 1, cancelLast);
    }

    public static void showToastWithDuration(String message, int duration, int gravity) {
        showToast(message, duration, gravity, false);
    }

    /**
     * 显示等待框，若layoutId小于1，默认使用R.layout.common_dialog_wait这个布局。
     */
    public static void showWaitDialog(final int layoutId, final DialogInterface.OnCancelListener onCancelListener, final String... text) {
        try {
            // Set before posting, so that a dismiss call made before the posted run executes
            // clears the flag and the check below cancels the show.
            BaseActivity.instance.stateFlag = true;
            BaseActivity.instance.runOnUiThread(new ArgsRunnable(layoutId, onCancelListener, text) {
                @Override
                public void run() {
                    int resId = (Integer) args[0];
                    DialogInterface.OnCancelListener onCancelListener = (DialogInterface.OnCancelListener) args[1];
                    String[] text = (String[]) args[2];

                    if (!BaseActivity.instance.stateFlag) return;

                    if (resId < 1) {
                        resId = R.layout.common_dialog_wait;
                    }
                    // Closes any previous dialog first. This also clears stateFlag, but only after
                    // the check above has passed.
                    dismissCurrentDialog();

                    try {
                        BaseActivity.instance.dialog = new BaseDialog(BaseActivity.instance, R.style.common_theme_dialog_wait);
                        BaseActivity.instance.dialog.setCancelable(true);//给手机Back做取消处理。
                        BaseActivity.instance.dialog.setCanceledOnTouchOutside(false);
                        BaseActivity.instance.dialog.setContentView(resId);
                        if (onCancelListener != null) {
                            BaseActivity.instance.dialog.setOnCancelListener(onCancelListener);
                        }
                        BaseActivity.instance.dialog.show();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        // On failure the field is cleared so that dismiss paths do not act on a
                        // dialog that was never shown.
                        BaseActivity.instance.dialog = null;
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 显示等待框，若layoutId小于1，默认使用R.layout.common_dialog_wait这个布局。
     */
    public static void showWaitDialog(int layoutId, final String... text) {
        showWaitDialog(layoutId, null, text);
    }

    /**
     * The loading variants pass showLoading true, so suc is not read and no auto-dismiss is
     * scheduled; the dialog stays until a dismiss call or the back key.
     */
    public static void showActivityLoadingDialog(BaseActivity activity) {
        showOptionDialogWithListener(activity, true, false, null);
    }

    public static void showDefaultLoadingDialog() {
        showOptionDialogWithListener(BaseActivity.instance, true, false, null);
    }

    public static void showLoadingDialog(DialogInterface.OnCancelListener listener) {
        showOptionDialogWithListener(BaseActivity.instance, true, false, listener);
    }

    public static void showActivityLoadingDialog(BaseActivity activity, DialogInterface.OnCancelListener listener) {
        showOptionDialogWithListener(activity, true, false, listener);
    }

    /**
     * 显示操作结果（成功或失败）。
     */
    public static void showActivityOptionDialog(BaseActivity activity, boolean suc) {
        // Result dialogs close themselves about 1000 ms after they are shown, through dismissTask.
        showOptionDialogWithListener(activity, false, suc, null);
    }

    public static void showCurrentOptionDialog(boolean suc) {
        showOptionDialogWithListener(BaseActivity.instance, false, suc, null);
    }

    public static void hideLoadingDialog() {
        dismissLoadingDialogAsync();
    }

    public static void dismissLoadingDialogAsync() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing stateFlag first also cancels a showWaitDialog run that is queued
                    // but has not run yet.
                    BaseActivity.instance.stateFlag = false;
                    if (BaseActivity.instance.dialog != null) {
                        if (BaseActivity.instance.dialog.isShowing()) {
                            BaseActivity.instance.dialog.dismiss();
                            // The pending auto-dismiss is removed only when a showing dialog was
                            // dismissed here.
                            handler.removeCallbacks(dismissTask);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    // Runs even if dismiss threw, so the field never keeps a dialog after this
                    // call.
                    if (BaseActivity.instance != null) {
                        BaseActivity.instance.dialog = null;
                    }

                }
            }
        });
    }

    /**
     * 关闭指定Activity的Dialog；若它就是当前Activity，则关闭当前Activity的Dialog。
     */
    public static void dismissDialogForActivity(BaseActivity activity) {
        try {
            // stateFlag is cleared on the current instance in every case, even when the dialog
            // closed belongs to another activity.
            BaseActivity.instance.stateFlag = false;
            // Activities are compared by hashCode. A match closes the current instance's dialog;
            // otherwise the given activity's own dialog is closed. A null activity closes nothing,
            // which is the result when dismissTask's weak reference has been cleared.
            if (BaseActivity.instance.dialog != null && BaseActivity.instance.dialog.isShowing()
                    && (activity != null && activity.hashCode() == BaseActivity.instance.hashCode())) {
                BaseActivity.instance.dialog.dismiss();
                BaseActivity.instance.dialog = null;
                handler.removeCallbacks(dismissTask);
            } else {
                if (activity != null && activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                    handler.removeCallbacks(dismissTask);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 关闭当前Activity的Dialog，可在任何地方调用。
     */
    public static void dismissCurrentDialog() {
        try {
            // Unlike dismissLoadingDialogAsync, this acts directly on the calling thread and
            // leaves a pending dismissTask in place.
            BaseActivity.instance.stateFlag = false;
            if (BaseActivity.instance.dialog != null) {
                if (BaseActivity.instance.dialog.isShowing()) {
                    BaseActivity.instance.dialog.dismiss();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (BaseActivity.instance != null) {
                BaseActivity.instance.dialog = null;
            }
        }
    }

    /**
     * 关闭指定Activity的Dialog，Activity为空或正在结束时不做处理。
     */
    public static void dismissActivityDialog(BaseActivity activity) {
        // Neither stateFlag nor dismissTask is touched here; only the given activity's dialog
        // field changes.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.dialog != null) {
            if (activity.dialog.isShowing()) {
                activity.dialog.dismiss();
            }
            activity.dialog = null;
        }
    }

    /**
     * 显示等待框或操作结果框；activity无效时每100毫秒重试一次，直至retryTime达到5。
     */
    public static void showOptionDialog(final BaseActivity activity, final boolean showLoading, final boolean suc,
                                        final int retryTime, final String text, final DialogInterface.OnCancelListener listener) {
        try {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        // The wrappers start at retryTime 1, so an unusable activity is checked at
                        // 1, 2, 3, 4 and 5, about 100 ms apart; the fifth check logs the error and
                        // gives up.
                        if (retryTime < 5) {
                            ApplicationUtil.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showOptionDialog(activity, showLoading, suc, retryTime + 1, text, listener);
                                }
                            }, 100);
                        } else {
                            LogUtils.error("PopTipUtils", "showCommonOptionDialog error,activity is null or isFinishing");
                        }
                    } else {
                        // This targets the given activity's flag, while dismissLoadingDialogAsync
                        // below works on BaseActivity.instance.
                        activity.stateFlag = true;
                        dismissLoadingDialogAsync();
                        try {
                            // Both modes inflate the same layout: the loading mode shows
                            // fl_loading, and the result mode shows ll_option with an icon and
                            // text.
                            View layout = LayoutInflater.from(activity).inflate(R.layout.common_dialog_wait, null);
                            FrameLayout fl_loading = (FrameLayout) layout.findViewById(R.id.fl_loading);
                            LinearLayout ll_option = (LinearLayout) layout.findViewById(R.id.ll_option);
                            ImageView iv_option = (ImageView) layout.findViewById(R.id.iv_option);
                            TextView tv_option = (TextView) layout.findViewById(R.id.tv_option);
                            if (showLoading) {
                                layout.setBackgroundResource(R.drawable.common_bg_dialog_wait);
                                fl_loading.setVisibility(View.VISIBLE);
                                ll_option.setVisibility(View.GONE);

                                // The option block is hidden in this mode, but its size is still
                                // reset to wrap content.
                                ViewGroup.LayoutParams layoutParams =  ll_option.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                            } else {
                                layout.setBackgroundResource(R.drawable.common_bg_dialog_option_wait);
                                fl_loading.setVisibility(View.GONE);
                                ll_option.setVisibility(View.VISIBLE);
                                if (suc) {
                                    iv_option.setImageResource(R.drawable.dialog_suc);
                                    // A null or empty text falls back to the default success
                                    // string; the failure branch does the same with its own
                                    // string.
                                    if (TextUtils.isEmpty(text)) {
                                        tv_option.setText(R.string.option_suc);
                                    } else {
                                        tv_option.setText(text);
                                    }
                                } else {
                                    iv_option.setImageResource(R.drawable.common_dialog_fail);
                                    if (TextUtils.isEmpty(text)) {
                                        tv_option.setText(R.string.option_failed);
                                    } else {
                                        tv_option.setText(text);
                                    }
                                }
                            }
                            activity.dialog = new BaseDialog(activity, R.style.common_theme_dialog_wait);
                            // Back cancels the dialog and fires the listener, but touches outside
                            // it are ignored.
                            activity.dialog.setCancelable(true);//给手机Back做取消处理。
                            activity.dialog.setCanceledOnTouchOutside(false);
                            activity.dialog.setContentView(layout);
                            if (listener != null) {
                                activity.dialog.setOnCancelListener(listener);
                            }
                            activity.dialog.show();
                            // Only result dialogs are auto-dismissed: dismissTask is pointed at
                            // this activity and runs 1000 ms later on the main handler.
                            if (!showLoading) {
                                if (dismissTask != null) {
                                    dismissTask.setActivity(activity);
                                }
                                handler.postDelayed(dismissTask, 1000);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                            // The field is cleared so that a failed build does not leave a
                            // half-made dialog for the dismiss paths.
                            activity.dialog = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void showOptionDialogWithListener(BaseActivity activity, boolean showLoading, boolean suc, DialogInterface.OnCancelListener listener) {
        // The wrappers start retryTime at 1 and pass no text, so the default success or failure
        // strings are used.
        showOptionDialog(activity, showLoading, suc, 1, null, listener);
    }

    public static void showCurrentOptionDialogWithListener(boolean showLoading, boolean suc, DialogInterface.OnCancelListener listener) {
        showOptionDialog(BaseActivity.instance, showLoading, suc, 1, null, listener);
    }

    public static void showOptionDialogWithMessage(BaseActivity activity, boolean showLoading, boolean suc, String message, DialogInterface.OnCancelListener listener) {
        showOptionDialog(activity, showLoading, suc, 1, message, listener);
    }

    public static void showOptionDialogWithResId(final BaseActivity activity, final boolean showLoading, final boolean suc, final int resId) {
        // The string comes from BaseActivity.instance's resources, not from the activity passed
        // in.
        String message = BaseActivity.instance.getResources().getString(resId);
        showOptionDialog(activity, showLoading, suc, 1, message, null);
    }

    /**
     * Stores the constructor arguments in order so that an anonymous subclass can read them by
     * index inside run.
     */
    public static abstract class ArgsRunnable implements Runnable {
        public Object[] args;

        public ArgsRunnable(Object... args) {
            this.args = args;
        }
    }

    private abstract static class WeakDismissTask implements Runnable {
        /**
         * Weakly held so that a pending auto-dismiss does not keep a finished activity alive; a
         * cleared reference passes null to dismissDialogForActivity.
         */
        private WeakReference<BaseActivity> activityRef;

        public WeakDismissTask() {
        }

        public void setActivity(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            PopTipUtils.dismissDialogForActivity(activityRef.get());
        }
    }
}
