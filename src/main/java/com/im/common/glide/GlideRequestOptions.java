/*
 * Glide request-options subclass whose static factories start a fresh options object with one
 * setting, and whose overrides narrow each chained call's return type so chains stay typed as this
 * class. Six no-argument factories instead hand out a lazily built shared instance. These are made
 * with autoClone, so any further call on them works on a copy and the shared instance keeps its
 * single setting. The overrides add no behaviour: each delegates to RequestOptions and casts the
 * result.
 */
package com.im.common.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Each cached field is filled on its first request and reused after that. The six fields back
     * the six no-argument factories.
     */
    private static GlideRequestOptions fitCenterInstance;
    private static GlideRequestOptions dontTransformInstance;
    private static GlideRequestOptions dontAnimateInstance;
    private static GlideRequestOptions centerCropInstance;
    private static GlideRequestOptions noAnimationInstance;
    private static GlideRequestOptions centerInsideInstance;

    @CheckResult
    @NonNull
    public static GlideRequestOptions transformOf(@NonNull Transformation<Bitmap> transformation) {
        // Each non-cached factory builds a new instance per call, so callers may change the result
        // freely. The bitmap transformation set here is marked as required.
        return new GlideRequestOptions().transform(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions priorityOf(@NonNull Priority priority) {
        return new GlideRequestOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions dontAnimateOptions() {
        if (dontAnimateInstance == null) {
            // autoClone locks this instance, so every later setter returns a modified clone and
            // callers can never change the shared instance.
            dontAnimateInstance = new GlideRequestOptions().dontAnimate().autoClone();
        }
        return dontAnimateInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions dontTransformOptions() {
        if (dontTransformInstance == null) {
            dontTransformInstance = new GlideRequestOptions().dontTransform().autoClone();
        }
        return dontTransformInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions signatureOf(@NonNull Key signature) {
        return new GlideRequestOptions().signature(signature);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions centerCropOptions() {
        if (centerCropInstance == null) {
            centerCropInstance = new GlideRequestOptions().centerCrop().autoClone();
        }
        return centerCropInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sizeMultiplierOf(@FloatRange(from = 0.0d, to = 1.0d) float sizeMultiplier) {
        // Glide rejects values outside 0 to 1 with IllegalArgumentException. For example, 0.5
        // against a 400 by 300 target loads at 200 by 150.
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions skipMemoryCacheOf(boolean skipMemoryCache) {
        // Passing true bypasses the memory cache for loads using these options. The disk cache is
        // governed separately, through diskCacheStrategyOf.
        return new GlideRequestOptions().skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
        // Restricts decoding to the given resource class, for example GifDrawable to force the GIF
        // decode path.
        return new GlideRequestOptions().decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions timeoutOf(@IntRange(from = 0) int timeout) {
        // Timeout in milliseconds for Glide's HTTP fetches.
        return new GlideRequestOptions().timeout(timeout);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return new GlideRequestOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return new GlideRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions compressFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new GlideRequestOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions qualityOf(@IntRange(from = 0, to = 100) int quality) {
        // Applies only when a bitmap is encoded, such as a transformed resource written to disk,
        // on the 0 to 100 scale of Bitmap.compress.
        return new GlideRequestOptions().encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderOf(@DrawableRes int drawableRes) {
        // Shown while the load runs. errorOf covers failure, and the fallback factories cover a
        // null model.
        return new GlideRequestOptions().placeholder(drawableRes);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderDrawableOf(@Nullable Drawable drawable) {
        return new GlideRequestOptions().placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fitCenterOptions() {
        if (fitCenterInstance == null) {
            fitCenterInstance = new GlideRequestOptions().fitCenter().autoClone();
        }
        return fitCenterInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions decodeFormatOf(@NonNull DecodeFormat format) {
        // A preference, not a guarantee. PREFER_RGB_565 uses 2 bytes a pixel against 4 for
        // ARGB_8888, so a 100 by 100 image drops from 40000 to 20000 bytes, though images with
        // alpha may still decode with alpha.
        return new GlideRequestOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions frameTimeOf(@IntRange(from = 0) long frameTime) {
        // Frame position in microseconds for video decoding. For example, 1500000 takes the frame
        // at 1.5 seconds.
        return new GlideRequestOptions().frame(frameTime);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions centerInsideOptions() {
        if (centerInsideInstance == null) {
            centerInsideInstance = new GlideRequestOptions().centerInside().autoClone();
        }
        return centerInsideInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions noAnimationOptions() {
        // Same setting as dontAnimateOptions but cached in its own field, so the two factories
        // return two distinct objects with the same setting.
        if (noAnimationInstance == null) {
            noAnimationInstance = new GlideRequestOptions().dontAnimate().autoClone();
        }
        return noAnimationInstance;
    }

    @CheckResult
    @NonNull
    public static <T> GlideRequestOptions optionOf(@NonNull Option<T> option, @NonNull T value) {
        // Sets any keyed option, with the value type fixed by the option's type parameter.
        return new GlideRequestOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions errorOf(int errorId) {
        return new GlideRequestOptions().error(errorId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions overrideOf(int width, int height) {
        // Fixes the decode size instead of using the target's. For example, overrideOf(200, 100)
        // decodes to fit 200 by 100 pixels whatever the view size.
        return new GlideRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fallbackResOf(@DrawableRes int fallbackId) {
        // Shown when the model is null, taking precedence there over the error drawable.
        return new GlideRequestOptions().fallback(fallbackId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fallbackDrawableOf(@Nullable Drawable fallbackDrawable) {
        return new GlideRequestOptions().fallback(fallbackDrawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority priority) {
        // Each override returns super's result cast to this class. RequestOptions returns this
        // instance or a clone of it, and a clone keeps the runtime class, so the cast holds.
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions signature(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions circleCrop() {
        // Crops to a circle. Unlike most settings here, this class has no static factory for it.
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0d, to = 1.0d) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Glide's clone returns a copy that is neither locked nor auto-cloning, so it can be
        // changed even when taken from a cached instance.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        // Theme used when Glide resolves drawables from resource ids, such as placeholders.
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions disallowHardwareConfig() {
        // Keeps Glide from decoding into hardware bitmaps, whose pixels cannot be read or drawn in
        // software.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions timeout(@IntRange(from = 0) int timeout) {
        return (GlideRequestOptions) super.timeout(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Controls whether source data, the transformed resource, both or neither are written to
        // and read from the disk cache.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces any earlier transformation rather than adding to it; use the varargs form to
        // chain several.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    /**
     * With several transformations, they are combined into one and applied in the order given. A
     * single one goes through the one-argument path, and none leaves the options unchanged.
     */
    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transform(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions useAnimationPool(boolean isTransformationAllowed) {
        return (GlideRequestOptions) super.useAnimationPool(isTransformationAllowed);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        // Lets the load run on Glide's unlimited source pool rather than the two-thread source
        // executor set in ImAppGlideModule.
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fallback(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    @Override
    @NonNull
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions onlyRetrieveFromCache(boolean isLazyLoadingEnabled) {
        // When true, the load succeeds only from cache and fails instead of fetching the source.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(isLazyLoadingEnabled);
    }

    /**
     * Unlike the required variants, optional transformations let resource types with no matching
     * transformation load untransformed instead of failing.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int errorId) {
        // The single value is used as both width and height, so override(300) matches
        // override(300, 300).
        return (GlideRequestOptions) super.override(errorId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@DrawableRes int fallbackId) {
        return (GlideRequestOptions) super.placeholder(fallbackId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@Nullable Drawable fallbackDrawable) {
        return (GlideRequestOptions) super.placeholder(fallbackDrawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        // Copies the settings that other has set onto these options and leaves the rest unchanged.
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    @NonNull
    public GlideRequestOptions autoClone() {
        // Locks these options so every later setter works on a clone. The cached factories rely on
        // this.
        return (GlideRequestOptions) super.autoClone();
    }
}
