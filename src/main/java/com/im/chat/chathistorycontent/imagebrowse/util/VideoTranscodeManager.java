/*
 * Runs video clip/transcode jobs on one shared fixed-size thread pool and tracks each job by a
 * random UUID. startTranscode checks the input, marks the id as pending and queues a
 * TranscodeTask. On a worker thread, that task builds a CropTask through VideoUtil, registers it,
 * and starts it only if it can still claim the pending mark. cancelTranscode either takes the
 * pending mark, so the task exits without starting, or cancels the registered CropTask. The
 * listener removes the registration on completion or final failure, and restarts the same CropTask
 * for failures whose text contains the transient error code.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtil;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.imagebrowse.mediaprocessor.CropTask;
import com.lorrotor.immersion.OSUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  视频转码管理器(单例管理器)
 */
public class VideoTranscodeManager {

    /**
     * The pool has 5 threads when OSUtils.isSamsung() is true and 9 otherwise.
     */
    public static final int POOL_SIZE = OSUtils.isSamsung() ? 5 :9;

    private static volatile VideoTranscodeManager instance = null;

    public interface TranscodeCallback {

        void onCompleted(String outPath);

        void onFailed(Exception e);

        void onProgress(double progress);
    }


    private final ExecutorService executor;
    // 可重试的转码错误
    private static final String TRANSIENT_ERROR_CODE = "0xffffec77";
    private static final int MAX_RETRY_COUNT = 3;

    // 单例模式,确保使用同一个线程池
    private VideoTranscodeManager() {
        // Because the core size equals the maximum and the queue is an unbounded
        // LinkedBlockingQueue, extra jobs wait in the queue instead of being rejected. The
        // 5-second keep-alive never applies, since no threads exist beyond the core.
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static VideoTranscodeManager getInstance() {
        if (instance == null) {
            synchronized (VideoTranscodeManager.class) {
                if (instance == null) {
                    instance = new VideoTranscodeManager();
                }
            }
        }

        return instance;
    }

    //每个任务一个CropTask  任务ID 对应 转码任务
    final ConcurrentHashMap<String, CropTask> processorsByTaskId = new ConcurrentHashMap<>();

    // 已提交但尚未开始执行的任务ID
    final ConcurrentHashMap<String, Boolean> pendingTaskIds = new ConcurrentHashMap<>();

    /**
     * Returns null when the bean or its resolution is null, when the source is missing or not a
     * regular file, or when anything throws, including a null editPath. The returned id is the
     * handle for cancelTranscode.
     */
    public String startTranscode(String editPath, String outPath, VideoClipInfoBean  root, TranscodeCallback callback) {
        try {
            //参数检测
            if(root == null || root.getmResolution() == null
                    || !new File(editPath).exists() || !new File(editPath).isFile()) {
                return null;
            }
            String taskId = UUID.randomUUID().toString();
            // The pending mark must be set before execute, because the worker removes it to decide
            // whether it may start.
            pendingTaskIds.put(taskId, Boolean.TRUE);
            executor.execute(new TranscodeTask(this, root, editPath, outPath, callback, taskId));
            return taskId;

        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }



    /**
     * If the pending mark is still present, removing it is enough, because the worker will see it
     * gone and return. Otherwise a registered CropTask is removed and cancelled. Unknown or
     * finished ids do nothing.
     */
    public void cancelTranscode(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        if (pendingTaskIds.remove(taskId) != null) {
            // Still waiting in the queue; the task will not start.
            return;
        }
        CropTask processor = processorsByTaskId.get(taskId);
        if (processor != null) {
            processorsByTaskId.remove(taskId);
            processor.cancel();
        }
    }


    class TranscodeTask implements Runnable {
        private final VideoTranscodeManager  manager;
        private final VideoClipInfoBean bean;
        private final String sourcePath;
        private final String outputPath;
        private final TranscodeCallback callback;
        private final String taskId;


        public TranscodeTask(VideoTranscodeManager manager, VideoClipInfoBean  bean, String sourcePath,
                             String outputPath, TranscodeCallback callback, String taskId) {
            this.manager = manager;
            this.bean = bean;
            this.sourcePath = sourcePath;
            this.outputPath = outputPath;
            this.callback = callback;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            // A null mute flag counts as not muted.
            boolean isMute = bean.getMute() != null && bean.getMute();
            long beginMs;
            if (bean.getmClipStartTime() != null){
                 beginMs = bean.getmClipStartTime();
            } else {
                beginMs = 0;
            }


            // A missing clip end falls back to the full source duration, so the range runs to the
            // end of the video.
            long endMs;
            if (bean.getmClipEndTime() != null){
                endMs = bean.getmClipEndTime();
            }else {
                endMs = VideoUtil.getVideoDuration(sourcePath);
            }

            CropTask processor = VideoUtil.createCropTask(sourcePath, outputPath, beginMs,
                    endMs, bean.getmResolution(), isMute, new TranscodeTaskListener(this));
            // The CropTask is registered before the pending mark is claimed. Once cancelTranscode
            // can no longer find the pending mark, it is guaranteed to find the processor to
            // cancel. If the mark is already gone, a cancel came first, so the registration is
            // undone and nothing starts.
            manager.processorsByTaskId.put(taskId, processor);
            if (manager.pendingTaskIds.remove(taskId) == null) {
                // Cancelled while waiting in the queue.
                manager.processorsByTaskId.remove(taskId);
                return;
            }
            processor.start();
        }

        class TranscodeTaskListener implements CropTask.CropTaskListener {

            private final TranscodeTask task;

            public TranscodeTaskListener(TranscodeTask task) {
                this.task = task;
            }

            @Override
            public void onCompleted() {
                // The registration is removed before the callback runs, so a cancel issued
                // afterwards finds nothing and does nothing.
                task.manager.processorsByTaskId.remove(task.taskId);
                if (task.callback != null) {
                    task.callback.onCompleted(task.outputPath);
                }
            }

            @Override
            public void onFailed(Exception e) {
                CropTask processor = task.manager.processorsByTaskId.get(task.taskId);
                if (processor != null) {
                    // A retry happens only while the task is still registered; a cancelled task is
                    // never retried. retryCount is post-incremented on every registered failure,
                    // even when the error text does not match. With a limit of 3, the checks at
                    // counts 0, 1 and 2 may retry, and the fourth failure is reported.
                    if (processor.retryCount++ < MAX_RETRY_COUNT) {
                        //减低转码失败的概率
                        if (e.toString().contains(TRANSIENT_ERROR_CODE)) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e1) {
                                LogUtil.logException(e1);
                            }
                            // The same CropTask instance is restarted after a 5-second sleep on
                            // the thread delivering the failure. The registration is kept, so
                            // cancel still reaches it.
                            processor.start();
                            return;
                        }
                    }
                }
                if (task.callback != null) {
                    task.callback.onFailed(e);
                }

                // The registration is removed after the failure callback, so during onFailed the
                // processor is still listed under its id.
                task.manager.processorsByTaskId.remove(task.taskId);
            }

            @Override
            public void onProgress(double progress) {
                // Progress values are forwarded unchanged when a callback was given.
                if (task.callback != null) {
                    task.callback.onProgress(progress);
                }
            }
        }

    }
}
