/*
 * Default foot that ERefreshLayout creates when load more is enabled: a 30 dp ProgressBar centred
 * in a footer fixed at 60 dp high. Its state callbacks leave the bar unchanged, and onPulling only
 * logs the percentage.
 */
package com.zenlenix.customView.refreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.lorrotor.ApplicationLoader;

class ProgressRefreshFoot extends ERefreshFoot {
    private ProgressBar progressBar;


    /**
     * Computed once at class load from the application context, so all instances share the same
     * height.
     */
    private static final int FOOT_SIZE_PX =(int) StatusBarUtil.dpToPx(ApplicationLoader.getContext(), 60);

    public ProgressRefreshFoot(Context context) {
        super(context);
        initView();
    }

    public ProgressRefreshFoot(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProgressRefreshFoot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        progressBar = new ProgressBar(getContext());

        int size = (int) StatusBarUtil.dpToPx(getContext(), 30);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        this.addView(progressBar, layoutParams);
    }

    @Override
    void startLoading() {
    }

    @Override
    void resetFoot() {
    }

    @Override
    void onPulling(int scrollPercent) {
        LogUtils.debug("onPullingUp", "effectivePercent:"+scrollPercent);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to FOOT_SIZE_PX whatever the parent asks; ERefreshLayout reads this
        // measured height for its pull percentage and loading offset.
        super.onMeasure(widthMeasureSpec, FOOT_SIZE_PX);
        this.setMeasuredDimension(widthMeasureSpec, FOOT_SIZE_PX);
    }
}
