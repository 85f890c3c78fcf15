/*
 * Accepts a LottieModel when animation is enabled and its path is a Lottie file, then wraps the
 * model and the requested size in an AnimatedStickerSource. That source is held by a plain Glide
 * resource, and LottieDrawableTranscoder later turns it into an RLottieDrawable.
 */
package com.im.common.glide.aimage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.lorrotor.utilities.ImageUtilities;

import java.io.IOException;

public class LottieResourceDecoder implements ResourceDecoder<LottieModel, AnimatedStickerSource> {
    @Override
    public boolean handles(@NonNull LottieModel source, @NonNull Options options) throws IOException {
        if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableAllAnimation))) {
            return false;
        }
        // This is reached only when the all-animation flag is not true; the Lottie flag must then
        // be false and the path must pass ImageUtilities.isLottieFile.
        if (Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableLottieAnimation))) {
            return ImageUtilities.isLottieFile(source.path);
        }
        return false;
    }

    @Nullable
    @Override
    public Resource<AnimatedStickerSource> decode(@NonNull LottieModel source, int width, int height, @NonNull Options options) throws IOException {
        // No file is parsed here; the file is opened later in the transcoder.
        return new LottieResourceHolder(new AnimatedStickerSource(source, width, height));
    }

    public static class LottieResourceHolder implements Resource<AnimatedStickerSource> {
        private final AnimatedStickerSource lottieModel;

        public LottieResourceHolder(AnimatedStickerSource lottieModel) {
            this.lottieModel = lottieModel;
        }

        @NonNull
        @Override
        public Class<AnimatedStickerSource> getResourceClass() {
            return AnimatedStickerSource.class;
        }

        @NonNull
        @Override
        public AnimatedStickerSource get() {
            return lottieModel;
        }

        @Override
        public int getSize() {
            // The size is delegated to AnimatedStickerSource.getSize.
            return lottieModel.getSize();
        }

        /**
         * Recycle does nothing; the holder frees nothing itself.
         */
        @Override
        public void recycle() {
        }
    }
}
