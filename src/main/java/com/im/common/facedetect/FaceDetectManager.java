/*
 * Instance-based face detection queue: submit puts a bitmap request into a bounded queue and
 * starts up to two worker threads that take requests and pass them, with a per-thread Firebase
 * detector, to FaceDetectUtils.detectAndBlur. Requests hold the callback and the bitmap only
 * through weak references, so a listener that nothing else keeps alive may be collected and its
 * request skipped. shutdown stops the workers and drops pending requests; a later submit starts
 * fresh workers.
 */
package com.im.common.facedetect;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues bitmaps for face detection, handled by up to two worker threads.
 */
public class FaceDetectManager {

    //负责分配任务的队列
    private final LinkedBlockingQueue<FaceDetectTask> taskQueue = new LinkedBlockingQueue<>(10000);

    //工作线程数
    private static final int MAX_WORKERS = 2;

    //人脸识别工作使用的线程
    private final ConcurrentHashMap<FaceDetectWorker, String> workers = new ConcurrentHashMap<>();

    private static final String THREAD_NAME_PREFIX = "face_detect_thread_";

    /**
     * A bitmap is required; without one the callback gets onError and nothing is queued. path is
     * optional and serves as a decode source if the bitmap is collected or recycled first. put
     * blocks while 10000 requests are queued.
     */
    public void submit(Bitmap bitmap,String path, FaceDetectUtils.FaceBlurResultListener callback) {
        try {
            if(bitmap!=null){
                taskQueue.put(new FaceDetectTask(callback,path, bitmap));

                // Double-checked under the lock so concurrent submits cannot start more than
                // MAX_WORKERS threads.
                if (workers.size() < MAX_WORKERS) {
                    synchronized (this) {
                        if (workers.size() < MAX_WORKERS) {
                            FaceDetectWorker worker = new FaceDetectWorker();
                            workers.put(worker, UUID.randomUUID().toString().replaceAll("-", ""));
                            worker.start();
                        }
                    }
                }
            }else if (callback != null) {
                callback.onError(new Exception("illegal params"));
            }
        } catch (InterruptedException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 清除所有的正在排队和执行的
     */
    public void shutdown() {
        // quit interrupts each worker, which wakes one blocked in take; a request already being
        // processed runs to the end of detectAndBlur first.
        for (Map.Entry<FaceDetectWorker, String> entry : workers.entrySet()) {
            entry.getKey().quit();
        }
        // Workers are forgotten at once, so a submit right after shutdown starts new threads even
        // while old ones finish; queued requests are dropped with no callback.
        workers.clear();
        taskQueue.clear();
    }

    /**
     * Unlike the singleton helper's request, no strong listener reference is kept here.
     */
    public class FaceDetectTask {
        private WeakReference<FaceDetectUtils.FaceBlurResultListener> callback = null;
        private WeakReference<Bitmap> bitmap = null;
        private String path;

        public FaceDetectTask(FaceDetectUtils.FaceBlurResultListener callback,String path, Bitmap bitmap) {
            this.callback = new WeakReference<>(callback);
            this.bitmap = new WeakReference<>(bitmap);
            this.path=path;
        }

        /**
         * Valid when the callback has not been collected and there is a live, unrecycled bitmap or
         * a non-empty path.
         */
        public boolean isValid() {
            Bitmap b = bitmap != null ? bitmap.get() : null;
            return (callback.get() != null) && ((b != null && !b.isRecycled()) ||
                    (!TextUtils.isEmpty(path)));
        }
    }

    public class FaceDetectWorker extends Thread {

        private FirebaseVisionFaceDetector detector = null;
        private volatile boolean stopped = false;

        public FaceDetectWorker() {
            FirebaseVisionFaceDetectorOptions options =
                    new FirebaseVisionFaceDetectorOptions.Builder()
                            .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                            .setLandmarkMode(FirebaseVisionFaceDetectorOptions.NO_LANDMARKS)
                            .setClassificationMode(FirebaseVisionFaceDetectorOptions.NO_CLASSIFICATIONS)
                            .setContourMode(FirebaseVisionFaceDetectorOptions.NO_CONTOURS)
                            .setMinFaceSize(0.05f)
                            .build();

            this.detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
        }

        /**
         * The interrupt ends a blocked take with InterruptedException, which the loop's catch logs
         * before the stopped flag ends the loop.
         */
        public void quit() {
            this.stopped = true;
            this.interrupt();
        }

        @Override
        public void run() {
            super.run();
            Thread.currentThread().setName(THREAD_NAME_PREFIX + System.currentTimeMillis());
            while (!this.stopped) {
                FaceDetectTask task = null;
                try {
                    task = taskQueue.take();
                    if (task != null && task.isValid()) {

                        // Falls back to decoding path when the bitmap was collected or recycled.
                        Bitmap bmp = task.bitmap == null ? null : task.bitmap.get();
                        if(bmp == null || bmp.isRecycled())
                        {
                            bmp = BitmapUtils2.decodeSampled(task.path, 360);
                            task.bitmap = new WeakReference<Bitmap>(bmp);
                        }
                        if(bmp!=null && !bmp.isRecycled()){
                            FaceDetectUtils.detectAndBlur(this.detector, bmp,task.path, task.callback.get());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    // When interrupted inside take, task is still null, so no callback is called.
                    if (task != null && task.callback.get() != null) {
                        task.callback.get().onError(e);
                    }
                }
            }
            // Removal may find nothing after shutdown has cleared the map; the detector is closed
            // either way.
            workers.remove(this);
            try {
                this.detector.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }
}
