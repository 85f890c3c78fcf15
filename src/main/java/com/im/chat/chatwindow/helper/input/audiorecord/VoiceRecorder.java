/*
 * Wraps one AudioRecorder per output file and passes its start, progress, data and error events on
 * to a RecorderCallback. setOutputPath must be called before start. A write error reports
 * ERROR_WRITE and then stops the recording as cancelled, and stopping can optionally delete the
 * output file.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    /**
     * 录音机回调接口
     */
    public interface RecorderCallback {
        void onStarted();

        void onProgress(long duration);

        void onData( byte[] waveform, long duration);

        void onError(int error);
    }

    private static final String LOG_TAG = "AudioRecorder"; // 日志标签
    private static final int STATE_IDLE = 1; // 空闲状态
    private static final int ERROR_WRITE = 2; // 写入错误
    public static final int ERROR_NO_FILE = 3; // 未找到文件错误

    private final RecorderCallback listener; // 录音机回调接口
    private long startTimeMs; // 开始录音的时间

    private File outputFile; // 输出文件
    private AudioRecorder activeRecorder; // 当前录音机

    /**
     * 构造函数
     *
     * @param listener 回调接口
     */
    public VoiceRecorder(RecorderCallback listener) {
        this.listener = listener;
    }

    /**
     * 删除输出文件
     */
    private void deleteOutputFile() {
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * 设置输出文件路径
     *
     * @param path 输出文件路径
     */
    public void setOutputPath(String path) {
        outputFile = new File(path);
    }

    /**
     * 开始录音
     *
     * @return 是否成功开始录音
     */
    public synchronized boolean start() {
        // Without setOutputPath, start reports ERROR_NO_FILE and returns false.
        if (outputFile == null) {
            listener.onError(ERROR_NO_FILE);
            return false;
        }
        try {
            activeRecorder = new AudioRecorder(outputFile, new AudioRecorder.RecordListener() {
                @Override
                public void onRecordStarted() {
                    listener.onStarted();
                }

                @Override
                public void onRecordProgress(long duration) {
                    listener.onProgress(duration);
                }

                @Override
                public void onRecordError() {
                    listener.onError(ERROR_WRITE);
                    // The error path reports first, then stops with cancel set and without
                    // deleting the file.
                    VoiceRecorder.this.stop(true);
                }

                @Override
                public void onRecordData( byte[] waveform, long duration) {
                    listener.onData( waveform, duration);
                }
            });
            activeRecorder.startRecording();
            return true;
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * 停止录音
     *
     * @param cancel 是否取消录音
     */
    public synchronized void stop(boolean cancel) {
        stopRecording(cancel, false);
    }

    /**
     * 停止录音
     *
     * @param cancel     是否取消录音
     * @param deleteFile 是否删除文件
     */
    public synchronized void stopRecording(boolean cancel, boolean deleteFile) {
        LogUtils.debug(LOG_TAG, "Recording stopped ");
        // Does nothing, including no file deletion, if start never created a recorder.
        // activeRecorder is not cleared, so a later stop reaches the same recorder again.
        if (activeRecorder != null) {
            activeRecorder.stopRecording(cancel);
            if (deleteFile) {
                deleteOutputFile();
            }
        }
    }

}
