/*
 * Overlays a focus square and an exposure slider at a touched rectangle, forwards slider values to
 * an ExposureListener, and dims itself after two seconds without input. showAt lays out both
 * children, putting the bar to the right of the rectangle unless it would reach the right edge,
 * then after layout resets exposure to 50 and plays a short scale-in. setExposure moves the bar by
 * a delta and restarts the fade timer, and hide removes the children and reports 50. Both
 * setExposure and showAt clear the handler before posting, so only the most recent fade is
 * pending.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera.exposure;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class CameraExposureView extends FrameLayout {

    /**
     * Width of the bar column; barLength is its height, focusSize the side of the square focus
     * frame, and barMargin the gap between bar and frame.
     */
    private static final int barSize = ApplicationUtil.getDimensionInt(R.dimen.dp_36);
    public static final int barLength = ApplicationUtil.getDimensionInt(R.dimen.dp_140);
    public static final int focusSize = ApplicationUtil.getDimensionInt(R.dimen.dp_72);
    private static final int barMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);

    private ExposureBar exposureBar;
    private FocusRect focusRect;

    private FrameLayout.LayoutParams barParams;
    private FrameLayout.LayoutParams focusParams;
    private ExposureListener listener;
    /**
     * Created with the constructing thread's Looper; it holds the pending fade so
     * removeCallbacksAndMessages(null) can cancel it.
     */
    private Handler handler;

    /**
     * Set true by showAt and false by hide; isExposing reads it.
     */
    public volatile boolean visible = false;

    public CameraExposureView(Context context) {
        super(context);
        handler = new Handler();
        init(context);
    }

    public CameraExposureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        init(context);
    }

    public CameraExposureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        init(context);
    }

    /**
     * Both children are created once and reused; showAt only rewrites the margins of the shared
     * params objects.
     */
    private void init(Context context) {
        this.exposureBar = new ExposureBar(getContext());
        this.focusRect = new FocusRect(getContext());

        this.barParams = new FrameLayout.LayoutParams(barSize, barLength);
        this.focusParams = new FrameLayout.LayoutParams(focusSize, focusSize);

        this.exposureBar.setListener(new ExposureBar.ProgressListener() {
            @Override
            public void onProgress(float value) {
                // Null-checked because the bar can report progress before setListener has been
                // called.
                if (listener != null) {
                    listener.onExposureChanged(value);
                }
            }
        });
    }

    /**
     * The value is a delta that showExposure adds to the bar's current value. The running fade is
     * cancelled, alpha restored, and the fade rescheduled, so a continuous drag keeps the overlay
     * fully opaque.
     */
    public void setExposure(float value) {
        this.exposureBar.showExposure(value);
        animate().cancel();
        setAlpha(1f);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOut();
            }
        }, 2000);
    }

    public void fadeOut() {
        // Dims to half opacity over 300 ms rather than removing the overlay.
        animate().alpha(0.5f).setDuration(300).start();
    }

    public void hide() {
        visible = false;
        removeAllViews();
        // 50 is the neutral midpoint that showAt and ExposureBar.reset also use.
        listener.onExposureChanged(50f);
    }

    public boolean isExposing() {
        return visible;
    }

    /**
     * The rectangle is in this view's coordinates, and its top-left becomes the frame's margins.
     * The bar is centred vertically on it: with top 300, height 72 and bar height 140, topMargin =
     * 300 - (140 - 72) / 2 = 266.
     */
    public void showAt(Rect rect) {
        removeAllViews();
        visible = true;

        // Flips the bar to the left side when it would reach the edge: with width 1080, right
        // 1050, margin 8 and size 36, 1094 >= 1080, so leftMargin = left - 44.
        if (rect.right + barMargin + barSize >= getMeasuredWidth()) {
            barParams.leftMargin = rect.left - barMargin - barSize;
            barParams.topMargin = rect.top - (barParams.height - rect.height()) / 2;
            addView(this.exposureBar, barParams);

            focusParams.leftMargin = rect.left;
            focusParams.topMargin = rect.top;
            addView(this.focusRect, focusParams);

        } else {
            barParams.leftMargin = rect.right + barMargin;
            barParams.topMargin = rect.top - (barParams.height - rect.height()) / 2;
            this.addView(this.exposureBar, barParams);

            focusParams.leftMargin = rect.left;
            focusParams.topMargin = rect.top;
            this.addView(this.focusRect, focusParams);
        }

        // Waits until the new children are measured so updateBounds reads the real width; the
        // listener removes itself, so it runs once per showAt.
        this.focusRect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                focusRect.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animate().cancel();
                setAlpha(1f);
                focusRect.updateBounds();
                // setValue returns early when the value is already 50, so the listener is told 50
                // explicitly.
                exposureBar.setValue(50);
                listener.onExposureChanged(50);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(focusRect, "scaleX", 0.8f, 1f),
                        ObjectAnimator.ofFloat(focusRect, "scaleY", 0.8f, 1f)
                );
                animatorSet.setDuration(250);
                animatorSet.start();
            }
        });
        // Restarts the two-second fade, replacing any fade posted by setExposure.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOut();
            }
        }, 2000);
    }

    public void setListener(ExposureListener exposureListener) {
        this.listener = exposureListener;
    }

    public interface ExposureListener {
        void onExposureChanged(float value);
    }
}
