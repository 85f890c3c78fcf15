package com.lorrotor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorrotor.ui.fits.FitsMode;

/**
 * A swipe-dismissable frame that brings each view added to it in with the enter animation of its mode:
 * sliding in from the right (with or without fading in), growing or shrinking to size, or none.
 */
public class AnimLayout extends SwipeDismissFrameLayout {
    private static final long ENTER_DURATION = 220;

    /** Hears when the enter animation of an added view has ended. */
    public interface OnAddListener {
        void onAnimEnd();
    }

    private OnAddListener onAddListener;

    public AnimLayout(Context context) {
        this(context, null, 0);
    }

    public AnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAddListener(OnAddListener listener) {
        this.onAddListener = listener;
    }

    /** The group that holds the added views. */
    public ViewGroup getContent() {
        return this;
    }

    public void addViewWithMode(View view, FitsMode mode) {
        addView(view, null, mode, null);
    }

    public void addView(View view, ViewGroup.LayoutParams params, FitsMode mode) {
        addView(view, params, mode, null);
    }

    /** Adds the view full size (unless params say otherwise) and runs its enter animation, then onEnd. */
    public void addView(View view, ViewGroup.LayoutParams params, FitsMode mode, Runnable onEnd) {
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addView(view, params);
        Runnable end = () -> {
            if (onEnd != null) {
                onEnd.run();
            }
            if (onAddListener != null) {
                onAddListener.onAnimEnd();
            }
        };
        float width = getResources().getDisplayMetrics().widthPixels;
        switch (mode == null ? FitsMode.NONE_ANIM : mode) {
            case NORMAL:
                view.setAlpha(0f);
                view.setTranslationX(width / 3);
                view.animate().alpha(1f).translationX(0).setDuration(ENTER_DURATION).withEndAction(end).start();
                break;
            case NORMAL_NOALPHA:
                view.setTranslationX(width);
                view.animate().translationX(0).setDuration(ENTER_DURATION).withEndAction(end).start();
                break;
            case SCALE_MIN:
            case SCALE_MAX:
                float scale = mode == FitsMode.SCALE_MIN ? 0.9f : 1.1f;
                view.setAlpha(0f);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ENTER_DURATION).withEndAction(end).start();
                break;
            default:
                post(end);
                break;
        }
    }
}
