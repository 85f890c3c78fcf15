/*
 * Draws a string one character at a time at precomputed positions, in rows of sixteen made of
 * eight two-character pairs. Characters inside a pair sit one cell apart, and pairs are separated
 * by an extra gap. updatePoints builds the position array and is called from onMeasure and
 * setText. It caches on the measured width, so positions are rebuilt only when the width changes
 * or setText clears lastWidth. onDraw then paints each character at its stored point.
 */
package com.im.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenlenix.utils.LogUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CustomTextView extends View {

    private String  text;
    private Paint   paint;
    private int     startX   = 0;
    //水平间隔
    private int     gap      = BaseAndroidUtilities.dp(8);
    //行间距
    private int     rowPadding = 5;
    private float   charWidth;
    private float   charHeight;
    private PointF[] points;
    /**
     * Width used for the last layout. Zero means the points are stale.
     */
    private int     lastWidth;
    //每行字数
    private final int charsPerGroup = 16;

    public CustomTextView(Context context) {
        super(context);
        initPaint();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 更新坐標，实现自定义的实际坐标
     */
    private void updatePoints() {
        if (TextUtils.isEmpty(text)){
            return;
        }
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth == 0){
            return;
        }
        if (lastWidth == measuredWidth){
            return;
        }
        lastWidth = measuredWidth;
        // A row spans 16 cells plus 7 gaps, so subtracting half of that (8 cells and 3.5 gaps)
        // from the view's midpoint centres the row.
        startX = (int) (measuredWidth / 2 - 8 * charWidth - gap * 3.5f);
        points = new PointF[text.length()];
        for (int i = 0; i < text.length(); i++) {
            float x;
            // This check comes before the row-start check. Because charsPerGroup is even, an odd
            // index never starts a row.
            if (i % 2 == 1){
                //每两个字符相隔小一点
                x = points[i - 1].x + charWidth;
            } else if (i == 0 || i % charsPerGroup == 0) {
                x = startX;
            } else {
                // With cell width w and gap g: i=0 is at startX, i=1 at startX+w, i=2 at
                // startX+2w+g and i=3 at startX+3w+g. At i=16 the row starts again at startX.
                x = points[i - 1].x + charWidth + gap;
            }
            // row index uses integer division
            float y = i / charsPerGroup * (charHeight + rowPadding) + charHeight;
            points[i] = new PointF(x, y);
        }
        // Requests a redraw so the new points are painted. postInvalidate may be called from any
        // thread.
        postInvalidate();
    }

    /**
     * 依次绘制文字
     */
    private void drawCharacters(Canvas canvas) {
        if(text == null) {
            return;
        }
        for (int i = 0;i < text.length(); i++) {
            PointF point = points[i];
            canvas.drawText(text, i, i + 1, point.x, point.y, paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        // With centre alignment, each point's x is the horizontal centre of its glyph.
        paint.setTextAlign(Paint.Align.CENTER);
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        paint.setTypeface(tf);
        paint.setTextSize(BaseAndroidUtilities.dp(15));
        paint.setColor(Color.parseColor("#909399"));
        paint.setFakeBoldText(false);
        paint.setAntiAlias(true);
        // Every character gets the width of "E" as a fixed cell width, whatever its real glyph
        // width.
        charWidth = paint.measureText("E");
        charHeight = Math.abs(paint.descent()) + Math.abs(paint.ascent());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCharacters(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly four rows plus padding, whatever the parent asks for, so
        // only the first 64 characters fall inside the view.
        int height = Math.round(charHeight * 4 + rowPadding * 4);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec
                .EXACTLY));
        updatePoints();
    }


    /**
     * 设置显示文字
     */
    public void setText(String text) {
        // Empty input is rejected and the previous text is kept.
        if (TextUtils.isEmpty(text)){
            LogUtils.error("CustomTextView", "text is empty!");
            return;
        }
        this.text = text;
        // force the points to be rebuilt for the new text
        lastWidth = 0;
        // If the view is not measured yet, this returns early, and the next onMeasure builds the
        // points instead.
        updatePoints();
    }
}
