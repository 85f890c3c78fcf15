/*
 * Stand-in for Firebase ML Kit Vision face detection (com.google.firebase.ml.vision; needs Google Play
 * services). Faces are found with the platform android.media.FaceDetector.
 */
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Faces are found by the platform android.media.FaceDetector, at most 16 of them, and each comes
 * back only as a rectangle built from its midpoint and eye distance; ML Kit returns
 * FirebaseVisionFace objects through a Task, and here the performance mode is ignored.
 */
public class FirebaseVisionFaceDetector implements Closeable {
    private static final int MAX_FACES = 16;
    private final FirebaseVisionFaceDetectorOptions options;
    private volatile boolean closed;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    /** The bounding boxes of the faces in the bitmap, in its pixel coordinates. */
    public List<Rect> detect(Bitmap bitmap) throws IOException {
        if (closed)
            throw new IOException("detector closed");
        List<Rect> faces = new ArrayList<>();
        if (bitmap == null || bitmap.isRecycled())
            return faces;
        // The platform detector wants RGB_565 and an even width.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0)
            return faces;
        Bitmap input = Bitmap.createBitmap(bitmap, 0, 0, width, height).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(width, height, MAX_FACES).findFaces(input, found);
        float minSize = options == null ? 0f : options.minFaceSize * Math.min(width, height);
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            FaceDetector.Face face = found[i];
            face.getMidPoint(mid);
            float eyes = face.eyesDistance();
            float half = eyes * 1.2f;
            if (half * 2 < minSize)
                continue;
            Rect rect = new Rect((int) (mid.x - half), (int) (mid.y - half * 1.2f), (int) (mid.x + half), (int) (mid.y + half * 1.5f));
            if (rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()))
                faces.add(rect);
        }
        if (input != bitmap)
            input.recycle();
        return faces;
    }

    @Override
    public void close() throws IOException {
        closed = true;
    }
}
