/*
 * Runs a fingerprint prompt in a dialog, reporting each match or rejected finger to the
 * FingerprintCallback and closing itself on repeated failure or on unrecoverable errors. onCreate
 * either resumes a lockout countdown or starts a scan. startAuthentication owns the
 * CancellationSignal, and its error handler chooses between restarting, starting the lockout timer
 * and cancelling. pauseAuthentication and resumeRunnable form a two-second hold during which start
 * requests are deferred through resumePending and retryPending, while ignoreResults suppresses the
 * error raised by the deliberate cancel. Dismissal stops both the timer and the scan.
 */
package com.im.setting.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.common.util.VibratorUtils;
import com.im.common.util.ViewAnimationUtils2;

public class FingerprintDialog extends BaseDialog {

    private final FingerprintManagerCompat fingerprintManager;
    private final FingerprintCallback callback;
    private TextView hintText;

    /**
     * Rejected fingers since the last lockout ended; the third one closes the dialog.
     */
    private int failCount;

    private CountDownTimer lockoutTimer;
    private CancellationSignal cancelSignal;
    private ImageView fingerIcon;
    /**
     * Set while a scan is cancelled on purpose, so its CANCELED error is not taken as a close
     * request; the next start clears it.
     */
    private boolean ignoreResults;
    /**
     * True during the two-second pause; start requests made meanwhile only set retryPending.
     */
    private boolean resumePending;
    /**
     * Records a start requested during the pause, to be replayed by resumeRunnable or by the
     * CANCELED error.
     */
    private boolean retryPending;

    public FingerprintDialog(Context context, FingerprintCallback callback) {
        super(context);
        this.callback = callback;
        fingerprintManager = FingerprintManagerCompat.from(context.getApplicationContext());
    }

    /**
     * Each rejection shakes and vibrates. When failCount reaches 3 the dialog is cancelled, and
     * the callback still receives false for that attempt as well.
     */
    private void onFailed() {
        failCount++;
        ViewAnimationUtils2.shakeView(fingerIcon, 2, 0);
        VibratorUtils.vibrate(200);
        if (failCount == 3) {
            cancel();
        }
        callback.onResult(false);

    }

    /**
     * Runs on dismiss and stops any countdown and the active scan; exceptions are only logged, so
     * dismissal carries on.
     */
    private void cancelLockoutTimer() {
        try {
            if (lockoutTimer != null) {
                lockoutTimer.cancel();
                lockoutTimer = null;
            }
            stopListening();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Every call records another fingerprint error with LockManager, but a countdown is created
     * only when none is running. Its length is the remaining lock time LockManager reports, and it
     * ticks once a second.
     */
    private void startLockoutTimer() {
        LockManager.getInstance().recordFingerError();
        if (lockoutTimer == null) {
            lockoutTimer = new CountDownTimer(LockManager.getInstance().getRemainingLockTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds, truncated: 4500 ms left shows 4. Below 1000 ms the text keeps
                    // its last value.
                    int seconds = (int) (millisUntilFinished / 1000);
                    if (seconds > 0) {
                        hintText.setText(getContext().getString(R.string.setting_finger_hint_disable, seconds));
                    }
                }

                @Override
                public void onFinish() {
                    setHintState(true);
                    lockoutTimer = null;
                    failCount = 0;
                    startAuthentication();
                }
            }.start();
            // The scan is stopped only when a new countdown starts; the icon is deselected in both
            // cases.
            stopListening();
        }
        setHintState(false);
    }

    private void onDismissed(DialogInterface dialog) {
        cancelLockoutTimer();
    }


    /**
     * Only the enabled state sets text; disabling leaves the countdown text in place and just
     * deselects the icon.
     */
    private void setHintState(boolean enable) {
        if (enable) {
            hintText.setText(R.string.setting_finger_hint_enable);
        }
        fingerIcon.setSelected(enable);
    }

    /**
     * The signal is nulled after cancelling so startAuthentication creates a new one; a signal
     * that is already cancelled is kept, and startAuthentication also treats it as inactive.
     */
    public void stopListening() {
        if (cancelSignal != null && !cancelSignal.isCanceled()) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    /**
     * Stops the scan and holds off restarts for two seconds; ignoreResults keeps the resulting
     * CANCELED error from closing the dialog.
     */
    public void pauseAuthentication() {
        LogUtils.debug("LockConstant", "cancelSignal");
        resumePending = true;
        ApplicationUtil.getMainHandler().postDelayed(resumeRunnable, 2000L);
        ignoreResults = true;
        stopListening();
    }

    /**
     * Ends the pause and replays a start that was deferred during it.
     */
    private final Runnable resumeRunnable = new Runnable() {

        @Override
        public void run() {
            resumePending = false;
            if (retryPending)
                startAuthentication();
        }
    };

    /**
     * Any start clears ignoreResults; during a pause it only marks retryPending and returns. A new
     * scan begins only when no live signal exists, so repeated calls while scanning do nothing.
     */
    public void startAuthentication() {
        ignoreResults = false;
        if (resumePending) {
            retryPending = true;
            return;
        } else {
            retryPending = false;
        }
        if (cancelSignal == null || cancelSignal.isCanceled()) {
            LogUtils.debug("LockConstant", "startFingerAuthenticate");
            cancelSignal = new CancellationSignal();

            try {
                // Without sensor hardware or an enrolled finger, the dialog simply closes.
                if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                    cancel();
                } else {
                    fingerprintManager.authenticate(null, 0, cancelSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            LogUtils.debug("LockConstant", "errMsgId:" + errMsgId + ",errString:" + errString + "|" + Thread.currentThread().getName());
                            // Any error ends the pause, so a deferred start does not also wait for
                            // resumeRunnable.
                            resumePending = false;
                            if (!ignoreResults) {
                                // Trace of a pause followed by a start: pauseAuthentication
                                // cancels, startAuthentication sets retryPending and clears
                                // ignoreResults, and this CANCELED error then removes the pending
                                // runnable and restarts at once. A CANCELED error with no pending
                                // retry closes the dialog.
                                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                                    if (retryPending) {
                                        ApplicationUtil.getMainHandler().removeCallbacks(resumeRunnable);
                                        startAuthentication();
                                    } else {
                                        cancel();
                                    }
                                } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                    ViewAnimationUtils2.shakeView(fingerIcon, 2, 0);
                                    VibratorUtils.vibrate(200);
                                    startLockoutTimer();
                                } else {
                                    // Any other error shows the system message and closes the
                                    // dialog.
                                    ToastUtils.showShortToast(getContext(), (String) errString);
                                    cancel();
                                }
                            }

                        }

                        @Override
                        public void onAuthenticationFailed() {
                            onFailed();
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            callback.onResult(true);
                        }
                    }, null);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                cancel();
            }
        }
    }


    /**
     * Dismissal is skipped while the host Activity is finishing or destroyed, so the dismiss
     * listener does not run then either.
     */
    @Override
    public void dismiss() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        super.dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.finger_dialog_layout);


        fingerIcon = (ImageView) findViewById(R.id.finger_iv);
        fingerIcon.setSelected(true);

        hintText = (TextView) findViewById(R.id.finger_hint_tv);

        setOnDismissListener(this::onDismissed);

        // Inside LockManager's fingerprint window the dialog opens on the countdown instead of
        // scanning.
        if (LockManager.getInstance().isWithinFingerWindow()) {
            startLockoutTimer();
        } else {
            startAuthentication();
        }
    }

}
