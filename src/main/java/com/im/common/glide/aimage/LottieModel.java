/*
 * Lets Glide load a local Lottie or .tgs file path as a LottieModel. The factory builds a
 * LottieModelLoader, which accepts only existing paths that ImageUtilities treats as Lottie or
 * whose extension is tgs. Unless animation is disabled, the loader pairs a path-based cache key
 * with a fetcher. The fetcher reads nothing; it returns a new LottieModel carrying the key's path,
 * and LottieResourceDecoder receives only that path.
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

public class LottieModel {
    public final String path;

    public LottieModel(String path) {
        this.path = path;
    }

    public static class LottieModelLoaderFactory implements ModelLoaderFactory<String, LottieModel> {
        @NonNull
        @Override
        public ModelLoader<String, LottieModel> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new LottieModelLoader();
        }

        @Override
        public void teardown() {

        }
    }

    public static class LottieModelLoader implements ModelLoader<String, LottieModel> {

        @Nullable
        @Override
        public LoadData<LottieModel> buildLoadData(@NonNull String s, int width, int height, @NonNull Options options) {
            // The key depends on the path string alone; width, height and options do not change
            // it.
            LottieCacheKey cacheKey = new LottieCacheKey(s);
            // A null LoadData tells Glide this loader cannot serve the request, so turning off all
            // animation or Lottie alone drops this loader.
            if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableAllAnimation))) {
                return null;
            }
            if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableLottieAnimation))) {
                return null;
            }
            return new LoadData<>(cacheKey, new LottieDataFetcher(cacheKey));
        }

        @Override
        public boolean handles(@NonNull String s) {
            // A path with no file is refused before any type check.
            if (!AppFileUtils.pathExists(s)) {
                return false;
            }
            // Either test is enough here, but LottieResourceDecoder later requires isLottieFile,
            // so a .tgs file that fails that test is refused at the decoding step.
            return ImageUtilities.isLottieFile(s) || isTgsFile(s);
        }

        /**
         * TextUtils.equals is case-sensitive, so only an extension of exactly tgs matches; a null
         * extension gives false.
         */
        public static boolean isTgsFile(@NonNull String filePath) {
            String fileUrl = FileOpenUtil.getFileUrl(filePath);
            String fileExtension = FileOpenUtil.getFileExtension(fileUrl, filePath);
            return TextUtils.equals(fileExtension, "tgs");
        }
    }

    public static class LottieDataFetcher implements DataFetcher<LottieModel> {
        private final LottieCacheKey modelSource;

        public LottieDataFetcher(LottieCacheKey modelSource) {
            this.modelSource = modelSource;
        }

        @NonNull
        @Override
        public Class<LottieModel> getDataClass() {
            return LottieModel.class;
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
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super LottieModel> callback) {
            // The callback runs at once on the calling thread with a model built from the key's
            // path; nothing is opened, which is why cleanup and cancel have nothing to do.
            callback.onDataReady(new LottieModel(modelSource.path));
        }
    }

    /**
     * Disk cache key built from the path's bytes alone.
     */
    public static class LottieCacheKey implements Key {
        private final String path;

        public LottieCacheKey(String path) {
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
