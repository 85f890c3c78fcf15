/*
 * A TextureView that shows a camera preview through a delegate and scales the picture so it fills
 * the view. When the surface texture becomes available, it asks the delegate to open the camera;
 * when the texture is destroyed, it asks the delegate to release it. The listener is set on attach
 * and cleared on detach. Size changes rebuild one scale matrix from the delegate's preview size.
 * Snapshots reapply that same matrix.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zenlenix.utils.ApplicationUtil;

public class CameraTextureView extends TextureView {

    // 摄像头操作的委托
    public interface CameraDelegate {

        /**
         * 开启相机
         */
        void openCamera();

        /**
         * 释放相机
         */
        void releaseCamera();

        /**
         * 获取相机预览尺寸
         *
         * @return 相机预览尺寸
         */
        Camera.Size getPreviewSize();
    }

    /**
     * 变换矩阵
     */
    private Matrix transformMatrix = new Matrix();

    /**
     * 权柄，用以操作系统摄像头
     */
    private CameraDelegate delegate;

    public CameraTextureView(Context context) {
        super(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 更新 transform 实现画面铺满控件
     */
    private void updateTransform() {
        // sh holds the view width and sw the height. Below, the preview height is paired with the
        // view width and the preview width with the view height.
        int sh = getWidth();
        int sw = getHeight();
        // Before layout the view size is zero, so this returns and the matrix keeps its last
        // value.
        if (sh <= 0 || sw <= 0) {
            return;
        }
        Camera.Size previewSize = delegate != null ? delegate.getPreviewSize() : null;
        // 预览尺寸未获取到，则不更新
        if (previewSize == null) {
            return;
        }
        int cw = previewSize.height;
        int ch = previewSize.width;
        // 计算放大比例，使画面铺满控件
        float scale = Math.max(sh * 1.0f / cw, 1.0f * sw / ch);

        // The factors scale*cw/sh and scale*ch/sw undo TextureView's default stretch to view size
        // and apply the uniform scale. In the example they give x=1.0 and y≈1.333, which overflows
        // the height. The pivot is the centre, computed with integer division.
        transformMatrix.setScale(scale * cw / sh, scale * ch / sw, sh / 2, sw / 2);
        setTransform(transformMatrix);
    }

    /**
     * 更新预览画面变换矩阵
     */
    public void refreshTransform() {
        // Calls from other threads are posted to the main looper, so size reads and setTransform
        // run there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateTransform();
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    updateTransform();
                }
            });
        }
    }

    /**
     * 获取当前预览画面 Bitmap
     *
     * @return 当前预览画面对应的Bitmap
     */
    public Bitmap getTextureBitmap() {
        Bitmap originBitmap = getBitmap();
        float[] matrixValues = new float[9];
        transformMatrix.getValues(matrixValues);
        // Only the scale entries are checked. An identity scale, as when preview and view share an
        // aspect ratio, returns the grabbed bitmap unchanged.
        if (matrixValues[Matrix.MSCALE_Y] == 1 && matrixValues[Matrix.MSCALE_X] == 1) {
            // 没有被放大或缩小
            return originBitmap;
        }
        // 经过了拉伸或缩放，需要按照矩阵进行变换做重绘
        Bitmap resultBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                originBitmap.getHeight(), transformMatrix, true);
        // The grabbed bitmap's own width and height are passed as the target size.
        return CameraImageProcessor.centerCropBitmap(resultBitmap, originBitmap.getWidth(), originBitmap.getHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                if (delegate != null) {
                    delegate.openCamera();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (delegate != null) {
                    // Release runs right away, before the SurfaceTexture is freed.
                    delegate.releaseCamera();
                }
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width or height change refreshes the transform.
        if (w != oldw || h != oldh) {
            refreshTransform();
        }
    }

    /**
     * 设置相机委托
     */
    public void setDelegate(CameraDelegate cameraDelegate) {
        // Every use null-checks the delegate, so null skips camera open/release and transform
        // updates. Setting it does not trigger refreshTransform.
        this.delegate = cameraDelegate;
    }
}
