/*
 * Moves and scales a photo view onto a source rectangle, with X, Y and both scales animated
 * together over 250 ms with deceleration, while each frame trims the view with clip bounds or an
 * oval outline. startAnimation is the entry point. It picks the message path or the album path
 * from the two type codes, and both read cut lines from the ImageBrowseState singleton.
 * displayHeight is refreshed by a system UI visibility listener that the constructor registers,
 * and is read when an animation starts. release sets a flag that the per-frame callbacks check,
 * then cancels the most recently started set.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.RequiresApi;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.common.widget.subscaleview.ScaleState;

public class ImageTransitionAnimator {
    private static final String TAG = "e";
    private static final int DURATION_MS = 250;
    /**
     * Holds only the most recently started set; starting again replaces it, so release cancels
     * just that one.
     */
    private AnimatorSet animatorSet;
    /**
     * Once true it stays true, and every later startAnimation ends at once through the listener.
     */
    private boolean released;
    /**
     * Bottom edge used for the bottom cut line; read once per start, so a change mid-animation
     * does not affect a running one.
     */
    private int displayHeight = StatusBarUtil.getRealScreenLength(true);

    /**
     * Registering here means each new instance takes over the decor view's single visibility
     * listener from any earlier one.
     */
    public ImageTransitionAnimator() {
        registerUiVisibilityListener();
    }

    /**
     * Album path. The target is startRect, which is widened in place when scaleState is given, so
     * the caller's Rect changes. diffHeight, measured in startRect space, is later mapped to view
     * pixels for the clip.
     */
    private void startAlbumAnimation(View photoView, Rect startRect, Rect endRect, float scale, ScaleState scaleState, int width, int height, boolean round, Animator.AnimatorListener listener) {
        if (photoView == null || startRect == null || endRect == null) return;
        LogUtils.debug(TAG, "start albumAnimator");
        boolean isUpward = ImageBrowseState.getInstance().isPreloading();
        int startTop = ImageBrowseState.getInstance().getStartPosition();
        int preloadBottomSize = ImageBrowseState.getInstance().getPreloadCount();
        int preloadTopSize = ImageBrowseState.getInstance().getPreloadSize();
        int screenBottom = displayHeight;
        // The bottom cut line is displayHeight minus the preload count; cutBottom is set when the
        // rect reaches below it.
        int bottom = screenBottom - preloadBottomSize < startRect.bottom ? screenBottom - preloadBottomSize : startRect.bottom;
        boolean cutBottom = screenBottom - preloadBottomSize < startRect.bottom;
        int top;
        boolean cutTop;
        int diffHeight;
        // While preloading, the top cut line is displayHeight minus the preload size. With 2000
        // and 500 the line is 1500, and a rect top of 1400 gives diffHeight 100.
        if (isUpward) {
            top = screenBottom - preloadTopSize > startRect.top ? screenBottom - preloadTopSize : startRect.top;
            cutTop = screenBottom - preloadTopSize > startRect.top;
            diffHeight = cutTop ? screenBottom - preloadTopSize - startRect.top : 0;
        } else {
            // Otherwise the cut line is the start position. With startTop 200 and rect top 150,
            // diffHeight is 50 and cutTop is true; a rect top at or below 200 gives 0.
            top = startRect.top + 0;
            diffHeight = startTop - top;
            cutTop = diffHeight > 0;
            top = !cutTop ? startRect.top : startTop;
            diffHeight = !cutTop ? 0 : diffHeight;
        }
        float heightScale = cutBottom ? (float) startRect.height() / endRect.height() : (float) startRect.height() / endRect.height();
        if (cutBottom) {
            // the part below the visible area replaces the top offset
            diffHeight = startRect.bottom - (displayHeight - preloadBottomSize);
        }
        int diffLeft = 0;
        int diffTop = 0;
        if (scaleState != null) {
            float rx = (float) startRect.width() / width;
            float ry = (float) startRect.height() / height;
            // Compares how the rect fills the display width versus height. Equal ratios fall
            // through to the last branch, which expands both axes.
            boolean horizontal = rx > ry;
            boolean vertical = rx < ry;
            if (horizontal) {
                int left2;
                // The rect grows sideways only when the image is offset horizontally; the vertical
                // growth below applies either way.
                if (scaleState.offsetX > 0) {
                    left2 = (int) ((startRect.width() / scaleState.scaleX * photoView.getWidth() - startRect.width()) / 2f);
                } else {
                    left2 = 0;
                }
                int yExpand = (int) (startRect.width() / scaleState.scaleX * photoView.getHeight()) - startRect.height();
                int top2 = yExpand / 2;
                startRect.set(startRect.left - left2, startRect.top - top2, startRect.right + left2, startRect.bottom + top2);
                // The top growth is mapped from rect space to view pixels, so the clip hides the
                // added band.
                diffTop += (int) ((float) top2 / startRect.height() * photoView.getHeight());
            } else if (vertical) {
                int top2;
                // The vertical growth also adds to diffHeight, so it is trimmed along with any cut
                // area.
                if (scaleState.offsetY > 0) {
                    top2 = (int) ((startRect.height() / scaleState.scaleY * photoView.getHeight() - startRect.height()) / 2f);
                    diffHeight += top2;
                } else {
                    top2 = 0;
                }
                int xExpend = (int) (startRect.height() / scaleState.scaleY * photoView.getWidth()) - startRect.width();
                int right2 = xExpend / 2;
                startRect.set(startRect.left - right2, startRect.top - top2, startRect.right + right2, startRect.bottom + top2);
                // The horizontal growth is mapped onto endRect width and becomes the left/right
                // clip inset.
                diffLeft += (int) ((float) right2 / startRect.width() * endRect.width());
            } else {
                int x = (int) (startRect.height() / scaleState.scaleY * photoView.getWidth()) - startRect.width();
                int right2 = x / 2;
                int y = (int) (startRect.height() / scaleState.scaleY * photoView.getHeight()) - startRect.height();
                int top2 = y / 2;
                diffHeight += top2; // y方向上的扩散引起的顶部位移
                startRect.set(startRect.left - right2, startRect.top - top2, startRect.right + right2, startRect.bottom + top2);
            }
        }
        // One factor drives both SCALE_X and SCALE_Y, so the album path keeps the aspect ratio.
        float x = scale;
        LogUtils.error(TAG, "heightScale = " + heightScale + " widthScale = " + x + " diffBottomHeight = " + (cutBottom ? (int) ((Math.abs(startRect.bottom - bottom) / (float) startRect.height()) * endRect.height()) : 0) + "  diffTopHeight = " + (cutTop ? (int) ((Math.abs(startRect.top - top) / (float) startRect.height()) * endRect.height()) : 0));
        animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(photoView, View.SCALE_Y, new float[]{x});
        // Maps the rect-space height to view pixels: diffHeight 50 on a 500 px rect with a 2000 px
        // view gives 200.
        int scaledDiffHeight = (int) ((float) diffHeight / startRect.height() * photoView.getHeight());
        int clipLeft = diffLeft;
        // A cut side gets the mapped cut height plus the top growth; an uncut side gets only the
        // growth. With cutBottom, diffHeight already holds the bottom overhang, so that value also
        // applies to a cut top.
        int clipTop = cutTop ? scaledDiffHeight + diffTop : diffTop;
        int clipBottom = cutBottom ? scaledDiffHeight + diffTop : diffTop;
        // Clipping is driven by the SCALE_Y animator's updates; cutTop is passed into the
        // parameter named isUpward.
        valueAnimator.addUpdateListener(animation -> onClipUpdate(round, photoView, endRect, clipLeft, clipTop, clipBottom, cutTop, cutBottom, animation));
        animatorSet.play(ObjectAnimator.ofFloat(photoView, View.X, new float[]{startRect.left})).with(ObjectAnimator.ofFloat(photoView, View.Y, new float[]{startRect.top})).with(ObjectAnimator.ofFloat(photoView, View.SCALE_X, new float[]{x})).with(valueAnimator);
        animatorSet.setDuration(DURATION_MS);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * Clips the view to an oval that starts larger and shrinks to rectF at fraction 1. A new
     * provider is installed on each frame so the outline follows the fraction.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void clipToOval(View view, final Rect rectF, final float fractionValue) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Diagonal of a square whose side is the view width: 1000 gives 1414.
                int d = (int) Math.sqrt(view.getWidth() * view.getWidth() * 2);
                // With rectF width 400, the half-excess is 507, so fraction 0.5 pads each side by
                // 253. The padding reaches 0 at the end.
                int offset = (int) (((d - rectF.width()) / 2) * (1 - fractionValue));
                outline.setOval(new Rect(rectF.left - offset, rectF.top - offset, rectF.right + offset, rectF.bottom + offset));
            }
        });
    }

    private void onClipUpdate(boolean round, View bg, Rect endRect, int diffLeft, int diffTopHeight, int diffBottomHeight, boolean isUpward, boolean cutBottom, ValueAnimator valueAnimator) {
        // Update callbacks can still fire around cancel, so after release the view is left
        // untouched.
        if (released) return;
        if (round) {
            //带圆角处理
            clipToOval(bg, endRect, valueAnimator.getAnimatedFraction());
        } else {
            updateClipRectScaled(valueAnimator.getAnimatedFraction(), bg, diffLeft, diffTopHeight, diffBottomHeight, isUpward, cutBottom);
        }
    }

    /**
     * A zero diffTop means the rect was not widened, so only a one-sided trim is needed.
     */
    private void onMessageUpdate(int diffTop, View bg, float diffHeight, boolean cutBottom, boolean cutTop, ValueAnimator valueAnimator) {
        if (released) return;
        float x = valueAnimator.getAnimatedFraction();
        if (diffTop == 0) {
            updateClipRect(x, bg, diffHeight, cutBottom);
        } else {
            updateClipRectWithOffset(x, bg, diffHeight, diffTop, cutBottom, cutTop);
        }
    }

    /**
     * When the hide-navigation flag is clear, the plain screen height is used; when it is set, the
     * real screen length including the navigation area is used.
     */
    private void onSystemUiVisibilityChanged(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            displayHeight = StatusBarUtil.screenHeight;
        } else {
            displayHeight = StatusBarUtil.getRealScreenLength(true);
        }
    }

    /**
     * Message path. Unlike the album path, it builds a separate realRect and leaves startRect
     * unchanged. The Y scale and X scale are set apart, and an optional background is scaled
     * horizontally.
     */
    private void startMessageAnimation(View photoView, Rect startRect, Rect endRect, ScaleState scaleState, int width, int height, View activityBg, Animator.AnimatorListener listener) {
        if (photoView == null || startRect == null || endRect == null) return;
        LogUtils.debug(TAG, "start messageAnimator");
        int startTop = ImageBrowseState.getInstance().getStartPosition();
        int preloadCount = ImageBrowseState.getInstance().getLoadedCount();
        boolean cutTop = startRect.top < startTop;
        Rect realRect = startRect;
        int diffTop;
        // Widening applies only with a horizontal offset and a vertical offset under 20.
        if (scaleState != null && scaleState.offsetX > 0 && scaleState.offsetY < 20) {
            // This is the height startRect would have at the display's aspect. For example,
            // 300×200 against 1080×1920 gives about 533, so baseHv is 166 and the rect grows 166
            // above and below.
            float yScaleRatio = ((float) startRect.width() / width) * height;
            int baseHv = (int) ((yScaleRatio - startRect.height()) / 2f);
            int vv = (int) ((endRect.height() / yScaleRatio) * scaleState.offsetX);
            realRect = new Rect(startRect.left - vv, startRect.top - baseHv, startRect.right + vv, startRect.bottom + baseHv);
            diffTop = (int) (baseHv / (float) realRect.height() * endRect.height());
        } else {
            diffTop = 0;
        }
        int screenBottom = displayHeight;
        int bottom = screenBottom - preloadCount < realRect.bottom ? screenBottom - preloadCount : realRect.bottom;
        // Uses startRect, not realRect, so the widening alone cannot trigger a bottom cut.
        boolean cutBottom = screenBottom - preloadCount < startRect.bottom;
        float heightScale = (float) realRect.height() / endRect.height();
        float widthScale = (float) realRect.width() / photoView.getWidth();
        // Ratio of the background scale to the image's widening, used only when the rect was
        // widened.
        float v = startRect.width() / (endRect.width() * widthScale);
        int clipTop = realRect.top < startTop ? startTop : realRect.top;
        // Lifts the target by the vertical offset in scaled units.
        int top = scaleState != null ? (int) (realRect.top - (scaleState.offsetY * heightScale)) : realRect.top;
        float diffRatio;
        // This is the share of realRect past the bottom line, or else above startTop. When neither
        // side is cut, clipTop equals realRect.top, the ratio is 0, and diffHeight reduces to
        // offsetY.
        if (cutBottom) {
            diffRatio = Math.abs(realRect.bottom - bottom) / (float) realRect.height();
        } else {
            diffRatio = Math.abs(realRect.top - clipTop) / (float) realRect.height();
        }
        float diffHeight = diffRatio * endRect.height() + (scaleState != null ? scaleState.offsetY : 0);
        LogUtils.error(TAG, "heightScale = " + heightScale + " widthScale = " + widthScale + " diffHeight = " + diffHeight + "   top = " + top + "  targetRect.left = " + realRect.left);
        animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(photoView, View.SCALE_Y, new float[]{heightScale});
        valueAnimator.addUpdateListener(animation -> onMessageUpdate(diffTop, photoView, diffHeight, cutBottom, cutTop, animation));
        ObjectAnimator bgScaleAnim;
        if (scaleState != null && scaleState.offsetX > 0 && activityBg != null) {
            // Scales the background so its width tracks the widened image. Otherwise the
            // background returns to scale 1, and with no background only the image animates.
            bgScaleAnim = ObjectAnimator.ofFloat(activityBg, View.SCALE_X, new float[]{v});
        } else {
            bgScaleAnim = ObjectAnimator.ofFloat(activityBg, View.SCALE_X, new float[]{1});
        }
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(photoView, View.X, new float[]{realRect.left})).with(ObjectAnimator.ofFloat(photoView, View.Y, new float[]{top})).with(ObjectAnimator.ofFloat(photoView, View.SCALE_X, new float[]{widthScale})).with(valueAnimator);
        if (activityBg != null) {
            builder.with(bgScaleAnim);
        }
        animatorSet.setDuration(DURATION_MS);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    private void registerUiVisibilityListener() {
        BaseActivity.instance.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChanged(visibility));
    }

    /**
     * Insets every side in proportion to the animated fraction. The set's decelerate interpolator
     * is applied to its child animators, so the clip moves in step with the translation.
     */
    private void updateClipRectScaled(float animatedFraction, View bg, int diffX, int diffY, int diffHeight, boolean isUpWard, boolean cutBottom) {
        try {
            int left = diffX > 0 ? (int) (diffX * animatedFraction) : bg.getLeft();
            int right = diffX > 0 ? (int) (bg.getRight() - diffX * animatedFraction) : bg.getRight();
            int top = cutBottom ? (int) (diffY * animatedFraction) : (int) (diffY * animatedFraction);
            // With cutBottom, the inset is taken from the view's own height; otherwise it is taken
            // from getBottom. Both shrink by diffHeight times the fraction.
            int bottom = cutBottom ? (int) (bg.getHeight() - diffHeight * animatedFraction) : bg.getBottom() - (int) (diffHeight * animatedFraction);
            Rect rect = new Rect(left, top, right, bottom);
            LogUtils.error(TAG, "updateBitmap view rect = " + rect + "    " + animatedFraction + "   diffHeight = " + diffHeight + "   cutBottom = " + cutBottom + "  diffTop = " + diffY + "  cutTop = " + isUpWard + "   diffLeft = " + diffX);
            bg.setClipBounds(rect);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void updateClipRectWithOffset(float animatedFraction, View bg, float diffHeight, int diffTop, boolean cutBottom, boolean cutTop) {
        if (animatedFraction > 1f) return;
        try {
            int left = bg.getLeft();
            int right = bg.getRight();
            // With diffTop 100 at fraction 0.5 and nothing cut, top is 50. A cut top uses
            // diffHeight instead.
            int top = cutBottom ? (int) (diffTop * animatedFraction) : (int) ((cutTop ? diffHeight : diffTop) * animatedFraction);
            // Without a bottom cut, the same diffTop is taken off the bottom, so the trim is
            // symmetric.
            int bottom = cutBottom ? (int) (bg.getHeight() - diffHeight * animatedFraction) : bg.getBottom() - (int) (diffTop * animatedFraction);
            Rect rect = new Rect(left, top, right, bottom);
            LogUtils.error(TAG, "updateBitmap view rect = " + rect + "    " + animatedFraction + "   diffHeight = " + diffHeight + "   cutBottom = " + cutBottom + "  diffTop = " + diffTop + "  cutTop = " + cutTop);
            bg.setClipBounds(rect);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void updateClipRect(float animatedFraction, View bg, float diffHeight, boolean cutBottom) {
        if (animatedFraction > 1f) return;
        try {
            int left = bg.getLeft();
            int right = bg.getRight();
            // Trims only one side: the bottom when cutBottom is set, otherwise the top. For
            // example, diffHeight 300 at fraction 0.5 trims 150.
            int top = cutBottom ? bg.getTop() : (int) (diffHeight * animatedFraction);
            int bottom = cutBottom ? (int) (bg.getHeight() - diffHeight * animatedFraction) : bg.getBottom();
            Rect rect = new Rect(left, top, right, bottom);
            LogUtils.error(TAG, "updateBitmap view rect = " + rect + "    " + animatedFraction + "   diffHeight = " + diffHeight + "   cutBottom = " + cutBottom);
            bg.setClipBounds(rect);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Every early exit and every exception reports the end to the listener with a null animator,
     * so callers' end handling still runs.
     */
    public void startAnimation(View photoView, Rect startPosition, Rect endPosition, float scale, int imageScaleType, int animatorType, ScaleState scaleState, int displayWidth, int displayHeight, View bgMask, Animator.AnimatorListener listener) {
        // Uses integer division, so a 100×1100 end rect gives 11 and skips the animation.
        if (photoView == null || startPosition == null || endPosition == null || released || endPosition.height() / endPosition.width() > 10) {
            if (listener != null) listener.onAnimationEnd(null);
            return;
        }
        try {
            // Under type 1, an animatorType other than 1 or 2 starts nothing. Other types use the
            // album path, with an oval clip only for type 2.
            if (imageScaleType == 1) {
                // animator type 1: message animation, 2: album animation
                if (animatorType == 1) {
                    startMessageAnimation(photoView, startPosition, endPosition, scaleState, displayWidth, displayHeight, bgMask, listener);
                } else if (animatorType == 2) {
                    startAlbumAnimation(photoView, startPosition, endPosition, scale, scaleState, displayWidth, displayHeight, false, listener);
                }
            } else {
                startAlbumAnimation(photoView, startPosition, endPosition, scale, scaleState, displayWidth, displayHeight, imageScaleType == 2, listener);
            }
        } catch (Exception e) {
            if (listener != null) listener.onAnimationEnd(null);
        }
    }

    public void release() {
        released = true;
        if (animatorSet != null) {
            // cancel ends a running set, so the listener's end callback still runs after release.
            animatorSet.pause();
            animatorSet.cancel();
        }
    }
}
