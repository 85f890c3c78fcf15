/*
 * Abstract RecyclerView whose constructors all call setup for subclasses, and which can return a
 * DragLayoutManager to its initial reveal height.
 */
package com.im.chat.chatwindow.helper.input.drag;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DragRecyclerView extends RecyclerView {
    public DragRecyclerView(@NonNull Context context) {
        super(context);
        setup();
    }

    public DragRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DragRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    protected void resetDragOffset() {
        if (getLayoutManager() instanceof DragLayoutManager) {
            scrollTo(0, 0);
            ((DragLayoutManager) getLayoutManager()).resetOffset();
        }
    }

    /**
     * Runs from the superclass constructor, so subclass field initializers have not yet run when
     * it executes.
     */
    public abstract void setup();
}
