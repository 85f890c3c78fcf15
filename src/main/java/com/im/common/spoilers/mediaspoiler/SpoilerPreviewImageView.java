/*
 * Preview image view whose spoiler overlay covers only the area where the picture is actually
 * drawn. Its content switches between the original and a blurred bitmap held in cachedBitmap.
 * setImage records the path, applies the spoiler state and calls loadPreview, and later state
 * changes from the helper call loadPreview again. With the spoiler off, a blurred copy of a new
 * file is prepared in the background so that turning the spoiler on can reuse it.
 */
package com.im.common.spoilers.mediaspoiler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenlenix.utils.FileUtils;
import com.zenlenix.utils.LogUtils;
import com.bumptech.glide.Glide;

public class SpoilerPreviewImageView extends AbsSpoilerImageView {


    public SpoilerPreviewImageView(Context context) {
        super(context);
    }

    public SpoilerPreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Treats the image as centred: it scales the drawable's intrinsic size by the matrix scale and
     * centres the result. For example, a 400×300 drawable at scale 2 in a 1000×800 view gives
     * (100, 100, 900, 700). Without a drawable or matrix it returns an empty Rect.
     */
    private Rect getRealBounds() {
        Drawable drawable = getDrawable();
        Matrix matrix = getImageMatrix();
        if (drawable != null && matrix != null) {
            int drawableIntrinsicWidth = drawable.getIntrinsicWidth();
            int drawableIntrinsicHeight = drawable.getIntrinsicHeight();
            // Indexes 0 and 4 hold the matrix's x and y scale; the array needs at least 9 slots.
            float[] values = new float[10];
            matrix.getValues(values);
            float scaleX = values[0];
            float scaleY = values[4];
            int scaledWidth = (int) (drawableIntrinsicWidth * scaleX);
            int scaledHeight = (int) (drawableIntrinsicHeight * scaleY);
            int left = (this.getWidth() - scaledWidth) / 2;
            int top = (this.getHeight() - scaledHeight) / 2;
            return new Rect(left, top, left + scaledWidth, top + scaledHeight);
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        spoilerHelper.setBounds(getRealBounds());
    }

    @Override
    protected void onSpoilerStateChanged(boolean isOn) {
        // Reloads for the current path without treating it as a new file.
        loadPreview(false);
    }


    public void setImage(final String image, boolean isSpoiler) {
        if (FileUtils.isFileExists(image)) {
            String oldFileName = filePath;
            filePath = image;
            // filePath is assigned first, so a reload triggered by this state change already uses
            // the new image.
            setSpoilerState(isSpoiler);
            loadPreview(!filePath.equalsIgnoreCase(oldFileName));
            SpoilerHelper.log("Spoiler file = " + filePath);
        }
    }

    private void loadPreview(boolean isNewFile) {
        final String blurPath = filePath;
        if (spoilerHelper.isSpoilerEnabled()) {
            // The context is cast to Activity here and below, so this view needs an Activity
            // context.
            if (!((Activity) getContext()).isDestroyed()) {
                // Clearing any Glide request on this view stops a pending original load from
                // replacing the blur.
                Glide.with(getContext()).clear(this);
            }
            // The cached blur is reused only for the same file and only while it is still usable.
            if (isNewFile || cachedBitmap == null || cachedBitmap.isRecycled()) {
                SpoilerHelper.loadBlurredBitmap(filePath, new SpoilerHelper.BlurredBitmapCallback() {
                    @Override
                    public void onSuccess10(Bitmap blurBitmap) {
                        // Results for a path that is no longer current are dropped, and the old
                        // cached bitmap is recycled before being replaced.
                        if (blurBitmap != null && blurPath.equals(filePath)) {
                            if (cachedBitmap != null) {
                                cachedBitmap.recycle();
                            }
                            cachedBitmap = blurBitmap;
                            setImageBitmap(cachedBitmap);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                setImageBitmap(cachedBitmap);
            }

        } else {
            if (!TextUtils.isEmpty(filePath) && !((Activity) getContext()).isDestroyed() && !((Activity) getContext()).isFinishing()) {
                try {
                    Glide.with(getContext()).load(filePath).into(this);
                    // Prepare the blurred version in advance for a later spoiler switch
                    if (isNewFile) {
                        SpoilerHelper.loadBlurredBitmap(filePath, new SpoilerHelper.BlurredBitmapCallback() {
                            @Override
                            public void onSuccess10(Bitmap blurBitmap) {
                                if (blurBitmap != null && blurPath.equals(filePath)){
                                    if (cachedBitmap != null) {
                                        cachedBitmap.recycle();
                                    }
                                    cachedBitmap = blurBitmap;
                                    // The prepared blur is shown only if the spoiler was switched
                                    // on in the meantime.
                                    if (spoilerHelper.isSpoilerEnabled()) {
                                        setImageBitmap(cachedBitmap);
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

}
