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

/**
 * RequestOptions subclass whose overrides only narrow the return type to GlideRequestOptions, so a
 * chain of calls keeps this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Shared instances for the no-argument factories, built on the first call and returned to
     * every later caller.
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
        // Factories that take an argument build a new instance on every call.
        return new GlideRequestOptions().P0(transformation);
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
            dontAnimateInstance = new GlideRequestOptions().k().j();
        }
        return dontAnimateInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions dontTransformOptions() {
        if (dontTransformInstance == null) {
            dontTransformInstance = new GlideRequestOptions().l().j();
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
            centerCropInstance = new GlideRequestOptions().m().j();
        }
        return centerCropInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sizeMultiplierOf(@FloatRange(from = 0.0d, to = 1.0d) float sizeMultiplier) {
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions skipMemoryCacheOf(boolean skipMemoryCache) {
        return new GlideRequestOptions().M0(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
        return new GlideRequestOptions().decode(resourceClass);
    }

    /**
     * The IntRange is a lint check. A negative timeout is not rejected here.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions timeoutOf(@IntRange(from = 0) int timeout) {
        return new GlideRequestOptions().O0(timeout);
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

    /**
     * Quality 0..100 is checked by lint only and is passed straight to v.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions qualityOf(@IntRange(from = 0, to = 100) int quality) {
        return new GlideRequestOptions().v(quality);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderOf(@DrawableRes int drawableRes) {
        return new GlideRequestOptions().w(drawableRes);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderDrawableOf(@Nullable Drawable drawable) {
        return new GlideRequestOptions().x(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fitCenterOptions() {
        if (fitCenterInstance == null) {
            fitCenterInstance = new GlideRequestOptions().B().j();
        }
        return fitCenterInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions decodeFormatOf(@NonNull DecodeFormat format) {
        return new GlideRequestOptions().format(format);
    }

    /**
     * The value goes on to frame, whose parameter is named frameTimeMicros.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions frameTimeOf(@IntRange(from = 0) long frameTime) {
        return new GlideRequestOptions().frame(frameTime);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions centerInsideOptions() {
        if (centerInsideInstance == null) {
            centerInsideInstance = new GlideRequestOptions().r().j();
        }
        return centerInsideInstance;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions noAnimationOptions() {
        if (noAnimationInstance == null) {
            noAnimationInstance = new GlideRequestOptions().s().j();
        }
        return noAnimationInstance;
    }

    @CheckResult
    @NonNull
    public static <T> GlideRequestOptions optionOf(@NonNull Option<T> option, @NonNull T value) {
        // A null value is flagged by lint through NonNull, not rejected here.
        return new GlideRequestOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions errorOf(int errorId) {
        return new GlideRequestOptions().z0(errorId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions overrideOf(int width, int height) {
        return new GlideRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fallbackResOf(@DrawableRes int fallbackId) {
        return new GlideRequestOptions().B0(fallbackId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fallbackDrawableOf(@Nullable Drawable fallbackDrawable) {
        return new GlideRequestOptions().C0(fallbackDrawable);
    }

    /**
     * Each override below casts the superclass result. The cast holds only while the superclass
     * returns an instance of this class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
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
    public GlideRequestOptions l() {
        return (GlideRequestOptions) super.l();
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
    public GlideRequestOptions m() {
        return (GlideRequestOptions) super.m();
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
        // The cast holds when super.clone() keeps the runtime class, as Object.clone does.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions M0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.M0(skipMemoryCache);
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
        // A null theme is accepted, as annotated.
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions p() {
        return (GlideRequestOptions) super.p();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions O0(@IntRange(from = 0) int timeout) {
        return (GlideRequestOptions) super.O0(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions P0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.P0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions r() {
        return (GlideRequestOptions) super.r();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions S0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.S0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions s() {
        return (GlideRequestOptions) super.s();
    }

    /**
     * SafeVarargs is allowed only on final, static or private methods, so this override and V0 are
     * final and cannot be overridden again.
     */
    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions U0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.U0(transformations);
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
    public final GlideRequestOptions V0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.V0(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions W0(boolean isTransformationAllowed) {
        return (GlideRequestOptions) super.W0(isTransformationAllowed);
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
    public GlideRequestOptions X0(boolean isTransformationRequired) {
        return (GlideRequestOptions) super.X0(isTransformationRequired);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions v(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequestOptions) super.v(quality);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions w(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.w(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions x(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.x(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions z(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.z(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions A(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.A(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions B() {
        return (GlideRequestOptions) super.B();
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
    public GlideRequestOptions o0() {
        return (GlideRequestOptions) super.o0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions p0(boolean isLazyLoadingEnabled) {
        return (GlideRequestOptions) super.p0(isLazyLoadingEnabled);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions q0() {
        return (GlideRequestOptions) super.q0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions r0() {
        return (GlideRequestOptions) super.r0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions s0() {
        return (GlideRequestOptions) super.s0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions t0() {
        return (GlideRequestOptions) super.t0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions w0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.w0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions y0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.y0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions z0(int errorId) {
        return (GlideRequestOptions) super.z0(errorId);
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
    public GlideRequestOptions B0(@DrawableRes int fallbackId) {
        return (GlideRequestOptions) super.B0(fallbackId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions C0(@Nullable Drawable fallbackDrawable) {
        return (GlideRequestOptions) super.C0(fallbackDrawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    @NonNull
    public GlideRequestOptions j() {
        return (GlideRequestOptions) super.j();
    }
}
