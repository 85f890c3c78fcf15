/*
 * Wraps a frame-sequence decoder in the animated drawable for its format: ApngDrawable for
 * ApngDecoder and WebpDrawable for WebpDecoder. The drawable is held in a DrawableResource from
 * LottieDrawableTranscoder. Both drawables are created with auto-play off, report their memory
 * size to Glide and stop playback on recycle. Any other decoder type yields null.
 */
package com.im.common.glide.aimage;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aimage.apng.ApngDrawable;
import com.aimage.apng.decode.ApngDecoder;
import com.aimage.frame.decode.FrameSeqDecoder;
import com.aimage.webp.WebpDrawable;
import com.aimage.webp.decode.WebpDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.im.common.glide.aimage.LottieDrawableTranscoder.DrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class FrameDrawableTranscoder implements ResourceTranscoder<FrameSeqDecoder, Drawable> {
    @Nullable
    @Override
    public Resource<Drawable> transcode(@NonNull Resource<FrameSeqDecoder> toTranscode, @NonNull Options options) {
        FrameSeqDecoder decoder = toTranscode.get();
        if (decoder instanceof ApngDecoder) {
            final ApngDrawable apngDrawable = new ApngDrawable((ApngDecoder) decoder);
            // Auto-play is turned off, so creating the resource does not start the animation by
            // itself.
            apngDrawable.setAutoPlay(false);
            return new DrawableResource<Drawable>(apngDrawable) {
                @Override
                public void recycle() {
                    // Recycling stops playback only; nothing else is released here.
                    apngDrawable.stop();
                }

                @Override
                public void initialize() {
                    // This only forwards to the base initialize, which does nothing.
                    super.initialize();
                }

                @NonNull
                @Override
                public Class<Drawable> getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public int getSize() {
                    // The drawable's own memory size is reported, so Glide's memory cache weighs
                    // the resource by it rather than by file size.
                    return apngDrawable.getMemorySize();
                }
            };
        } else if (decoder instanceof WebpDecoder) {
            final WebpDrawable webpDrawable = new WebpDrawable((WebpDecoder) decoder);
            // Same setup as the APNG branch: playback does not start on creation.
            webpDrawable.setAutoPlay(false);
            return new DrawableResource<Drawable>(webpDrawable) {
                @Override
                public void recycle() {
                    webpDrawable.stop();
                }

                @Override
                public void initialize() {
                    super.initialize();
                }

                @NonNull
                @Override
                public Class<Drawable> getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public int getSize() {
                    // The size comes from the WebP drawable's memory use, as in the APNG branch.
                    return webpDrawable.getMemorySize();
                }
            };
        }
        // Reached for any FrameSeqDecoder that is neither an ApngDecoder nor a WebpDecoder.
        return null;
    }
}
