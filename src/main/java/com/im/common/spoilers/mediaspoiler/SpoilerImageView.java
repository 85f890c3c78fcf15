/*
 * Image view that shows either the original picture or, while the spoiler is on, a blurred copy
 * with the overlay across the whole view. loadImage chooses the source: the cached bitmap for an
 * unchanged path, a blurred file already in the process directory, or a fresh one written there by
 * SpoilerHelper.cacheBlurredImage. Its state hook does nothing, so a spoiler toggle only changes
 * the overlay until loadImage runs again.
 */
package com.im.common.spoilers.mediaspoiler;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zenlenix.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.im.R;
import com.im.common.media.file.FilePathUtils;

import java.io.File;

public class SpoilerImageView extends AbsSpoilerImageView {

    public SpoilerImageView(Context context) {
        super(context);
    }

    public SpoilerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The overlay covers the full measured view and is refreshed on every layout.
        spoilerHelper.setBounds(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
    }

    @Override
    protected void onSpoilerStateChanged(boolean isOn) {
    }

    public void setImage(String image){
       // Same as loadImage with isRefresh true, which loads without Glide's transition animation.
       loadImage(image, true);
    }

    public void loadImage(String image, boolean isRefresh) {
        // Paths that do not name an existing file are ignored and leave all state as it was.
        if (FileUtils.isFileExists(image)) {
            String oldImagePath = filePath;
            filePath = image;
            if (spoilerHelper.isSpoilerEnabled()) {
                // The path comparison ignores case, and a null previous path counts as a new
                // image.
                if (filePath.equalsIgnoreCase(oldImagePath) && cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    Glide.with(getContext()).load(cachedBitmap).error(R.drawable.icon_picture_broken).into(this);
                }else {
                    // Blurred copy is cached next to other processed files under the same name
                    String blurFilePath = FilePathUtils.getProcessDir() + File.separator + new File(image).getName();
                    if (FileUtils.isFileExists(blurFilePath)) {
                        Glide.with(getContext()).load(blurFilePath).error(R.drawable.icon_picture_broken).into(this);
                    }else {
                        // Captured so that a result arriving after the view has switched to
                        // another file is dropped.
                        final String requestedPath = filePath;
                        SpoilerHelper.cacheBlurredImage(filePath, blurFilePath, new SpoilerHelper.SpoilerImageCallback() {
                            @Override
                            public void onFailure() {
                                // Unwraps one ContextWrapper level to find the Activity; the
                                // broken icon is loaded only while that Activity is alive.
                                Context ctx = !(getContext() instanceof Activity) && getContext() instanceof ContextWrapper ? ((ContextWrapper) getContext()).getBaseContext() : getContext();
                                Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
                                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                    Glide.with(getContext()).load(R.drawable.icon_picture_broken).into(SpoilerImageView.this);
                                }
                            }

                            @Override
                            public void onSuccess(String fileName) {
                                Activity activity = null;
                                if (getContext() instanceof Activity) {
                                    activity = (Activity) getContext();
                                }else if (getContext() instanceof ContextWrapper){
                                    Context context = ((ContextWrapper) getContext()).getBaseContext();
                                    if (context instanceof Activity) {
                                        activity = (Activity) context;
                                    }
                                }

                                // Shows the new blurred file only if the Activity is alive and
                                // this request's path is still current.
                                if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && requestedPath.equals(filePath)) {
                                    Glide.with(getContext()).load(fileName).error(R.drawable.icon_picture_broken).into(SpoilerImageView.this);
                                }
                            }
                        });
                    }
                }
            } else {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getContext()).load(filePath).error(R.drawable.icon_picture_broken);

                if (!filePath.equalsIgnoreCase(oldImagePath)) {
                    // A placeholder is used only when the path changed, so reloading the same
                    // image does not flash the broken icon.
                    drawableRequestBuilder.placeholder(R.drawable.icon_picture_broken);
                }

                if (isRefresh) {
                    drawableRequestBuilder.dontAnimate();
                }
                drawableRequestBuilder.into(this);


                if (!filePath.equalsIgnoreCase(oldImagePath)) {
                    // A new image drops the reference to the old blurred bitmap so that it is not
                    // reused for the wrong file.
                    cachedBitmap=null;
                }
            }

        }
    }

}
