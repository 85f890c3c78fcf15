package com.lorrotor.components;

import android.view.View;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.lorrotor.utilities.BitmapsCache;
import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated sticker: the Lottie animation of a file (or of its already unpacked JSON), drawn by the
 * Lottie library, sized to the given width and height and redrawing the views it is shown in.
 */
public class RLottieDrawable extends LottieDrawable {
    private final List<WeakReference<View>> parentViews = new ArrayList<>();
    /**
     * Redraws every parent view. A drawable holds its callback only weakly, so it is kept here.
     */
    private final Callback parentCallback = new Callback() {
        @Override
        public void invalidateDrawable(android.graphics.drawable.Drawable who) {
            for (WeakReference<View> ref : parentViews) {
                View parent = ref.get();
                if (parent != null) {
                    parent.invalidate();
                }
            }
        }

        @Override
        public void scheduleDrawable(android.graphics.drawable.Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(android.graphics.drawable.Drawable who, Runnable what) {
        }
    };
    private final int width;
    private final int height;

    public RLottieDrawable(File file, int width, int height, BitmapsCache.CacheOptions options, boolean limitFps) {
        this(file, null, width, height, options, limitFps, null, 0);
    }

    /** json is the unpacked animation when the file holds it compressed; null reads the file itself. */
    public RLottieDrawable(File file, String json, int width, int height, BitmapsCache.CacheOptions options,
                           boolean limitFps, int[] colorReplacement, int fitzModifier) {
        this.width = width;
        this.height = height;
        try {
            LottieResult<com.airbnb.lottie.LottieComposition> result = json != null
                    ? LottieCompositionFactory.fromJsonStringSync(json, file.getPath())
                    : LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(file), file.getPath());
            if (result.getValue() != null) {
                setComposition(result.getValue());
            } else if (result.getException() != null) {
                LogUtils.logException(result.getException());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** 1 repeats the animation forever, anything else plays it once. */
    public void setAutoRepeat(int autoRepeat) {
        setRepeatCount(autoRepeat == 1 ? INFINITE : 0);
    }

    /** Frames are drawn by the library as they come, so a single frame is always allowed. */
    public void setAllowDecodeSingleFrame(boolean allow) {
    }

    public void addParentView(View view) {
        parentViews.add(new WeakReference<>(view));
        setCallback(parentCallback);
    }

    public void addParentView(Object receiver) {
        if (receiver instanceof View) {
            addParentView((View) receiver);
        }
    }

    public void recycle() {
        stop();
        clearComposition();
        parentViews.clear();
    }
}
