/*
 * Paints its whole bounds in the image background colour, with alpha and colour filter applied
 * through its paint.
 */
package com.im.chat.chatwindow.list.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.zenlenix.utils.ApplicationUtil;

/**
 * Fills its bounds with the image background colour where media is missing or not yet loaded.
 */
public class PlaceholderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlaceholderDrawable() {
        paint.setColor(ApplicationUtil.getColor(R.color.img_bg));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because setAlpha can make the fill see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
