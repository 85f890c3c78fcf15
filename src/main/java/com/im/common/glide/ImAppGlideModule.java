/*
 * Glide app module that sizes the memory cache and bitmap pool by device performance class, limits
 * source work to two threads, and registers loaders, decoders and transcoders for Lottie, WebM,
 * stickers, location attachments, PDFs and frame-sequence images. Glide calls applyOptions while
 * building the singleton and registerComponents after that, so the bitmap pool handed to
 * FrameBitmapTranscoder is the one chosen in applyOptions.
 */
package com.im.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.pdf.PdfBitmapDecoder;
import app.pdf.PdfModelLoader;
import app.pdf.PdfSource;

import com.aimage.frame.decode.FrameSeqDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.AppGlideModule;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.common.glide.aimage.AImageWebmDecoder;
import com.im.common.glide.aimage.AnimatedStickerSource;
import com.im.common.glide.aimage.ByteBufferFrameDecoder;
import com.im.common.glide.aimage.FrameBitmapTranscoder;
import com.im.common.glide.aimage.FrameDrawableTranscoder;
import com.im.common.glide.aimage.LottieDrawableTranscoder;
import com.im.common.glide.aimage.LottieModel;
import com.im.common.glide.aimage.LottieResourceDecoder;
import com.im.common.glide.aimage.StreamFrameDecoder;
import com.im.common.glide.aimage.WebmDrawableTranscoder;
import com.im.common.glide.aimage.WebmModel;
import com.im.common.glide.aimage.WebmResource;
import com.im.common.glide.location.LocationModelLoader;
import com.im.common.glide.sticker.StickerModel;
import com.im.common.glide.sticker.StickerStreamLoader;
import com.lorrotor.components.AnimatedFileDrawable;
import com.lorrotor.components.RLottieDrawable;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.InputStream;
import java.nio.ByteBuffer;

@GlideModule(glideName = "GlideLoader")
public class ImAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Larger caches for devices with a higher performance class
        if (BaseAndroidUtilities.getDevicePerformanceClass() == 2) {
            // Sizes are in bytes. In every tier the bitmap pool is 5242880 bytes larger than the
            // memory cache; here, for example, it is 57671680 against 52428800.
            builder.setMemoryCache(new LruResourceCache(52428800L));
            builder.setBitmapPool(new LruBitmapPool(57671680L));
        } else if (BaseAndroidUtilities.getDevicePerformanceClass() == 1) {
            builder.setMemoryCache(new LruResourceCache(41943040L));
            builder.setBitmapPool(new LruBitmapPool(47185920L));
        } else {
            // Any class other than 2 or 1, unknown values included, gets the smallest sizes.
            builder.setMemoryCache(new LruResourceCache(31457280L));
            builder.setBitmapPool(new LruBitmapPool(36700160L));
        }
        // Two source threads cap concurrent source fetches and decodes at two. DEFAULT keeps
        // Glide's stock handling of uncaught throwables.
        builder.setSourceExecutor(GlideExecutor.newSourceExecutor(2, "glide", GlideExecutor.UncaughtThrowableStrategy.DEFAULT));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);

        // append places each entry after Glide's built-in ones, so where a built-in loader or
        // decoder handles the same types, it is tried first.
        registry.append(String.class, LottieModel.class, new LottieModel.LottieModelLoaderFactory());
        registry.append(String.class, WebmModel.class, new WebmModel.WebmModelLoaderFactory());
        registry.append(StickerInfo.class, InputStream.class, new StickerStreamLoader.StickerStreamLoaderFactory());
        registry.append(StickerInfo.class, StickerModel.class, new StickerModel.StickerModelLoaderFactory());
        registry.append(LocationAttachment.class, InputStream.class, new LocationModelLoader.LocationModelLoaderFactory());
        registry.append(PdfSource.class, PdfSource.class, new PdfModelLoader.Factory());

        // Registered in the "Bitmap" bucket alongside Glide's own bitmap decoders, so a PdfSource
        // can be requested as a Bitmap.
        registry.append("Bitmap", PdfSource.class, Bitmap.class, new PdfBitmapDecoder());

        // One instance serves ByteBuffer data directly and InputStream data through
        // StreamFrameDecoder.
        ByteBufferFrameDecoder byteBufferDecoder = new ByteBufferFrameDecoder();
        registry.append(InputStream.class, FrameSeqDecoder.class, new StreamFrameDecoder(byteBufferDecoder));
        registry.append(LottieModel.class, AnimatedStickerSource.class, new LottieResourceDecoder());
        registry.append(WebmModel.class, WebmResource.class, new AImageWebmDecoder());
        registry.append(ByteBuffer.class, FrameSeqDecoder.class, byteBufferDecoder);
        // A StickerModel has three decoders, to FrameSeqDecoder, AnimatedStickerSource and
        // WebmResource. Glide can use only a path whose resource has a transcoder to the requested
        // class, so the transcoders below tie each path to its output.
        registry.append(StickerModel.class, FrameSeqDecoder.class, new StickerModel.FrameSeqStickerDecoder());
        registry.append(StickerModel.class, AnimatedStickerSource.class, new StickerModel.LottieStickerDecoder());
        registry.append(StickerModel.class, WebmResource.class, new StickerModel.WebmStickerDecoder());

        registry.register(FrameSeqDecoder.class, Drawable.class, new FrameDrawableTranscoder());
        // For example, a String requested as RLottieDrawable goes through the LottieModel loader,
        // then LottieResourceDecoder to AnimatedStickerSource, then this transcoder.
        registry.register(AnimatedStickerSource.class, RLottieDrawable.class, new LottieDrawableTranscoder());
        // Given glide's bitmap pool, which is the LruBitmapPool chosen in applyOptions.
        registry.register(FrameSeqDecoder.class, Bitmap.class, new FrameBitmapTranscoder(glide.getBitmapPool()));
        registry.register(WebmResource.class, AnimatedFileDrawable.class, new WebmDrawableTranscoder());
    }
}
