/*
 * Frame that pairs an inflated MRecyclerView with two progress spinners and acts as the list's
 * PullStateListener. The constructor adds a top refresh spinner and a bottom load-more spinner
 * before any XML children are added. onFinishInflate then finds the MRecyclerView, sizes it to
 * fill the frame and gives it a white background. A FrameLayout draws later children on top, so
 * the list covers the spinners until its translation exposes one. The public setters and reset
 * methods forward to the list and need onFinishInflate to have run first.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

public class MRefreshPullView extends FrameLayout implements MRecyclerView.PullStateListener {
    private MRecyclerView recyclerView;
    private View refreshView;
    private View loadMoreView;

    public MRefreshPullView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Used as the top and bottom margin of the refresh spinner and the bottom margin of the
        // load-more spinner, so it also feeds getMaxHeightFromTopAndBottom.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_12);

        // 刷新控件初始化以及布局设置
        refreshView = new ProgressBar(getContext());
        // Starts INVISIBLE; the show and hide methods later switch between VISIBLE and GONE.
        refreshView.setVisibility(INVISIBLE);
        ((ProgressBar) refreshView).setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_sync_msg_progress_index)));
        FrameLayout.LayoutParams refreshLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        refreshLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        refreshLayoutParams.topMargin = margin;
        refreshLayoutParams.bottomMargin = margin;
        refreshView.setLayoutParams(refreshLayoutParams);
        this.addView(refreshView);

        // 加载更多控件初始化以及布局设置
        loadMoreView = new ProgressBar(getContext());
        loadMoreView.setVisibility(INVISIBLE);
        ((ProgressBar) loadMoreView).setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_sync_msg_progress_index)));
        FrameLayout.LayoutParams loadMoreLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom edge so it sits in the gap a pull-up opens.
        loadMoreLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        loadMoreLayoutParams.bottomMargin = margin;
        loadMoreView.setLayoutParams(loadMoreLayoutParams);
        this.addView(loadMoreView);
    }

    /**
     * Called when the list's translation returns to exactly 0.
     */
    @Override
    public void hideAll() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(GONE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(GONE);
        }
    }

    /**
     * Called for a negative translation. The list also reads isLoadingVisible so a pull can
     * continue without crossing the touch slop again.
     */
    @Override
    public void showLoading() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(VISIBLE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(GONE);
        }
    }

    @Override
    public boolean isLoadingVisible() {
        return loadMoreView != null && loadMoreView.getVisibility() == VISIBLE;
    }

    /**
     * Called when the list's spring animation ends.
     */
    @Override
    public void resetOffsets() {
        if (refreshView != null) {
            refreshView.setTranslationY(0);
        }
        if (loadMoreView != null) {
            loadMoreView.setTranslationY(0);
        }
    }

    @Override
    public void showRefreshOnly() {
        if (refreshView != null) {
            refreshView.setVisibility(VISIBLE);
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(GONE);
        }
    }
    /**
     * Needed to bring back a list that is held at the trigger distance after onRefresh or
     * onLoadMore.
     */
    public void resetPullPosition(){
        recyclerView.resetPosition();
    }

    /**
     * Returns the taller of the two spinners' heights plus their vertical margins. Example: a 48
     * px refresh spinner with 12 px above and below gives 72, and a 48 px load-more spinner with
     * only a 12 px bottom margin gives 60, so the method returns 72. The list doubles this for
     * maxOffset and multiplies it by 1.2 for triggerOffset.
     */
    @Override
    public int getMaxHeightFromTopAndBottom() {
        if (refreshView == null && loadMoreView == null) {
            return 0;
        }
        int height = 0;
        if (refreshView != null && refreshView.getLayoutParams() != null
                && refreshView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) refreshView.getLayoutParams();
            height = refreshView.getHeight() + margins.topMargin + margins.bottomMargin;
        }
        if (loadMoreView != null && loadMoreView.getLayoutParams() != null
                && loadMoreView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) loadMoreView.getLayoutParams();
            int tempHeight = loadMoreView.getHeight() + margins.topMargin + margins.bottomMargin;
            height = Math.max(height, tempHeight);
        }
        return height;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
    public boolean isAnimating(){
        return recyclerView.isAnimating();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If there are several MRecyclerView children, the last one is kept.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof MRecyclerView) {
                recyclerView = (MRecyclerView) view;
            }
        }
        if (recyclerView == null) {
            throw new RuntimeException("xml must contain MRecyclerView");
        }
        // Registered here so the list has its listener before its first layout, which reads the
        // spinner sizes.
        recyclerView.setUiListener(this);
        // 关闭弹性边界的效果
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Replaces any size set in XML with MATCH_PARENT so the list covers the whole frame and
        // the spinners behind it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        // This opaque background is what hides the spinners until the list moves.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void setAllowLoad(boolean allowLoad) {
        this.recyclerView.setAllowLoad(allowLoad);
    }

    public void setAllowRefresh(boolean allowRefresh) {
        this.recyclerView.setAllowRefresh(allowRefresh);
    }

    public void setLoadListener(MRecyclerView.LoadListener loadListener) {
        this.recyclerView.setLoadListener(loadListener);
    }
}
