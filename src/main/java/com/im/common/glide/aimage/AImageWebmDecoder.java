/*
 * Accepts a WebmModel when animation is enabled and its path is a WebM sticker, then wraps the
 * model and the requested size in a WebmResource. No frames are decoded here;
 * WebmDrawableTranscoder later builds the playable drawable from that resource.
 */
package com.im.common.glide.aimage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.lorrotor.utilities.ImageUtilities;

import java.io.IOException;

public class AImageWebmDecoder implements ResourceDecoder<WebmModel, WebmResource> {
    @Override
    public boolean handles(@NonNull WebmModel source, @NonNull Options options) throws IOException {
        if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableAllAnimation))) {
            return false;
        }
        // This is reached only when the all-animation flag is not true. A plain .webm path that
        // WebmModelLoader let through is still refused here unless ImageUtilities.isWebmSticker
        // holds.
        if (Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableWebmAnimation))) {
            return ImageUtilities.isWebmSticker(source.path);
        }
        return false;
    }

    @Nullable
    @Override
    public Resource<WebmResource> decode(@NonNull WebmModel source, int width, int height, @NonNull Options options) throws IOException {
        // No file is read at this step; width and height are only stored for the transcoder.
        return new WebmResource.WebmResourceHolder(new WebmResource(source, width, height));
    }
}
