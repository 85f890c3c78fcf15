/*
 * Builds a header view whose content is a centered horizontal row holding a spinner and a status
 * label. Every constructor ends with initViews, so both child views exist before any of the
 * overridden callbacks run. onPulling scales the spinner by a percentage clamped to 0–100,
 * startRefreshing reveals the label and resetHead hides it again. onMeasure pins the measured
 * height to the fixed HEIGHT value.
 */
package com.zenlenix.customView.refreshLayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.lorrotor.ApplicationLoader;

class SynchronizingRefreshHead extends ERefreshHead
{
    /**
     * Computed once, when the class loads, as 60 dp in pixels using the application context; being
     * static final, it is never recomputed afterwards.
     */
    private static final int HEIGHT =
            (int) StatusBarUtil.dpToPx(ApplicationLoader.getContext(), 60);

    /**
     * Starts GONE; only startRefreshing makes it visible and resetHead hides it again.
     */
    private TextView tipView;
    private ProgressBar progressBar;

    public SynchronizingRefreshHead(Context context)
    {
        super(context);
        initViews();
    }

    public SynchronizingRefreshHead(Context context,
            @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public SynchronizingRefreshHead(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creates the views in code rather than inflating a layout; the row is centered in this header
     * and wraps its two children.
     */
    private void initViews()
    {
        LinearLayout linearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        progressBar = new ProgressBar(getContext());
        int progressBarSize = (int) StatusBarUtil.dpToPx(getContext(), 30);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                progressBarSize,
                progressBarSize
        );
        progressParams.gravity = Gravity.CENTER_VERTICAL;

        progressBar.setIndeterminateTintList(ColorStateList.valueOf(RefreshColors.GRAY));

        tipView = new TextView(getContext());
        tipView.setText("Synchronizing");
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tipView.setTextColor(RefreshColors.GRAY);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER_VERTICAL;
        // Gives a 15 dp gap between the spinner and the label.
        textParams.leftMargin = (int) StatusBarUtil.dpToPx(getContext(), 15);

        // Children are added in row order, so the spinner sits to the left of the label.
        addView(linearLayout, layoutParams);
        linearLayout.addView(progressBar, progressParams);
        linearLayout.addView(tipView, textParams);
        // GONE rather than INVISIBLE, so the label takes no space and the spinner alone is
        // centered in the wrapped row.
        tipView.setVisibility(View.GONE);
    }

    @Override
    void resetHead()
    {
        tipView.setVisibility(View.GONE);
    }

    @Override
    void onPulling(int effectivePercent)
    {
        LogUtils.debug("onPullingUp", "effectivePercent:" + effectivePercent);
        // Clamp to 0..100: for example, 140 becomes 100 (full size) and -20 becomes 0, which
        // scales the spinner to nothing.
        if (effectivePercent <= 0) effectivePercent = 0;
        if (effectivePercent > 100) effectivePercent = 100;

        // For example, 45 gives a scale of 0.45; scaling is about the view's pivot, which defaults
        // to its center.
        float scale = effectivePercent * 0.01f;
        progressBar.setScaleX(scale);
        progressBar.setScaleY(scale);
    }

    @Override
    void startRefreshing()
    {
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height passed in is replaced by HEIGHT, and setMeasuredDimension runs after super,
        // so the measured height ends up as that fixed value.
        heightMeasureSpec = HEIGHT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
