/*
 * Lottie view that shows a typing indicator: request type 1 plays the uploading.json animation,
 * and any other type plays inputting.json, with types other than 2 logged. Each asset is parsed on
 * a worker thread and, once parsed, cached in static fields shared by all instances, so a later
 * request plays it immediately. animType holds the latest request, and a finished load is applied
 * only if it still matches and the view is attached; onAttachedToWindow retries a request left
 * unapplied. Every loaded composition is tinted with one color fixed at construction.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.LottieProperty;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;

import java.util.List;

public class TypingAnimView extends LottieAnimationView {

    private static final String TAG = TypingAnimView.class.getSimpleName();
    private static final String workerThreadName = TAG + "-work-thread";
    /**
     * Process-wide caches, filled under uploadLock and inputLock with a second null check, so
     * views racing to load the same asset parse it only once.
     */
    private static volatile LottieComposition uploadingComposition;
    private static volatile LottieComposition inputtingComposition;
    private static Object inputLock=new Object();
    private static Object uploadLock=new Object();
    /**
     * Per-view flags that stop one view from starting a second load thread for the same asset
     * while one is running; they are reset in finally, so a failed load can be retried.
     */
    private volatile boolean inputLoading;
    private volatile boolean uploadLoading;
    private volatile boolean attached;

    /**
     * 0 until the first request, afterwards 1 or 2; worker threads read it to drop stale loads.
     */
    private volatile int animType;

    /**
     * @description 构造方法
     */
    public TypingAnimView(Context context) {
        this(context, null);
    }

    private void initColor(Context context, AttributeSet attributeSet) {
        int color = AppearanceManager.getThemeColor(CurrentUser.getUserId());
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TypingAnimView);
            // Index 0 of the TypingAnimView styleable, when set in XML, overrides the current
            // user's theme color.
            color = typedArray.getColor(0, color);
            typedArray.recycle();
        }
        final int finalColor = color;
        // The listener fires on every composition load, so switching between the two animations
        // keeps the tint.
        addLottieOnCompositionLoadedListener(composition -> applyColorFilter(finalColor, composition));
    }

    private void applyColorFilter(final int color, LottieComposition composition) {
        // The "**" key path matches every layer, so each layer's COLOR is replaced by the fixed
        // color.
        List<KeyPath> keyPathList = resolveKeyPath(new KeyPath("**"));
        for (KeyPath keyPath : keyPathList) {
            addValueCallback(keyPath, LottieProperty.COLOR, frameInfo -> color);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // A request made while detached was not applied; apply it now.
        if (animType != 0 && getComposition() == null) {
            playTypingAnimation(animType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    public void playTypingAnimation(int msgType) {
        if (msgType == 1) {
            animType = 1;
            if (uploadingComposition == null) {
                // A load for this view is already running and will apply the animation itself if
                // type 1 is still current.
                if (uploadLoading) {
                    return;
                }

                uploadLoading = true;
                new Thread(workerThreadName) {
                    @Override
                    public void run() {
                        try {
                            // Skips parsing if the type switched before the thread ran.
                            if (animType == 1) {
                                if (uploadingComposition==null){
                                    synchronized (uploadLock) {
                                        if (uploadingComposition==null){
                                            uploadingComposition = LottieCompositionFactory.fromAssetSync(BaseApplication.getInstance(), "uploading.json").getValue();
                                        }
                                    }
                                }

                                // Checked here and again on the main thread because the view can
                                // detach, or the type can change, between posting and running. For
                                // example, a type 1 request followed by a type 2 request before
                                // parsing ends leaves the uploading composition cached but not
                                // shown.
                                if (attached && animType == 1) {
                                    ApplicationUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (attached && animType == 1) {
                                                setComposition(uploadingComposition);
                                                playAnimation();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.error(TAG, "playAnimation upload run: exception " + e.getMessage());
                        } finally {
                            uploadLoading = false;
                        }
                    }
                }.start();
                return;
            } else {
                setComposition(uploadingComposition);
            }
        } else {
            // Unknown types fall back to the input animation instead of being rejected.
            if (msgType != 2) {
                LogUtils.error(TAG, "playAnimation: unknown type " + msgType + " default input");
            }
            animType = 2;
            if (inputtingComposition == null) {
                if (inputLoading) {
                    return;
                }

                inputLoading = true;
                new Thread(workerThreadName) {
                    @Override
                    public void run() {
                        try {
                            if (animType == 2) {
                                if (inputtingComposition==null) {
                                    synchronized (inputLock) {
                                        if (inputtingComposition==null) {
                                            inputtingComposition = LottieCompositionFactory.fromAssetSync(BaseApplication.getInstance(), "inputting.json").getValue();
                                        }
                                    }
                                }

                                if (attached && animType == 2) {
                                    ApplicationUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (attached && animType == 2) {
                                                setComposition(inputtingComposition);
                                                playAnimation();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.error(TAG, "playAnimation input run: exception " + e.getMessage());
                        } finally {
                            inputLoading = false;
                        }
                    }
                }.start();
                return;
            } else {
                setComposition(inputtingComposition);
            }
        }
        // Reached only when the composition was already cached and was set synchronously above.
        playAnimation();
    }

    /**
     * @description 构造方法
     */
    public TypingAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @description 构造方法
     */
    public TypingAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initColor(context, attrs);
    }

    /**
     * Stops the typing animation that playTypingAnimation started.
     */
    public void stopTypingAnimation() {
        // Only playback is cancelled; animType and the composition stay, so reattaching does not
        // restart the animation, because getComposition is no longer null.
        cancelAnimation();
    }

    /**
     * Compact mode crops the animation's empty margins so it fills a small slot such as the chat
     * title's; otherwise the whole animation is fitted in (the default).
     */
    public void setCompactMode(boolean compact) {
        setScaleType(compact ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

}
