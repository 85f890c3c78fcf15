package com.im.common.widget.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.im.chat.chathistorycontent.imagebrowse.zoomView.ZoomView;

import java.io.File;

/**
 * The app's subsampling image view: the library view plus loading from a file path with a
 * stand-by view for images the tile decoder cannot open, the shown size as a {@link ScaleState},
 * and a callback when the view is recycled.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    /**
     * Image events, plus {@link #onRecycled()} when the view drops its image.
     */
    public interface OnImageEventListener extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.OnImageEventListener {
        void onRecycled();
    }

    private com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.OnImageEventListener eventListener;
    private ZoomView standbyView;
    private String standbyPath;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnImageEventListener(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.OnImageEventListener listener) {
        this.eventListener = listener;
        super.setOnImageEventListener(new DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                if (eventListener != null) eventListener.onReady();
            }

            @Override
            public void onImageLoaded() {
                if (eventListener != null) eventListener.onImageLoaded();
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                if (eventListener != null) eventListener.onPreviewLoadError(e);
            }

            @Override
            public void onImageLoadError(Exception e) {
                // The tile decoder could not open the file: the stand-by view gets the plainly
                // decoded picture before the caller hears of the error.
                showInStandby();
                if (eventListener != null) eventListener.onImageLoadError(e);
            }

            @Override
            public void onTileLoadError(Exception e) {
                if (eventListener != null) eventListener.onTileLoadError(e);
            }

            @Override
            public void onPreviewReleased() {
                if (eventListener != null) eventListener.onPreviewReleased();
            }
        });
    }

    /**
     * Shows the image file at {@code path}; {@code standby} (may be null) shows it instead when the
     * file cannot be decoded in tiles.
     */
    public void setImageFromPath(String path, ZoomView standby) {
        this.standbyView = standby;
        this.standbyPath = path;
        if (standby != null && eventListener == null) {
            setOnImageEventListener(null);
        }
        setImage(ImageSource.uri(android.net.Uri.fromFile(new File(path))));
    }

    private void showInStandby() {
        if (standbyView == null || standbyPath == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(standbyPath);
        if (bitmap != null) {
            standbyView.setImageBitmap(bitmap);
        }
    }

    /**
     * The shown size of the image: source size times the current scale (width and height swapped
     * for 90/270 degree orientation), the view's translation and the image's offset in the view.
     */
    public ScaleState getImageRealSize() {
        ScaleState state = new ScaleState();
        if (!isReady()) {
            return state;
        }
        float scale = getScale();
        int orientation = getAppliedOrientation();
        boolean swap = orientation == ORIENTATION_90 || orientation == ORIENTATION_270;
        int sw = swap ? getSHeight() : getSWidth();
        int sh = swap ? getSWidth() : getSHeight();
        state.scale = scale;
        state.scaleX = scale;
        state.scaleY = scale;
        state.width = (int) (sw * scale);
        state.height = (int) (sh * scale);
        state.translationX = getTranslationX();
        state.translationY = getTranslationY();
        PointF origin = sourceToViewCoord(0, 0);
        if (origin != null) {
            PointF end = sourceToViewCoord(getSWidth(), getSHeight());
            state.offsetX = end != null ? Math.min(origin.x, end.x) : origin.x;
            state.offsetY = end != null ? Math.min(origin.y, end.y) : origin.y;
        }
        return state;
    }

    @Override
    public void recycle() {
        super.recycle();
        if (eventListener instanceof OnImageEventListener) {
            ((OnImageEventListener) eventListener).onRecycled();
        }
    }
}
