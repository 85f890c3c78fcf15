/*
 * Image view that sizes itself to the video's aspect ratio within the space its parent allows.
 * setVideoSize stores the dimensions without requesting a layout, so they take effect on the next
 * measure pass. onMeasure then scales by the smaller factor when both sides are fixed, or derives
 * the free side from the fixed one.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenlenix.utils.LogUtils;

public class VideoThumbView extends AppCompatImageView {

    private final String tag = VideoThumbView.class.getSimpleName();
    private int videoWidth;
    private int videoHeight;

    public VideoThumbView(Context context) {
        super(context);
    }

    public void setVideoSize(int w, int h){
        if (w != videoWidth || h != videoHeight) {
            videoWidth = w;
            videoHeight = h;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float rotation = getRotation();
        // At 90 or 270 degrees the view is drawn rotated, so the specs are swapped to measure in
        // the video's own orientation.
        if (rotation == 90f || rotation == 270f){
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }
        // These defaults stand when the video size is unknown (0).
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0){
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            float wScale = (float)width/videoWidth;
            float hScale = (float) height/videoHeight;
            // Example: exact 1080x1920 with a 1920x1080 video gives wScale 0.5625 and hScale about
            // 1.78, so the height becomes 607 and the width stays 1080.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY){
                //拿缩放最小的比例
                if ((wScale-hScale)>0){//width超出,按高度缩放
                    width = (int)(videoWidth*hScale);
                }else{
                    height = (int)(videoHeight*wScale);
                }
            }else if (widthSpecMode == MeasureSpec.EXACTLY){
                // Only the width is fixed, so the height follows the video ratio; with neither
                // side fixed, the spec sizes are kept unscaled.
                height = (int)(wScale*videoHeight);
            }else if (heightSpecMode == MeasureSpec.EXACTLY){
                width = (int)(hScale*videoWidth);
            }
        }
        LogUtils.debug(tag, "measure width:"+width+"==measure height:"+height);
        setMeasuredDimension(width, height);
    }
}
