/*
 * Image view that draws its content clipped to a rounded rectangle, with an optional spoiler layer
 * over the image and an optional centred overlay drawable on top. onSizeChanged rebuilds the clip
 * path and spoiler bounds; onDraw clips, draws the image and spoiler, then draws the overlay
 * outside the clip. While the spoiler is enabled, bitmaps are blurred before being shown.
 */
package com.im.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.im.common.spoilers.mediaspoiler.SpoilerHelper;
import com.lorrotor.utilities.ImageUtilities;

public class CoverImageView extends AppCompatImageView {
    public CoverImageView(Context context) {
        super(context);
        initSpoiler();
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpoiler();
    }

    public CoverImageView(Context context, boolean hasSpoiler) {
        super(context);
        initSpoiler();
        if (hasSpoiler) {
            spoiler.updateSpoiler(true);
        }
    }

    private final Path mPath = new Path();
    protected SpoilerHelper spoiler;
    private Drawable mOverlay;
    private int mOverlaySize;

    /**
     * The spoiler helper calls back here for redraws; its visibility change callback is ignored.
     */
    private void initSpoiler() {
        spoiler = new SpoilerHelper(new SpoilerHelper.SpoilerViewCallback() {
            @Override
            public void invalidateView() {
                CoverImageView.this.invalidate();
            }

            @Override
            public void onSpoilerStateChanged(boolean isVisible) {
                //do nothing
            }
        });
    }

    public void setOverlayRes(@DrawableRes int drawableRes, int size) {
        setOverlay(ContextCompat.getDrawable(getContext(), drawableRes), size);
    }

    public void setOverlay(Drawable drawable, int size) {
        mOverlay = drawable;
        mOverlaySize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The path stays empty until the first onSizeChanged, so nothing inside the clip is drawn
        // before the view has a size.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        if (spoiler != null) {
            spoiler.drawSpoiler(canvas);
        }
        canvas.restore();
        if (mOverlay != null) {
            mOverlay.setBounds(0, 0, mOverlaySize, mOverlaySize);
            canvas.save();
            // Centres the overlay: in a 200 by 160 view with size 48 it is drawn at offset 76, 56,
            // above the spoiler and outside the rounded clip.
            canvas.translate((getWidth() - mOverlaySize) / 2, (getHeight() - mOverlaySize) / 2);
            mOverlay.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (spoiler != null) {
            spoiler.setBounds(new Rect(0, 0, w, h));
        }
        // Corner radius is one eighth of the shorter side, for example 20 for a 200 by 160 view.
        int radius = Math.min(w, h) / 8;
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Null or recycled bitmaps are ignored, leaving the previous image in place.
        if (bm != null && !bm.isRecycled()) {
            if (spoiler.isSpoilerEnabled()) {
                bm = ImageUtilities.blurWithLimit(bm, 20);
            }
            super.setImageBitmap(bm);
        }
    }

    public void setSpoilerState(boolean open) {
        spoiler.updateSpoiler(open);
    }
}
