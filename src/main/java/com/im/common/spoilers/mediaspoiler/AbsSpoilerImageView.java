/*
 * Base image view that draws a spoiler overlay above its picture through a SpoilerHelper. The
 * helper's callbacks invalidate this view and forward state changes to the subclass hook, while
 * setSpoilerState passes requests into the helper. Subclasses supply the overlay bounds and manage
 * the file-path and cached-bitmap fields.
 */
package com.im.common.spoilers.mediaspoiler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.im.common.widget.imageview.RectangleImageView;

public abstract class AbsSpoilerImageView extends RectangleImageView {

    protected SpoilerHelper spoilerHelper;

    protected Bitmap cachedBitmap = null;

    protected String filePath = null;
    protected String thumbPath = null;


    public AbsSpoilerImageView(Context context) {
        super(context);
        initSpoilerHelper();
    }

    public AbsSpoilerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpoilerHelper();
    }

    /**
     * Called by both constructors, so the helper exists before any draw or state call.
     */
    private void initSpoilerHelper(){
        spoilerHelper = new SpoilerHelper(new SpoilerHelper.SpoilerViewCallback() {
            @Override
            public void invalidateView() {
                AbsSpoilerImageView.this.invalidate();
            }

            @Override
            public void onSpoilerStateChanged(boolean isOn) {
                AbsSpoilerImageView.this.onSpoilerStateChanged(isOn);
            }
        });
    }

    protected abstract void onSpoilerStateChanged(boolean isOn);


    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first and the overlay second, so the spoiler covers the picture.
        super.onDraw(canvas);
        spoilerHelper.drawSpoiler(canvas);
    }

    public void setSpoilerState(boolean isSpoiler){
        spoilerHelper.updateSpoiler(isSpoiler);
    }
}
