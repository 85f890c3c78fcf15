/*
 * Row of passcode cells that takes digits through PasswordInput and reports the full code to the
 * LockListener. The cell count comes from the current ScreenLock passcode style. currentIndex
 * tracks the last filled cell and password mirrors the typed digits. Each appended digit pops in
 * and then turns into a dot, while clear and delete restore the dash placeholder. setLockListener
 * must be called before the last digit is appended.
 */
package com.im.setting.screenlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

import java.util.ArrayList;
import java.util.List;

public class LockPasswordView extends FrameLayout implements PasswordInput {

    public int length;

    private final List<LockPasswordTextView> digitViews = new ArrayList<>();
    LockListener lockListener;

    /**
     * Index of the last filled cell: -1 means nothing is typed and size-1 means the row is full.
     */
    private int currentIndex = -1;

    private String password = "";

    /**
     * Cancels the cell's running animation and restores full scale, so a reused cell does not
     * start shrunk.
     */
    private void resetDigit(View digit) {
        digit.animate().cancel();
        digit.setScaleX(1);
        digit.setScaleY(1);
    }

    /**
     * Each cell is 45dp wide with a 24dp white dash placeholder; the dash string is what append
     * compares against.
     */
    private LockPasswordTextView createDigitView(int marginRight) {
        LockPasswordTextView view = new LockPasswordTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ApplicationUtil.getDimensionInt(R.dimen.dp_45),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.rightMargin = marginRight;


        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(layoutParams);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.dp_24));
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white_final));

        view.setText("\u2014");

        return view;
    }


    public LockPasswordView(Context context) {
        super(context);
        init();
    }

    public LockPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Length is read once at construction; a length of 4, for example, gives four cells with 5dp
     * gaps between them and none after the last.
     */
    private void init() {
        length = ScreenLock.getInstanceForUid().getPasscodeStyle().getLength();
        ViewGroup viewGroup = getPasswordLayout();
        addView(viewGroup);
        for (int i = 0; i < length; i++) {
            int rightMargin = 0;
            if (i != length - 1) {
                rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_5);
            }
            LockPasswordTextView textView = createDigitView(rightMargin);
            viewGroup.addView(textView);
            digitViews.add(textView);
        }
    }

    private LinearLayout getPasswordLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(params);
        return linearLayout;
    }


    @Override
    public void append(String text) {
        // Input beyond the last cell is ignored, so a completed code cannot grow.
        if (currentIndex < digitViews.size() - 1) {
            currentIndex++;
            final LockPasswordTextView view = digitViews.get(currentIndex);
            view.setText(text);
            view.setScaleX(0);
            view.setScaleY(0);
            // Scales the digit from 0 to 1 over 200 ms, then runs a second 200 ms animation with
            // no property change that acts as a pause before the switch to a dot. The dash check
            // skips cells that were cleared or deleted during that pause.
            view.animate().scaleX(1).scaleY(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.animate().setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!TextUtils.equals(view.getText().toString(), "\u2014"))
                                view.setPasswordMode(true);
                        }
                    }).start();
                }
            }).start();

            password += text;

            // With length 4, the fourth append moves currentIndex to 3 and reports the code, once
            // per fill.
            if (currentIndex == digitViews.size() - 1) {
                lockListener.onPasswordComplete(password);
            }

        }
    }

    @Override
    public void clear() {
        // Only cells up to currentIndex are reset, since the later ones already show the dash.
        for (int i = currentIndex; i >= 0; i--) {
            resetDigit(digitViews.get(i));
            digitViews.get(i).setText("\u2014");
        }
        password = "";
        currentIndex = -1;
    }

    @Override
    public void delete() {
        if (currentIndex >= 0) {
            resetDigit(digitViews.get(currentIndex));
            digitViews.get(currentIndex).setText("\u2014");
            // Keeps password aligned with currentIndex; the empty check avoids calling substring
            // on an empty string.
            if (!TextUtils.isEmpty(password))
                password = password.substring(0, password.length() - 1);
            currentIndex--;
        }
    }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }
}
