/*
 * Records microphone audio to an AAC ADTS file through MediaRecorder, guarded by a state machine
 * so start2, stop and cancel act only in the right state; all three are synchronized on the
 * instance. start2 prepares the output file and recorder, then starts a ProgressThread that every
 * 100 ms updates the duration, reports progress with the peak amplitude and stops the recording
 * once it passes 60 s. stop releases the recorder and reports a too-short or finished result;
 * cancel releases it and deletes the file. Every outcome goes through the RecordCallback given to
 * the constructor, which may be null.
 */
package com.zenlenix.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录制AAC文件，进度获取，取消，录制时间检查，生成结果文件
 */
public class AudioAACRecordEncoderUtils {

    private final String tag = "AudioAACRecordEncoder";
    /**
     * 录制回调
     */
    private final RecordCallback callback;
    /**
     * Set only while preparing or recording; every release path, including failures, sets it back
     * to null.
     */
    private MediaRecorder recorder;
    /**
     * 最长录制时间60s
     */
    private final long maxDuration = 60 * 1000;

    /**
     * 最短录制时间
     */
    private final long minDuration = 1000;

    /**
     * 采样率
     */
    private final int sampleRate = 44100;

    /**
     * 比特率
     */
    private final int bitRate = 96000;

    /**
     * 频道数2
     */
    private final int channelCount = 2;

    /**
     * 保存的文件路径
     */
    private String outputPath;

    /**
     * 开始录制文件时间
     */
    private long startTime;
    /**
     * 录制时长
     */
    private long duration;

    /**
     * Volatile because ProgressThread reads it in its loop without holding the instance lock.
     */
    private volatile ControllState state = ControllState.STOP;

    /**
     * Created for each recording in start2 and cleared when stop or cancel interrupts it.
     */
    private ProgressThread progressThread;

    /**
     * The callback may be null; every call site checks it before use.
     */
    public AudioAACRecordEncoderUtils(RecordCallback callback) {

        this.callback = callback;
    }

    /**
     * Releases the recorder and deletes the partial file. onCancel is reported even if stopping
     * threw. cancel() interrupts the progress thread, so it ends with the recording.
     */
    private void cancelInternal() {

        try {

            if (recorder != null) {
                // Clearing the error listener first keeps errors raised while stopping from
                // reaching onRecordError.
                recorder.setOnErrorListener(null);
                try {
                    // stop can throw a RuntimeException when called right after start; it is
                    // caught on its own so release still runs.
                    recorder.stop();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                recorder.release();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {

            recorder = null;

            if (outputPath != null) {
                File out = new File(outputPath);
                if (out.exists() && out.isFile()) {
                    try {
                        out.delete();
                    } catch (Exception ignored) {

                    }
                }
            }
            // Reset so getDuration reads 0 after a cancel.
            duration = 0;

            if (callback != null) {
                callback.onCancel();
            }
        }

    }

    /**
     * 获取當前錄音振幅
     *
     * @return 振幅值
     */
    private int readAmplitude() {
        // Returns 0 when there is no recorder or the read fails; getMaxAmplitude gives the peak
        // since its previous call.
        int max = 0;
        try {
            if (recorder != null) {
                max = recorder.getMaxAmplitude();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        LogUtils.debug(tag, "Amplitude" + max);
        return max;
    }

    /**
     * Called only when preparation in start2 fails: tears down any partly built recorder without
     * reporting errors and returns the state to STOP, making no callback.
     */
    private void releaseRecorder() {

        try {

            if (recorder != null) {
                recorder.setOnErrorListener(null);
                try {
                    recorder.stop();
                } catch (Exception ignored) {
                }
                recorder.release();
            }

        } catch (Exception ignored) {
        } finally {
            recorder = null;
            duration = 0;
            outputPath = null;
            state = ControllState.STOP;
        }
    }

    /**
     * 创建并启动录制器
     *
     * @return 是否成功启动录制
     */
    private boolean prepareRecorder() {

        boolean success = true;

        // A null or empty path skips all setup and returns true, so start2 then enters
        // RECORD_START with no recorder.
        if (outputPath != null && outputPath.length() > 0) {

            outputPath = outputPath;
            File out = new File(outputPath);
            File path = out.getParentFile();
            if (path.exists() && path.isDirectory()) {
                success = true;
            } else {
                // A directory that cannot be created fails preparation.
                success = path.mkdirs();
            }
            if (!success) {
                return false;
            }

            // For an existing file the callback decides: true records over it, false switches to a
            // file named by the current time in milliseconds with an .aac suffix in the same
            // directory; with no callback the existing path is reused.
            if (out.exists() && out.isFile()) {

                if (callback != null) {
                    success = callback.onFileExists(outputPath);
                    if (!success) {
                        outputPath = path.getPath() + "/" + System.currentTimeMillis() + ".aac";
                        success = true;
                    }
                }
            } else {
                try {
                    // A false result or an IOException fails preparation.
                    success = out.createNewFile();
                } catch (IOException e) {
                    LogUtils.logException(e);
                    success = false;
                }
            }

            if (!success) {
                return false;
            }

            //配置录制
            try {
                // MediaRecorder requires this order: source, output format, encoder and its
                // parameters, output file, prepare, then start.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioSamplingRate(sampleRate);
                recorder.setAudioEncodingBitRate(bitRate);
                recorder.setAudioChannels(channelCount);
                recorder.setOutputFile(outputPath);

                recorder.prepare();

                // Set after prepare and before start, so errors during recording reach
                // onRecordError with the current path and a message formatted as what:extra.
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        try {
                            if (callback != null) {
                                callback.onRecordError(outputPath, "" + what + ":" + extra);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });

                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {

                    }
                });

                recorder.start();

            } catch (Exception e) {
                // Any configuration failure returns false and leaves the partly built recorder for
                // releaseRecorder in start2.
                LogUtils.logException(e);
                return false;
            }
        }

        return true;
    }

    private void stopInternal() {
        state = ControllState.RECORD_STOP;
        try {

            if (recorder != null) {
                recorder.setOnErrorListener(null);
                try {
                    recorder.stop();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                recorder.release();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {

            recorder = null;
            if (progressThread != null) {
                progressThread.interrupt();
                progressThread = null;
            }

            // Measured from startTime, not from the progress thread's last update; up to and
            // including 1000 ms counts as too short, e.g. 1000 ms reports onTooShort and 1001 ms
            // reports onRecordFinished.
            long elapsed = System.currentTimeMillis() - startTime;
            duration = elapsed;
            if (elapsed <= minDuration) {
                if (callback != null) {
                    callback.onTooShort();
                }
            } else {
                if (callback != null) {
                    // outputPath is still set here and is cleared only after the callback returns.
                    callback.onRecordFinished(outputPath, elapsed);
                }
            }

            // Cleared after the callbacks, so getDuration reads 0 once stop returns; listeners
            // should use the duration argument.
            duration = 0;
            outputPath = null;
            state = ControllState.STOP;

        }
    }

    public synchronized void cancel() {
        LogUtils.debug(tag, "cancel");
        if (state != ControllState.RECORD_START) {
            if (callback != null) {
                callback.onInvalidState();
            }
            state = ControllState.TIME_FAIL;
            return;
        }

        LogUtils.debug(tag, "cancel-in");
        state = ControllState.RECORD_STOP;
        // Interrupting wakes the thread from its 100 ms sleep; the InterruptedException is caught
        // outside the loop, so the thread ends.
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        cancelInternal();
        state = ControllState.STOP;

    }

    /**
     * @return 录制时长
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 开始录音
     *
     * @param filePath 文件保存路径
     * @return 是否成功开始录音
     */
    public synchronized boolean start2(String filePath) {
        LogUtils.debug(tag, "start");
        // Only STOP allows a new recording; calls made during a recording, or after TIME_FAIL, are
        // refused. A refusal during a recording leaves that recording running.
        if (state != ControllState.STOP) {
            if (callback != null) {
                callback.onInvalidState();
            }
            if (state != ControllState.RECORD_START) {
                state = ControllState.TIME_FAIL;
            }
            return false;
        }

        LogUtils.debug(tag, "start-in");
        // START marks preparation in progress; the state becomes RECORD_START only after the
        // recorder has started.
        state = ControllState.START;
        this.outputPath = filePath;
        boolean result = prepareRecorder();
        if (!result) {
            // releaseRecorder returns the state to STOP, so a later start2 can try again.
            releaseRecorder();
            if (callback != null) {
                callback.onPrepareFailed(filePath);
            }
            return false;
        }
        state = ControllState.RECORD_START;
        // Taken after the recorder starts, so preparation time is not counted in the duration.
        startTime = System.currentTimeMillis();
        progressThread = new ProgressThread();
        progressThread.start();
        if (callback != null) {
            callback.onStart();
        }
        return true;
    }

    public synchronized void stop() {
        LogUtils.debug(tag, "stop");
        // A stop arriving after the 60 s limit has already ended the recording also lands here.
        if (state != ControllState.RECORD_START) {
            if (callback != null) {
                callback.onInvalidState();
            }
            state = ControllState.TIME_FAIL;
            return;
        }

        LogUtils.debug(tag, "stop-in");
        state = ControllState.RECORD_STOP;
        stopInternal();
        state = ControllState.STOP;
    }

    /**
     * Normal flow is STOP, START, RECORD_START, RECORD_STOP, then back to STOP. Any public call
     * made in the wrong state, except start2 during a recording, sets TIME_FAIL, and no public
     * method leaves TIME_FAIL.
     */
    private enum ControllState {
        TIME_FAIL,
        START,
        RECORD_START,
        RECORD_STOP,
        STOP,
    }

    /**
     * Calls made from start2, stop and cancel arrive on the caller's thread; onProgress and the
     * results of an automatic 60 s stop arrive on ProgressThread.
     */
    public interface RecordCallback {

        void onPrepareFailed(String filePath);

        void onStart();

        void onInvalidState();

        /**
         * Return true to record over the existing file, false to use a new time-named file in the
         * same directory.
         */
        boolean onFileExists(String filePath);

        /**
         * durationMills is milliseconds since start; max is the peak amplitude since the previous
         * report, or 0 if it could not be read.
         */
        void onProgress(long durationMills, int max);

        void onRecordError(String filePath, String errorMessage);

        void onRecordFinished(String filePath, long duration);

        void onTooShort();

        void onCancel();
    }

    /**
     * Polls every 100 ms while the state is RECORD_START; the loop ends at the first check after
     * the state changes, or when an interrupt breaks the sleep.
     */
    private class ProgressThread extends Thread {

        @Override
        public void run() {
            super.run();

            try {
                while (state == ControllState.RECORD_START) {
                    Thread.sleep(100);
                    duration = System.currentTimeMillis() - startTime;
                    // Past 60,000 ms the thread calls the synchronized stop itself, e.g. at 60,050
                    // ms; stop moves the state out of RECORD_START, so continue leads straight to
                    // loop exit.
                    if (duration > maxDuration) {
                        stop();
                        continue;
                    }

                    // Rechecked because stop or cancel may have changed the state during the
                    // sleep.
                    if (callback != null && state == ControllState.RECORD_START) {
                        callback.onProgress(duration, readAmplitude());
                    }

                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }


}
