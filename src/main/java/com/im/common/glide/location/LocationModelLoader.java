/*
 * Connects location attachments to the static-map fetcher. Each request gets a cache key built
 * from the attachment, and the fetcher receives that same key as its model.
 */
package com.im.common.glide.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.im.chat.message.attachment.LocationAttachment;

import java.io.InputStream;

public class LocationModelLoader implements ModelLoader<LocationAttachment, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull LocationAttachment attachment, int width, int height, @NonNull Options options) {
        LocationCacheKey key = new LocationCacheKey(attachment);
        return new LoadData<>(key, new LocationDataFetcher(key));
    }

    @Override
    public boolean handles(@NonNull LocationAttachment attachment) {
        // Never declines an attachment.
        return true;
    }

    /**
     * Builds a new, stateless loader each time it is asked, so teardown has nothing to release.
     */
    public static class LocationModelLoaderFactory implements ModelLoaderFactory<LocationAttachment, InputStream> {

        @NonNull
        @Override
        public ModelLoader<LocationAttachment, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new LocationModelLoader();
        }

        @Override
        public void teardown() {
            // no-op
        }
    }
}
