/*
 * Fills its bounds with a rounded rectangle plus a triangular notch on the top or bottom edge,
 * placed at a fractional horizontal position. The fill colour is chosen once, at construction,
 * from the user's dark-mode setting. Each draw computes notchX from the current bounds. It then
 * rebuilds the triangle path and shrinks the rectangle by the notch depth on the notch side, and
 * fills both shapes with the same paint. Alpha and colour filters are ignored, and the drawable
 * always reports translucent opacity.
 */
package com.im.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class RectNotchBackground extends Drawable {

    @ColorInt
    protected final int color;
    @Px
    protected final int halfNotchWidth;
    @Px
    protected final int notchDepth;
    @Px
    protected final int cornerRadius;

    @Style
    protected final int style;
    protected final float notchPosition; //range 0 to 1
    /**
     * Holds the notch centre from the most recent draw.
     */
    protected float notchX;

    /**
     * The rectangle and path are reused on every draw, and each draw resets them first.
     */
    protected final RectF rect = new RectF();
    protected final Path path = new Path();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static final int STYLE_TOP = 0;
    public static final int STYLE_BOTTOM = 1;


    /**
     * Has no members, so it marks style values but does not restrict them. draw treats any value
     * other than STYLE_TOP as bottom.
     */
    public @interface Style {
    }

    public RectNotchBackground(Context context) {
        // By default the notch is centred on the top edge.
        this(0.5f, STYLE_TOP, context);
    }

    @ColorInt
    public static int getBackgroundColor(Context context) {
        boolean darkTheme = SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(context
                .getResources());
        if (darkTheme){
            // Dark mode gets an opaque grey. Otherwise a partly transparent dark colour is used.
            return Color.rgb(0x2C, 0x2C, 0x2C);
        }
        return Color.argb(0xB7, 0x1C, 0x1C, 0x1C);
    }

    public RectNotchBackground(
            @FloatRange(from = 0, to = 1) float notchPosition,
            @Style int style,
            Context context
    ) {
        this.color = getBackgroundColor(context);
        this.halfNotchWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_14) / 2;
        this.notchDepth = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        // The corner radius matches the notch depth, so both come from the same dimension.
        this.cornerRadius = notchDepth;
        this.notchPosition = notchPosition;
        this.style = style;
    }

    private void drawBottomNotch(float notchX) {
        path.reset();
        final Rect bounds = getBounds();
        // The triangle's base lies notchDepth above the bottom edge and its tip touches the
        // bottom. The rectangle ends at that base, so the tip sticks out below it.
        final int y = bounds.bottom - notchDepth;
        path.moveTo(notchX - halfNotchWidth, y);
        path.lineTo(notchX, bounds.bottom);
        path.lineTo(notchX + halfNotchWidth, y);
        path.close();
        rect.set(bounds);
        rect.bottom -= notchDepth;
    }

    private void drawTopNotch(float notchX) {
        path.reset();
        final Rect bounds = getBounds();
        final int y = bounds.top + notchDepth;
        path.moveTo(notchX - halfNotchWidth, y);
        path.lineTo(notchX, bounds.top);
        path.lineTo(notchX + halfNotchWidth, y);
        path.close();
        rect.set(bounds);
        rect.top += notchDepth;
    }

    @Override
    public void draw(
            @NonNull Canvas canvas
    ) {
        final Rect bounds = getBounds();
        // For example, bounds from left 0 with width 200 and notchPosition 0.5 give notchX = 100.
        // The triangle then spans 100±halfNotchWidth.
        this.notchX = bounds.left + bounds.width() * notchPosition;

        if (style == STYLE_TOP) {
            drawTopNotch(notchX);
        } else {
            drawBottomNotch(notchX);
        }

        paint.setColor(color);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // Drawn after the rectangle with the same paint, so the notch and the body read as one
        // shape.
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(
            int alpha
    ) {
        /* do nothing */
    }

    @Override
    public void setColorFilter(
            @Nullable ColorFilter colorFilter
    ) {
        /* do nothing */
    }

    @Override
    public int getOpacity() {
        // Translucent is reported because the light-mode colour has partial alpha and the notch
        // corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
