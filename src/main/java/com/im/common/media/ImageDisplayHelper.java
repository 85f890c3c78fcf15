/*
 * Shows an image in an ImageView through the shared ImageLoader, and falls back to a default
 * drawable resource when loading cannot proceed. A nested listener type sets a decoded bitmap on
 * its view, or shows the im_image_default drawable when the bitmap is null or decoding fails.
 */
package com.im.common.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.R;

public class ImageDisplayHelper {

    private static final String TAG = "s";

    /**
     * The default resource is passed as both of the first two drawable arguments to loadImage.
     * Only a false return from loadImage triggers the log line and the immediate fallback here.
     */
    public static void display(ImageView iv, String imagePath, int maxSize, @DrawableRes int defaultImageId) {
        if(!ImageLoader.getInstance().loadImage(imagePath, iv,
                defaultImageId,
                defaultImageId,
                true,
                true, false, null, null)){
            LogUtils.error(TAG,"ImageLoader load image complete,but source not exist,file path = "+ imagePath);
            iv.setImageResource(defaultImageId);
        }

    }


    /**
     * The listener holds its target view: a non-null bitmap replaces the view's image, and a null
     * bitmap or an error shows im_image_default.
     */
    private static class DefaultImageCallback implements ImageLoader.LoadListener {

        private ImageView imageView;
        private int placeholderRes;

        DefaultImageCallback(ImageView imageView, int placeholderRes) {
            this.imageView = imageView;
            this.placeholderRes = placeholderRes;
        }

        @Override
        public void onSuccess(String imagePath,Bitmap bitmap, Bitmap origin, Object imageKey) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                LogUtils.error(TAG, "ImageLoader load image onDecodeSuccess,decodedImage is null,file path = " + imagePath);
                imageView.setImageDrawable(BaseApplication.getInstance().getResources().getDrawable(R.drawable.im_image_default));
            }
        }

        @Override
        public void onError(String imagePath, String errorInfo, Object imageKey) {
            LogUtils.error(TAG, "ImageLoader load image onDecodeFail,file path = " + imagePath);
            imageView.setImageDrawable(BaseApplication.getInstance().getResources().getDrawable(R.drawable.im_image_default));
        }
    }

}
