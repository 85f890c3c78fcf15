/*
 * Overlay that shows a scan-effect image and, while scanning, slides it from the top to the bottom
 * of the view in a 2-second linear loop. setScanning(true) shows the overlay and starts the
 * animation. setScanning(false) hides it and cancels the animation, and detaching from the window
 * also cancels it.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.im.R;

public class OcrScanView extends RelativeLayout {

    private ImageView scanImage;

    private ObjectAnimator animator;

    public OcrScanView(Context context) {
        super(context);
        setup();
    }

    public OcrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OcrScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        // Clickable so touches on the overlay are consumed rather than reaching the views beneath
        // it.
        setClickable(true);
        scanImage = new ImageView(getContext());
        scanImage.setImageResource(R.drawable.ocr_scan_effect);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(scanImage, params);
    }

    public void setScanning(boolean scanning) {
        // The animator is built once; the end value taken here may be 0 before layout, so it is
        // refreshed on each start below.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(scanImage, "translationY", 0, getHeight());
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setDuration(2000);
            animator.setInterpolator(new LinearInterpolator());
        }
        if (scanning) {
            setVisibility(VISIBLE);
            if (!animator.isRunning()) {
                // Falls back to the parent's height when this view has not been laid out yet and
                // reports 0, as right after being made visible.
                animator.setFloatValues(0, getHeight() > 0 ? getHeight() : ((ViewGroup) getParent()).getHeight());
                animator.start();
            }
        } else {
            setVisibility(GONE);
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Animator current = this.animator;
        if (current != null) {
            current.cancel();
        }
    }
}
