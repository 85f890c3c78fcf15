/*
 * Footer contract for ERefreshLayout: onPulling gets the pull percentage (100 or more loads on
 * release), startLoading marks loading and resetFoot the return to normal. The abstract methods
 * are package-private, so subclasses must live in this package.
 */
package com.zenlenix.customView.refreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public abstract class ERefreshFoot extends FrameLayout {
    public ERefreshFoot(Context context) {
        super(context);
    }

    public ERefreshFoot(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public ERefreshFoot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    abstract void startLoading();

    abstract void resetFoot();

    abstract void onPulling(int scrollPercent);
}
