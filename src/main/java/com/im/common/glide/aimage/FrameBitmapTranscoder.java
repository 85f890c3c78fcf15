/*
 * Turns a frame-sequence decoder into a still Bitmap of its first frame, wrapped in a
 * BitmapResource backed by Glide's bitmap pool. If reading the frame fails, the error is logged
 * and null is returned.
 */
package com.im.common.glide.aimage;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aimage.frame.decode.FrameSeqDecoder;
import com.zenlenix.utils.LogUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.IOException;

public class FrameBitmapTranscoder implements ResourceTranscoder<FrameSeqDecoder, Bitmap> {
    private final BitmapPool bitmapPool;

    public FrameBitmapTranscoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Nullable
    @Override
    public Resource<Bitmap> transcode(@NonNull Resource<FrameSeqDecoder> toTranscode, @NonNull Options options) {
        FrameSeqDecoder decoder = toTranscode.get();
        try {
            // Index 0 is the first frame. BitmapResource.obtain returns null for a null bitmap,
            // and the pool lets Glide reuse the bitmap once the resource is recycled.
            return BitmapResource.obtain(decoder.getFrameBitmap(0), bitmapPool);
        } catch (IOException exception) {
            LogUtils.logException(exception);
        }
        // This is reached only after an IOException, so Glide gets no resource for that load.
        return null;
    }
}
