/*
 * Dialog that fills the window with a full-size RelativeLayout, lets subclasses add views to it,
 * and grows those views in from a pivot point. The constructor builds rootLayout from the target
 * view's context. onCreate installs rootLayout as the content and stretches the window to match
 * the parent. startScaleIn runs a short scale animation that reveals its view once it is nearly
 * full size. The cancelable flag is cached so onCreate can decide whether tapping the root layout
 * dismisses the dialog.
 */
package com.im.common.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class BaseBlurDialog extends EffectBlurDialog {

    private static final long ANIMATION_DURATION = 200;

    protected RelativeLayout rootLayout;

    protected View targetView;

    /**
     * Read only in onCreate, so setCancelable must be called before the dialog is first created
     * for tap-to-dismiss on the root layout to take effect.
     */
    protected boolean cancelable;

    public BaseBlurDialog(View targetView) {
        super(targetView.getContext(), 70f, ANIMATION_DURATION);

        this.targetView = targetView;
        rootLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(rootLayout, rootLayoutParams);
    }

    private void onRootClick(View v) {
        dismiss();
    }

    private void notifyDismiss(@Nullable OnDismissListener listener, DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    /**
     * Scale X runs from 0.8 to 1, so a view that starts hidden becomes visible as soon as the
     * scale passes 0.81, just after the animation begins.
     */
    private static void showWhenScaled(View contentView, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        if (scale > 0.81 && contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pivot sets the point the content grows out from, and both axes animate together over
     * ANIMATION_DURATION.
     */
    protected void startScaleIn(View contentView, int pivotX, int pivotY) {
        contentView.setPivotX(pivotX);
        contentView.setPivotY(pivotY);

        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator contentAnimator = ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0.8f, 1f);
        contentAnimator.addUpdateListener(animation -> showWhenScaled(contentView, animation));

        animatorSet.playTogether(
                contentAnimator,
                ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 0.8f, 1f));
        animatorSet.setDuration(ANIMATION_DURATION).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(rootLayout);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (cancelable) {
            rootLayout.setOnClickListener(this::onRootClick);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // The listener is wrapped, and the wrapper hands it this dialog. Passing null installs a
        // wrapper that does nothing rather than clearing the listener.
        super.setOnDismissListener(dialog -> notifyDismiss(listener, dialog));
    }

    @Override
    public  void show(){
        super.show();
    }
}
