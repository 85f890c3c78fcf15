/*
 * A transparent frame holding a centered 24dp green radial spinner. show slides it in by animating
 * translationY for 200ms from an anchor at a RecyclerView's top or bottom, and hide slides it back
 * to that anchor, then makes it invisible. The anchor is shared state between the two calls, and
 * each call cancels any animation still running.
 */
package com.dorlalor.im.chat.chatwindow.widgets.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.customView.RadialProgressView;
import com.dorlalor.im.R;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class LoadProgressView extends FrameLayout {

    private RadialProgressView progressView;
    /**
     * Where show started the slide, so hide can return there. It is reset to 0 once a hide
     * finishes.
     */
    private float anchorY;
    private AnimatorSet animatorSet;

    public LoadProgressView(@NonNull Context context) {
        this(context, null);
    }

    public LoadProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(@NonNull Context context) {
        progressView = new RadialProgressView(context);
        progressView.setSize(BaseAndroidUtilities.dp(24.0F));
        progressView.setProgressColor(0xFF75BD5E);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public LoadProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.transparent);
        initView(context);
    }

    public void show(RecyclerView recyclerView, boolean isTop) {
        if (animatorSet != null) {
            // Cancelling a running hide also runs its end listener (INVISIBLE, anchor 0), which is
            // why visibility and the anchor are set only after this.
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();

        float top;
        // Top case: with the RecyclerView at y=100 the view slides from 100 to 180. Bottom case:
        // with its bottom at 1500 it slides from 1500 up to 1380.
        if (isTop) {
            anchorY = recyclerView.getY();
            top = anchorY + 80.0F;
            setVisibility(View.VISIBLE);
        } else {
            anchorY = recyclerView.getBottom();
            // Places the view at the anchor before it turns visible.
            setTranslationY(anchorY);
            setVisibility(View.VISIBLE);
            top = anchorY - 120.0F;
        }

        animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", anchorY, top));
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    public void hide() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();

        // With one value the animator starts from the current translationY, so a hide during a
        // show slides back from wherever the view has reached.
        animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", anchorY));
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space. Zeroing the anchor means a hide without
                // a new show slides to translation 0.
                setVisibility(INVISIBLE);
                anchorY = 0;
            }
        });
        animatorSet.start();
    }
}
