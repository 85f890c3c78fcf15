/*
 * Carries a WebmModel together with the target width and height chosen during decoding, and
 * exposes the file path and its size on disk. WebmResourceHolder wraps it as a Glide resource
 * whose size is that file size.
 */
package com.im.common.glide.aimage;

import androidx.annotation.NonNull;

import com.zenlenix.utils.AppFileUtils;
import com.bumptech.glide.load.engine.Resource;

public class WebmResource {
    public final WebmModel model;
    public final int width;
    public final int height;

    public WebmResource(WebmModel model, int width, int height) {
        this.model = model;
        this.width = width;
        this.height = height;
    }

    public String getPath(){
        return model.path;
    }

    public int getFileSize(){
        // The value from AppFileUtils.getFileSize is cast to int, so a size beyond the int range
        // does not keep its value.
        return (int) AppFileUtils.getFileSize(model.path);
    }

    public static class WebmResourceHolder implements Resource<WebmResource> {
        private final WebmResource webmResource;

        public WebmResourceHolder(WebmResource webmResource) {
            this.webmResource = webmResource;
        }

        @NonNull
        @Override
        public Class<WebmResource> getResourceClass() {
            return WebmResource.class;
        }

        @NonNull
        @Override
        public WebmResource get() {
            return webmResource;
        }

        @Override
        public int getSize() {
            // The file size is read again each time Glide asks, rather than stored.
            return webmResource.getFileSize();
        }

        /**
         * Recycle does nothing; the holder keeps only the model and the two sizes.
         */
        @Override
        public void recycle() {

        }
    }
}
