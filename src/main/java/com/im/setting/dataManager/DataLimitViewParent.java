/*
 * Base View that holds the size-change listener shared by both slider views; each subclass reports
 * sizes through changeListener, and only while it is non-null.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DataLimitViewParent extends View {
    public ChangeListener changeListener;
    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }
    /**
     * Receives each size that a slider computes from a touch.
     */
    interface ChangeListener {
        void onCurSizeChanged(float size);
    }
    public DataLimitViewParent(Context context) {
        super(context);
    }

    public DataLimitViewParent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DataLimitViewParent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
