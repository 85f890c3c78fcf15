/*
 * Frame layout whose height is capped at a pixel limit. The limit comes from a constructor
 * argument, the MaxFrameLayout style attribute or setValue; a limit of zero or less leaves
 * measurement unchanged.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;

public class MaxFrameLayout extends FrameLayout {
    private int maxHeight;
    public MaxFrameLayout(@NonNull Context context,int maxHeight) {
        super(context);
        this.maxHeight =maxHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,left,top,right,bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A positive limit replaces the parent's height spec with AT_MOST, e.g. a limit of 600
        // lets content measure up to 600 px even under an exact 900 px spec.
        super.onMeasure(widthMeasureSpec, maxHeight > 0? View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST): heightMeasureSpec);
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setValue(int value){
        this.maxHeight = value;
    }

    public MaxFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxFrameLayout);
        // A missing attribute yields -1, which means no cap.
        this.maxHeight = ta.getDimensionPixelSize(0,-1);

        ta.recycle();
    }
}
