package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU;

import android.content.Context;
import android.graphics.Bitmap;

import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.GPUFilter;

/**
 * Applies a filter to a bitmap off screen (canvas stand-in for the GPU effect engine).
 */
public class GPUImage {

    private Bitmap image;
    private GPUFilter filter = new GPUFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void setFilter(GPUFilter filter) {
        this.filter = filter != null ? filter : new GPUFilter();
    }

    /** A new bitmap with the filter applied; null without a usable image. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null || image.isRecycled()) {
            return null;
        }
        return filter.apply(image);
    }

    /** Lets go of the image once all effects are rendered. */
    public void deleteImage() {
        image = null;
    }
}
