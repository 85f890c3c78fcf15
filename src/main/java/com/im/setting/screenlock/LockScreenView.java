/*
 * Lock screen layout that wires the input pad to the passcode row and the row to the LockListener,
 * and answers ScreenLockCallback events with feedback and visibility changes. The alternate unlock
 * icon shows fingerprint or face artwork depending on getBiometricType, but only the fingerprint
 * type responds to taps. On short screens the bottom margins are reduced once, after the first
 * layout.
 */
package com.im.setting.screenlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.common.util.VibratorUtils;
import com.im.common.util.ViewAnimationUtils2;
import com.im.R;

public class LockScreenView extends RelativeLayout implements ScreenLockCallback {
    private final LockListener lockListener;
    boolean layoutAdjusted;

    private final LockInputView inputView;
    private final LockPasswordView passwordView;
    private final ImageView otherUnlockIcon;
    private final TextView waitHint;

    public LockScreenView(Context context, LockListener lockListener) {
        super(context);
        this.lockListener = lockListener;
        // Inflating with this view as root attaches the layout, so lookups on this and on view
        // find the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lock_view_layout, this);


        passwordView = (LockPasswordView) view.findViewById(R.id.password_v);
        passwordView.setLockListener(lockListener);
        inputView = (LockInputView) findViewById(R.id.lock_input_v);
        // The input view is given passwordView as the target for typed keys.
        inputView.setInputCallBack(passwordView);

        otherUnlockIcon = (ImageView) findViewById(R.id.other_unlock_iv);
        waitHint = (TextView) findViewById(R.id.unlock_wait_hint);

        otherUnlockIcon.setOnClickListener(this::onOtherUnlockClick);

    }

    /**
     * Taps under any other biometric type have no effect.
     */
    private void onOtherUnlockClick(View view) {
        // 2: fingerprint unlock
        if (lockListener.getBiometricType() == 2)
            lockListener.onFingerprintRequested();
    }

    private void clearPassword() {
        passwordView.clear();
    }

    /**
     * Changes are applied only when layout params already exist.
     */
    private void setBottomMargin(View v, int margin) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.bottomMargin = margin;
            v.setLayoutParams(layoutParams);
        }
    }

        private void adjustBottomMargins() {
            setBottomMargin(inputView, ApplicationUtil.getDimensionInt(R.dimen.dp_30));
            setBottomMargin(otherUnlockIcon, ApplicationUtil.getDimensionInt(R.dimen.dp_15));
            setBottomMargin(waitHint, ApplicationUtil.getDimensionInt(R.dimen.dp_15));
        }

        @Override
        public void onLocked () {
            // Clearing is delayed by 500 ms so the entered dots stay visible while the row shakes.
            ViewAnimationUtils2.shakeView(passwordView, 2, 0);
            VibratorUtils.vibrate(200);
            ApplicationUtil.getMainHandler().postDelayed(this::clearPassword, 500);
        }

        @Override
        public void onUnlockFailed ( int triesRemaining){
            // Zero or a negative count hides the wait text. A positive count picks the plural
            // form, so 1 gives the singular string with 1 filled in, and the listener is told a
            // wait began.
            if (triesRemaining <= 0) {
                waitHint.setVisibility(GONE);
            } else {
                waitHint.setVisibility(VISIBLE);
                waitHint.setText(ApplicationUtil.getResources2().getQuantityString(R.plurals.str_lock_error_wait, triesRemaining, triesRemaining));
                lockListener.onErrorWaitStarted();
            }
        }

        @Override
        public void onUnlocked () {
            // Type 1 is face and type 2 is fingerprint; when fingerprint is disabled its icon is
            // hidden but still takes up space. Any other type removes the icon from the layout.
            int type = lockListener.getBiometricType();
            switch (type) {
                case 2:
                    otherUnlockIcon.setImageResource(R.drawable.fingerprint);
                    otherUnlockIcon.setVisibility(lockListener.isFingerprintDisabled() ? INVISIBLE : VISIBLE);
                    break;
                case 1:
                    otherUnlockIcon.setImageResource(R.drawable.face_id);
                    otherUnlockIcon.setVisibility(VISIBLE);
                    break;
                default:
                    otherUnlockIcon.setVisibility(GONE);
                    break;
            }
        }

        @Override
        protected void onLayout ( boolean changed, int l, int t, int r, int b){
            super.onLayout(changed, l, t, r, b);
            // Height over width: 1080x1800 gives 1.67, below 1.75, so the margins shrink;
            // 1080x2340 gives about 2.17 and keeps them. layoutAdjusted stops this from repeating
            // on later layout passes.
            float ratio = (float) getMeasuredHeight() / (float) getMeasuredWidth();

            if (!layoutAdjusted && ratio < 1.75) {
                adjustBottomMargins();
                layoutAdjusted = true;
            }

        }
    }
