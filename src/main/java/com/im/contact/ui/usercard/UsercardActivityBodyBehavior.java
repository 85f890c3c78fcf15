/*
 * Keeps the scrolling body below the collapsing head inside a CoordinatorLayout. Each change to
 * the head calls onDependentViewChanged, which caches the head and body views and reads the stable
 * buttons' bottom once. updateBodyPosition then moves the body to the lower of the head's bottom
 * and that bottom, and grows the body's height to fill the rest of the parent.
 */
package com.im.contact.ui.usercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.im.R;

/**
 * behavior 作用在 {@link R.id#user_card_body}, 依赖于 {@link UsercardActivityHeadBehavior}
 * 根据头部折叠状态, 动态调整 body 的 y 和 height
 */
public class UsercardActivityBodyBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {
    public UsercardActivityBodyBehavior() {}
    public UsercardActivityBodyBehavior(Context context, AttributeSet s) { super(context, s); }

    /**
     * Both views are set on each dependency change; updateBodyPosition does nothing until they
     * are.
     */
    private View headView;
    private View bodyView;
    /**
     * -1 means not yet read; the value is read once from the parent and then kept.
     */
    private int stableButtonsBottom = -1;

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child, @NonNull View dependency) {
        // Only the head view drives the body's layout.
        return dependency.getId() == R.id.user_card_head;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child, @NonNull View dependency) {
        headView = dependency;
        bodyView = child;
        if (stableButtonsBottom == -1) {
            stableButtonsBottom = UsercardActivityHeadBehavior.getStableButtonsBottom(parent);
        }

        updateBodyPosition();

        // Returning true tells CoordinatorLayout that the body's position may have changed.
        return true;
    }

    // 根据头部位置更新 body 的 y 和高度
    void updateBodyPosition() {
        if (headView == null || bodyView == null) return;

        float headBottom = headView.getY() + headView.getHeight();
        // The body never rises above the stable buttons' bottom, even when the collapsed head's
        // bottom goes higher.
        float newY = Math.max(stableButtonsBottom, headBottom);

        if (newY != bodyView.getY()) {
            bodyView.setY(newY);
        }

        int expectedHeight = (int) (((ViewGroup) bodyView.getParent()).getHeight() - newY);
        // Height fills the parent below newY but never shrinks: parent 2000 and newY 500 give
        // 1500; if newY later becomes 800, the expected 1200 loses to the current 1500.
        expectedHeight = Math.max(expectedHeight, bodyView.getHeight());
        // Layout params are reassigned only when the height differs, so unchanged scroll steps
        // don't request a layout.
        if (bodyView.getHeight() != expectedHeight) {
            ViewGroup.LayoutParams lp = bodyView.getLayoutParams();
            lp.height = expectedHeight;
            bodyView.setLayoutParams(lp);
        }
    }
}
