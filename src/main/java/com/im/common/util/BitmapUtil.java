/*
 * Turns drawables, views and encoded image bytes into bitmaps, and tints, compresses and shrinks
 * bitmaps. Each method returns null on null input. decodeSampled reads the picture's size first
 * and then decodes it at a reduced power-of-two size. scaleBitmap builds on decodeSampled: it
 * decodes near SCALED_SIZE and then scales the result exactly to it.
 */
package com.im.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps from drawables, views and encoded bytes; tinting, scaling and compressing them.
 */
public class BitmapUtil {

    /**
     * Edge of the notification picture that scaleBitmap produces.
     */
    private static final int SCALED_SIZE = 256;

    /**
     * A BitmapDrawable's own bitmap is returned as is, so the caller gets that same object. Any
     * other drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size, or at its bounds
     * when it reports no intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, drawable.getBounds().width());
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, drawable.getBounds().height());
        // A drawable with no intrinsic size and empty bounds gives 1 by 1 from the lines above,
        // and is widened to 128 by 128 here, which is half of SCALED_SIZE.
        if (width <= 1 && height <= 1) {
            width = height = SCALED_SIZE / 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This leaves the caller's drawable with these bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmap(@DrawableRes int resId) {
        return drawableToBitmap(ContextCompat.getDrawable(ApplicationUtil.getContext(), resId));
    }

    /**
     * A copy of the bitmap with every pixel in the colour, keeping its alpha.
     */
    public static Bitmap tintBitmap(Bitmap source, @ColorInt int color) {
        if (source == null) {
            return null;
        }
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN draws the colour only where the source has pixels, at their alpha, so the shape
        // survives and its colours are replaced.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    /**
     * What the view shows, at its current size; null before it is laid out.
     */
    public static Bitmap createBitmapFromView(View view) {
        // A view that has not been laid out has zero width or height, and createBitmap would
        // reject that.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * Decodes the bytes at the largest power-of-two reduction that still covers the requested size.
     */
    public static Bitmap decodeSampled(byte[] data, float reqWidth, float reqHeight, BitmapFactory.Options options) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight. A caller's options object is changed
        // by both passes.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        // The sample doubles while halving again still meets both requested sides. For 4000x3000
        // with 256x256 requested: 2, 4 and 8 pass, but 4000/16 is 250, which is below 256, so the
        // sample is 8 and the decode is 500x375.
        while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Decodes the bytes and scales the picture to fit SCALED_SIZE on its longer side.
     */
    public static Bitmap scaleBitmap(byte[] data, BitmapFactory.Options options) {
        Bitmap bitmap = decodeSampled(data, SCALED_SIZE, SCALED_SIZE, options);
        if (bitmap == null) {
            return null;
        }
        // For the 500x375 decode, the scale is 256/500 = 0.512, which gives 256x192.
        float scale = SCALED_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A picture already within SCALED_SIZE is returned unscaled and is never enlarged.
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
