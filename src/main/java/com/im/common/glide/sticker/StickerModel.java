/*
 * Turns a sticker into a downloaded file path and decodes that file into an animated resource. The
 * loader builds a sticker cache key and a fetcher that downloads the sticker through the global
 * sticker loader. The fetcher then passes on a StickerModel holding the sticker and its local
 * path. Three decoders test that path: one for Lottie or tgs files, one for webm stickers and one
 * for WebP or APNG frame sequences, and each is gated by its own decoder option. The shared option
 * that disables all animation stops both the loader and the Lottie decoder.
 */
package com.im.common.glide.sticker;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aimage.apng.decode.ApngDecoder;
import com.aimage.apng.decode.ApngFrameSeqDecoder;
import com.aimage.frame.decode.FrameSeqDecoder;
import com.aimage.frame.loader.FileLoader;
import com.aimage.webp.decode.WebpFrameSeqDecoder;
import com.aimage.webp.decode.WebpParser;
import com.zenlenix.utils.AppFileUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.common.glide.aimage.AImageDecoderOptions;
import com.im.common.glide.aimage.AnimatedStickerSource;
import com.im.common.glide.aimage.ByteBufferFrameDecoder;
import com.im.common.glide.aimage.LottieModel;
import com.im.common.glide.aimage.LottieResourceDecoder;
import com.im.common.glide.aimage.WebmModel;
import com.im.common.glide.aimage.WebmResource;
import com.lorrotor.utilities.ImageUtilities;

import java.io.IOException;

/**
 * Downloaded sticker file used as the model for the animated sticker decoders.
 */
public class StickerModel {
    /**
     * The sticker this file belongs to; path is the local file that each decoder reads.
     */
    private StickerInfo info;
    private String path;

    public StickerModel(StickerInfo info, String path) {
        this.info = info;
        this.path = path;
    }

    /**
     * Creates the sticker-to-model loader; it holds no resources, so teardown does nothing.
     */
    public static class StickerModelLoaderFactory implements ModelLoaderFactory<StickerInfo, StickerModel> {

        @NonNull
        @Override
        public ModelLoader<StickerInfo, StickerModel> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new StickerModelLoader();
        }

        @Override
        public void teardown() {
            //nothing.
        }
    }

    public static class StickerModelLoader implements ModelLoader<StickerInfo, StickerModel> {

        @Nullable
        @Override
        public LoadData<StickerModel> buildLoadData(@NonNull StickerInfo sticker, int width, int height,
                                                    @NonNull Options options) {
            // When all animation is disabled, no load data is built, so this loader supplies
            // nothing for the request.
            Boolean disableAnimation = options.get(AImageDecoderOptions.disableAllAnimation);
            if (Boolean.TRUE.equals(disableAnimation)) {
                return null;
            }
            StickerCacheKey key = new StickerCacheKey(sticker);
            // The key is both the cache key and the model whose sticker the fetcher downloads.
            return new LoadData<>(key, new StickerModelFetcher(key));
        }

        @Override
        public boolean handles(@NonNull StickerInfo sticker) {
            return true;
        }
    }

    public static class StickerModelFetcher implements DataFetcher<StickerModel> {
        private final StickerCacheKey model;

        public StickerModelFetcher(StickerCacheKey model) {
            this.model = model;
        }

        /**
         * Fails when the download reports no success or the path is not on disk; otherwise it
         * wraps the key's sticker together with the path. Nothing is opened here, so cleanup has
         * nothing to close.
         */
        private void notifyResult(DataCallback<? super StickerModel> callback,
                                  StickerInfo sticker, Boolean success, String path) {
            if (!success || !AppFileUtils.pathExists(path)) {
                callback.onLoadFailed(new GlideException("Download failed."));
                return;
            }

            try {
                callback.onDataReady(new StickerModel(model.getInfo(), path));
            } catch (Exception e) {
                // Any exception thrown from the data callback becomes a load failure, using a
                // fixed text when the exception has no message.
                String errMsg =
                        TextUtils.isEmpty(e.getMessage()) ? "Download failed" : e.getMessage();
                callback.onLoadFailed(new GlideException(errMsg));
            }
        }

        @NonNull
        @Override
        public Class<StickerModel> getDataClass() {
            return StickerModel.class;
        }

        @Override
        public void cleanup() {
            //nothing
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }

        @Override
        public void cancel() {
            // No-op.
        }

        @Override
        public void loadData(@NonNull Priority priority,
                             @NonNull DataCallback<? super StickerModel> callback) {
            // Uses the same download entry point as the stream fetcher, but keeps only the path
            // and opens no stream.
            GlobalStickerLoader.downloadSticker(model.getInfo(),
                    (sticker, success, path) -> notifyResult(callback, sticker, success, path));
        }
    }

    public static class LottieStickerDecoder implements ResourceDecoder<StickerModel, AnimatedStickerSource> {

        @Nullable
        @Override
        public Resource<AnimatedStickerSource> decode(@NonNull StickerModel model, int width, int height, @NonNull Options options)
                throws IOException {
            // Wraps the file path in a Lottie model sized to the requested width and height.
            return new LottieResourceDecoder.LottieResourceHolder(new AnimatedStickerSource(new LottieModel(model.path), width, height));
        }

        @Override
        public boolean handles(@NonNull StickerModel model, @NonNull Options options)
                throws IOException {
            // The global switch is checked first and overrides the Lottie option.
            Boolean animationDisabled = options.get(AImageDecoderOptions.disableAllAnimation);
            if (Boolean.TRUE.equals(animationDisabled)) {
                return false;
            }
            Boolean lottieDisabled = options.get(AImageDecoderOptions.disableLottieAnimation);
            // Lottie is used only when its option reads false, so a null option counts as
            // disabled. The file must then look like a Lottie or tgs file.
            return Boolean.FALSE.equals(lottieDisabled) && (ImageUtilities.isLottieFile(model.path) || LottieModel.LottieModelLoader.isTgsFile(model.path));
        }
    }

    public static class WebmStickerDecoder implements ResourceDecoder<StickerModel, WebmResource> {

        @Nullable
        @Override
        public Resource<WebmResource> decode(@NonNull StickerModel model, int width, int height, @NonNull Options options)
                throws IOException {
            return new WebmResource.WebmResourceHolder(new WebmResource(new WebmModel(model.path), width, height));
        }

        @Override
        public boolean handles(@NonNull StickerModel model, @NonNull Options options)
                throws IOException {
            Boolean webmDisabled = options.get(AImageDecoderOptions.disableWebmAnimation);
            // Only the webm option is checked here, and a null value counts as disabled; the
            // all-animation switch is handled by the loader returning no load data.
            return Boolean.FALSE.equals(webmDisabled) && ImageUtilities.isWebmSticker(model.path);
        }
    }

    public static class FrameSeqStickerDecoder implements ResourceDecoder<StickerModel, FrameSeqDecoder> {

        @Nullable
        @Override
        public Resource<FrameSeqDecoder> decode(@NonNull StickerModel model, int width, int height, @NonNull Options options)
                throws IOException {
            final FrameSeqDecoder dec;
            FileLoader source = new FileLoader(model.path);

            // WebP is tested before APNG, so a file that passes both checks is decoded as WebP.
            // Any other file yields null, meaning no resource.
            if (WebpParser.isWebp(model.path)) {
                dec = new WebpFrameSeqDecoder(source, null);
            } else if (ApngDecoder.isApng(model.path)) {
                dec = new ApngFrameSeqDecoder(source, null);
            } else {
                return null;
            }
            // The resource size is the file's byte length narrowed to int.
            return new ByteBufferFrameDecoder.FrameDecoderResource(dec, (int) AppFileUtils.getFileSize(model.path));
        }

        @Override
        public boolean handles(@NonNull StickerModel model, @NonNull Options options)
                throws IOException {
            // && binds tighter than ||, so this reads as (WebP enabled and the file is WebP) or
            // (APNG enabled and the file is APNG). A null option disables its format.
            return Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableWebpAnimation)) && WebpParser.isWebp(model.path) ||
                    Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableApngAnimation)) && ApngDecoder.isApng(model.path);
        }
    }
}
