package com.lorrotor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorrotor.utilities.BaseAndroidUtilities;

/** A title bar that reaches under the translucent status bar: its content starts below it. */
public class FitsActionBar extends FrameLayout {

    public FitsActionBar(Context context) {
        this(context, null);
    }

    public FitsActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(getPaddingLeft(), getPaddingTop() + BaseAndroidUtilities.statusBarHeight, getPaddingRight(), getPaddingBottom());
    }
}
