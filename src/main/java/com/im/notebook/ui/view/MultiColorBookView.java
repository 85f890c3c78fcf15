/*
 * Draws a small book icon. A rounded body is filled in bgColor, two translucent white tabs sit on
 * it, and a page shape straddles its right edge. All geometry is computed in onMeasure as
 * fractions of the measured size, and onDraw only paints the precomputed shapes. setBgColor
 * changes the body colour and schedules a redraw.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.R;

public class MultiColorBookView extends View {

    private int bgColor = Color.parseColor("#FFA924");

    private RectF bodyRect = new RectF(), topTabRect = new RectF(), bottomTabRect = new RectF(), pageRect = new RectF();
    private Path bookPath = new Path();
    private float cornerRadius;
    private float tabCornerRadius;
    /**
     * Radii come as x/y pairs, clockwise from the top-left corner. Indices 0, 1, 6 and 7 (top-left
     * and bottom-left) get dp_5, and indices 2 to 5 (top-right and bottom-right) get dp_3.
     */
    private float[] cornerRadii = new float[8];
    private Paint paint = new Paint();

    public MultiColorBookView(Context context) {
        this(context, null);
    }

    public MultiColorBookView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiColorBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
    }

    public MultiColorBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制书底色
        paint.setColor(bgColor);
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, paint);
        // The page path is first filled in the opaque body colour. The part that extends past the
        // body, from 0.875 to 0.90625 of the width, therefore matches the book, and the white pass
        // below lightens it.
        canvas.drawPath(bookPath, paint);
        // 绘制标签
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setAlpha(51); // 0.2
        canvas.drawRoundRect(topTabRect, tabCornerRadius, tabCornerRadius, paint);
        canvas.drawRoundRect(bottomTabRect, tabCornerRadius, tabCornerRadius, paint);
        // 绘制书页
        paint.setAlpha(128); // 0.5
        canvas.drawPath(bookPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认32dp x 32dp
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST in either dimension forces a 32dp square, and other modes use the spec sizes as
        // given. At a density of 3 that is 96px, so bodyRect becomes (12, 2.88, 84, 93.12).
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_32);
            height = getContext().getResources().getDimensionPixelSize(R.dimen.dp_32);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bodyRect.set(width * 0.125f, height * 0.03f , width * 0.875f, height * 0.97f);
        topTabRect.set(width * 0.25f, height * 0.1875f, width * 0.75f, height * 0.25f);
        bottomTabRect.set(width * 0.25f, height * 0.3125f, width * 0.5f, height * 0.375f);
        pageRect.set(width * 0.59375f, height * 0.375f, width * 0.90625f, height * 0.5625f);

        cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.dp_6);
        // Half the tab height (0.0625 of the height), so the tab ends are fully rounded. At 96px
        // the tabs are 6px tall with a radius of 3.
        tabCornerRadius = height * 0.0625f / 2;

        float leftRadius = getContext().getResources().getDimensionPixelSize(R.dimen.dp_3);
        cornerRadii[7] = cornerRadii[6] = cornerRadii[1] = cornerRadii[0] = getContext().getResources().getDimensionPixelSize(R.dimen.dp_5);
        cornerRadii[5] = cornerRadii[4] = cornerRadii[3] = cornerRadii[2] = leftRadius;
        // The path is rebuilt on every measure pass so that it follows the new pageRect and radii.
        bookPath.reset();
        bookPath.addRoundRect(pageRect, cornerRadii, Path.Direction.CW);
    }

    public void setBgColor(int bgColor) {
        // Setting the same colour again skips the redraw, and invalidate is posted so it runs on
        // the UI thread.
        if (this.bgColor == bgColor) return;
        this.bgColor = bgColor;
        post(this::invalidate);
    }
}
