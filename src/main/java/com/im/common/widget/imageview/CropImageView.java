/*
 * Shows a pannable, zoomable image under a half-transparent black overlay with a clear circular or
 * rounded-rectangle window, and exports the part of the bitmap that lies under that window. The
 * window rectangle, cropRect, is built by createCropRect from the requested aspect ratio whenever
 * layout changes. Touch release and recenter calls then pan the image back so it covers the
 * window. getCroppedBitmap maps cropRect back through the image-view matrix into bitmap pixels,
 * and saveCroppedToFile and getCroppedImage encode that result. Flip and rotate replace the shown
 * bitmap with a transformed copy, and restoreOriginalImage puts back the origin bitmap.
 */
package com.im.common.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.media.file.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CropImageView extends MultiTouchZoomableImageView {

    public CropImageView(Context context) {
        super(context);
        initPaints(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Mirrors the image by scaling x by -1 and then shifting right by the width, so pixel x lands
     * at width - x and the copy keeps the same bounds. The copy goes through setImageBitmap, so it
     * is fitted to cropRect again.
     */
    public void flipHorizontal() {
        if (null != getImageBitmap()) {
            flipMatrix = new Matrix();
            flipMatrix.setScale(-1, 1);
            flipMatrix.postTranslate(getImageBitmap().getWidth(), 0);
            Bitmap bitmap = Bitmap.createBitmap(getImageBitmap(), 0, 0,
                    getImageBitmap().getWidth(), getImageBitmap().getHeight(),
                    flipMatrix, true);
            setImageBitmap(bitmap);
            invalidate();
        }
    }

    public void restoreOriginalImage() {
        if (null != getOriginBitmap()) {
            setImageBitmap(getOriginBitmap());
            invalidate();
        }
    }

    /**
     * createBitmap with a rotation matrix sizes the output to the rotated bounds, so 90 degrees on
     * a 400x300 bitmap gives 300x400.
     */
    public void rotateImage(float degree) {
        if (null != getImageBitmap()) {
            rotateMatrix = new Matrix();
            rotateMatrix.postRotate(degree);
            Bitmap bitmap = Bitmap.createBitmap(getImageBitmap(), 0, 0,
                    getImageBitmap().getWidth(), getImageBitmap().getHeight(),
                    rotateMatrix, true);
            setImageBitmap(bitmap);
            invalidate();
        }
    }

    /**
     * Returns the path from FileUtils2.saveBitmapPng, or null when there is no cropped bitmap. The
     * last argument tells it whether the crop is a different object from displayedBitmap.
     */
    public String saveCroppedToFile(String destPathName) {
        String npath = null;
        Bitmap bitmap = getCroppedBitmap();

        if (bitmap != null) {
            // only a crop larger than 640px on a side is scaled down; a smaller one is saved as is
            if (bitmap.getWidth() <= 640 && bitmap.getHeight() <= 640)
                return FileUtils2.saveBitmapPng(bitmap, destPathName, bitmap != displayedBitmap);

            float rw = ((float)bitmap.getWidth()) / 640.0f;
            float rh = ((float)bitmap.getHeight()) / 640.0f;

            int targetW;
            int targetH;
            // The larger of the two ratios decides which side is clamped to 640, and the other
            // side keeps the aspect. For example, 1280x960 gives rw 2 and rh 1.5, so the target is
            // 640x480.
            if(rw>=rh)
            {
                targetW = 640;
                targetH = (int)((float)bitmap.getHeight() / rw);
            } else {
                targetH = 640;
                targetW = (int)((float)bitmap.getWidth() / rh);
            }

            Bitmap b = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
            npath = FileUtils2.saveBitmapPng(b, destPathName, bitmap != displayedBitmap);
        }

        return npath;
    }

    /**
     * Only stores the values. They shape cropRect the next time onLayout sees a change, and both
     * must be positive or no crop window is made.
     */
    public void setAspectRatio(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    /**
     * Called from both constructors, so every instance starts in crop mode with its paints and a
     * reusable overlay rectangle.
     */
    protected void initPaints(Context context) {
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.argb(127, 0, 0, 0));
        overlayPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(0x99, 0x99, 0x99));

        overlayRect = new Rect();

        cropMode = true;
    }

    /**
     * Fits the largest window of the target aspect inside the view, leaving CROP_MARGIN on the
     * limiting axis and centring on the other. For a 1:1 target in a 1080x1920 view, r1 is 1 and
     * r2 is 1.78, so the width limits it: cw = ch = 980, left = 50, top = 470. Returns null when
     * no aspect ratio has been set.
     */
    @Override
    protected Rect createCropRect() {
        if (targetWidth > 0 && targetHeight > 0) {
            int vw = getWidth();
            int vh = getHeight();

            Rect r;
		/* First, try to make the crop reaches max margins... */
            float r1 = (float)targetHeight/(float)targetWidth;
            float r2 = (float)vh/(float)vw;
            if(r1 < r2)
            {
                int cw = vw - 2*CROP_MARGIN;
                int ch = (cw * targetHeight) / targetWidth;
                int left = CROP_MARGIN;
                int top = (vh-ch)/2;
                r = new Rect(left, top, left+cw, top+ch);
            } else {
                int ch = vh - 2*CROP_MARGIN;
                int cw = (ch * targetWidth) / targetHeight;
                int left = (vw-cw) / 2;
                int top = CROP_MARGIN;
                r = new Rect(left, top, left+cw, top+ch);
            }
            return r;
        } else
            return null;
    }

    /**
     * Maps the bitmap's corners into view coordinates and measures how far an image edge has moved
     * inside the window. Left and top are checked before right and bottom, so an image smaller
     * than the window is aligned to the left and top edges. Nothing moves unless animate is true;
     * with false it only reports whether a pan is needed, which onTouchEvent uses to decide
     * whether to schedule a recenter.
     */
    protected boolean adjustImageToCropRect(boolean animate) {
        if(displayedBitmap == null || cropRect == null)
            return false;
        boolean res = false;
        float deltaX = 0;
        float deltaY = 0;
        Matrix mat = getImageViewMatrix();
        float[] topLeft = new float[] {0, 0};
        float[] bottomRight = new float[] {displayedBitmap.getWidth(), displayedBitmap.getHeight()};
        BaseZoomableImageView.mapPoints(mat, topLeft);
        BaseZoomableImageView.mapPoints(mat, bottomRight);

        if(topLeft[0] > cropRect.left) {
            res = true;
            deltaX = cropRect.left - topLeft[0];
        } else if(bottomRight[0] < cropRect.right) {
            res = true;
            deltaX = cropRect.right - bottomRight[0];
        }
        if(topLeft[1] > cropRect.top) {
            res = true;
            deltaY = cropRect.top - topLeft[1];
        } else if(bottomRight[1] < cropRect.bottom) {
            res = true;
            deltaY = cropRect.bottom - bottomRight[1];
        }
        if(animate && res) {
            animatePanBy(deltaX, deltaY, 200f);
        }

        return res;
    }

    /**
     * Pans at once, then, if animate is set, attaches a 250 ms TranslateAnimation running from
     * minus the delta back to zero, so the view appears to slide from its old place. On each axis
     * it first handles an image lying wholly beyond the window, then an image edge that has
     * entered it.
     */
    @Override
    protected void animateToCropBounds(boolean vert, boolean horiz, boolean animate) {
        if(displayedBitmap == null)
            return;
        if(cropRect == null) {
            invalidate();
            return;
        }

        Matrix mat = getImageViewMatrix();
        float[] topLeft = new float[] {0, 0};
        float[] bottomRight = new float[] {displayedBitmap.getWidth(), displayedBitmap.getHeight()};
        BaseZoomableImageView.mapPoints(mat, topLeft);
        BaseZoomableImageView.mapPoints(mat, bottomRight);

        float deltaX = 0;
        float deltaY = 0;

        if(vert) {
            if(topLeft[1] > cropRect.bottom)
                deltaY = ((float)cropRect.bottom) - topLeft[1];
            else if(bottomRight[1] < cropRect.top)
                deltaY = ((float)cropRect.top) - bottomRight[1];
            else if(topLeft[1] > cropRect.top)
                deltaY = ((float) cropRect.top) - topLeft[1];
            else if(bottomRight[1] < cropRect.bottom)
                deltaY = ((float) cropRect.bottom) - bottomRight[1];
        }
        if(horiz) {
            if(topLeft[0] > cropRect.right)
                deltaX = ((float)cropRect.right) - topLeft[0];
            else if(bottomRight[0] < cropRect.left)
                deltaX = ((float)cropRect.left) - bottomRight[0];
            else if(topLeft[0] > cropRect.left)
                deltaX = ((float) cropRect.left) - topLeft[0];
            else if(bottomRight[0] < cropRect.right)
                deltaX = ((float) cropRect.right) - bottomRight[0];
        }

        panBy(deltaX, deltaY);

        if(animate) {
            Animation a = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
            a.setStartTime(SystemClock.elapsedRealtime());
            a.setDuration(250);
            setAnimation(a);
        }
        // Pushes the panned matrix into the ImageView so the new position is drawn.
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Gap in pixels between the view edge and the crop window on whichever axis limits its size.
     */
    private final static int CROP_MARGIN = 50;
    private int targetWidth;
    private int targetHeight;
    private boolean roundRectShadow;

    /**
     * When the image's left edge lies left of the window, so the image still extends past the
     * window on that side, the parent is asked not to intercept, and a horizontal drag keeps
     * panning the image.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (cropRect != null) {
            Matrix mat = getImageViewMatrix();
            float[] leftTop = new float[] {0, 0};
            BaseZoomableImageView.mapPoints(mat, leftTop);

            if (leftTop[0] < cropRect.left && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inverts the view matrix using only its translation and x scale, so it assumes a uniform
     * scale with no rotation. For example, with translation (-100, 200), scale 2 and cropRect left
     * 50, top 470, width 980, it gives x = 75, y = 135 and w = 490. The region is then clamped to
     * the bitmap, one side is trimmed to the target aspect, and the result is scaled so its width
     * equals targetWidth. With no cropRect the image bitmap itself is returned, which is why
     * callers compare against displayedBitmap before recycling.
     */
    private Bitmap getCroppedBitmap() {
        Bitmap bitmap = getImageBitmap();//original bitmap

        if (bitmap == null)
            return null;
        else if (cropRect == null)
            return bitmap;

        //work out the translation offset and scale for the bitmap
        Matrix mat = getImageViewMatrix();
        float hdx = getMatrixValue(mat, Matrix.MTRANS_X);
        float hdy = getMatrixValue(mat, Matrix.MTRANS_Y);
        float scale = getMatrixValue(mat, Matrix.MSCALE_X);

        int x = (int) ((cropRect.left - hdx) / scale);
        int y = (int) ((cropRect.top - hdy) / scale);
        int w = (int) (cropRect.width() / scale);
        int h = (int) (cropRect.height() / scale);

        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        if (w > (bitmap.getWidth() - x))
            w = bitmap.getWidth() - x;
        if (h > (bitmap.getHeight() - y))
            h = bitmap.getHeight() - y;

        // rw is the target height over width. A region taller than that loses height, and a wider
        // one loses width. For example, with a 1:1 target, w 490 and h 400 give rwh 0.82, so w
        // becomes 400.
        float rw = ((float) targetHeight) / ((float) targetWidth);
        float rwh = ((float) h) / ((float) w);

        if (rw < rwh)
            h = (int) ((float) w * rw);
        else
            w = (int) ((float) h / rw);

        Matrix mtrx = new Matrix();
        float rs = ((float) targetWidth) / w;
        mtrx.setScale(rs, rs);

        // createBitmap throws when the region is empty or reaches past the bitmap, and that case
        // is returned as null.
        try {
            return Bitmap.createBitmap(bitmap, x, y, w, h, mtrx, false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encodes the crop as PNG, where the quality value has no effect. The crop is recycled only
     * when it is a separate bitmap, so the displayed one stays usable.
     */
    public byte[] getCroppedImage() {
        Bitmap bitmap = getCroppedBitmap();//get cropped bitmap

        if (bitmap == null)
            return null;

        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        // convert to byte array
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ret);

        if (bitmap != displayedBitmap)
            bitmap.recycle();//clean up

        byte[] finalBuf = ret.toByteArray();
        try {
            ret.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        return finalBuf;
    }

    /**
     * Recentering always animates the pan back onto the crop window.
     */
    @Override
    protected void recenterImage() {
        adjustImageToCropRect(true);
    }

    Paint overlayPaint;
    Paint borderPaint;
    private Rect overlayRect;

    /**
     * The overlay is drawn on its own layer, so the CLEAR xfermode cuts the window out of the dim
     * fill only and not out of the image drawn by super.onDraw. The circle's radius is half the
     * window width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        currentCanvas = canvas;
        if (cropRect != null) {//draw the cropping overlay
            int saved = canvas.saveLayer(0, 0, canvas.getWidth(),
                    canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            overlayRect.set(0, 0, getRight(), getBottom());
            canvas.drawRect(overlayRect, overlayPaint);
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if(roundRectShadow) {
                int rx = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_6);
                canvas.drawRoundRect(cropRect.left, cropRect.top, cropRect.right,
                        cropRect.bottom, rx, rx, overlayPaint);
            } else {
                canvas.drawCircle( cropRect.left
                                +(cropRect.width()/2), cropRect.top
                                +(cropRect.height()/2), cropRect.width()/2,
                        overlayPaint);
            }
            // Resets the xfermode so that the next frame's dim fill paints normally instead of
            // clearing.
            overlayPaint.setXfermode(null);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * cropRect is rebuilt only on a size or position change, so setAspectRatio must be called
     * before the view is laid out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            cropRect = createCropRect();
        }
    }

    /**
     * On ACTION_UP during a zoom animation, the pan is only checked and a recenter is scheduled.
     * Otherwise it animates back to the crop window at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = super.onTouchEvent(event);
        if(displayedBitmap == null)
            return b;
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(isZoomAnimating())
                {if(adjustImageToCropRect(false)) scheduleRecenter();}
            else
                adjustImageToCropRect(true);
        }
        return b;
    }

    /**
     * Every bitmap, including those from flip, rotate and restore, is placed to fit within
     * cropRect.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmapInBounds(bitmap, cropRect);
    }

    Matrix rotateMatrix;
    Matrix flipMatrix;
    private Rect cropRect;
    private Canvas currentCanvas;
    /**
     * Chooses a rounded-rectangle window instead of a circle. It takes effect on the next draw.
     */
    public void setUseRoundRectShadow(boolean useRoundRectShadow) {
        roundRectShadow = useRoundRectShadow;
    }

    private Bitmap cacheBitmap1;
    private Bitmap cacheBitmap2;
    private Bitmap cacheBitmap3;
    private Bitmap cacheBitmap4;

    /** Called when the crop screen goes away: the shown and original bitmaps are recycled. */
    public void release() {
        // The drawable is cleared before recycling so the view does not draw a recycled bitmap.
        // The identity check on originBitmap stops the same object from being recycled twice.
        setImageDrawable(null);
        if (displayedBitmap != null && !displayedBitmap.isRecycled()) {
            displayedBitmap.recycle();
        }
        if (originBitmap != null && originBitmap != displayedBitmap && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        displayedBitmap = null;
        originBitmap = null;
    }
}
