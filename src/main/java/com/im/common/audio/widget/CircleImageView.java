/*
 * Image view that shows bitmaps as circles by swapping each bitmap drawable for a rounded bitmap
 * drawable whose corner radius covers the whole bitmap. On each size change it stores the largest
 * square that fits, centred inside the padding, together with its radius and a matching circle
 * path, and it keeps an anti-aliased DST_IN paint. Stickers are loaded from their local static
 * file with Glide, and the view is cleared when no such file exists.
 */
package com.im.common.audio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.im.chat.emot.sticker.StickerInfo;

import java.io.File;

public class CircleImageView extends AppCompatImageView {

    private final Paint paint;
    private final RectF bounds;
    private float radius;
    private Path circlePath;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        bounds = new RectF();
        circlePath = new Path();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // DST_IN keeps destination pixels only where this paint draws, so a shape filled with it
        // acts as a mask over content that is already drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
    private RectF computeSquareBounds() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(w, h);
        // Centres the square along the longer axis: a 100x60 content area with no padding gives
        // size 60 and left 20, so the bounds run from 20,0 to 80,60.
        float left = getPaddingLeft() + (w - size) / 2.0f;
        float top = getPaddingTop() + (h - size) / 2.0f;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(computeSquareBounds());
        // Half of the square's side, 30 in that example.
        radius = (bounds.right - bounds.left ) / 2.0f ;
        // The circle is centred at (radius, radius), measured from the view's top-left corner and
        // not from the left and top of bounds.
        circlePath.addCircle(radius, radius, radius, Path.Direction.CCW);
    }

    // Bitmaps are shown through a rounded drawable
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.getPaint().setAntiAlias(true);
            // The longer side as the corner radius makes the corners fully round, so a square
            // bitmap shows as a circle and a non-square one as a pill shape.
            roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()));
            super.setImageDrawable(roundedBitmapDrawable);
        } else {
            // Non-bitmap drawables and null are passed through unchanged.
            super.setImageDrawable(drawable);
        }
    }

    /**
     * Shows the sticker's static file; a sticker without a local file, or null, clears the image.
     */
    public void loadSticker(@Nullable StickerInfo sticker) {
        String path = sticker != null ? sticker.getStaticPath() : null;
        // A path whose file no longer exists clears the image as well.
        if (path != null && new File(path).exists()) {
            Glide.with(this).asBitmap().load(new File(path)).into(this);
        } else {
            setImageDrawable(null);
        }
    }
}
