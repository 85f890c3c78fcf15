/*
 * Shows a thumbnail bitmap centered in a frame, sizing the inner ImageView to the bitmap's aspect
 * ratio so that its background covers exactly the picture area. The sizing reads this view's width
 * and height, so the frame must already be laid out when a bitmap is set.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.R;

public class ImageThumbView extends FrameLayout {
    private ImageView imageView;
    public ImageThumbView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Context context = getContext();
        imageView = new ImageView(context);
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(imageView, params);
        // FIT_CENTER scales the bitmap to fit inside the ImageView without cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 不负责bitmap的回收
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap){
        // A null or recycled bitmap is ignored and the previous image stays.
        if(bitmap!=null && !bitmap.isRecycled()){
            imageView.setImageBitmap(bitmap);
            FrameLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            float fitRatio = bitmap.getWidth()*1.0f/bitmap.getHeight();
            float screenRatio = getWidth()*1.0f/getHeight();
            // A bitmap wider than the frame spans the width with height from the ratio, otherwise
            // it spans the height; e.g. frame 1080x1920 and bitmap 400x300 give 1.33 > 0.56, so
            // height = 1080*300/400 = 810.
            if(screenRatio<fitRatio){
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Integer arithmetic truncates the result toward zero.
                params.height = getWidth()*bitmap.getHeight()/bitmap.getWidth();
            }else{
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = getHeight()*bitmap.getWidth()/bitmap.getHeight();
            }
            LogUtils.debug("thumbView","bitmap.width="+bitmap.getWidth()+", bitmap.height="+bitmap.getHeight());
            LogUtils.debug("thumbView","width="+params.width+", height="+params.height);
            imageView.setLayoutParams(params);
            // Posted, so the background is set on a later pass of the main loop, after this call
            // has returned.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setBackgroundResource(R.drawable.imge_thumb_bg);
                }
            });
        }
    }


    public ImageThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageThumbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
