/*
 * Draws a shimmering loading placeholder made of up to cellCount rows. Each row is an avatar
 * circle and two rounded bars, all painted with one horizontal gradient whose local matrix slides
 * right every frame. onDraw first advances the offset from the elapsed time, then draws the rows,
 * then invalidates itself, so the animation keeps running for as long as the view is drawn.
 * onMeasure caps the height at cellCount rows.
 */
package com.im.chat.chatwindow.list.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;

public class FlickerLoadingView extends View {
    public static final int TYPE_CIRCLE = 0;

    private final int cellWidth = BaseLayout.getDp100();

    private final int cellCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Matrix matrix = new Matrix();

    private long lastFrameTime;

    private LinearGradient gradient;

    private int offset;

    private int viewType = TYPE_CIRCLE;

    public FlickerLoadingView(Context context, int cellCount) {
        super(context);
        this.cellCount = cellCount;
        setupGradient();
    }

    private void setupGradient() {
        int gradientLightColor = getResources().getColor(R.color.white);
        int gradientDarkColor = Color.parseColor("#33909399");
        // The gradient spans one cell width, dark at both ends and light between 40% and 60%.
        // CLAMP extends the dark edge color beyond that span, so only a single light band is
        // visible.
        gradient = new LinearGradient(0.0f, 0.0f, cellWidth, 0.0f, new int[]{gradientDarkColor, gradientLightColor, gradientLightColor, gradientDarkColor}, new float[]{0.0f, 0.4f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    private void updateOffset() {
        long newTime = SystemClock.elapsedRealtime();
        long dt = Math.abs(lastFrameTime - newTime);
        // Gaps above 17 ms count as 16 ms, so the first frame (lastFrameTime is 0) or a stall
        // cannot make the band jump. Gaps under 4 ms do not move it at all.
        if (dt > 17) {
            dt = 16;
        }
        if (dt < 4) {
            dt = 0;
        }
        lastFrameTime = newTime;
        int width = getMeasuredWidth();
        // The band moves one view width every 400 ms. With dt 16 and a width of 1000 px, offset
        // grows by 40 px.
        offset += dt * width / 400.0f;
        // Once the band is two view widths to the right, it restarts two cell widths left of the
        // view, out of sight.
        if (offset >= width * 2) {
            offset = -cellWidth * 2;
        }
        matrix.setTranslate(offset, 0);
        gradient.setLocalMatrix(matrix);
    }

    private int getCellHeight() {
        if (viewType == TYPE_CIRCLE) {
            return BaseLayout.getDp44();
        }
        return BaseLayout.getDp44();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateOffset();
        if (viewType == TYPE_CIRCLE) {
            int y = 0;
            int i = 0;
            // The first row is always attempted, even when cellCount is not positive
            do {
                if (y > getMeasuredHeight()) {
                    break;
                }
                canvas.drawCircle(BaseLayout.getDp16() + BaseLayout.getDp12(), y + BaseLayout.getDp10() + BaseLayout.getDp12(), BaseLayout.getDp12(), paint);
                canvas.drawRoundRect(BaseLayout.getDp48(), y + BaseLayout.getDp17(), BaseLayout.getDp48() + BaseLayout.getDp50(), y + BaseLayout.getDp17() + BaseLayout.getDp10(), BaseLayout.getDp10(), BaseLayout.getDp10(), paint);
                canvas.drawRoundRect(BaseLayout.getDp100() + BaseLayout.getDp4(), y + BaseLayout.getDp17(), BaseLayout.getDp210() - BaseLayout.getDp6(), y + BaseLayout.getDp17() + BaseLayout.getDp10(), BaseLayout.getDp10(), BaseLayout.getDp10(), paint);
                y += getCellHeight();
                i++;
            } while (i < cellCount);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the smaller of the offered size and cellCount rows, forced to EXACTLY. For
        // example, 3 rows against a taller parent give 3 × getDp44.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(heightMeasureSpec), getCellHeight() * cellCount), MeasureSpec.EXACTLY));
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
