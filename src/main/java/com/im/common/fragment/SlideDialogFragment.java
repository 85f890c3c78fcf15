/*
 * Dialog fragment whose window can be dismissed through a side-slide view, which is attached once
 * after the dialog's first layout. onActivityCreated sets the window animation, installs a
 * one-shot layout listener that builds the slide view, and routes back-key presses. Subclasses
 * tune it through anchorView, consumesBackPress, isSlideEnabled, onSlideReady and
 * onSlideDismissed.
 */
package com.im.common.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.fragment.app.DialogFragment;

import com.zenlenix.BaseActivity;
import com.zenlenix.customView.MWindowSideSlideView;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.WindowStyler;
import com.im.R;

public class SlideDialogFragment extends DialogFragment {
    /**
     * Read when the first global layout fires and passed to the slide view as it stands, so a
     * subclass must assign it before then.
     */
    protected View anchorView;
    protected View decorView;
    /**
     * Null until the first global layout, and dismissWithSlide falls back to a plain dismiss while
     * it is null.
     */
    protected MWindowSideSlideView slideView;

    private boolean handleBackKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // 4 = KEYCODE_BACK, 0 = ACTION_DOWN
        if (i != 4 || keyEvent.getAction() != 0) {
            return false;
        }
        // A subclass that consumes back still gets true returned, so the dialog itself does
        // nothing further with the press.
        if (!consumesBackPress()) {
            dismissWithSlide();
        }
        return true;
    }

    private void clearWindowAnimations() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(-1);
        }
    }

    public void dismissWithSlide() {
        // With sliding disabled, or before the slide view exists, the dialog is dismissed at once.
        // Otherwise this only starts the slide-out and does not dismiss in this branch.
        if (this.slideView == null || !isSlideEnabled()) {
            dismissAllowingStateLoss();
        } else {
            this.slideView.slideOut();
        }
    }

    public void setStatusBarColor(@ColorRes int i) {
        setStatusBar(false, i);
    }

    /**
     * requireActivity throws if the fragment is not attached, and the cast throws
     * ClassCastException unless the host is a BaseActivity.
     */
    public void setStatusBar(boolean z, @ColorRes int i) {
        ((BaseActivity) requireActivity()).initStatusBar(z, i);
    }

    public boolean consumesBackPress() {
        return false;
    }

    protected void onSlideDismissed(View view) {
        dismissAllowingStateLoss();
    }

    protected void onSlideReady() {
    }

    protected boolean isSlideEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // getDialog() and its window must exist here, so the fragment has to be shown as a dialog
        // or this throws NullPointerException.
        this.decorView = getDialog().getWindow().getDecorView();
        if (isSlideEnabled()) {
            getDialog().getWindow().setWindowAnimations(R.style.chat_activity_anim);
        }
        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SlideDialogFragment.this.slideView = new MWindowSideSlideView(SlideDialogFragment.this.getActivity());
                // Each slide dismissal runs onSlideDismissed and then dismissAllowingStateLoss, so
                // overrides of onSlideDismissed need not dismiss themselves.
                SlideDialogFragment.this.slideView.attach(SlideDialogFragment.this.decorView, SlideDialogFragment.this.anchorView, SlideDialogFragment.this.isSlideEnabled(), viewGroup -> dismissSlide(viewGroup));
                // 300 ms after the slide view attaches, the animation style set above is replaced
                // through clearWindowAnimations, which skips the call if the dialog or window is
                // gone.
                ApplicationUtil.getMainHandler().postDelayed(() -> clearAnimations(), 300L);
                SlideDialogFragment.this.onSlideReady();
                // Removing the listener inside its first callback keeps the slide view from being
                // rebuilt and onSlideReady from rerunning on later layout passes.
                SlideDialogFragment.this.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            private void dismissSlide(ViewGroup viewGroup) {
                SlideDialogFragment.this.onSlideDismissed(viewGroup);
                SlideDialogFragment.this.dismissAllowingStateLoss();
            }

            private void clearAnimations() {
                SlideDialogFragment.this.clearWindowAnimations();
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return SlideDialogFragment.this.handleBackKey(dialogInterface, i, keyEvent);
            }
        });
        WindowStyler.instance.apply(getContext(), getDialog().getWindow());
    }
}
