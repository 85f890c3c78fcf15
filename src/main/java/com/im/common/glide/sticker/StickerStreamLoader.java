/*
 * Loads a sticker's file as a stream for stickers that have no usable animated version, pairing a
 * sticker cache key with a file fetcher for each request.
 */
package com.im.common.glide.sticker;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.im.chat.emot.sticker.StickerInfo;

import java.io.InputStream;

public class StickerStreamLoader implements ModelLoader<StickerInfo, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StickerInfo sticker, int width, int height,
                                               @NonNull Options options) {
        StickerCacheKey key = new StickerCacheKey(sticker);
        // The fetcher downloads the sticker and opens its file; size and options do not change the
        // key.
        return new LoadData<>(key, new StickerFileFetcher(key));
    }

    @Override
    public boolean handles(@NonNull StickerInfo sticker) {
        // Declines any sticker whose animated version has a non-empty file id, so this loader
        // never loads such stickers as a plain stream. Stickers with no animated version, or with
        // an empty animated file id, are accepted.
        return sticker.getAnimatedSticker() == null || TextUtils.isEmpty(sticker.getAnimatedSticker().getFileId());
    }

    public static class StickerStreamLoaderFactory implements ModelLoaderFactory<StickerInfo, InputStream> {

        @NonNull
        @Override
        public ModelLoader<StickerInfo, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new StickerStreamLoader();
        }

        @Override
        public void teardown() {
            //nothing.
        }
    }
}
