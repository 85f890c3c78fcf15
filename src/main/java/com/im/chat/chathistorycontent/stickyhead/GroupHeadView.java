package com.im.chat.chathistorycontent.stickyhead;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 分组 头部
 */
public class GroupHeadView extends View {

    /**
     * Null until setDrawable is called; drawing and resizing skip it while it is null.
     */
    private HeaderTextDrawable drawable;

    public GroupHeadView(Context context) {
        super(context);
    }

    public HeaderTextDrawable getDrawable() {
        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    /**
     * Called when the size of this view has changed; resizes the drawable to fill it.
     * @param w Current width of the view.
     * @param h Current Height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds are only pushed here. A drawable set after layout keeps its old bounds until the
        // next size change.
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
        }
    }

    public GroupHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does not invalidate the view or set the drawable's bounds.
     */
    public void setDrawable(HeaderTextDrawable drawable) {
        this.drawable = drawable;
    }
}
