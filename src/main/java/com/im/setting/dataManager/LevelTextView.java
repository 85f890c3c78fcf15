/*
 * Custom view that draws one row of level labels: low, medium, high and, in custom mode, custom.
 * Their x positions come from onSizeChanged or from setMediumX and setHighX. initPaint records the
 * height of one text line, and onMeasure uses it as the view height. onSizeChanged then replaces
 * it with the real height, so onDraw can centre the baseline vertically. The custom flag decides
 * which labels appear and how the high label is aligned.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.main.MyApplication;

public class LevelTextView extends View {
    /**
     * Labels are resolved from the application context once, when the instance is created; their
     * index order matches the drawing branches in onDraw.
     */
    private String[] levelLabels = {MyApplication.getInstance4().getString(R.string.setting_data_low),
            MyApplication.getInstance4().getString(R.string.setting_data_medium),
            MyApplication.getInstance4().getString(R.string.setting_data_high),
            MyApplication.getInstance4().getString(R.string.setting_data_custom)};

    private Paint paint;
    private boolean custom = false;
    private float textHeight;
    private float viewWidth;
    private float lowX;
    private float mediumX;
    private float highX;
    private float customX;

    public LevelTextView(Context context) {
        super(context);
        initPaint(context);
    }

    public LevelTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public LevelTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, R.color.title_font_main));
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_15));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Full line height from the top to the bottom font metric; onMeasure uses it for the view
        // height.
        textHeight = fontMetrics.bottom - fontMetrics.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight2 = textHeight / 2;
        // Half the view height, plus half the font height, minus the bottom metric gives a
        // baseline that puts the middle of the text box at the middle of the view.
        float textBaseX = textHeight2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;


        for (int i = 0; i < levelLabels.length; i++) {
            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(levelLabels[i], lowX, textBaseX, paint);
            } else if (i == 1) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(levelLabels[i], mediumX, textBaseX, paint);
            } else if (i == 2) {
                // In custom mode, high is centred on its spot because custom takes the right edge;
                // otherwise high is the last label and aligns right at the edge.
                if (custom) {
                    paint.setTextAlign(Paint.Align.CENTER);
                } else {
                    paint.setTextAlign(Paint.Align.RIGHT);
                }
                canvas.drawText(levelLabels[i], highX, textBaseX, paint);
            } else if (i == 3) {
                if (!custom) {
                    continue;
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(levelLabels[i], customX, textBaseX, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is one text line rounded to the nearest pixel, whatever the height spec says;
        // width is the spec's size.
        int height = (int) (textHeight+ 0.5);
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        textHeight = h;
        // In custom mode only lowX and customX are set here; mediumX and highX keep whatever
        // setMediumX and setHighX gave them.
        if (custom) {
            lowX = 0;
        } else {
            lowX = 0;
            mediumX = w / 2.0F;
            highX = w;
        }
        customX = w;
    }

    /**
     * Read by onSizeChanged and onDraw, so it decides both the positions assigned and the labels
     * drawn.
     */
    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setHighX(float highX) {
        this.highX = highX;
    }

    public void setMediumX(float mediumX) {
        this.mediumX = mediumX;
    }
}
