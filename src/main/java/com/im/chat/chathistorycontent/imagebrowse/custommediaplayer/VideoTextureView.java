/*
 * TextureView that sizes itself to keep the video's aspect ratio inside the space its parent
 * offers. setVideoSize and setRotation trigger a new layout only on real changes, and onMeasure
 * fits the stored video size to the measure specs.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zenlenix.utils.LogUtils;

public class VideoTextureView extends TextureView {

    private String TAG = VideoTextureView.class.getSimpleName();

    private int videoWidth;
    private int videoHeight;

    public void setVideoSize(int width, int height) {
        // TODO: 当视频宽或高无变化时，是否需要更新尺寸？
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At 90 or 270 degrees the specs are swapped, since the rotated view's width covers the
        // parent's height.
        float rotation = getRotation();
        if (rotation == 90f || rotation == 270f) {
            int tempHeight = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = tempHeight;
        }
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Without a known video size, the result of getDefaultSize stands.
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            width = widthSpecSize;
            height = heightSpecSize;

            float widthRatio = (float) widthSpecSize / (float) videoWidth;
            float heightRatio = (float) heightSpecSize / (float) videoHeight;
            // When both sides are exact, the smaller ratio wins so the video fits. For example, a
            // 1080x1920 space for a 1920x1080 video gives ratios 0.5625 and about 1.78, so width
            // stays 1080 and height becomes 607.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                if (widthRatio - heightRatio > 0)
                    width = (int) (videoWidth * heightRatio);
                else
                    height = (int) (videoHeight * widthRatio);
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // When only one side is exact, the other side is scaled by the same ratio.
                height = (int) (videoHeight * widthRatio);
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                width = (int) (videoWidth * heightRatio);
            }
        }
        LogUtils.debug(TAG,"measure width:"+width+"=="+"measure height:"+height);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setRotation(float rotation) {
        // Layout is redone because onMeasure depends on rotation.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
