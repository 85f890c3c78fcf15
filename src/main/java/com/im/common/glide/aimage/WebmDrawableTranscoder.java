/*
 * Turns a WebmResource into an AnimatedFileDrawable for its file, sized to the resource's width
 * and height. The drawable is flagged as a WebM sticker when ImageUtilities says so. It is wrapped
 * in a DrawableResource whose size is the file length on disk and whose recycle stops playback.
 */
package com.im.common.glide.aimage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.lorrotor.components.AnimatedFileDrawable;
import com.lorrotor.utilities.ImageUtilities;

import java.io.File;

public class WebmDrawableTranscoder implements ResourceTranscoder<WebmResource, AnimatedFileDrawable> {
    @Nullable
    @Override
    public Resource<AnimatedFileDrawable> transcode(@NonNull Resource<WebmResource> toTranscode, @NonNull Options options) {
        WebmResource resource = toTranscode.get();
        final AnimatedFileDrawable drawable = new AnimatedFileDrawable(new File(resource.getPath()),false, 0,null, 0,0,0,false,
                resource.width,resource.height,null);
        // The sticker flag is taken from the same ImageUtilities check that AImageWebmDecoder uses
        // on the path.
        drawable.setIsWebmSticker(ImageUtilities.isWebmSticker(resource.getPath()));
        drawable.setAllowDecodeSingleFrame(true);
        return new LottieDrawableTranscoder.DrawableResource<AnimatedFileDrawable>(drawable) {
            @Override
            public int getSize() {
                // The size is the file length from WebmResource.getFileSize, read again on every
                // call, and not the decoded frame memory.
                return resource.getFileSize();
            }

            @Override
            public void recycle() {
                // Recycling only stops playback.
                drawable.stop();
            }

            // Replaces the base no-op with another no-op.
            @Override
            public void initialize() {
            }

            @NonNull
            @Override
            public Class<AnimatedFileDrawable> getResourceClass() {
                return AnimatedFileDrawable.class;
            }
        };
    }
}
