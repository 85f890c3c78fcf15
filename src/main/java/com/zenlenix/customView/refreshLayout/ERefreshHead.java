/*
 * Header contract for ERefreshLayout: onPulling gets the pull percentage (100 or more refreshes on
 * release), startRefreshing marks refreshing and resetHead the return to normal. The abstract
 * methods are package-private, so subclasses must live in this package.
 */
package com.zenlenix.customView.refreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public abstract class ERefreshHead extends FrameLayout {
    public ERefreshHead(Context context) {
        super(context);
    }

    public ERefreshHead(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ERefreshHead(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    abstract void onPulling(int scrollPercent);

    abstract void startRefreshing();

    abstract void resetHead();
}
