/*
 * Draws a filled, anti-aliased equilateral triangle centred in the view, pointing up or, when
 * inverted, down, in a colour set from XML or through setColor.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.R;

public class TriangleView extends View {
    private Paint paint;
    private int color = Color.RED;
    private boolean inverted;

    public TriangleView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The side is the shorter view edge, and the height is side times √3/2. For a 100x100
        // view: height 86, yOffset 7. Upright, the apex is at y=7 and the base at y=93; inverted,
        // the apex is at y=93 and the base at y=7.
        int width = getWidth();
        int height = getHeight();

        int centerWidth = width / 2;
        int centerHeight = height / 2;
        int minSize = Math.min(width, height);
        int triangleHeight = (int) Math.sqrt(Math.pow(minSize, 2) * 1.0 * 3 / 4);
        int yOffset = (height - triangleHeight) / 2;
        Path path = new Path();
        if (inverted) {
            path.moveTo(centerWidth, height-yOffset);
            path.lineTo(centerWidth + minSize / 2, height - triangleHeight - yOffset);
            path.lineTo(centerWidth - minSize / 2, height - triangleHeight - yOffset);
        } else {
            path.moveTo(centerWidth, yOffset);
            path.lineTo(centerWidth+minSize/2, yOffset+triangleHeight);
            path.lineTo(centerWidth-minSize/2, yOffset+triangleHeight);
        }
        path.close();

        canvas.drawPath(path, paint);
    }

    /**
     * The colour is stored and also applied to the paint. The paint exists once a constructor has
     * run, because the one-argument constructor delegates to the two-argument one.
     */
    public void setColor(int color) {
        this.color = color;
        if (paint != null) {
            paint.setColor(color);
            invalidate();
        }
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
        // Indices 1 and 0 are read as colour and inverted, with red and upright as the defaults.
        // The TypedArray is recycled as soon as both are read.
        color = array.getColor(1, Color.RED);
        inverted = array.getBoolean(0, false);
        array.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }
}
