/*
 * Frame layout whose width is capped at a pixel limit set by constructor or setValue. A positive
 * limit replaces the parent's width spec with AT_MOST, and zero or less leaves it unchanged.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class MaxWidthFrameLayout extends FrameLayout {
    private int maxWidth;
    public MaxWidthFrameLayout(@NonNull Context context,int maxWidth) {
        super(context);
        this.maxWidth =maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(maxWidth > 0? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST): widthMeasureSpec, heightMeasureSpec);
    }

    public void setValue(int value){
        this.maxWidth = value;
    }
}
