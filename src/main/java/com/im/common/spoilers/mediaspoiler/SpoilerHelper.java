/*
 * Drives a spoiler overlay for one view and offers static helpers that make blurred copies of
 * images. updateSpoiler is the entry point: switching on is immediate, while switching off plays a
 * short reveal in which a widening circle is cut out of the overlay. drawSpoiler paints the
 * particle drawable over bounds and invalidates the view after each draw, so frames keep coming
 * while the overlay is visible. The loading helpers decode a small bitmap through Glide on a
 * background task tagged SPOILER_TAG, blur it, and report back on the main thread.
 */
package com.im.common.spoilers.mediaspoiler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.FileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.bumptech.glide.Glide;
import com.im.chat.chathistorycontent.bean.FaceDetectBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.spoilers.Spoiler;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.components.CubicBezierInterpolator;
import com.lorrotor.utilities.ImageUtilities;

import java.io.File;

public class SpoilerHelper {
    private static final String LOG_TAG = "b";

    private static final String SPOILER_TAG = "spoiler_helper_tp_tag";

    /**
     * Overlay particles are white at 32.5% alpha: (int)(255 × 0.325) = 82.
     */
    private static final float ALPHA_RATIO = 0.325f;

    private final Spoiler spoilerDrawable;
    private final Path clipPath;

    /**
     * A value of 1 means no reveal is in progress; during a reveal it runs from 0 (full overlay)
     * to 1 (overlay fully cut away).
     */
    private float animationProgress = 1.0f;

    private ValueAnimator revealAnimator;

    /**
     * True from applySpoiler until animateReveal starts; drawing also continues while
     * animationProgress is below 1.
     */
    private volatile boolean spoilerEnabled = false;

    private Rect bounds = new Rect();

    private final SpoilerViewCallback callback;


    static {
        // Gives tasks tagged SPOILER_TAG a pool size of 3; both loading helpers tag their work
        // with it.
        TaskRunner.setPoolSize(SPOILER_TAG, 3);
    }

    public SpoilerHelper(SpoilerViewCallback callback) {
        this.callback = callback;
        clipPath = new Path();
        spoilerDrawable = new Spoiler();
        spoilerDrawable.setColor(ColorUtils.setAlphaComponent(Color.WHITE, (int) (Color.alpha(Color.WHITE) * ALPHA_RATIO)));
    }

    public static Bitmap blurBitmap(Bitmap bitmap) {
        // Returns null instead of blurring a null or recycled bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            return ImageUtilities.blurWallpaper(bitmap, 20, true);
        }
        return null;
    }

    public static void loadBlurredBitmap(String filePath, BlurredBitmapCallback callback) {
        // Nothing runs for an empty path or a null callback.
        if (!TextUtils.isEmpty(filePath) && callback != null) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        // The blocking get() runs on the worker thread, and override(86, 86) asks
                        // Glide to decode at that small target size.
                        Bitmap bitmap = Glide.with(ApplicationLoader.getContext()).asBitmap().load(filePath).override(86, 86).submit().get();
                        if (bitmap != null) {
                            Bitmap finalBitmap = ImageUtilities.blurWallpaper(bitmap, 20, true);
                            ApplicationUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalBitmap != null) {
                                        callback.onSuccess10(finalBitmap);
                                    } else {
                                        callback.onFailure();
                                    }
                                }
                            });
                        }
                    } catch (Exception exception) {
                        // Any load or blur exception is logged and reported as onFailure on the
                        // main thread.
                        LogUtils.logException(exception);
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                }
            }.setTag(SPOILER_TAG).start();
        }
    }

    public static void cacheBlurredImage(String filePath, String outputFile, SpoilerImageCallback callback) {
        if (!TextUtils.isEmpty(filePath) && callback != null) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Glide.with(ApplicationLoader.getContext()).asBitmap().load(filePath).override(86, 86).submit().get();
                        if (bitmap != null) {
                            Bitmap finalBitmap = ImageUtilities.blurWallpaper(bitmap, 20, true);
                            if (finalBitmap != null) {
                                // The blurred JPEG is written to outputFile, and its absolute path
                                // is what onSuccess receives.
                                File mOutputFile = ChatImageUtils.writeBitmapToFile(200, finalBitmap, new File(outputFile), Bitmap.CompressFormat.JPEG);
                                ApplicationUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalBitmap != null) {
                                            callback.onSuccess(mOutputFile.getAbsolutePath());
                                        } else {
                                            callback.onFailure();
                                        }
                                    }
                                });
                            }

                        }
                    } catch (Exception exception) {
                        LogUtils.logException(exception);
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                }
            }.setTag(SPOILER_TAG).start();
        }
    }

    /**
     * Picks an existing source for a spoiler preview. Images try the face-blur file when blur is
     * on, then the edited image, then the thumbnail, and finally fall back to the original path
     * without checking it. Videos use the thumbnail if it exists, else the file. Any other type
     * yields null.
     */
    public static String getSpoilerFilePath(VideoImageBean videoImageBean) {
        String filePath = null;
        if (videoImageBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
            FaceDetectBean faceDetectBean = videoImageBean.getFaceDetectBean();
            if (faceDetectBean != null && faceDetectBean.isBlurOn) {
                filePath = faceDetectBean.mBlurFilePath;
            }
            if (!FileUtils.isFileExists(filePath)) {
                filePath = videoImageBean.getmEditImagePath();
                if (!FileUtils.isFileExists(filePath)) {
                    filePath = videoImageBean.getThumbPath();
                    if (!FileUtils.isFileExists(filePath)) {
                        filePath = videoImageBean.getFilePath();
                    }
                }
            }
        }else if (videoImageBean.getFileType() == VideoImageBean.TYPE_VIDEO) {
            if (!TextUtils.isEmpty(videoImageBean.getThumbPath()) && new File(videoImageBean.getThumbPath()).exists()) {
                filePath = videoImageBean.getThumbPath();
            }else {
                filePath = videoImageBean.getFilePath();
            }
        }

        return filePath;
    }

    public static Bitmap captureBlurredView(View view) {
        // Captures the view's current appearance and blurs it with the two-argument overload,
        // unlike the file helpers.
        Bitmap bitmap = ChatViewUtilities.captureViewBitmap(view, true);
        if (bitmap != null) {
            return ImageUtilities.blurWallpaper(bitmap, 20);
        }
        return null;
    }


    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        animationProgress = (float) valueAnimator.getAnimatedValue();
        callback.invalidateView();
    }

    public static void log(String message) {
    }

    private void animateReveal() {
        // Cleared before the animation starts, so drawSpoiler keeps drawing only because
        // animationProgress is below 1.
        spoilerEnabled = false;
        log("mIsSpoiler = " + spoilerEnabled);
        // Progress runs from 0 to 1 over 100 ms with the EASE_BOTH interpolator; each step stores
        // the value and invalidates the view.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(100L);
        revealAnimator = valueAnimator;
        valueAnimator.setInterpolator(CubicBezierInterpolator.EASE_BOTH);
        valueAnimator.addUpdateListener(this::onAnimationUpdate);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled reveal jumps straight to fully revealed.
                animationProgress = 1.0f;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationProgress = 1.0f;
                // Subscribers hear about the off state only once the reveal has finished.
                callback.onSpoilerStateChanged(spoilerEnabled);
                callback.invalidateView();
            }
        });
        valueAnimator.start();
    }

    private void applySpoiler() {
        // If a reveal is still running, cancel() also fires onAnimationEnd, which reports the
        // still-false state before the true state below.
        if (revealAnimator != null) {
            revealAnimator.cancel();
            revealAnimator = null;
        }
        spoilerEnabled = true;
        log("mIsSpoiler = " + spoilerEnabled);
        // Progress 0 means the full overlay with no clip hole.
        animationProgress = 0.0f;
        callback.onSpoilerStateChanged(spoilerEnabled);
        callback.invalidateView();
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean isSpoilerEnabled() {
        return spoilerEnabled;
    }

    public void drawSpoiler(Canvas canvas) {
        if (spoilerEnabled || animationProgress < 1.0f) {
            canvas.save();
            // While revealing, cut a growing circle out of the spoiler overlay
            if (animationProgress != 0.0f) {
                clipPath.rewind();
                // The radius is the longer side times progress: for 200×100 bounds at 0.5 the hole
                // has radius 100. At 1 the radius exceeds the half-diagonal and clears everything.
                clipPath.addCircle(bounds.centerX(), bounds.centerY(), Math.max(bounds.width(), bounds.height()) * animationProgress, Path.Direction.CW);
                // DIFFERENCE keeps drawing only outside the circle.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            }
            spoilerDrawable.setBounds(bounds);
            spoilerDrawable.draw(canvas);
            canvas.restore();
            // Requesting another frame after each draw keeps the particles animating until the
            // overlay is off and the reveal is done.
            callback.invalidateView();
        }
    }


    public void setBounds(Rect bounds) {
        // Keeps the caller's Rect object, not a copy; the image views pass a new Rect on each
        // layout.
        this.bounds = bounds;
    }

    public void updateSpoiler(boolean spoilerOn) {
        // Requests for the state already in effect are ignored.
        if (spoilerOn != spoilerEnabled) {
            if (spoilerOn) {
                applySpoiler();
            } else {
                animateReveal();
            }
        }
    }


    public interface SpoilerImageCallback {
        void onFailure();

        void onSuccess(String fileName);
    }

    public interface BlurredBitmapCallback {
        void onFailure();

        void onSuccess10(Bitmap bitmap);
    }


    public interface SpoilerViewCallback {
        void invalidateView();

        void onSpoilerStateChanged(boolean isOn);
    }
}
