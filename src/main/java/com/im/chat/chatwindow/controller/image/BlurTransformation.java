package com.im.chat.chatwindow.controller.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorrotor.utilities.ImageUtilities;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Blurs a loaded image, as used for hidden (spoiler) thumbnails. The source bytes are part of the
 * cache key, so blurred results of different sources are cached apart; strong blurs harder.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final byte[] ID = "com.im.chat.chatwindow.controller.image.BlurTransformation".getBytes();
    private final byte[] source;
    private final boolean strong;

    public BlurTransformation(@NonNull byte[] source, boolean strong) {
        this.source = source;
        this.strong = strong;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return ImageUtilities.blurWallpaper(toTransform, strong ? 25 : 15);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        messageDigest.update(source);
        messageDigest.update((byte) (strong ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).strong == strong
                && Arrays.equals(((BlurTransformation) o).source, source);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(source) * 31 + (strong ? 1 : 0);
    }
}
