package com.im.common.facedetect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.zenlenix.utils.TaskRunner;

import java.util.List;

/**
 * Finds faces in a bitmap and blurs them.
 */
public class FaceDetectUtils {

    /** Faces found in an image: the id or path it was asked for, and the face boxes. */
    public interface FaceBlurResultListener {
        void onSuccess(String id, List<Rect> faces);

        void onError(Exception e);
    }

    /** A bitmap with the faces blurred. */
    public interface FaceBlurBitmapListener {
        void onBitmapReady(Bitmap bitmap);

        void onError(Exception e);
    }

    /**
     * Detects the faces with the given detector and reports them for the path.
     */
    public static void detectAndBlur(FirebaseVisionFaceDetector detector, Bitmap bitmap, String path, FaceBlurResultListener listener) throws Exception {
        List<Rect> faces = detector.detect(bitmap);
        if (listener != null)
            listener.onSuccess(path, faces);
    }

    /**
     * Detects the faces of the bitmap on a worker thread with a detector of its own.
     */
    public static void detect(Bitmap bitmap, FaceBlurResultListener listener) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                FirebaseVisionFaceDetector detector = FirebaseVision.getInstance().getVisionFaceDetector(
                        new FirebaseVisionFaceDetectorOptions.Builder().setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST).build());
                try {
                    detectAndBlur(detector, bitmap, null, listener);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onError(e);
                } finally {
                    try {
                        detector.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }.start();
    }

    /**
     * A copy of the bitmap with each face box blurred (mosaic: in coarse blocks). With
     * recycleSource the source bitmap is recycled afterwards. Returns null for a missing bitmap.
     */
    public static Bitmap blurFaces(Bitmap source, List<Rect> faces, boolean recycleSource, boolean mosaic) {
        if (source == null || source.isRecycled())
            return null;
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (faces != null && !faces.isEmpty()) {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(mosaic ? 0 : Paint.FILTER_BITMAP_FLAG);
            for (Rect face : faces) {
                Rect box = new Rect(face);
                if (!box.intersect(0, 0, source.getWidth(), source.getHeight()) || box.isEmpty())
                    continue;
                int block = Math.max(4, Math.min(box.width(), box.height()) / (mosaic ? 8 : 16));
                Bitmap region = Bitmap.createBitmap(source, box.left, box.top, box.width(), box.height());
                Bitmap small = Bitmap.createScaledBitmap(region, Math.max(1, box.width() / block), Math.max(1, box.height() / block), !mosaic);
                canvas.drawBitmap(small, null, box, paint);
                small.recycle();
                if (region != source)
                    region.recycle();
            }
        }
        if (recycleSource)
            source.recycle();
        return result;
    }

    /**
     * blurFaces on a worker thread; the listener gets the blurred copy.
     */
    public static void blurFaceBitmap(Bitmap source, List<Rect> faces, boolean recycleSource, boolean mosaic, FaceBlurBitmapListener listener) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    Bitmap result = blurFaces(source, faces, recycleSource, mosaic);
                    if (result == null)
                        throw new IllegalArgumentException("no bitmap to blur");
                    if (listener != null)
                        listener.onBitmapReady(result);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onError(e);
                }
            }
        }.start();
    }
}
