/*
 * Paints only a soft drop shadow in a rounded-rectangle shape by wrapping a MaterialShapeDrawable.
 * The constructor configures 8dp corners, an 8dp elevation with a 2dp downward offset, and a
 * transparent fill so the body itself stays invisible. Bounds changes are forwarded to the wrapped
 * shape, and draw simply delegates to it.
 */
package com.im.chat.chatwindow.list.union.media;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.im.chat.chatwindow.widgets.BaseLayout;

public class RoundedShadowDrawable extends Drawable {

    private final MaterialShapeDrawable shapeDrawable;

    @SuppressLint("RestrictedApi")
    public RoundedShadowDrawable() {
        ShapeAppearanceModel shapeAppearanceModel =
                ShapeAppearanceModel.builder().setAllCorners(new RoundedCornerTreatment())
                        .setAllCornerSizes(BaseLayout.getDp8()).build();
        shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        // Compat mode ALWAYS makes the material drawable render its own shadow instead of
        // depending on platform elevation.
        shapeDrawable.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS);
        // Transparent tint hides the fill, leaving only the shadow around the rounded outline.
        shapeDrawable.setTint(Color.TRANSPARENT);
        shapeDrawable.setPaintStyle(Paint.Style.FILL);
        shapeDrawable.setElevation(BaseLayout.getDp8());
        shapeDrawable.setShadowVerticalOffset(BaseLayout.getDp2());
        shapeDrawable.setShadowColor(0xFF666666);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        shapeDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        // Without forwarding, the wrapped shape would keep empty bounds and draw nothing.
        shapeDrawable.setBounds(bounds);
    }
}
