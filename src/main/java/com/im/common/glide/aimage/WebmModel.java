/*
 * Lets Glide load a local WebM file path as a WebmModel. The factory builds a WebmModelLoader that
 * accepts existing paths with a webm extension or paths that ImageUtilities marks as WebM
 * stickers. Unless animation is disabled, the loader pairs a path-based cache key with a fetcher.
 * The fetcher reads nothing and returns a new WebmModel carrying the key's path, which
 * AImageWebmDecoder then checks and wraps.
 */
package com.im.common.glide.aimage;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.AppFileUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.lorrotor.utilities.ImageUtilities;

import java.security.MessageDigest;

public class WebmModel {
    public final String path;

    public WebmModel(String path) {
        this.path = path;
    }

    public static class WebmModelLoaderFactory implements ModelLoaderFactory<String, WebmModel> {
        @NonNull
        @Override
        public ModelLoader<String, WebmModel> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new WebmModelLoader();
        }

        @Override
        public void teardown() {

        }
    }

    public static class WebmModelLoader implements ModelLoader<String, WebmModel> {

        @Nullable
        @Override
        public LoadData<WebmModel> buildLoadData(@NonNull String s, int width, int height, @NonNull Options options) {
            // The key depends on the path string alone and is built before the option checks, so
            // it goes unused when null is returned.
            WebmCacheKey cacheKey = new WebmCacheKey(s);
            // A null LoadData tells Glide this loader cannot serve the request; this happens when
            // all animation or WebM animation is switched off.
            if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableAllAnimation))) {
                return null;
            }
            if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableWebmAnimation))) {
                return null;
            }
            return new LoadData<>(cacheKey, new WebmDataFetcher(cacheKey));
        }

        @Override
        public boolean handles(@NonNull String s) {
            // A path with no file is refused before any type check.
            if (!AppFileUtils.pathExists(s)) {
                return false;
            }
            // Either test is enough here, but AImageWebmDecoder later requires the sticker test,
            // so a plain .webm file is refused at the decoding step.
            return isWebmFile(s) || ImageUtilities.isWebmSticker(s);
        }

        /**
         * TextUtils.equals is case-sensitive, so only an extension of exactly webm matches; a null
         * extension gives false.
         */
        private boolean isWebmFile(@NonNull String filePath) {
            String fileUrl = FileOpenUtil.getFileUrl(filePath);
            String fileExtension = FileOpenUtil.getFileExtension(fileUrl, filePath);
            return TextUtils.equals(fileExtension, "webm");
        }
    }

    public static class WebmDataFetcher implements DataFetcher<WebmModel> {
        private final WebmCacheKey modelSource;

        public WebmDataFetcher(WebmCacheKey modelSource) {
            this.modelSource = modelSource;
        }

        @NonNull
        @Override
        public Class<WebmModel> getDataClass() {
            return WebmModel.class;
        }

        @Override
        public void cleanup() {

        }

        @Override
        public void cancel() {

        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device rather than the network.
            return DataSource.LOCAL;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super WebmModel> callback) {
            // The callback runs at once on the calling thread with no I/O, so cleanup and cancel
            // have nothing to undo.
            callback.onDataReady(new WebmModel(modelSource.path));
        }
    }

    /**
     * Disk cache key built from the path's bytes alone.
     */
    public static class WebmCacheKey implements Key {
        private final String path;

        public WebmCacheKey(String path) {
            this.path = path;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // CHARSET is the UTF-8 constant from Glide's Key interface, so the same path always
            // feeds the same bytes to the digest.
            messageDigest.update(path.getBytes(CHARSET));
        }
    }
}
