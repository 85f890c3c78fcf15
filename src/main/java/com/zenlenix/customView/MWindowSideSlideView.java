package com.zenlenix.customView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a window's content (an activity's, or a dialog's anchor view) into a slide container, so
 * dragging it to the right slides the page away; the listener then hears which group slid out.
 */
public class MWindowSideSlideView extends SlideViewContainer {

    public interface OnSlideOutListener {
        void onSlideOut(ViewGroup group);
    }

    private OnSlideOutListener listener;

    public MWindowSideSlideView(Context context) {
        super(context);
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    public void attach(Activity activity, OnSlideOutListener listener) {
        attach(activity.getWindow().getDecorView(), null, true, listener);
    }

    /** Wraps the anchor view (the decor view's first child when there is none) when sliding is enabled. */
    public void attach(View decorView, View anchorView, boolean enabled, OnSlideOutListener listener) {
        this.listener = listener;
        if (!enabled) {
            return;
        }
        View content = anchorView != null ? anchorView : ((ViewGroup) decorView).getChildAt(0);
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, index, params);
        setCallback(() -> listener.onSlideOut(this));
    }

    /** Slides the content out to the right, then tells the listener. */
    public void slideOut() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content == null) {
            if (listener != null) {
                listener.onSlideOut(this);
            }
            return;
        }
        content.animate().translationX(getWidth()).setDuration(250)
                .withEndAction(() -> listener.onSlideOut(this)).start();
    }
}
