package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.GPUFilter;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;

import java.io.File;
import java.util.UUID;

import imageedit.EditResult;

/**
 * Preview of an effect: shows the image with the current filter applied (the preview works on a
 * copy at most PREVIEW_SIZE pixels on the long side), and renders it at full size for saving.
 * Canvas stand-in for the GPU effect engine.
 */
public class GPUImageView extends ImageView {

    private static final int PREVIEW_SIZE = 1280;

    private Bitmap image;
    private Bitmap preview;
    private Bitmap shown;
    private GPUFilter filter = new GPUFilter();

    public GPUImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        this.preview = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > PREVIEW_SIZE) {
                float scale = (float) PREVIEW_SIZE / longSide;
                preview = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            } else {
                preview = bitmap;
            }
        }
        requestRender();
    }

    public void setFilter(GPUFilter filter) {
        this.filter = filter != null ? filter : new GPUFilter();
    }

    /** Shows the preview with the current filter and strength. */
    public void requestRender() {
        if (preview == null || preview.isRecycled()) {
            setImageBitmap(null);
            return;
        }
        Bitmap old = shown;
        shown = filter.apply(preview);
        setImageBitmap(shown);
        if (old != null && old != shown && !old.isRecycled()) {
            old.recycle();
        }
    }

    /**
     * The filtered full-size picture saved into dir: bitmap/bitmapPath are the filtered source,
     * secondBitmap the filtered original when there is one; isBlurOn tells whether the source was
     * the face-blur overlay.
     */
    public EditResult buildEditResult(String sourcePath, Bitmap sourceBitmap, boolean useOverlay,
                                      String originalPath, Bitmap originalBitmap, String dir) {
        EditResult result = new EditResult();
        result.isBlurOn = useOverlay;
        result.path = sourcePath;
        result.oriFilePath = originalPath;
        result.oriBitmap = originalBitmap;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            result.bitmap = filter.apply(sourceBitmap);
            String name = "imageEffect_" + UUID.randomUUID() + ".jpg";
            if (dir != null && !dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }
            if (dir != null && ImageEditHelper.saveBitmapToFile(result.bitmap, dir, name, true, Bitmap.CompressFormat.JPEG)) {
                result.bitmapPath = dir + name;
            }
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            result.secondBitmap = filter.apply(originalBitmap);
        }
        return result;
    }
}
