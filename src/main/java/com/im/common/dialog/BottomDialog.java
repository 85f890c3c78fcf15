/*
 * A bottom-sheet dialog that dims what lies behind it to 40% on start and gives the sheet
 * container its own background. It keeps that container's BottomSheetBehavior so callers can
 * change its state or peek height. Only setContentView(View) sets behavior, and
 * setContentView(int) reaches it by way of that overload. The two-argument overload leaves
 * behavior null, and then both behavior setters do nothing. Each content setter applies
 * WindowStyler to the window last.
 */
package com.im.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.WindowStyler;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.im.R;

public class BottomDialog extends BottomSheetDialog {
    /**
     * Null until setContentView(View) finds the sheet's behavior. It is public, so callers may
     * also read it directly.
     */
    public BottomSheetBehavior behavior;
    public BottomDialog(@NonNull Context context) {
        super(context, R.style.bottomDialog);
    }

    public BottomDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (getWindow() != null) {
            // 0.4 is the fraction of dimming behind the dialog; the window may be null before it
            // is attached.
            getWindow().setDimAmount(.4f);
        }

    }
    public BottomSheetBehavior getSheetBehavior(){
        return behavior;
    }

    /**
     * BottomSheetBehavior.STATE_EXPANDED       展开
     * BottomSheetBehavior.STATE_COLLAPSED      折叠
     * BottomSheetBehavior.STATE_SETTLING       settling
     * BottomSheetBehavior.STATE_HIDDEN         隐藏
     * BottomSheetBehavior.STATE_HALF_EXPANDED  半展开
     */
    public void setBehaviorState(@BottomSheetBehavior.State int state){
        // Only the five listed states are forwarded. Any other value, for example STATE_DRAGGING,
        // is ignored, as is any call made before behavior is set.
        if(behavior != null && (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_SETTLING || state == BottomSheetBehavior.STATE_HIDDEN || state == BottomSheetBehavior.STATE_HALF_EXPANDED)){
                behavior.setState(state);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating without a parent leaves the view free for super.setContentView to wrap.
        // Passing it on to setContentView(View) is what sets behavior.
        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
        WindowStyler.INSTANCE.apply(getContext(), getWindow());
    }

    /**
     * 标准状态下，内容弹出时的高度，可配合app:behavior_peekHeight设置
     */
    public void setBehaviorPeekHeight(int dp){
        if(behavior != null){
            // The value is passed to setPeekHeight unconverted, and that method reads it in
            // pixels.
            behavior.setPeekHeight(dp);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        try {
            // After super.setContentView the view's parent is the sheet container.
            // BottomSheetBehavior.from throws if that container has no such behavior, and the
            // catch then logs it and leaves behavior unchanged.
            View parent = (ViewGroup) view.getParent();
            parent.setBackgroundResource(R.drawable.bg_dialog_bottom);
            behavior = BottomSheetBehavior.from(parent);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        WindowStyler.INSTANCE.apply(getContext(), getWindow());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        WindowStyler.INSTANCE.apply(getContext(), getWindow());
    }
}
