/*
 * Builds an RLottieDrawable from the file path inside an AnimatedStickerSource and wraps it in a
 * Glide resource. A compressed file is decompressed first. Also defines DrawableResource, the
 * shared holder that this transcoder, FrameDrawableTranscoder and WebmDrawableTranscoder use to
 * keep a drawable and return it from get().
 */
package com.im.common.glide.aimage;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;
import com.lorrotor.components.RLottieDrawable;
import com.lorrotor.utilities.ImageUtilities;

import java.io.File;

public class LottieDrawableTranscoder implements ResourceTranscoder<AnimatedStickerSource, RLottieDrawable> {

    @Nullable
    @Override
    public Resource<RLottieDrawable> transcode(@NonNull Resource<AnimatedStickerSource> toTranscode, @NonNull Options options) {
        File file = new File(toTranscode.get().model.path);
        RLottieDrawable drawable;
        // For a compressed file, the gzip-decompressed contents are passed along with the File; a
        // plain file is passed as the File alone. Width and height come from the source in both
        // cases.
        if (ImageUtilities.isCompress(file)) {
            drawable = new RLottieDrawable(file,ImageUtilities.decompressGzip(file), toTranscode.get().width, toTranscode.get().height,null, true, null,3);
        }else {
            drawable = new RLottieDrawable(file, toTranscode.get().width, toTranscode.get().height,null, true);
        }
        drawable.setAllowDecodeSingleFrame(true);
        drawable.setAutoRepeat(1);
        return new DrawableResource<RLottieDrawable>(drawable) {
            @Override
            public int getSize() {
                // The size is taken from the AnimatedStickerSource, not from the drawable's
                // memory.
                return toTranscode.get().getSize();
            }

            @Override
            public void recycle() {
                // Recycling only stops playback.
                drawable.stop();
            }

            @Override
            public void initialize() {
            }

            @NonNull
            @Override
            public Class<RLottieDrawable> getResourceClass() {
                return RLottieDrawable.class;
            }
        };
    }

    /**
     * Base for the drawable resources in this package. It keeps a non-null drawable, returns it
     * from a final get() that subclasses cannot change, and implements Initializable with a no-op
     * that subclasses may override.
     */
    public abstract static class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
        protected final T drawable;

        public DrawableResource(T drawable) {
            // Preconditions.checkNotNull throws on null, so a resource can never hold a null
            // drawable.
            this.drawable = Preconditions.checkNotNull(drawable);
        }

        @NonNull
        @Override
        public final T get() {
            return drawable;
        }

        @Override
        public void initialize() {

        }
    }
}
