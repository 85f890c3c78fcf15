/*
 * Stand-in for Firebase ML Kit Vision face detection (com.google.firebase.ml.vision; needs Google Play
 * services). Faces are found with the platform android.media.FaceDetector.
 */
package com.google.firebase.ml.vision.face;

/**
 * Only the performance mode and the minimum face size are kept; setLandmarkMode,
 * setClassificationMode and setContourMode ignore their argument, where ML Kit uses them to choose
 * what the detector reports.
 */
public class FirebaseVisionFaceDetectorOptions {
    public static final int NO_LANDMARKS = 1;
    public static final int ALL_LANDMARKS = 2;
    public static final int NO_CLASSIFICATIONS = 1;
    public static final int ALL_CLASSIFICATIONS = 2;
    public static final int FAST = 1;
    public static final int ACCURATE = 2;
    public static final int NO_CONTOURS = 1;
    public static final int ALL_CONTOURS = 2;

    final int performanceMode;
    final float minFaceSize;

    private FirebaseVisionFaceDetectorOptions(int performanceMode, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.minFaceSize = minFaceSize;
    }

    public static class Builder {
        private int performanceMode = FAST;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int mode) {
            performanceMode = mode;
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setMinFaceSize(float size) {
            minFaceSize = size;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(performanceMode, minFaceSize);
        }
    }
}
