/*
 * Lays out a horizontal row with a SyncLineView step indicator on the left and a SyncStepLayout
 * filling the rest. Callers use it to switch per-step progress views on or off, push progress
 * numbers into whichever are visible, recolor a progress view, set a step's state and move the
 * indicator to a step. Both child views are created in every constructor, so the public methods
 * assume they exist.
 */
package com.im.setting.dataManager.syncmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class SyncContentLayout extends LinearLayout {
    private SyncLineView lineView;
    private SyncStepLayout stepLayout;
    // margin of step layout
    private int stepMargin = 0;

    public SyncContentLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public SyncContentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    /**
     * The line view wraps its content and sits 12dp lower. The step layout has zero width with
     * weight 1, so it takes all width left after the line view, offset by stepMargin. stepMargin
     * must already hold its dimension value here, which is why initLayout sets it before calling
     * this.
     */
    private void initViews(Context context) {
        lineView = new SyncLineView(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineParams.setMargins(0, ApplicationUtil.getDimensionInt(R.dimen.dp_12), 0, 0);
        lineView.setLayoutParams(lineParams);

        stepLayout = new SyncStepLayout(context);
        LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        stepParams.setMargins(stepMargin, 0, 0, 0);
        stepLayout.setLayoutParams(stepParams);

        addView(lineView);
        addView(stepLayout);
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void initLayout(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        stepMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        initViews(context);
    }


    /**
     * The compress and download views show a percentage. The decrypt view does not, because
     * updateProgress gives it absolute counts through setValues.
     */
    public void showCompressProgress(boolean isShow) {
        stepLayout.getCompressPgView().setVisibility(isShow ? View.VISIBLE : View.GONE);
        stepLayout.getCompressPgView().setShowPercent(true);
    }

    public void showDecryptProgress(boolean isShow) {
        stepLayout.getDecryptPgView().setVisibility(isShow ? View.VISIBLE : View.GONE);
        stepLayout.getDecryptPgView().setShowPercent(false);
    }

    public void showDownloadProgress(boolean isShow) {
        stepLayout.getDownloadPgView().setVisibility(isShow ? View.VISIBLE : View.GONE);
        stepLayout.getDownloadPgView().setShowPercent(true);
    }


    /**
     * The same progress value goes to whichever of the compress and download views are visible.
     * For decrypt, a positive total replaces it with a percentage from the counts, for example 45
     * of 180 gives 25. A zero or negative total keeps the caller's value. A visible compress or
     * download view receives progress before that recomputation, so it never sees the decrypt
     * percentage.
     */
    public void updateProgress(int progress, long curProgress, long totalProgress) {
        if (stepLayout.getCompressPgView().getVisibility() == VISIBLE) {
            stepLayout.getCompressPgView().setCurProgress(progress);
        }
        if (stepLayout.getDownloadPgView().getVisibility() == VISIBLE) {
            stepLayout.getDownloadPgView().setCurProgress(progress);
        }
        if (stepLayout.getDecryptPgView().getVisibility() == VISIBLE) {
            if (totalProgress > 0) {
                progress = (int) (curProgress * 100F / totalProgress);
            }
            stepLayout.getDecryptPgView().setCurProgress(progress);
            stepLayout.getDecryptPgView().setValues(curProgress, totalProgress);
        }
    }

    /**
     * Error takes precedence over gray; with neither flag the normal color is applied.
     */
    public void updateProgressView(SyncMsgProgressView progressView, boolean isError, boolean isGray) {
        if (progressView == null) {
            return;
        }
        if (isError) {
            progressView.showErrorColor();
        } else if (isGray) {
            progressView.showGrayColor();
        } else {
            progressView.showNormalColor();
        }
    }

    public SyncStepLayout getSyncStepLayout() {
        return stepLayout;
    }

    /**
     * A call with either argument null changes nothing.
     */
    public void setStepState(SyncStepLayout.TaskStep prepare, SyncStepLayout.ProgressState progressState) {
        if (prepare != null && progressState != null) {
            stepLayout.updateStep(prepare, progressState);
        }
    }

    /**
     * The step's toValue result becomes the line view's current index, which decides where the
     * indicator turns gray.
     */
    public void setLineStep(SyncStepLayout.TaskStep step) {
        if (step == null) {
            return;
        }
        lineView.setCurIndex(step.toValue());
    }
}
