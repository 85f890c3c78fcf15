/*
 * Measures a TextureView to the largest size with the requested width-to-height ratio that fits
 * inside the space the parent offers. When no ratio is set, it fills the offered space.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0,ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Either value being zero turns the ratio off; the new layout pass applies the change.
     */
    public void setAspectRatio(int width, int height){
        if (width < 0 || height < 0){
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (ratioWidth == 0 || ratioHeight == 0){
            setMeasuredDimension(maxWidth,maxHeight);
        }else {
            // With 1080x1920 available and a 3:4 ratio, the full-height width would be 1440, which
            // exceeds 1080, so the view is 1080x1440. Integer division rounds down.
            if (maxWidth < maxHeight * ratioWidth / ratioHeight){
                setMeasuredDimension(maxWidth,maxWidth * ratioHeight / ratioWidth);
            }else {
                setMeasuredDimension(maxHeight * ratioWidth / ratioHeight,maxHeight);
            }
        }
    }
}
