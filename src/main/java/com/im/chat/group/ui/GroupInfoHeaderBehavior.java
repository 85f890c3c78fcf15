/*
 * Makes a header view follow the AppBarLayout as it scrolls. On each app bar change the child is
 * shifted by the distance the bar has moved, its content is scaled down to as little as 80
 * percent, and its background switches between white and transparent. The child's starting
 * translation, the bar's starting top and a range of one and a half times the bar's height are
 * latched on first use and serve as the reference for every later frame.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util.ScreenUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.im.R;

public class GroupInfoHeaderBehavior extends CoordinatorLayout.Behavior<View> {
    private float initialTranslationY;
    private float scrollRange;
    private float baseTop;
    private int statusBarHeight;

    public GroupInfoHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // Each reference value is latched the first time it reads nonzero, so a value that really
        // is 0 is read again on every call.
        if (initialTranslationY == 0) {
            initialTranslationY = child.getTranslationY();
        }
        if (baseTop == 0) {
            baseTop = dependency.getTop();
        }
        if (scrollRange == 0) {
            // Example: a 200 px app bar gives a range of 300, so the scale hits its 0.8 floor once
            // the bar has moved 60 px, because 1 - 60/300 = 0.8.
            scrollRange = dependency.getHeight() * 3 / 2f;
        }
        if (statusBarHeight == 0) {
            // In the layout editor the status bar height is not queried.
            if (!child.isInEditMode()) {
                statusBarHeight = ScreenUtil.getStatusBarHeight(child.getContext());
            }
        }
        // 获取所依赖的 AppBarLayout 的 Y 坐标
        float y = dependency.getY();
        // How far the app bar has moved up from its starting top, e.g. baseTop 0 and y -50 give
        // 50.
        float currentTranslationY = baseTop - y;
        // Example: with a starting translation of 120 and a move of 50 the offset is 70. A move
        // beyond 120 clamps to 0, and pulling the bar down clamps to 120.
        float translationOffset = initialTranslationY - currentTranslationY;
        if (translationOffset < 0) {
            translationOffset = 0;
        } else if (translationOffset > initialTranslationY) {
            translationOffset = initialTranslationY;
        }
        float drawingProgress = currentTranslationY / scrollRange;
        float scaleFactor = 1 - drawingProgress;
        if (scaleFactor > 1) {
            scaleFactor = 1;
        } else if (scaleFactor < 0.8f) {
            scaleFactor = 0.8f;
        }
        // For a ViewGroup the scale goes on each direct child rather than on the container, so the
        // container keeps its full bounds and background while its content shrinks.
        if (child instanceof ViewGroup) {
            ViewGroup parentLayout = ((ViewGroup) child);
            for (int i = 0; i < parentLayout.getChildCount(); i++) {
                View tempView = parentLayout.getChildAt(i);
                tempView.setScaleX(scaleFactor);
                tempView.setScaleY(scaleFactor);
            }
        } else {
            child.setScaleX(scaleFactor);
            child.setScaleY(scaleFactor);
        }
        // White only once the offset has reached 0, and transparent at every other position.
        if (translationOffset == 0) {
            child.setBackgroundColor(child.getResources().getColor(R.color.white));
        } else {
            child.setBackgroundColor(child.getResources().getColor(R.color.transparent));
        }
        child.setTranslationY(translationOffset);
        // Returning true tells CoordinatorLayout that the child's position was changed.
        return true;
    }
}
