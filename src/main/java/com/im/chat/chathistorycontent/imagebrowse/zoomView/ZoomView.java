package com.im.chat.chathistorycontent.imagebrowse.zoomView;

import android.content.Context;
import android.util.AttributeSet;

import com.im.common.widget.imageview.MultiTouchZoomableImageView;

/**
 * Stand-by image view of the image browser: a pinch/double-tap zoomable image view that shows the
 * picture when the subsampling view cannot decode it.
 */
public class ZoomView extends MultiTouchZoomableImageView {

    public ZoomView(Context context) {
        super(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
