/*
 * Horizontal list that can draw scroll-edge shadows and cap its measured width. When built with
 * attributes, it creates a ScrollShadowHelper that reads shadow settings from the
 * HorizontalRecyclerView styleable, and the shadows are drawn after the children. On each touch it
 * tells the parent not to intercept while the list can still scroll sideways. A positive maxWidth
 * turns the incoming width spec into an AT_MOST limit.
 */
package com.im.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

public class HorizontalRecyclerView extends RecyclerView {

    /**
     * The helper stays null with the one-argument constructor, so that view draws no shadows.
     */
    private ScrollShadowHelper shadowHelper;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initShadowHelper(attrs);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadowHelper(attrs);
    }

    private int maxWidth;

    private void initShadowHelper(@Nullable AttributeSet attrs) {
        shadowHelper =
                new ScrollShadowHelper(this, attrs) {
                    @Override
                    public int getLeftShadowAttr() {
                        // The left and right shadow values are the indexes 0 and 1 in the
                        // styleable array returned below.
                        return 0;
                    }

                    @Override
                    public int getRightShadowAttr() {
                        return 1;
                    }

                    @NonNull
                    @Override
                    public int[] getStyleableAttrs() {
                        return R.styleable.HorizontalRecyclerView;
                    }
                };
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowHelper != null) {
            shadowHelper.drawShadows(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the list can scroll left or right, the parent is kept from intercepting the gesture;
        // once it can do neither, the parent may take the touch.
        getParent()
                .requestDisallowInterceptTouchEvent(
                        this.canScrollHorizontally(-1) || this.canScrollHorizontally(1));
        return super.dispatchTouchEvent(ev);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The incoming width spec is replaced, not combined: even an EXACTLY spec becomes AT_MOST
        // maxWidth.
        if (maxWidth > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * No new layout is requested here, so the new width applies at the next measure pass.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
