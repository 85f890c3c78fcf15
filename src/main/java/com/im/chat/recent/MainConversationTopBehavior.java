package com.im.chat.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.im.R;
import com.im.chat.recent.archive.ArchiveItem;

/**
 * Behaviour of the chat list's top bar (title, folder tabs, archive row), which the folder pages
 * sit below: pulling the "All" list
 * down while it is at the top reveals the archive row; scrolling up or leaving "All" hides it.
 */
public class MainConversationTopBehavior extends CoordinatorLayout.Behavior<View> {
    public interface ShowCondition {
        boolean canShow();
    }

    private ShowCondition showCondition;
    private View topView;

    public MainConversationTopBehavior() {
    }

    public MainConversationTopBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowCondition(ShowCondition showCondition) {
        this.showCondition = showCondition;
    }

    private ArchiveItem archiveView() {
        return topView == null ? null : topView.findViewById(R.id.archive_item);
    }

    public void hideArchiveIfNeeded() {
        ArchiveItem archive = archiveView();
        if (archive != null && (showCondition == null || !showCondition.canShow())) {
            archive.setVisible(false);
        }
    }

    /** The folder pages start below the bar, whatever its height (the archive row comes and goes). */
    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        topView = child;
        parent.onLayoutChild(child, layoutDirection);
        View pages = parent.findViewById(R.id.view_pager);
        if (pages != null && pages.getPaddingTop() != child.getBottom()) {
            pages.setPadding(0, child.getBottom(), 0, 0);
        }
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        topView = child;
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        ArchiveItem item = archiveView();
        if (item == null) {
            return;
        }
        if (dyUnconsumed < 0 && showCondition != null && showCondition.canShow() && item.shouldShowArchive()) {
            item.setVisible(true);
        } else if (dyConsumed > 0) {
            item.setVisible(false);
        }
    }
}
