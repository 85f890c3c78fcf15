/*
 * Draws a filled circle in the current step's colour, with a SyncWaveView stretched over it whose
 * water level shows progress. setTaskStep unpauses the wave, gives it the next step's colour and
 * drops its level to zero. setProgress maps 0 to 100 onto the wave's 0 to 1 scale. setErr
 * recolours the wave and pauses or resumes it.
 */
package com.im.setting.dataManager.syncmsg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.main.MyApplication;

public class SyncRoundView extends FrameLayout {
    private SyncWaveView waveView;

    private int grayColor = ContextCompat.getColor(MyApplication.getInstance4(),R.color.color_day_909399);
    private int errorColor = ContextCompat.getColor(MyApplication.getInstance4(),R.color.color_day_ff5454);

    private int color = errorColor;
    private int compressColor = Color.parseColor("#ffffff");
    private int downloadColor = Color.parseColor("#7371F0");
    private int decryptColor = Color.parseColor("#FED55D");
    private int syncedColor = Color.parseColor("#61BC79");

    /**
     * Last accepted percentage, from 0 to 100.
     */
    private int progress = 0;


    private Paint paint;
    private SyncStepLayout.TaskStep taskStep = SyncStepLayout.TaskStep.TASK_COMPRESS;
    private RectF rect;

    /**
     * Cleared by both setProgress and setTaskStep.
     */
    private boolean error = false;

    public SyncRoundView(Context context) {
        super(context);
        initViews(context);
    }

    public SyncRoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SyncRoundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        waveView = new SyncWaveView(context);


        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.addView(waveView,layoutParams);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // A ViewGroup skips its own onDraw by default; without this the background circle is never
        // painted.
        this.setWillNotDraw(false);
    }

    private void redraw() {
        invalidate();
    }

    public void resetWave(){
        waveView.resetProgress();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // TASK_FINISHED sets no colour, so the circle keeps whatever colour the paint last had.
        if (taskStep == SyncStepLayout.TaskStep.TASK_COMPRESS) {
            paint.setColor(compressColor);
        } else if (taskStep ==  SyncStepLayout.TaskStep.TASK_DOWNLOAD) {
            paint.setColor(downloadColor);
        } else if (taskStep == SyncStepLayout.TaskStep.TASK_DECRYPT) {
            paint.setColor(decryptColor);
        } else if (taskStep == SyncStepLayout.TaskStep.TASK_FINISHED) {
        }

        // The radius is half the width, so a 200x300 view draws a circle of radius 100 centred at
        // (100,150).
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect = new RectF();
        rect.set(0,0,w,h);
    }

    public void setErr(boolean error) {
        this.error = error;
        // The wave takes errorColor on every call; only the pause state follows the flag.
        waveView.setColor(errorColor);
        waveView.setPause(error);
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored. Otherwise 45 becomes 0.45 for the wave.
        if (progress < 0 || progress > 100) {
            return;
        }
        error = false;
        waveView.setPause(false);
        this.progress = progress;
        waveView.setProgress((float) progress / (float) 100);
    }

    public void setTaskStep(SyncStepLayout.TaskStep taskStep) {
        error = false;
        waveView.setPause(false);

        this.taskStep = taskStep;

        // The wave uses the colour of the following step over the current step's circle. For
        // example, TASK_COMPRESS shows the download colour on the compress background.
        if (taskStep == SyncStepLayout.TaskStep.TASK_COMPRESS) {
            waveView.setColor(downloadColor);
            waveView.resetProgress();
        } else if (taskStep ==  SyncStepLayout.TaskStep.TASK_DOWNLOAD) {
            waveView.setColor(decryptColor);
            waveView.resetProgress();
        } else if (taskStep == SyncStepLayout.TaskStep.TASK_DECRYPT) {
            waveView.setColor(syncedColor);
            waveView.resetProgress();
        } else if (taskStep == SyncStepLayout.TaskStep.TASK_FINISHED) {

        }

        // Posted so the repaint happens on the view's thread after the current message.
        post(() -> redraw());
    }
}
