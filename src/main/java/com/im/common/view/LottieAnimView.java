/*
 * Plays Lottie animations loaded by asset name, keeps parsed compositions in a per-view map, and
 * can tint every layer with the user's theme color. setAnimationKey calls loadCompositionAsync,
 * which either applies a cached composition at once or parses the asset on a worker thread and
 * hands the result back on the main thread. refreshIfCurrent then starts playback. animationKey
 * holds the latest requested name, and both the apply step and playback check it, so an older load
 * that finishes late never replaces a newer one.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.MainThread;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带composition缓存的LottieAnimationView，可按主题色为动画着色
 */
public class LottieAnimView extends LottieAnimationView {

    /**
     * Keyed by asset name and written only on the main thread after a background load. It belongs
     * to this view instance, so other instances parse the same asset again.
     */
    private final Map<String, LottieComposition> compositionCache = new ConcurrentHashMap<>();

    private boolean cacheEnabled;
    /**
     * Name of the most recently requested animation. A load whose name no longer matches it when
     * it completes is cached but not shown.
     */
    private String animationKey;

    public LottieAnimView(Context context) {
        this(context, null);
    }

    public LottieAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        parseAttributes(attrs);
    }

    public LottieAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray array = null;
        boolean needUpdateColor = true;
        try {
            array = getContext().obtainStyledAttributes(attrs, R.styleable.LottieAnimView);
            // Index 0 is the cache switch and index 1 is the tint switch, and both default to
            // true. If reading throws, cacheEnabled keeps its field default of false while tinting
            // stays on.
            cacheEnabled = array.getBoolean(0, true);
            needUpdateColor = array.getBoolean(1, true);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }

        if (needUpdateColor) {
            // Tinting waits for a loaded composition because key paths are resolved against the
            // composition's layers.
            addLottieOnCompositionLoadedListener(this::applyColorFilter);
        }
    }

    /**
     * The frame info is ignored. Every color lookup returns the theme color from the current
     * user's settings, read at the time of the lookup.
     */
    private static Integer resolveColor(LottieFrameInfo<Integer> frameInfo) {
        return SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    }

    /**
     * Matches every key path with the "**" wildcard and attaches a COLOR value callback to each
     * one, so every color the animation asks for comes from resolveColor instead of the file.
     */
    private void applyColorFilter(LottieComposition lottieComposition) {
        for (KeyPath keyPath : resolveKeyPath(new KeyPath("**"))) {
            addValueCallback(keyPath, LottieProperty.COLOR, frameInfo -> {
                return resolveColor(frameInfo);
            });
        }
    }

    /**
     * 为该View设置动画并异步加载，加载完成后若仍为当前动画且View已attach，则调用I()
     *
     * @param animKey 动画名称
     */
    @MainThread
    public void setAnimationKey(String animKey) {
        loadCompositionAsync(animKey, () -> {
            refreshIfCurrent(animKey);
        });
    }

    public void loadCompositionAsync(String animKey, CallbackUtils.VoidCallback callback) {
        // Set before the cache check so that any load started earlier can tell it has been
        // superseded.
        animationKey = animKey;
        LottieComposition composition = compositionCache.get(animKey);
        if (composition != null) {
            setComposition(composition);
            // Even on a cache hit the callback is posted instead of run inline, so callers see the
            // same ordering as with a background load.
            ApplicationUtil.postToMain(() -> runCallback(callback));
            return;
        }

        new TaskRunner.ThreadTask() {
            // Runs on the main thread. A composition is cached even when it is stale, but it is
            // applied only if its name still matches animationKey. The callback runs in every
            // case, including a failed parse that left composition null.
            private void onLoaded(String animKey, LottieComposition composition, CallbackUtils.VoidCallback callback) {
                if (cacheEnabled && composition != null) {
                    compositionCache.put(animKey, composition);
                }

                // 验证是否loaded完成前animation被替换了
                if (composition != null && TextUtils.equals(animKey, animationKey)) {
                    setComposition(composition);
                }

                CallbackUtils.callVoid(callback);
            }

            @Override
            public void run() {
                // Parses the asset synchronously on the worker thread. getValue() is null when
                // parsing failed, and onLoaded then has nothing to cache or apply.
                LottieComposition newComposition = (LottieComposition) LottieCompositionFactory.fromAssetSync(ApplicationUtil.getContext(), animKey)
                        .getValue();
                ApplicationUtil.postToMain(() -> {
                    onLoaded(animKey, newComposition, callback);
                });
            }
        }.start();
    }

    /**
     * Example: setAnimationKey("a") and then setAnimationKey("b") before "a" finishes. "a" is
     * cached but not applied, and this check sees animationKey equal to "b", so nothing plays.
     * Playback also requires the view to be attached to a window.
     */
    private void refreshIfCurrent(String animKey) {
        if (!isAttachedToWindow()) {
            return;
        }

        if (TextUtils.equals(animKey, animationKey)) {
            playAnimation();
        }
    }

    private static void runCallback(CallbackUtils.VoidCallback clickCallback) {
        CallbackUtils.callVoid(clickCallback);
    }
}
